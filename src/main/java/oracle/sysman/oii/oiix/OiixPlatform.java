/*
 * Maps the running JVM to one entry in a fixed table of platform descriptors. It also converts
 * between platform IDs, common names, directory names, OS names and localized display names, and
 * answers whether a platform belongs to a platform group. A static initializer fills the platform
 * table and the group table once, and the order it adds entries in decides which entry wins when a
 * lookup matches more than one. The getCurrentPlatform* methods detect the current platform
 * lazily: computeCurPlatformInfo reads system properties through checkSysProps, unless setSysProps
 * supplied them first, and the result is cached in s_curPlatformInfo. Positive IDs name platforms,
 * negative IDs name groups, and 0 means unknown; optimize can later narrow the table to the
 * detected platform.
 */
package oracle.sysman.oii.oiix;

import java.util.Vector;

/**
 * Provides information about supported platforms and platform groups.
 * Depends on the installer specific Java run time properties oracle.installer.platform, os.name,
 * os.arch, os.version and sun.arch.data.model.
 */

public class OiixPlatform {
    // Manifest constants

    public final static int WINDOWS_NT = 912;
    /**
     * Each platform has an int ID plus common, directory, OS-name and arch strings; the static
     * block copies these into the table and computeCurPlatformInfo compares os.name and os.arch
     * against them, so editing one changes both name lookups and detection.
     */
    private final static String WINDOWS_NT_COMMON_NAME = "NT_X86";
    /**
     * WINDOWS_NT, WINDOWS_95 and WINDOWS_98 all use this same directory string, so
     * getPlatformIDFromDirectoryName resolves it to WINDOWS_NT, the first of the three in the
     * table.
     */
    private final static String WINDOWS_NT_DIRECTORY_NAME = "win32";
    /**
     * Holds the same value as DEC_ALPHA_NT_OS_NAME; detection tells the two platforms apart only
     * by os.arch, and getPlatformIDFromCommonName always maps this name to WINDOWS_NT.
     */
    private final static String WINDOWS_NT_OS_NAME = "Windows NT";
    private final static String WINDOWS_NT_OS_ARCH = "x86";
    private final static String WINDOWS_NT_OS_VER = "4.0";

    public final static int WINDOWS_64 = 208;
    private final static String WINDOWS_64_COMMON_NAME = "NT_IA64";
    /**
     * Shared with WINDOWS_AMD64; WINDOWS_64 is added to the table first, so a directory-name
     * lookup of this value yields WINDOWS_64.
     */
    private final static String WINDOWS_64_DIRECTORY_NAME = "win64";
    private final static String WINDOWS_64_OS_NAME = "Windows 64-bit";
    private final static String WINDOWS_64_OS_ARCH = "ia64";
    private final static String WINDOWS_64_OS_VER = "5.1";

    public final static int WINDOWS_AMD64 = 233;
    private final static String WINDOWS_AMD64_COMMON_NAME = "NT_AMD64";
    private final static String WINDOWS_AMD64_DIRECTORY_NAME = "win64";
    private final static String WINDOWS_AMD64_OS_NAME = "Windows 64-bit";
    private final static String WINDOWS_AMD64_OS_ARCH = "amd64";
    private final static String WINDOWS_AMD64_OS_VER = "5.2";

    /**
     * These os.name and data-model values have no table entry of their own; detection folds them
     * into WINDOWS_NT, WINDOWS_64 or WINDOWS_AMD64 according to the architecture.
     */
    private final static String WINDOWS_2000_OS_NAME = "Windows 2000";
    private final static String WINDOWS_XP_64_OS_NAME = "Windows XP";
    /**
     * Compared with sun.arch.data.model in detection; checkSysProps also stores it as the data
     * model in one fallback case.
     */
    private final static String WINDOWS_XP_64_DATA_MODEL = "64";

    public final static int WINDOWS_95 = 615;
    private final static String WINDOWS_95_COMMON_NAME = "W95";
    private final static String WINDOWS_95_DIRECTORY_NAME = "win32";
    private final static String WINDOWS_95_OS_NAME = "Windows 95";
    private final static String WINDOWS_95_OS_ARCH = "x86";
    private final static String WINDOWS_95_OS_VER = "4.0";

    /**
     * WINDOWS_ME_OS_NAME is detected as WINDOWS_95, and the two 2003 names join the
     * WINDOWS_NT_OS_NAME branch of detection, where os.arch picks the platform.
     */
    private final static String WINDOWS_ME_OS_NAME = "Windows Me";
    private final static String WINDOWS_2003_OS_NAME = "Windows 2003";
    private final static String WINDOWS_2003_SERVER_OS_NAME = "Windows Server 2003";

    public final static int WINDOWS_98 = 50;
    private final static String WINDOWS_98_COMMON_NAME = "W98";
    private final static String WINDOWS_98_DIRECTORY_NAME = "win32";
    private final static String WINDOWS_98_OS_NAME = "Windows 98";
    private final static String WINDOWS_98_OS_ARCH = "x86";
    private final static String WINDOWS_98_OS_VER = "4.1";

    public final static int LINUX = 46;
    private final static String LINUX_COMMON_NAME = "Linux";
    private final static String LINUX_DIRECTORY_NAME = "linux";
    private final static String LINUX_OS_NAME = "Linux";
    /**
     * Detection also accepts any os.arch ending in "86", such as "i386" or "i686", as LINUX.
     */
    private final static String LINUX_OS_ARCH = "x86";
    
    public final static int LINUX_S390 = 211;
    private final static String LINUX_S390_COMMON_NAME = "Linux_S390";
    /**
     * Differs from LINUX_DIRECTORY_NAME only in case; directory lookups ignore case and LINUX
     * precedes LINUX_S390 in the table, so with the full table this name returns LINUX.
     */
    private final static String LINUX_S390_DIRECTORY_NAME = "Linux";
    private final static String LINUX_S390_OS_NAME = "Linux";
    private final static String LINUX_S390_OS_ARCH = "s390";

    public final static int HP_IA64 = 197;
    private final static String HP_IA64_COMMON_NAME = "HP_IA64";
    /**
     * Same directory string as HP_UX_DIRECTORY_NAME; HP_UX is added to the table before HP_IA64,
     * so a directory lookup of this value returns HP_UX.
     */
    private final static String HP_IA64_DIRECTORY_NAME = "hpunix";
    private final static String HP_IA64_OS_NAME = "HP-UX";
    private final static String HP_IA64_OS_ARCH = "IA64";

    public final static int LINUX_IA64 = 110;
    private final static String LINUX_IA64_COMMON_NAME = "Linux_IA64";
    private final static String LINUX_IA64_DIRECTORY_NAME = "ia64";
    private final static String LINUX_IA64_OS_NAME = "Linux";
    private final static String LINUX_IA64_OS_ARCH = "ia64";
    
    public final static int SOLARIS = 453;
    private final static String SOLARIS_COMMON_NAME = "Solaris";
    private final static String SOLARIS_DIRECTORY_NAME = "solaris";
    private final static String SOLARIS_OS_NAME = "Solaris";
    /**
     * Second os.name accepted for SOLARIS and SOLARIS_INTEL; unlike SOLARIS_OS_NAME it does not
     * trigger the version rewrite in getCorrectedVersion.
     */
    private final static String SUNOS_OS_NAME = "SunOS";
    /**
     * Matched as a prefix of os.arch, so any arch value that starts with this string also selects
     * SOLARIS.
     */
    private final static String SOLARIS_OS_ARCH = "sparc";

    public final static int DEC_ALPHA_NT = 601;
    private final static String DEC_ALPHA_NT_COMMON_NAME = "NT_Alpha";
    private final static String DEC_ALPHA_NT_DIRECTORY_NAME = "win32_alpha";
    private final static String DEC_ALPHA_NT_OS_NAME = "Windows NT";
    private final static String DEC_ALPHA_NT_OS_ARCH = "Alpha";

    public final static int SOLARIS_INTEL = 173;
    private final static String SOLARIS_INTEL_COMMON_NAME = "Intel_Solaris";
    private final static String SOLARIS_INTEL_DIRECTORY_NAME = "intelsolaris";
    private final static String SOLARIS_INTEL_OS_NAME = "Solaris";
    private final static String SOLARIS_INTEL_OS_ARCH = "x86";

    public final static int SIEMENS_NIXDORF = 467;
    private final static String SIEMENS_NIXDORF_COMMON_NAME = "SINIX_Y";
    private final static String SIEMENS_NIXDORF_DIRECTORY_NAME = "SINIX_Y";
    private final static String SIEMENS_NIXDORF_OS_NAME = "SINIX-Y";
    private final static String SIEMENS_NIXDORF_OS_ARCH = "mips";

    public final static int SIEMENS_PYRAMID = 295;
    private final static String SIEMENS_PYRAMID_COMMON_NAME = "ReliantUNIX_M";
    private final static String SIEMENS_PYRAMID_DIRECTORY_NAME = "ReliantUNIX_M";
    private final static String SIEMENS_PYRAMID_OS_NAME = "ReliantUNIX-M";
    private final static String SIEMENS_PYRAMID_OS_ARCH = "mips";

    public final static int DIGITAL_UNIX = 87;
    private final static String DIGITAL_UNIX_COMMON_NAME = "UNIX_Alpha";
    private final static String DIGITAL_UNIX_DIRECTORY_NAME = "decunix";
    private final static String DIGITAL_UNIX_OS_NAME = "OSF1";
    private final static String DIGITAL_UNIX_OS_ARCH = "alpha";

    public final static int AIX = 610;
    private final static String AIX_COMMON_NAME = "IBM_AIX";
    private final static String AIX_DIRECTORY_NAME = "aix";
    /**
     * AIX has no arch constant: its table entry carries empty arch and version strings, and
     * detection goes by os.name alone, as it does for NEC_UX_4800.
     */
    private final static String AIX_OS_NAME = "AIX";

    public final static int SEQUENT = 198;
    private final static String SEQUENT_COMMON_NAME = "Dynix";
    private final static String SEQUENT_DIRECTORY_NAME = "sequent";
    private final static String SEQUENT_OS_NAME = "DYNIX/ptx";
    private final static String SEQUENT_OS_ARCH = "x86";

    public final static int UNIXWARE = 918;
    private final static String UNIXWARE_COMMON_NAME = "UnixWare";
    private final static String UNIXWARE_DIRECTORY_NAME = "unixware";
    private final static String UNIXWARE_OS_NAME = "UnixWare";
    private final static String UNIXWARE_OS_ARCH = "IA32";

    public final static int DEC_ALPHA_VMS = 913;
    private final static String DEC_ALPHA_VMS_COMMON_NAME = "OpenVMS";
    private final static String DEC_ALPHA_VMS_DIRECTORY_NAME = "openVMS";
    private final static String DEC_ALPHA_VMS_OS_NAME = "OpenVMS";
    private final static String DEC_ALPHA_VMS_OS_ARCH = "alpha";

    public final static int DATA_GENERAL = 162;
    private final static String DATA_GENERAL_COMMON_NAME = "DG_UX";
    private final static String DATA_GENERAL_DIRECTORY_NAME = "DG_UX";
    private final static String DATA_GENERAL_OS_NAME = "DG/UX";
    private final static String DATA_GENERAL_OS_ARCH = "Pentium";

    public final static int HP_UX = 2;
    private final static String HP_UX_COMMON_NAME = "HP_UX";
    private final static String HP_UX_DIRECTORY_NAME = "hpunix";
    private final static String HP_UX_OS_NAME = "HP-UX";
    /**
     * Either of the two arch strings selects HP_UX during detection; the table entry stores only
     * HP_UX_OS_ARCH, while the cloned current entry keeps whichever arch was detected.
     */
    private final static String HP_UX_OS_ARCH = "PA_RISC2.0";
    private final static String HP_UX_OS_ARCH_OLD = "PA_RISC";

    // same ID as Z_OS
    public final static int OS_390 = 30;
    public final static int Z_OS = 30;
    private final static String Z_OS_COMMON_NAME = "IBM_MVS";
    private final static String Z_OS_DIRECTORY_NAME = "IBM_MVS";
    private final static String Z_OS_OS_NAME = "z/OS";
    private final static String Z_OS_OS_ARCH = "390";
    // alternate OS name that is also mapped to Z_OS
    private final static String OS_390_OS_NAME = "OS/390";

    public final static int NETWARE_411 = 21;
    private final static String NETWARE_411_COMMON_NAME = "NetWare_411";
    private final static String NETWARE_411_DIRECTORY_NAME = "NetWare_411";
    private final static String NETWARE_411_OS_NAME = "NetWare 4.11";
    private final static String NETWARE_411_OS_ARCH = "x86";

    public final static int NETWARE_500 = 10021;
    private final static String NETWARE_500_COMMON_NAME = "NetWare_500";
    private final static String NETWARE_500_DIRECTORY_NAME = "NetWare_500";
    private final static String NETWARE_500_OS_NAME = "NetWare 5.00";
    private final static String NETWARE_500_OS_ARCH = "x86";

    public final static int NEC_UX_4800 = 111;
    private final static String NEC_UX_4800_COMMON_NAME = "NEC";
    private final static String NEC_UX_4800_DIRECTORY_NAME = "nec";
    private final static String NEC_UX_4800_OS_NAME = "UX/4800";

    public final static int HITACHI = 90;
    private final static String HITACHI_COMMON_NAME = "Hitachi_UX";
    private final static String HITACHI_DIRECTORY_NAME = "Hitachi_UX";
    private final static String HITACHI_OS_NAME = "HI-UX/WE2";
    private final static String HITACHI_OS_ARCH = "pa-risc";

    public final static int SGI = 168;
    private final static String SGI_COMMON_NAME = "Iris";
    private final static String SGI_DIRECTORY_NAME = "Iris";
    private final static String SGI_OS_NAME = "Irix";
    private final static String SGI_OS_ARCH = "mips";

    public final static int NCOS = 888;
    private final static String NCOS_COMMON_NAME = "NCOS";
    private final static String NCOS_DIRECTORY_NAME = "NCOS";
    private final static String NCOS_OS_NAME = "NCOS";
    private final static String NCOS_OS_ARCH = "i386";

    /**
     * Returned when nothing matches; no table entry uses 0, so getPlatformInfo(0) finds nothing
     * and validatePlatform rejects it.
     */
    public final static int UNKNOWN = 0;

    // public definitions and other stuff involving OiixPlatformInfo objects
    public final static int WORDTYPE_NA = 0;
    public final static int WORDTYPE_32 = 1;
    public final static int WORDTYPE_64 = 2;

    public final static int MISCINFO_NA = 0;
    public final static int MISCINFO_SECURE = 1;
    public final static int MISCINFO_XXX = 2;

    // core platform information
    private static Vector m_oSupportedPlatformsInfo = null;
    /**
     * IDs in the same order as m_oSupportedPlatformsInfo, filled once by the static block;
     * optimize does not rebuild it, so getPlatforms, validatePlatform and the display-name search
     * still see every platform afterwards.
     */
    private static int[] m_oSupportedPlatforms = null;
    /**
     * Size of the full table at class load, 28 as built; the display-name search loops over this
     * count rather than over the current vector size.
     */
    private static int PLATFORM_COUNT = 0;
    
    // system property values
    private static String s_forcedPlat = null;
    /**
     * Null means not read yet: checkSysProps fills each field once from System, and it leaves
     * alone any value that setSysProps already stored.
     */
    private static String s_osname = null;
    private static String s_osarch = null;
    private static String s_osver = null;
    private static String s_osdatamodel = null;

   
    // Cached information
    private static Vector m_currentPlatformVector = null;
    private static Integer m_currentPlatInteger = null;

    // Platform group constants
    public final static int UNIX = -1;
    /**
     * Group IDs are negative, so platInVector can tell a group entry from a platform ID by its
     * sign alone.
     */
    private final static String UNIX_COMMON_NAME = "UNIX";

    public final static int DESKTOP = -2;
    private final static String DESKTOP_COMMON_NAME = "Desktop";

    public final static int MS_PLATS = -3;
    private final static String MS_PLATS_COMMON_NAME = "WINDOWS";

    /**
     * Negating -10 gives 10, which is larger than PLATGROUP_COUNT, so getPlatGroupDisplayName
     * returns null for this group.
     */
    public final static int ALL_PLATFORMS = -10;
    private final static String ALL_PLATFORMS_COMMON_NAME = "ALL";

    /**
     * Group descriptors in the order UNIX, MS_PLATS, DESKTOP, ALL_PLATFORMS; every group search
     * walks them in this order and returns the first match.
     */
    private static Vector m_oSupportedPlatGroupsInfo = null;
    /**
     * Group IDs in the same order as m_oSupportedPlatGroupsInfo, handed out directly by
     * getPlatGroups.
     */
    private static int[] m_oSupportedPlatGroups = null;
    /**
     * Number of groups, 4 as built; it bounds every group search and the range check in
     * getPlatGroupDisplayName.
     */
    private static int PLATGROUP_COUNT = 0;

    /**
     * Only UNIX and DESKTOP are listed; MS_PLATS is reached through DESKTOP, and ALL_PLATFORMS is
     * left out. getTLPlatGroups returns this array itself, so all callers share it.
     */
    private static int[] m_oTopLevelPlatGroups = new int[] { UNIX, DESKTOP };
    /**
     * The static block sets this to null, so detection waits for the first query, and the if
     * checks in the current-platform getters and optimize only recompute it while it is still
     * null. Once set, it never changes, so setSysProps affects detection only if it runs before
     * that first successful query.
     */
    private static OiixPlatformInfo s_curPlatformInfo = null;

    // initialization of platform and group information
    static {
        // Runs once at class load, before any method of the class executes. The platform vector
        // starts with capacity 25 and grows by 5, so the 28 entries below make it grow once.
        OiixPlatformInfo oOiixPlatformInfo = null;

        // Platform info related initialization
        m_oSupportedPlatformsInfo = new Vector(25, 5);
        int i;

        // Every lookup over this vector returns the first matching entry, and the ID array built
        // below copies the same order, so moving an entry changes which platform wins a shared
        // name. All entries here pass 0 for the last two constructor arguments.
        oOiixPlatformInfo = new OiixPlatformInfo(
                                                 WINDOWS_NT,
                                                 WINDOWS_NT_COMMON_NAME,
                                                 WINDOWS_NT_DIRECTORY_NAME,
                                                 WINDOWS_NT_OS_NAME,
                                                 WINDOWS_NT_OS_ARCH,
                                                 WINDOWS_NT_OS_VER,
                                                 0,
                                                 0);
        m_oSupportedPlatformsInfo.addElement(oOiixPlatformInfo);

        oOiixPlatformInfo = new OiixPlatformInfo(
                                                 WINDOWS_64,
                                                 WINDOWS_64_COMMON_NAME,
                                                 WINDOWS_64_DIRECTORY_NAME,
                                                 WINDOWS_64_OS_NAME,
                                                 WINDOWS_64_OS_ARCH,
                                                 WINDOWS_64_OS_VER,
                                                 0,
                                                 0);

        m_oSupportedPlatformsInfo.addElement(oOiixPlatformInfo);

        oOiixPlatformInfo = new OiixPlatformInfo(
                                                 WINDOWS_AMD64,
                                                 WINDOWS_AMD64_COMMON_NAME,
                                                 WINDOWS_AMD64_DIRECTORY_NAME,
                                                 WINDOWS_AMD64_OS_NAME,
                                                 WINDOWS_AMD64_OS_ARCH,
                                                 WINDOWS_AMD64_OS_VER,
                                                 0,
                                                 0);
        
        
         m_oSupportedPlatformsInfo.addElement(oOiixPlatformInfo);

        oOiixPlatformInfo = new OiixPlatformInfo(
                                                 WINDOWS_95,
                                                 WINDOWS_95_COMMON_NAME,
                                                 WINDOWS_95_DIRECTORY_NAME,
                                                 WINDOWS_95_OS_NAME,
                                                 WINDOWS_95_OS_ARCH,
                                                 WINDOWS_95_OS_VER, 0, 0);

        m_oSupportedPlatformsInfo.addElement(oOiixPlatformInfo);

        oOiixPlatformInfo = new OiixPlatformInfo(
                                                 WINDOWS_98,
                                                 WINDOWS_98_COMMON_NAME,
                                                 WINDOWS_98_DIRECTORY_NAME,
                                                 WINDOWS_98_OS_NAME,
                                                 WINDOWS_98_OS_ARCH,
                                                 WINDOWS_98_OS_VER, 0, 0);

        m_oSupportedPlatformsInfo.addElement(oOiixPlatformInfo);
        
        // SOLARIS and SOLARIS_INTEL share an OS name; only the arch strings separate them during
        // detection.
        oOiixPlatformInfo = new OiixPlatformInfo(
                SOLARIS,
                SOLARIS_COMMON_NAME,
                SOLARIS_DIRECTORY_NAME,
                SOLARIS_OS_NAME,
                SOLARIS_OS_ARCH, "2.x", 0, 0);

        m_oSupportedPlatformsInfo.addElement(oOiixPlatformInfo);
        
        oOiixPlatformInfo = new OiixPlatformInfo(
                                                 DEC_ALPHA_NT,
                                                 DEC_ALPHA_NT_COMMON_NAME,
                                                 DEC_ALPHA_NT_DIRECTORY_NAME,
                                                 DEC_ALPHA_NT_OS_NAME,
                                                 DEC_ALPHA_NT_OS_ARCH,
                                                 "4.0",
                                                 0, 0);

        m_oSupportedPlatformsInfo.addElement(oOiixPlatformInfo);
        
        oOiixPlatformInfo = new OiixPlatformInfo(
                                                 SOLARIS_INTEL,
                                                 SOLARIS_INTEL_COMMON_NAME,
                                                 SOLARIS_INTEL_DIRECTORY_NAME,
                                                 SOLARIS_INTEL_OS_NAME,
                                                 SOLARIS_INTEL_OS_ARCH,
                                                 "2.x",
                                                 0,0);
        
        m_oSupportedPlatformsInfo.addElement(oOiixPlatformInfo);
        
        // From here on, every entry except the two NETWARE ones passes an empty version string.
        oOiixPlatformInfo = new OiixPlatformInfo(
                                                 SIEMENS_NIXDORF,
                                                 SIEMENS_NIXDORF_COMMON_NAME,
                                                 SIEMENS_NIXDORF_DIRECTORY_NAME,
                                                 SIEMENS_NIXDORF_OS_NAME,
                                                 SIEMENS_NIXDORF_OS_ARCH,
                                                 "",0,0);
        m_oSupportedPlatformsInfo.addElement(oOiixPlatformInfo);
        
        oOiixPlatformInfo = new OiixPlatformInfo(
                                                 SIEMENS_PYRAMID,
                                                 SIEMENS_PYRAMID_COMMON_NAME,
                                                 SIEMENS_PYRAMID_DIRECTORY_NAME,
                                                 SIEMENS_PYRAMID_OS_NAME,
                                                 SIEMENS_PYRAMID_OS_ARCH,
                                                 "",0,0);
        m_oSupportedPlatformsInfo.addElement(oOiixPlatformInfo);
        
        oOiixPlatformInfo = new OiixPlatformInfo(
                                                 DIGITAL_UNIX,
                                                 DIGITAL_UNIX_COMMON_NAME,
                                                 DIGITAL_UNIX_DIRECTORY_NAME,
                                                 DIGITAL_UNIX_OS_NAME,
                                                 DIGITAL_UNIX_OS_ARCH,
                                                 "",0,0);
        m_oSupportedPlatformsInfo.addElement(oOiixPlatformInfo);
        
        oOiixPlatformInfo = new OiixPlatformInfo(
                                                 AIX,
                                                 AIX_COMMON_NAME,
                                                 AIX_DIRECTORY_NAME,
                                                 AIX_OS_NAME,
                                                 "","",0,0);
        m_oSupportedPlatformsInfo.addElement(oOiixPlatformInfo);
                
        oOiixPlatformInfo = new OiixPlatformInfo(
                                                 SEQUENT,
                                                 SEQUENT_COMMON_NAME,
                                                 SEQUENT_DIRECTORY_NAME,
                                                 SEQUENT_OS_NAME,
                                                 SEQUENT_OS_ARCH,
                                                 "",0,0);
        m_oSupportedPlatformsInfo.addElement(oOiixPlatformInfo);
        
        oOiixPlatformInfo = new OiixPlatformInfo(
                                                 UNIXWARE,
                                                 UNIXWARE_COMMON_NAME,
                                                 UNIXWARE_DIRECTORY_NAME,
                                                 UNIXWARE_OS_NAME,
                                                 UNIXWARE_OS_ARCH,
                                                 "",0,0);
        m_oSupportedPlatformsInfo.addElement(oOiixPlatformInfo);
                
        oOiixPlatformInfo = new OiixPlatformInfo(
                                                 DEC_ALPHA_VMS,
                                                 DEC_ALPHA_VMS_COMMON_NAME,
                                                 DEC_ALPHA_VMS_DIRECTORY_NAME,
                                                 DEC_ALPHA_VMS_OS_NAME,
                                                 DEC_ALPHA_VMS_OS_ARCH,
                                                 "",0,0);
        m_oSupportedPlatformsInfo.addElement(oOiixPlatformInfo);
        
        oOiixPlatformInfo = new OiixPlatformInfo(
                                                 DATA_GENERAL,
                                                 DATA_GENERAL_COMMON_NAME,
                                                 DATA_GENERAL_DIRECTORY_NAME,
                                                 DATA_GENERAL_OS_NAME,
                                                 DATA_GENERAL_OS_ARCH,
                                                 "",0,0);
        m_oSupportedPlatformsInfo.addElement(oOiixPlatformInfo);
                
        oOiixPlatformInfo = new OiixPlatformInfo(
                                                 HP_UX,
                                                 HP_UX_COMMON_NAME,
                                                 HP_UX_DIRECTORY_NAME,
                                                 HP_UX_OS_NAME,
                                                 HP_UX_OS_ARCH,
                                                 "",0,0);
        m_oSupportedPlatformsInfo.addElement(oOiixPlatformInfo);
        
        
        
        oOiixPlatformInfo = new OiixPlatformInfo(
                LINUX,
                LINUX_COMMON_NAME,
                LINUX_DIRECTORY_NAME,
                LINUX_OS_NAME,
                LINUX_OS_ARCH,
                "",
                0,
                0);
        m_oSupportedPlatformsInfo.addElement(oOiixPlatformInfo);
  oOiixPlatformInfo = new OiixPlatformInfo(
                LINUX_S390,
                LINUX_S390_COMMON_NAME,
                LINUX_S390_DIRECTORY_NAME,
                LINUX_S390_OS_NAME,
                LINUX_S390_OS_ARCH,
                "",
                0,
                0);
        m_oSupportedPlatformsInfo.addElement(oOiixPlatformInfo);
        
        oOiixPlatformInfo = new OiixPlatformInfo(
                HP_IA64,
                HP_IA64_COMMON_NAME,
                HP_IA64_DIRECTORY_NAME,
                HP_IA64_OS_NAME,
                HP_IA64_OS_ARCH,
                "",
                0,
                0);
        m_oSupportedPlatformsInfo.addElement(oOiixPlatformInfo);
          
        oOiixPlatformInfo = new OiixPlatformInfo(
                LINUX_IA64,
                LINUX_IA64_COMMON_NAME,
                LINUX_IA64_DIRECTORY_NAME,
                LINUX_IA64_OS_NAME,
                LINUX_IA64_OS_ARCH,
                "",
                0,
                0);
        m_oSupportedPlatformsInfo.addElement(oOiixPlatformInfo);
          
        // Registered once under Z_OS; because OS_390 holds the same ID, a lookup by either
        // constant finds this entry.
        oOiixPlatformInfo = new OiixPlatformInfo(
                                                 Z_OS,
                                                 Z_OS_COMMON_NAME,
                                                 Z_OS_DIRECTORY_NAME,
                                                 Z_OS_OS_NAME,
                                                 Z_OS_OS_ARCH,
                                                 "",0,0);
        m_oSupportedPlatformsInfo.addElement(oOiixPlatformInfo);
                
        oOiixPlatformInfo = new OiixPlatformInfo(
                                                 NETWARE_411,
                                                 NETWARE_411_COMMON_NAME,
                                                 NETWARE_411_DIRECTORY_NAME,
                                                 NETWARE_411_OS_NAME,
                                                 NETWARE_411_OS_ARCH,
                                                 "4.11",0,0);
        m_oSupportedPlatformsInfo.addElement(oOiixPlatformInfo);

        oOiixPlatformInfo = new OiixPlatformInfo(
                                                 NETWARE_500,
                                                 NETWARE_500_COMMON_NAME,
                                                 NETWARE_500_DIRECTORY_NAME,
                                                 NETWARE_500_OS_NAME,
                                                 NETWARE_500_OS_ARCH,
                                                 "5.00",0,0);
        m_oSupportedPlatformsInfo.addElement(oOiixPlatformInfo);

        

        oOiixPlatformInfo = new OiixPlatformInfo(
                                                 NEC_UX_4800,
                                                 NEC_UX_4800_COMMON_NAME,
                                                 NEC_UX_4800_DIRECTORY_NAME,
                                                 NEC_UX_4800_OS_NAME,
                                                 "","",0,0);
        m_oSupportedPlatformsInfo.addElement(oOiixPlatformInfo);
        
        oOiixPlatformInfo = new OiixPlatformInfo(
                                                 HITACHI,
                                                 HITACHI_COMMON_NAME,
                                                 HITACHI_DIRECTORY_NAME,
                                                 HITACHI_OS_NAME,
                                                 HITACHI_OS_ARCH,
                                                 "",0,0);
        m_oSupportedPlatformsInfo.addElement(oOiixPlatformInfo);
        
        oOiixPlatformInfo = new OiixPlatformInfo(
                                                 SGI,
                                                 SGI_COMMON_NAME,
                                                 SGI_DIRECTORY_NAME,
                                                 SGI_OS_NAME,
                                                 SGI_OS_ARCH,
                                                 "",0,0);
        m_oSupportedPlatformsInfo.addElement(oOiixPlatformInfo);

        oOiixPlatformInfo = new OiixPlatformInfo(
                                                 NCOS,
                                                 NCOS_COMMON_NAME,
                                                 NCOS_DIRECTORY_NAME,
                                                 NCOS_OS_NAME,
                                                 NCOS_OS_ARCH,
                                                 "",0,0);
        m_oSupportedPlatformsInfo.addElement(oOiixPlatformInfo);

        // build up m_oSupportedPlatforms

        PLATFORM_COUNT = m_oSupportedPlatformsInfo.size();
        int nPlatformID;
        m_oSupportedPlatforms = new int[PLATFORM_COUNT];
        // Copies each entry's ID to the same index, so index i in the array and in the vector
        // describe the same platform until optimize replaces the vector.
        for (i = 0; i < PLATFORM_COUNT; i++) {
            oOiixPlatformInfo = (OiixPlatformInfo) m_oSupportedPlatformsInfo
                                                                            .elementAt(i);
            nPlatformID = oOiixPlatformInfo.getPlatID();

            m_oSupportedPlatforms[i] = nPlatformID;
        }

        // add platform groups information

        m_oSupportedPlatGroupsInfo = new Vector(5, 5);

        OiixPlatformGroupInfo oOiixPlatGroupInfo = null;

        // UNIX lists platform IDs only; with MS_PLATS and DESKTOP below, every table entry sits in
        // exactly one of the three groups (20 + 6 + 2 = 28).
        oOiixPlatGroupInfo = new OiixPlatformGroupInfo(UNIX, UNIX_COMMON_NAME);

        oOiixPlatGroupInfo.addElement(SOLARIS);
        oOiixPlatGroupInfo.addElement(SOLARIS_INTEL);
        oOiixPlatGroupInfo.addElement(SIEMENS_NIXDORF);
        oOiixPlatGroupInfo.addElement(SIEMENS_PYRAMID);
        oOiixPlatGroupInfo.addElement(DIGITAL_UNIX);
        oOiixPlatGroupInfo.addElement(AIX);
        oOiixPlatGroupInfo.addElement(SEQUENT);
        oOiixPlatGroupInfo.addElement(UNIXWARE);
        oOiixPlatGroupInfo.addElement(DATA_GENERAL);
        oOiixPlatGroupInfo.addElement(HP_UX);
        oOiixPlatGroupInfo.addElement(NEC_UX_4800);
        oOiixPlatGroupInfo.addElement(HITACHI);
        oOiixPlatGroupInfo.addElement(SGI);
        oOiixPlatGroupInfo.addElement(NCOS);
        oOiixPlatGroupInfo.addElement(DEC_ALPHA_VMS);
        oOiixPlatGroupInfo.addElement(Z_OS);
        oOiixPlatGroupInfo.addElement(LINUX);
        oOiixPlatGroupInfo.addElement(LINUX_S390);
        oOiixPlatGroupInfo.addElement(HP_IA64);
        oOiixPlatGroupInfo.addElement(LINUX_IA64);

        m_oSupportedPlatGroupsInfo.addElement(oOiixPlatGroupInfo);

        // Lists DEC_ALPHA_NT beside the WINDOWS_* IDs, which matches detection: DEC_ALPHA_NT is
        // reached through the same os.name branch as WINDOWS_NT.
        oOiixPlatGroupInfo = new OiixPlatformGroupInfo(MS_PLATS, MS_PLATS_COMMON_NAME);

        oOiixPlatGroupInfo.addElement(WINDOWS_NT);
        oOiixPlatGroupInfo.addElement(WINDOWS_64);
        oOiixPlatGroupInfo.addElement(WINDOWS_AMD64);
        oOiixPlatGroupInfo.addElement(WINDOWS_95);
        oOiixPlatGroupInfo.addElement(WINDOWS_98);
        oOiixPlatGroupInfo.addElement(DEC_ALPHA_NT);

        m_oSupportedPlatGroupsInfo.addElement(oOiixPlatGroupInfo);

        oOiixPlatGroupInfo = new OiixPlatformGroupInfo(DESKTOP, DESKTOP_COMMON_NAME);
        // Adding the negative MS_PLATS ID nests that group inside DESKTOP, beside two plain
        // platform IDs; containedPlatGroups and allContainedPlats are the calls that expose such
        // nesting.
        oOiixPlatGroupInfo.addElement(MS_PLATS);
        oOiixPlatGroupInfo.addElement(NETWARE_411);
        oOiixPlatGroupInfo.addElement(NETWARE_500);

        m_oSupportedPlatGroupsInfo.addElement(oOiixPlatGroupInfo);

        

        oOiixPlatGroupInfo = new OiixPlatformGroupInfo(ALL_PLATFORMS, ALL_PLATFORMS_COMMON_NAME);
        // ALL_PLATFORMS names only the two top-level groups instead of listing all 28 platforms.
        oOiixPlatGroupInfo.addElement(UNIX);
        oOiixPlatGroupInfo.addElement(DESKTOP);

        m_oSupportedPlatGroupsInfo.addElement(oOiixPlatGroupInfo);

        // build up m_oSupportedPlatGroups

        PLATGROUP_COUNT = m_oSupportedPlatGroupsInfo.size();
        // With four groups, m_oSupportedPlatGroups ends up as UNIX, MS_PLATS, DESKTOP,
        // ALL_PLATFORMS in that order.
        int nGroupID;
        m_oSupportedPlatGroups = new int[PLATGROUP_COUNT];
        for (i = 0; i < PLATGROUP_COUNT; i++) {
            oOiixPlatGroupInfo = (OiixPlatformGroupInfo) m_oSupportedPlatGroupsInfo
                                                                                    .elementAt(i);
            nGroupID = oOiixPlatGroupInfo.getGroupID();

            m_oSupportedPlatGroups[i] = nGroupID;
        }

        // current platform info is computed lazily
        s_curPlatformInfo = null;
    } // end of static initializers

    // ------- support methods

    // Reads each system property only if it has not been set yet (e.g. via setSysProps)
    private static void checkSysProps() {
        // The null checks are what let setSysProps override the real properties; any field still
        // null is read from System here.
        if (s_forcedPlat == null) {
            // The empty-string defaults keep each field non-null, so the equals and startsWith
            // calls in computeCurPlatformInfo do not hit a null when a property is absent.
            s_forcedPlat = System.getProperty("oracle.installer.platform", "");
        }

        if (s_osname == null) {
            s_osname = System.getProperty("os.name", "");
        }

        if (s_osarch == null) {
            s_osarch = System.getProperty("os.arch", "");
        }

        if (s_osver == null) {
            s_osver = System.getProperty("os.version", "");
        }

        if (s_osdatamodel == null) {
            // setSysProps has no data-model argument, so this field is only ever assigned here,
            // from sun.arch.data.model or the fallback below.
            s_osdatamodel = System.getProperty("sun.arch.data.model", "");
            // no data model reported on an ia64 Windows Server 2003: treat it as 64-bit
            if (s_osdatamodel == "" && s_osname.equals(WINDOWS_2003_SERVER_OS_NAME) && s_osarch.equals(WINDOWS_64_OS_ARCH)) {
                s_osdatamodel = WINDOWS_XP_64_DATA_MODEL;
            }
        }
    }

    // Determines the current platform, either from the forced platform
    // common name or from the OS name, architecture and data model.
    private static OiixPlatformInfo computeCurPlatformInfo() {
        // initialized to null to prevent "definitely not initialized" errors
        OiixPlatformInfo oOiixPlatformInfo = null;

        // The properties must be read before sniffing; the locals below are snapshots, and ver may
        // be replaced by a corrected value without touching s_osver.
        checkSysProps();

        String forced = s_forcedPlat;
        String name = s_osname;
        String arch = s_osarch;
        String ver = s_osver;
        String datamodel = s_osdatamodel;

        // Stays 0 when no branch below matches; getPlatformInfo(0) then returns null because no
        // table entry uses that ID.
        int nPlatform = 0;

        // A forced common name takes precedence over every sniffed value and is matched
        // case-insensitively. That entry is returned without cloning, so its OS name, arch and
        // version are the table defaults, not the running system's.
        oOiixPlatformInfo = getPlatformInfo(forced);
        if (oOiixPlatformInfo == null) {
            // we couldn't force - do some sniffs...

            if (name.equals(WINDOWS_NT_OS_NAME) || name.equals(WINDOWS_2000_OS_NAME)|| name.equals(WINDOWS_2003_OS_NAME)|| name.equals(WINDOWS_2003_SERVER_OS_NAME)) {
                // The four os.name values of this branch are told apart only by os.arch; an arch
                // other than the four checked leaves nPlatform at 0.
                if (arch.equals(WINDOWS_NT_OS_ARCH)) {
                    nPlatform = WINDOWS_NT;
                }
                else if (arch.equals(DEC_ALPHA_NT_OS_ARCH)) {
                    nPlatform = DEC_ALPHA_NT;
                }
                else if (arch.equals(WINDOWS_64_OS_ARCH)) {
                    nPlatform = WINDOWS_64;
                }
                else if (arch.equals(WINDOWS_AMD64_OS_ARCH))
                {
                    nPlatform = WINDOWS_AMD64; 
                }
            }
            else if (name.equals(WINDOWS_XP_64_OS_NAME)) 
            {
                // Under this name the data model decides first. "64" picks WINDOWS_64 or
                // WINDOWS_AMD64 by arch; any other data model gives WINDOWS_NT for x86 and
                // WINDOWS_64 for every other arch. Example: data model "32" with arch "x86" yields
                // WINDOWS_NT, while data model "64" with arch "x86" matches neither inner test and
                // leaves 0.
                if (datamodel.equals(WINDOWS_XP_64_DATA_MODEL))
                {
                    if (arch.equals(WINDOWS_64_OS_ARCH))
                    {
                        nPlatform = WINDOWS_64;
                    }
                    else if (arch.equals(WINDOWS_AMD64_OS_ARCH))
                    {
                        nPlatform = WINDOWS_AMD64;
                    }
                }
                else
                {
                    if (arch.equals(WINDOWS_NT_OS_ARCH))
                    {
                        nPlatform = WINDOWS_NT;
                    }
                    else
                    {
                        nPlatform = WINDOWS_64;
                    }
                }
            }
            else if (name.equals(WINDOWS_95_OS_NAME) || name.equals(WINDOWS_ME_OS_NAME)) {
                // WINDOWS_ME_OS_NAME has no entry of its own and lands on WINDOWS_95 together with
                // WINDOWS_95_OS_NAME.
                nPlatform = WINDOWS_95;
            }
            else if (name.equals(WINDOWS_98_OS_NAME)) {
                nPlatform = WINDOWS_98;
            }
            else if (name.equals(SOLARIS_OS_NAME) || name.equals(SUNOS_OS_NAME)) {
                // An arch that begins with SOLARIS_OS_ARCH selects SOLARIS; only an exact
                // SOLARIS_INTEL_OS_ARCH selects SOLARIS_INTEL; any other arch under these names
                // leaves 0.
                if(arch.startsWith(SOLARIS_OS_ARCH)) {
                    nPlatform = SOLARIS;
                    // Only the SOLARIS_OS_NAME spelling has its version rewritten; under
                    // SUNOS_OS_NAME, ver keeps the os.version value.
                    if (name.equals(SOLARIS_OS_NAME)) {
                        ver = getCorrectedVersion(name);
                    }
                }
                else if(arch.equals(SOLARIS_INTEL_OS_ARCH)) {
                	nPlatform = SOLARIS_INTEL;
                }
            }
            else if (name.equals(SIEMENS_NIXDORF_OS_NAME)) {
                nPlatform = SIEMENS_NIXDORF;
            }
            else if (name.equals(SIEMENS_PYRAMID_OS_NAME)) {
                nPlatform = SIEMENS_PYRAMID;
            }
            else if (name.equals(DIGITAL_UNIX_OS_NAME)) {
                nPlatform = DIGITAL_UNIX;
            }
            else if (name.equals(AIX_OS_NAME)) {
                nPlatform = AIX;
            }
            else if (name.equals(SEQUENT_OS_NAME)) {
                nPlatform = SEQUENT;
            }
            else if (name.equals(UNIXWARE_OS_NAME)) {
                nPlatform = UNIXWARE;
            }
            else if (name.equals(DEC_ALPHA_VMS_OS_NAME)) {
                nPlatform = DEC_ALPHA_VMS;
            }
            else if (name.equals(DATA_GENERAL_OS_NAME)) {
                nPlatform = DATA_GENERAL;
            }
            else if (name.equals(HP_UX_OS_NAME)) {
                // return PA_RISC or PA_RISC2.0 whichever matches.
                if (arch.equals(HP_UX_OS_ARCH) || arch.equals(HP_UX_OS_ARCH_OLD)) {
                    nPlatform = HP_UX;
                }
                // The two ifs are independent, but their arch strings differ, so at most one of
                // them assigns; an unrecognized arch under this name leaves 0.
                if (arch.equals(HP_IA64_OS_ARCH)) {
                    nPlatform = HP_IA64; 
                }
            }
            else if (name.equals(Z_OS_OS_NAME) || name.equals(OS_390_OS_NAME)) {
                // Both os.name spellings map to the single Z_OS entry, which also serves OS_390.
                nPlatform = Z_OS;
            }
            else if (name.equals(NETWARE_411_OS_NAME)) {
                nPlatform = NETWARE_411;
            }
            else if (name.equals(NETWARE_500_OS_NAME)) {
                nPlatform = NETWARE_500;
            }
            else if (name.equals(NEC_UX_4800_OS_NAME)) {
                nPlatform = NEC_UX_4800;
            }
            else if (name.equals(HITACHI_OS_NAME)) {
                nPlatform = HITACHI;
            }
            else if (name.equals(SGI_OS_NAME)) {
                nPlatform = SGI;
            }
            else if (name.equals(NCOS_OS_NAME)) {
                nPlatform = NCOS;
            } 
            else if (name.equals(LINUX_OS_NAME)) {
            	// Any arch ending in "86" counts as LINUX here, e.g. "i686". A value such as
            	// "amd64" matches none of the three tests and leaves 0, so detection fails on such
            	// a system unless a platform is forced.
            	if (arch.equals(LINUX_OS_ARCH) || arch.endsWith("86"))  { // Hacky way of checking if its x86
                    nPlatform = LINUX;
                } else if (arch.equals("s390" ))  
                	nPlatform = LINUX_S390; 
                else if (arch.equals(LINUX_IA64_OS_ARCH))
                	nPlatform = LINUX_IA64;
                
            }
            
            // Returns the shared table entry, or null for 0 or for a platform that optimize has
            // already dropped from the table.
            oOiixPlatformInfo = getPlatformInfo(nPlatform);

            // use a copy that carries the detected OS details

            if (oOiixPlatformInfo != null) {
                // Cloning keeps the detected arch, version and name off the shared table entry,
                // which getPlatformOSName and the other ID lookups keep returning.
                oOiixPlatformInfo = (OiixPlatformInfo) oOiixPlatformInfo.clone();

                oOiixPlatformInfo.setOSArch(arch);
                oOiixPlatformInfo.setOSVer(ver);
                oOiixPlatformInfo.setOSName(name);

            }
        }

        // Null when nothing matched; the getters then report 0 or null, and because they cache
        // only non-null results, detection runs again on each later call.
        return oOiixPlatformInfo;
    }

    /**
     * Returns what allContainedPlats reports for the group; an unknown group ID yields a fresh
     * empty Vector rather than null, so callers can iterate without a check.
     */
    public static Vector getAllPlatsInGroup(int nGroup) {
        Vector oAllPlats = new Vector();

        OiixPlatformGroupInfo oOiixPlatGroupInfo = getPlatGroupInfo(nGroup);
        if (oOiixPlatGroupInfo != null) {
            oAllPlats = oOiixPlatGroupInfo.allContainedPlats();
        }

        return oAllPlats;
    }
    /**
     * Starts from s_osver. For SOLARIS_OS_NAME it instead rewrites the installer's unixVersion
     * property: it parses the part before the first dot, lowers it by 3 when above 3, and appends
     * the rest, dot included. Example: "5.10" splits into "5" and ".10", 5 > 3 gives 2, and the
     * result is "2.10"; "3.1" stays "3.1".
     */
    private static String getCorrectedVersion(String name) {

        String correctedOsVersion = s_osver;
        
        if(name.equals("Solaris")) {
            correctedOsVersion = System.getProperty("oracle.installer.unixVersion");
            if(correctedOsVersion != null) {
                // major versions above 3 are shifted down by 3
                int decimal = correctedOsVersion.indexOf('.');
                String major = correctedOsVersion.substring(0, decimal);
                String minor = correctedOsVersion.substring(decimal);
                try {
                    int majorInt = Integer.valueOf(major).intValue();

                    if ( majorInt > 3)
                        majorInt = majorInt - 3;

                    correctedOsVersion = majorInt + minor;
                } catch(NumberFormatException nfe) {
                    // A non-numeric major part leaves the property value unmodified as the result
                    // and only prints a message on standard error.
                    System.err.println("Cannot correct " + correctedOsVersion);
                }
            }
        }
        return correctedOsVersion;
    }
    
    // returns cached information about the current platform
    public static int getCurrentPlatform() {
        // Shares the lazy detection path with every other getCurrentPlatform* method; when
        // detection fails it returns 0, the UNKNOWN value.
        if (s_curPlatformInfo == null) {
            s_curPlatformInfo = computeCurPlatformInfo();
        }

        if (s_curPlatformInfo == null) {
            return 0;
        }
        else {
            return s_curPlatformInfo.getPlatID();
        }
    }

    /**
     * After sniffing this is the detected os.arch; for a forced platform it is the arch string
     * stored in the table.
     */
    public static String getCurrentPlatformArch() {
        if (s_curPlatformInfo == null) {
            s_curPlatformInfo = computeCurPlatformInfo();
        }
        if (s_curPlatformInfo == null) {
            return null;
        }
        else
            return s_curPlatformInfo.getOSArch();
    }

    /**
     * Returns the OS name, the same value as getCurrentPlatformOSName; the short table common name
     * comes from getCurrentPlatformCommonNameEx.
     */
    public static String getCurrentPlatformCommonName() {
        return getCurrentPlatformOSName();
    }

    // short common name of the current platform
    public static String getCurrentPlatformCommonNameEx() {
        if (s_curPlatformInfo == null) {
            s_curPlatformInfo = computeCurPlatformInfo();
        }
        if (s_curPlatformInfo == null) {
            return null;
        }
        else
            return s_curPlatformInfo.getCommonName();
    }

    /**
     * Returns the directory string of the detected entry, or null when detection failed.
     */
    public static String getCurrentPlatformDirectoryName() {
        if (s_curPlatformInfo == null) {
            s_curPlatformInfo = computeCurPlatformInfo();
        }
        if (s_curPlatformInfo == null) {
            return null;
        }
        else
            return s_curPlatformInfo.getDirectoryName();
    }

    public static String getCurrentPlatformOSName() {
        if (s_curPlatformInfo == null) {
            s_curPlatformInfo = computeCurPlatformInfo();
        }
        if (s_curPlatformInfo == null) {
            return null;
        }
        else
            return s_curPlatformInfo.getOSName();
    }

    /**
     * After sniffing this is os.version, or the rewritten value from getCorrectedVersion for
     * SOLARIS_OS_NAME; for a forced platform it is the table's version string.
     */
    public static String getCurrentPlatformOSVer() {
        if (s_curPlatformInfo == null) {
            s_curPlatformInfo = computeCurPlatformInfo();
        }
        if (s_curPlatformInfo == null) {
            return null;
        }
        else
            return s_curPlatformInfo.getOSVer();
    }

    /**
     * Builds the one-element vector on the first call and returns that same instance afterwards.
     * It keeps the ID detected at that moment, 0 if detection had failed then, and every caller
     * sees any change made to it.
     */
    public static Vector getCurrentPlatformVector() {
        if (m_currentPlatformVector == null) {
            m_currentPlatformVector = new Vector(1, 1);
            m_currentPlatformVector.addElement(new Integer(getCurrentPlatform()));
        }
        return m_currentPlatformVector;
    }

    // returns the cached current platform vector if the current platform is in v
    public static Vector getOptimizedPlatformVector(Vector v) {
        // Only an exact ID match causes the swap; a group ID in v that contains the current
        // platform does not, unlike platInVector. Example: v = [SOLARIS, AIX] on a system detected
        // as AIX returns the shared [AIX] vector, while v = [UNIX] comes back unchanged. A null v
        // throws NullPointerException at indexOf.
        Vector platVector = v;
        int currentPlat = getCurrentPlatform();
        if (v.indexOf(new Integer(currentPlat)) != -1) {
            platVector = getCurrentPlatformVector();
        }
        return platVector;
    }

    // returns the first group (UNIX, WINDOWS, Desktop) the platform belongs to, or 0
    public static int getPlatGroup(int nPlatform) {
        // When a platform is in several groups, the order of these checks decides the result.
        // ALL_PLATFORMS is never returned, and 0 means no checked group claimed the platform.
        int nPlatGroup = 0;

        if (isPlatInGroup(UNIX, nPlatform)) {
            nPlatGroup = UNIX;
        }
        else if (isPlatInGroup(MS_PLATS, nPlatform)) {
            nPlatGroup = MS_PLATS;
        }
        else if (isPlatInGroup(DESKTOP, nPlatform)) {
            nPlatGroup = DESKTOP;
        }

        return nPlatGroup;
    }

    public static String getPlatGroupCommonName(int nGroup) {
        String oReturn = null;

        OiixPlatformGroupInfo oOiixPlatGroupInfo = getPlatGroupInfo(nGroup);
        if (oOiixPlatGroupInfo != null) {
            oReturn = oOiixPlatGroupInfo.getCommonName();
        }

        return oReturn;
    }

    /**
     * Negates the group ID to build the resource key, so UNIX (-1) looks up S_PLATGROUP_1 and
     * MS_PLATS (-3) looks up S_PLATGROUP_3. ALL_PLATFORMS gives 10, which exceeds PLATGROUP_COUNT
     * (4), so it returns null.
     */
    public static String getPlatGroupDisplayName(int nGroup) {
        int nPlatID = -1 * nGroup;
        if (nPlatID <= PLATGROUP_COUNT) {
            return OiixResourceBundle.getString("oracle.sysman.oii.oiir.OiirRuntimeRes", 
                                                  "S_PLATGROUP_" + String.valueOf(nPlatID));
        }
        else {
            return null;
        }
    }

    public static int getPlatGroupIDFromCommonName(String sCommonName) {
        // return the group ID

        int nGroupID = 0;
        OiixPlatformGroupInfo oOiixPlatformGroupInfo = null;

        // Matches case-insensitively and returns the first hit in group order; 0 signals that no
        // group has the name, which getPlatOrGroupIDFromCommonName relies on.
        for (int i = 0; i < PLATGROUP_COUNT; i++) {
            oOiixPlatformGroupInfo = (OiixPlatformGroupInfo) m_oSupportedPlatGroupsInfo.elementAt(i);
            if (oOiixPlatformGroupInfo.getCommonName().equalsIgnoreCase(sCommonName)) {
                nGroupID = oOiixPlatformGroupInfo.getGroupID();
                break;
            }
        }

        return nGroupID;
    }

    /**
     * Linear search over the group table; every group query uses it, including platInVector for
     * each negative entry.
     */
    static OiixPlatformGroupInfo getPlatGroupInfo(int nGroup) {
        OiixPlatformGroupInfo oOiixPlatGroupInfo = null;

        for (int i = 0; i < PLATGROUP_COUNT; i++) {
            oOiixPlatGroupInfo = (OiixPlatformGroupInfo) m_oSupportedPlatGroupsInfo.elementAt(i);
            if (oOiixPlatGroupInfo.getGroupID() == nGroup) {
                return oOiixPlatGroupInfo;
            }
        }

        return null;
    }

    /**
     * String form of the same search, matching common names case-insensitively, so "unix" finds
     * the UNIX group.
     */
    static OiixPlatformGroupInfo getPlatGroupInfo(String sCommonName) {
        OiixPlatformGroupInfo oOiixPlatformGroupInfo = null;
        for (int i = 0; i < PLATGROUP_COUNT; i++) {
            oOiixPlatformGroupInfo = (OiixPlatformGroupInfo) m_oSupportedPlatGroupsInfo.elementAt(i);
            if (oOiixPlatformGroupInfo.getCommonName().equalsIgnoreCase(sCommonName)) {
                return oOiixPlatformGroupInfo;
            }
        }

        return null;
    }

    /**
     * Returns the internal array, not a copy, so a write to it changes what later callers see.
     */
    public static int[] getPlatGroups() {
        return m_oSupportedPlatGroups;
    }

    /**
     * Delegates to containedPlatGroups; an unknown group gives an empty Vector instead of null.
     */
    public static Vector getPlatGroupsInGroup(int nGroup) {
        Vector oAllGroups = new Vector();

        OiixPlatformGroupInfo oOiixPlatGroupInfo = getPlatGroupInfo(nGroup);
        if (oOiixPlatGroupInfo != null) {
            oAllGroups = oOiixPlatGroupInfo.containedPlatGroups();
        }

        return oAllGroups;
    }

    /**
     * Platforms are tried first, so a name that matches both a platform and a group resolves to
     * the platform; none of the current names overlap.
     */
    public static int getPlatOrGroupIDFromCommonName(String sCommonName) {
        // Return the first found platform ID or group ID

        int nID = getPlatformIDFromCommonName(sCommonName);

        // 0 from the platform lookup means no platform matched, so the group table is consulted; 0
        // again means neither table knows the name.
        if (nID == 0) {
            nID = getPlatGroupIDFromCommonName(sCommonName);
        }

        return nID;
    }

    // ---------- platform support methods

    // Reduces the supported platforms to the current platform only.
    public static void optimize() {
        // Replaces the platform table with a one-element vector holding the current entry, which
        // after sniffing is the clone carrying the detected OS fields. From then on, ID,
        // common-name and directory-name lookups only find the current platform, while
        // m_oSupportedPlatforms, PLATFORM_COUNT and the group tables stay complete. If detection
        // fails, nothing changes.
        if (s_curPlatformInfo == null) {
            s_curPlatformInfo = computeCurPlatformInfo();
        }

        if (s_curPlatformInfo != null) {
            m_oSupportedPlatformsInfo = new Vector(1);
            m_oSupportedPlatformsInfo.addElement(s_curPlatformInfo);
        }
    }

    // Does not check the common names for validity; unknown names map to 0.
    public static Vector platCommonNamesToIDVect(String[] oArray) {
        // A null array gives null. Otherwise the result holds one Integer per name, in input
        // order, with 0 for any name no platform matches; a null element throws inside the lookup.
        if (oArray == null) {
            return null;
        }

        Vector oPlatIDVect = null;
        int nArrayLen = 0;
        if (oArray != null) {
            nArrayLen = oArray.length;
        }

        int nPlatID;

        oPlatIDVect = new Vector();

        for (int i = 0; i < nArrayLen; i++) {
            nPlatID = getPlatformIDFromCommonName(oArray[i]);
            oPlatIDVect.addElement(new Integer(nPlatID));
        }

        return oPlatIDVect;
    }

    /**
     * Inverse of platCommonNamesToIDVect. Every element must be an Integer, and an ID without a
     * table entry, including any group ID, leaves a null slot in the array.
     */
    public static String[] platIDsToCommonNameArray(Vector oVect) {
        if (oVect == null) {
            return null;
        }

        String[] oStringArray;
        Integer oInteger;
        int nArrayLen = 0;
        if (oVect != null) {
            nArrayLen = oVect.size();
        }

        oStringArray = new String[nArrayLen];

        for (int i = 0; i < nArrayLen; i++) {
            oInteger = (Integer) oVect.elementAt(i);
            oStringArray[i] = getPlatformCommonName(oInteger.intValue());
        }

        return oStringArray;
    }

    // true if the platform is listed directly or contained in a listed group (negative IDs)
    public static boolean platInVector(Vector vPlats, int nPlatform) {
        // Each element must be an Integer. A negative element is looked up as a group and asked
        // whether it contains nPlatform, so [UNIX] can match a platform that is listed only inside
        // UNIX. An empty vector gives false.
        int nPlats = vPlats.size();
        int nPlat;
        OiixPlatformGroupInfo oOiixPlatGroupInfo = null;

        for (int i = 0; i < nPlats; i++) {
            nPlat = ((Integer) vPlats.elementAt(i)).intValue();
            if (nPlat == nPlatform) {
                return true;
            }
            else if (nPlat < 0) {
                oOiixPlatGroupInfo = getPlatGroupInfo(nPlat);
                if (oOiixPlatGroupInfo != null) {
                    if (oOiixPlatGroupInfo.containsPlat(nPlatform)) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Takes a localized display name, not a common name, and returns UNKNOWN when nothing matches.
     */
    public static int getPlatformID(String displayName) {
        return getPlatformIDFromDisplayName(displayName);
    }

    public static int getPlatformIDFromCommonName(String sCommonName) {
        OiixPlatformInfo oOiixPlatformInfo = null;

        // A few os.name values are accepted in place of common names, compared case-insensitively:
        // WINDOWS_NT_OS_NAME, WINDOWS_95_OS_NAME, WINDOWS_ME_OS_NAME, WINDOWS_98_OS_NAME and
        // SOLARIS_OS_NAME. Any other string is matched directly against the table's common names,
        // so "linux_ia64" returns LINUX_IA64. A null argument throws NullPointerException.
        String sValidCommonName;

        // map some OS names to the matching platform common names
        if (sCommonName.equalsIgnoreCase(WINDOWS_NT_OS_NAME)) {
            sValidCommonName = WINDOWS_NT_COMMON_NAME;
        }
        else if (sCommonName.equalsIgnoreCase(WINDOWS_95_OS_NAME) || sCommonName.equalsIgnoreCase(WINDOWS_ME_OS_NAME)) {
            sValidCommonName = WINDOWS_95_COMMON_NAME;
        }
        else if (sCommonName.equalsIgnoreCase(WINDOWS_98_OS_NAME)) {
            sValidCommonName = WINDOWS_98_COMMON_NAME;
        }
        else if (sCommonName.equalsIgnoreCase(SOLARIS_OS_NAME)) {
            sValidCommonName = SOLARIS_COMMON_NAME;
        }
        else {
            sValidCommonName = sCommonName;
        }

        oOiixPlatformInfo = null;
        // Searches the current table, so after optimize only the current platform's name returns a
        // nonzero ID.
        int nPlats = m_oSupportedPlatformsInfo.size();
        for (int i = 0; i < nPlats; i++) {
            oOiixPlatformInfo = (OiixPlatformInfo) m_oSupportedPlatformsInfo.elementAt(i);
            if (oOiixPlatformInfo.getCommonName().equalsIgnoreCase(sValidCommonName)) {
                return oOiixPlatformInfo.getPlatID();
            }
        }

        return 0;
    }

    public static int getPlatformIDFromDirectoryName(String sDirectoryName) {
        int nID = 0;
        OiixPlatformInfo oOiixPlatformInfo = null;

        // The first case-insensitive match wins, and several platforms share a directory string,
        // so the result is whichever of them comes first in the table; 0 means no match.
        int nPlats = m_oSupportedPlatformsInfo.size();
        for (int i = 0; i < nPlats; i++) {
            oOiixPlatformInfo = (OiixPlatformInfo) m_oSupportedPlatformsInfo.elementAt(i);
            if (oOiixPlatformInfo.getDirectoryName().equalsIgnoreCase(sDirectoryName)) {
                return oOiixPlatformInfo.getPlatID();
            }
        }

        return nID;
    }

    public static int getPlatformIDFromDisplayName(String sDisplayName) {
        int nID = UNKNOWN;

        // Walks the full ID array even after optimize and loads the resource string
        // S_PLATFORM_<id> for each ID, e.g. ID 46 builds the key S_PLATFORM_46, then compares it
        // case-insensitively with the given name.
        for (int i = 0; i < PLATFORM_COUNT; i++) {
            if (OiixResourceBundle.getString("oracle.sysman.oii.oiir.OiirRuntimeRes", 
                                               "S_PLATFORM_" + String.valueOf(m_oSupportedPlatforms[i])).equalsIgnoreCase(sDisplayName)) {
                return m_oSupportedPlatforms[i];
            }
        }

        return nID;
    }

    /**
     * Returns the shared table entry itself, not a copy; computeCurPlatformInfo clones it before
     * setting any field.
     */
    private static OiixPlatformInfo getPlatformInfo(int nPlatform) {
        OiixPlatformInfo oOiixPlatformInfo = null;

        int nPlats = m_oSupportedPlatformsInfo.size();
        for (int i = 0; i < nPlats; i++) {
            oOiixPlatformInfo = (OiixPlatformInfo) m_oSupportedPlatformsInfo.elementAt(i);
            if (oOiixPlatformInfo.getPlatID() == nPlatform) {
                return oOiixPlatformInfo;
            }
        }

        return null;
    }

    // common name APIs
    private static OiixPlatformInfo getPlatformInfo(String sCommonName) {
        // Serves the forced-platform path of detection; a name that is not a common name in the
        // table returns null, which sends detection on to sniffing.
        OiixPlatformInfo oOiixPlatformInfo = null;

        int nPlats = m_oSupportedPlatformsInfo.size();
        for (int i = 0; i < nPlats; i++) {
            oOiixPlatformInfo = (OiixPlatformInfo) m_oSupportedPlatformsInfo.elementAt(i);
            if (oOiixPlatformInfo.getCommonName().equalsIgnoreCase(sCommonName)) {
                return oOiixPlatformInfo;
            }
        }

        return null;
    }

    // only alias api
    public static String getPlatformName(int nPlatform) {
        return getPlatformDisplayName(nPlatform);
    }

    /**
     * Null for IDs that have no table entry, including group IDs and, after optimize, every
     * platform except the current one.
     */
    public static String getPlatformCommonName(int nPlatform) {
        String oReturn = null;

        OiixPlatformInfo oOiixPlatformInfo = getPlatformInfo(nPlatform);

        if (oOiixPlatformInfo != null) {
            oReturn = oOiixPlatformInfo.getCommonName();
        }

        return oReturn;
    }

    public static String getPlatformDirectoryName(int nPlatform) {
        String oDirectoryName = null;

        OiixPlatformInfo oOiixPlatformInfo = getPlatformInfo(nPlatform);

        if (oOiixPlatformInfo != null) {
            oDirectoryName = oOiixPlatformInfo.getDirectoryName();
        }

        return oDirectoryName;
    }

    // returns the localized name of a supported platform, or null
    public static String getPlatformDisplayName(int nPlatformID) {
        // validatePlatform checks the full ID array, so unsupported IDs and group IDs throw and
        // land in the catch; a failing resource lookup lands there too, so null covers both cases.
        try {
            validatePlatform(nPlatformID);
            return OiixResourceBundle.getString("oracle.sysman.oii.oiir.OiirRuntimeRes", "S_PLATFORM_" + 
                                                 String.valueOf(nPlatformID));
        }
        catch (Exception oEx) {
            return null;
        }
    }

    /**
     * Returns the table's OS name; after optimize the single entry is the detected clone, so the
     * current platform then reports the sniffed os.name.
     */
    public static String getPlatformOSName(int nPlatform) {
        String oReturn = null;

        OiixPlatformInfo oOiixPlatformInfo = getPlatformInfo(nPlatform);

        if (oOiixPlatformInfo != null) {
            oReturn = oOiixPlatformInfo.getOSName();
        }

        return oReturn;
    }

    /**
     * Returns the internal array built at class load, not a copy; optimize does not narrow it.
     */
    public static int[] getPlatforms() {
        return m_oSupportedPlatforms;
    }

    /**
     * Wraps each ID in a new Integer and returns a fresh Vector in table order on every call, so
     * callers may modify the result freely.
     */
    public static Vector getPlatformsAsVect() {
        Vector oPlats = new Vector();
        for (int i = 0; i < m_oSupportedPlatforms.length; i++) {
            oPlats.addElement(new Integer(m_oSupportedPlatforms[i]));
        }

        return oPlats;
    }

    // get platform IDs in this group
    public static Vector getPlatsInGroup(int nGroup) {
        // Returns the direct members reported by containedPlats, as opposed to the recursive
        // getAllPlatsInGroup; an unknown group yields an empty Vector.
        Vector oPlats = new Vector();

        OiixPlatformGroupInfo oOiixPlatGroupInfo = getPlatGroupInfo(nGroup);
        if (oOiixPlatGroupInfo != null) {
            oPlats = oOiixPlatGroupInfo.containedPlats();
        }

        return oPlats;
    }

    public static int[] getTLPlatGroups() {
        return m_oTopLevelPlatGroups;
    }

    /**
     * A group ID with no descriptor, or a platform ID passed as nGroup, gives false; otherwise the
     * group's containsPlat decides.
     */
    public static boolean isPlatInGroup(int nGroup, int nPlatform) {
        boolean bIsPlatInGroup = false;

        OiixPlatformGroupInfo oOiixPlatGroupInfo = getPlatGroupInfo(nGroup);
        if (oOiixPlatGroupInfo != null) {
            bIsPlatInGroup = oOiixPlatGroupInfo.containsPlat(nPlatform);
        }

        return bIsPlatInGroup;
    }

    // prints the current platform and platform group information
    public static void main(String[] args) {
        // Diagnostic run: detects the current platform through the same lazy path, then prints
        // each group in getPlatGroups order with its names and members, and whether it contains
        // the detected ID.
        int nCurrentPlatform = 0;
        int[] oArray;
        int nGroup = -1;

        System.out.println("Current platform information ::");
        nCurrentPlatform = getCurrentPlatform();
        System.out.println("  ID : " + nCurrentPlatform);
        System.out.println("  Display Name : " + getPlatformName(nCurrentPlatform));
        System.out.println("  Common Name : " + getCurrentPlatformCommonName());
        System.out.println("  Directory Name : " + getCurrentPlatformDirectoryName());
        System.out.println("  OS Ver : " + getCurrentPlatformOSVer());

        System.out.println("Platform groups information ::");
        oArray = getPlatGroups();

        for (int i = 0; i < oArray.length; i++) {
            nGroup = oArray[i];

            System.out.println("Group(" + i + ") : " + nGroup);
            System.out.println("Common name : " + getPlatGroupCommonName(nGroup));
            // For ALL_PLATFORMS this prints null, because getPlatGroupDisplayName rejects its
            // negated ID of 10.
            System.out.println("Display name : " + getPlatGroupDisplayName(nGroup));
            System.out.println("Contained Plats : " + getPlatsInGroup(nGroup));
            System.out.println("Contained Plat Groups : " + getPlatGroupsInGroup(nGroup));
            System.out.println("Recursively contained Plats : " + getAllPlatsInGroup(nGroup));

            System.out.println("Current Platform in group ? " + isPlatInGroup(nGroup, nCurrentPlatform));
        }

        // Begin checking top level plats
        oArray = getTLPlatGroups();
        // The array printed here is the shared top-level group array, UNIX then DESKTOP.
        System.out.println("Top level platGroups " + OiixVectorOps.objToString(oArray));

    }

    /**
     * Only takes effect if called before the first successful current-platform query, because the
     * detected entry is cached and never recomputed. A null argument makes checkSysProps read that
     * property from System instead, and the data model cannot be set here.
     */
    public static void setSysProps(String forced, String name, String arch, String ver) {
        s_forcedPlat = forced;
        s_osname = name;
        s_osarch = arch;
        s_osver = ver;
    }

    /**
     * Accepts only IDs present in the full supported array, which is unaffected by optimize; 0,
     * negative group IDs and every other value throw OiixEnumException with the S_PLATFORM_RANGE
     * key.
     */
    public static void validatePlatform(int nPlatform) throws OiixEnumException {
        for (int i = 0; i < m_oSupportedPlatforms.length; i++) {
            if (nPlatform == m_oSupportedPlatforms[i]) {
                return;
            }
        }

        // We reached here, it's an unsupported platform
        throw (new OiixEnumException("S_PLATFORM_RANGE"));
    }
}
