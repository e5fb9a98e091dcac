/*
 * Gathers the installer's platform-dependent setup: native library names and folders, a scratch
 * directory, the installer executable and where the inventory lives. Platform group MS_PLATS keeps the
 * inventory location as an inst_loc registry value, while group UNIX keeps it in a pointer
 * properties file with inventory_loc and inst_group keys. updateInventoryLoc and writeInvLoc
 * decide whether that pointer file can be written directly or whether writeRootScript must
 * generate a shell script for a privileged run. The static s_UnixGroup and S_UNIX_ROOT_SCRIPT_NAME
 * are shared between these steps, so the group is resolved and the script written before any
 * message naming the script is built.
 */
package oracle.sysman.oii.oiip.oiipg;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.Properties;

import oracle.sysman.oii.oiic.OiicPullSession;
import oracle.sysman.oii.oiic.OiicSessionInterfaceManager;
import oracle.sysman.oii.oiif.oiifm.OiifmAlert;
import oracle.sysman.oii.oiii.OiiiInstallAreaControl;
import oracle.sysman.oii.oiil.OiilNativeException;
import oracle.sysman.oii.oiio.oiiol.OiiolTextLogger;
import oracle.sysman.oii.oiip.osd.unix.OiipuUnixOps;
import oracle.sysman.oii.oiip.osd.win32.OiipwWin32NativeCalls;
import oracle.sysman.oii.oiix.OiixEnvironmentOps;
import oracle.sysman.oii.oiix.OiixFileOps;
import oracle.sysman.oii.oiix.OiixPathOps;
import oracle.sysman.oii.oiix.OiixPlatform;
import oracle.sysman.oii.oiix.OiixResourceBundle;
import oracle.sysman.oii.oiix.OiixUtilityOps;

public class OiipgBootstrap
{
	private static final boolean s_debug = false;
	private static final int s_debugCategory = 0x20000;

	public static final String WIN32_NATIVE_LOC = "bin\\win32";

	public static final String WIN64_NATIVE_LOC = "bin\\win64";

	public static final String SOLARIS_NATIVE_LOC = "bin/solaris";

	public static final String AIX_NATIVE_LOC = "bin/aix";

	public static final String DIGITAL_UNIX_NATIVE_LOC = "bin/decunix";

	public static final String LINUX_NATIVE_LOC = "bin/linux";

	public static final String HP_UX_NATIVE_LOC = "bin/hpunix";

	public static final String WIN32_NATIVE_NM = "oraInstaller.dll";

	public static final String UNIX_NATIVE_NM = "liboraInstaller";

	public static final String SHARED_NM = "oraInstaller";

	public static final String HKEY_LOCAL_MACHINE = "HKEY_LOCAL_MACHINE";

	public static final String ORACLE_KEY = "SOFTWARE\\ORACLE";

	public static final String DEFAULT_INVENTORY = "oraInventory";

	public static final String DEFAULT_INVENTORY_WIN32 = "Inventory";

	public static final String JAR_FILENAME = "OraInstaller.jar";

	private static final String OUI_EXEC_UNIX = "runInstaller";

	private static final String OUI_EXEC_WINDOWS = "setup.exe";

	/**
	 * Path of the generated script; null until initRootScriptName runs inside writeRootScript, so
	 * messages built earlier format a null name.
	 */
	public static String S_UNIX_ROOT_SCRIPT_NAME = null;

	public static final String EXECFILE_SOL = "runInstaller";

	public static final String Z_OS_NATIVE_LOC = "bin/os390";

	/**
	 * Group applied to the inventory and written as inst_group; null or empty means none chosen
	 * yet, and writeInvLoc, modifyUnixInstallFile and writeRootScript fill it from the user's
	 * active or default group.
	 */
	public static String s_UnixGroup = null;

	/**
	 * Resolved once at class load; every platform switch in the class reads these cached values.
	 */
	public static final int s_curPlatformId = OiixPlatform.getCurrentPlatform();

	public static final int s_curPlatformGroup = OiixPlatform.getPlatGroup(s_curPlatformId);

	/**
	 * Returns true without calling chgrp when no group is set; otherwise true only when chgrp on
	 * the inventory path returns 0.
	 */
	public static boolean changeGroup(String invLoc)
	{
		if (s_UnixGroup != null && s_UnixGroup.length() != 0)
		{
			if (OiipuUnixOps.chgrp(invLoc, s_UnixGroup) != 0)
				return false;
		}
		return true;
	}

	/**
	 * Compares the pointer file with the requested location and group. The location must match
	 * exactly; a group difference only counts when both sides are non-empty, and a file without
	 * inst_group rejects any non-empty requested group. Any exception, such as a missing file, a
	 * missing inventory_loc key or a null invGroup, yields false, so the caller rewrites the file.
	 */
	private boolean checkInvFile(String invLoc, String invGroup)
	{

		boolean result = false;
		FileInputStream in = null;
		try
		{
			String fileLocation = OiipgPropertyLoader.getUnixPtrFileLoc();
			in = new FileInputStream(fileLocation);
			Properties props = new Properties();
			props.load(in);
			String s_InvLoc = (String) props.get("inventory_loc");
			String s_Group = (String) props.get("inst_group");

			if (s_InvLoc.equals(invLoc))
				result = true;
			else
				result = false;

			// Reassigns the local copy only; the caller's string is untouched.
			invGroup = invGroup.trim();

			if (s_Group != null)
			{
				s_Group = s_Group.trim();
				if (!s_Group.equals(invGroup) && (s_Group.length() != 0) && (invGroup.length() != 0))
				{
					result = false;
				}
			}
			else
			{
				if (invGroup.length() != 0)
				{
					result = false;
				}
			}
		}
		catch (Exception e)
		{
			result = false;
		}
		finally
		{
			if (in != null)
			{
				try
				{
					in.close();
				}
				catch (Exception e)
				{
				}
			}
		}
		return result;
	}

	public String getCurrentActiveUserGroupName()
	{
		return OiixEnvironmentOps.ssgetCurrentActiveUserGroupux(System.getProperty("user.name"));
	}

	public String getCurrentUserGroupName()
	{
		return OiixEnvironmentOps.ssgetCurrentGroupOfUserux(System.getProperty("user.name"));
	}

	/**
	 * Chooses the default inventory directory. With ORACLE_BASE set it appends the group's
	 * inventory name, e.g. base /u01/app on group UNIX gives /u01/app/oraInventory. Without it,
	 * group MS_PLATS uses the Program Files folder plus Oracle\Inventory, and group UNIX uses the
	 * inventory_location system property or the home directory plus oraInventory; other groups
	 * return ORACLE_BASE as read, null or empty.
	 */
	public String getDefaultLocationFileLoc()
	{
		String result = null;

		new OiipgEnvironment();
		String oracleHome = OiipgEnvironment.getEnv("ORACLE_BASE");
		if (oracleHome != null && !oracleHome.equals("") /* not defined */)
		{
			result = OiixPathOps.getStandardForm(oracleHome);
			switch (s_curPlatformGroup)
			{
				case OiixPlatform.MS_PLATS:
					result = OiixPathOps.concatPath(result, DEFAULT_INVENTORY_WIN32);
					break;
				case OiixPlatform.UNIX:
					result = OiixPathOps.concatPath(result, DEFAULT_INVENTORY);
					break;
				default:
					break;
			}
			result = OiixPathOps.getNativeForm(result);
		}
		else
		{
			result = oracleHome;

			if (s_curPlatformGroup == OiixPlatform.MS_PLATS)
			{
				try
				{
					// If the native call throws, the result keeps the empty or null value read
					// above and only a trace is printed.
					String programFilesDir = OiipwWin32NativeCalls.GetProgramFilesDir();
					if (!programFilesDir.endsWith("\\"))
					{
						programFilesDir += "\\";
					}
					programFilesDir += "Oracle\\";

					result = programFilesDir + DEFAULT_INVENTORY_WIN32;
				}
				catch (OiilNativeException e)
				{
					e.printStackTrace();
				}
			}

			if (s_curPlatformGroup == OiixPlatform.UNIX)
			{
				String temp = System.getProperty("oracle.installer.inventory_location");
				if (temp == null)
				{
					String home = System.getProperty("user.home");
					home = OiixPathOps.getStandardForm(home);
					home = OiixPathOps.directorify(home);

					temp = home + DEFAULT_INVENTORY;
				}
				result = temp;
			}
		}
		return result;
	}

	/**
	 * Only group MS_PLATS probes; other groups get "". Starting at drive c, the first candidate such
	 * as c:\oraInventory that is an existing writable directory is returned; a failed check or a
	 * SecurityException moves on to the next letter, stopping before z, and "" means none qualified.
	 */
	public String getFirstWritableDrive()
	{
		String result = "";
		if (OiixPlatform.isPlatInGroup(OiixPlatform.MS_PLATS, s_curPlatformId))
		{
			char[] c =
			{ 'c' };
			while (c[0] < 'z')
			{
				String drive = new String(c);
				result = drive + ":" + File.separatorChar + DEFAULT_INVENTORY;
				File file = new File(result);

				try
				{
					if (file.exists() && file.isDirectory() && file.canWrite())
					{
						return result;
					}
					result = "";
					c[0]++;
				}
				catch (java.lang.SecurityException se)
				{
					result = "";
					se.printStackTrace();
					c[0]++;
				}
			}
		}
		return result;
	}

	/**
	 * Cluster mode picks the cluster message key; both insert S_UNIX_ROOT_SCRIPT_NAME, so
	 * writeRootScript should have run first.
	 */
	public static String getInstRootSHNeededMsg()
	{
		String alertMessage = null;
		if (OiipgDetectCluster.getDetectCluster().isClusterMode())
			alertMessage = OiixResourceBundle.getString("S_ROOTSH_NEEDED_CLUSTER", new Object[] { S_UNIX_ROOT_SCRIPT_NAME });
		else
			alertMessage = OiixResourceBundle.getString("S_ROOTSH_NEEDED", new Object[] { S_UNIX_ROOT_SCRIPT_NAME });

		return alertMessage;
	}

	public static String getNativeLibraryExt()
	{
		// Platform id HP_UX uses .sl; every other id gets .so.
		return (s_curPlatformId == OiixPlatform.HP_UX) ? ".sl" : ".so"; //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Group UNIX yields liboraInstaller.so, or liboraInstaller.sl on id HP_UX; groups other than MS_PLATS and
	 * UNIX return null.
	 */
	public static String getNativeLibraryFileName()
	{
		String result = null;

		switch (s_curPlatformGroup)
		{
			case OiixPlatform.MS_PLATS:
				result = WIN32_NATIVE_NM;
				break;

			case OiixPlatform.UNIX:
				result = UNIX_NATIVE_NM + getNativeLibraryExt();
				break;

			default:
				break;
		}

		return result;
	}

	/**
	 * Maps the platform id to the native library folder; ids and groups not listed return null.
	 */
	public static String getNativeLibraryLoc()
	{
		String result = null;
		switch (s_curPlatformGroup)
		{
			case OiixPlatform.MS_PLATS:
				switch (s_curPlatformId)
				{
					case OiixPlatform.WINDOWS_98:
					case OiixPlatform.WINDOWS_95:
					case OiixPlatform.WINDOWS_NT:
						result = WIN32_NATIVE_LOC;
						break;
					case OiixPlatform.WINDOWS_64:
						result = WIN64_NATIVE_LOC;
						break;
					default:
						break;
				}
				break;

			case OiixPlatform.UNIX:

				switch (s_curPlatformId)
				{
					case OiixPlatform.LINUX:
						result = LINUX_NATIVE_LOC;
						break;
					case OiixPlatform.SOLARIS:
						result = SOLARIS_NATIVE_LOC;
						break;
					case OiixPlatform.AIX:
						result = AIX_NATIVE_LOC;
						break;
					case OiixPlatform.DIGITAL_UNIX:
						result = DIGITAL_UNIX_NATIVE_LOC;
						break;
					case OiixPlatform.HP_UX:
						result = HP_UX_NATIVE_LOC;
						break;
					// Id Z_OS has no break, but the default case only breaks, so bin/os390 is kept.
					case OiixPlatform.Z_OS:
						result = Z_OS_NATIVE_LOC;
					default:
						break;
				}
				break;
			default:
				break;
		}
		return result;
	}

	/**
	 * Looks for runInstaller or setup.exe under oracleHome/bin. When that file is missing, group
	 * UNIX retries in a platform-named subfolder of bin without checking that it exists, while group
	 * MS_PLATS keeps the first path.
	 */
	public static String getOUIExecLoc(String oracleHome)
	{
		String execLoc = null;
		String binLoc = OiixPathOps.concatPath(oracleHome, "bin");
		if (s_curPlatformGroup == OiixPlatform.UNIX)
		{
			execLoc = OiixPathOps.concatPath(binLoc, OUI_EXEC_UNIX);
		}
		else if (s_curPlatformGroup == OiixPlatform.MS_PLATS)
		{
			execLoc = OiixPathOps.concatPath(binLoc, OUI_EXEC_WINDOWS);
		}

		File execFile = new File(execLoc);
		if (!execFile.exists())
		{
			String platformBinLoc = OiixPathOps.concatPath(binLoc, OiixPlatform.getCurrentPlatformDirectoryName());
			if (s_curPlatformGroup == OiixPlatform.UNIX)
			{
				execLoc = OiixPathOps.concatPath(platformBinLoc, OUI_EXEC_UNIX);
			}
		}

		return OiixPathOps.getNativeForm(execLoc);
	}

	public static String getSharedLibraryName()
	{
		return SHARED_NM;
	}

	/**
	 * An existing path is judged by its own write permission alone, without looking at parents. A
	 * missing path walks up to the nearest existing ancestor, so /a/b/c with only /a present and
	 * writable gives true; reaching a path with no parent gives false.
	 */
	public static boolean hasWritePermissions(String fileName)
	{
		File file = new File(fileName);

		if (file.exists())
		{
			if (file.canWrite())
				return true;
		}

		else
		{
			String parent = file.getParent();
			if (parent != null)
				return hasWritePermissions(parent);
		}

		return false;
	}

	public boolean ignoreLocChecks()
	{
		return (s_curPlatformGroup == OiixPlatform.UNIX);
	}

	/**
	 * Null or empty invLoc falls back to the ORACLE_HOME installer property, then /tmp, giving
	 * e.g. /tmp/orainstRoot.sh.
	 */
	private void initRootScriptName(String invLoc)
	{
		if (invLoc == null || invLoc.equals(""))
		{
			invLoc = System.getProperty("oracle.installer.ORACLE_HOME", "/tmp");
		}

		S_UNIX_ROOT_SCRIPT_NAME = invLoc + "/orainstRoot.sh";
	}

	/**
	 * Picks and creates a fresh scratch directory and records it in the scratchPath system
	 * property. Without that property it tries TEMP, then TMP, then a platform default, checks
	 * that it is writable and appends prefix plus the session timestamp. A later call finds the
	 * property set, sees that directory exists and so creates a sibling with a digit appended.
	 */
	public static String initScratchLoc(String prefix) throws IOException
	{
		String result = null;
		String scratchPath = System.getProperty("oracle.installer.scratchPath");

		if (scratchPath == null || scratchPath.length() == 0)
		{
			String tempDirLoc = null;
			tempDirLoc = OiipgEnvironment.getEnv("TEMP");

			if ((tempDirLoc == null) || (tempDirLoc.length() == 0))
			{
				tempDirLoc = OiipgEnvironment.getEnv("TMP");
			}

			if ((tempDirLoc == null) || (tempDirLoc.length() == 0))
			{
				switch (s_curPlatformGroup)
				{
					case OiixPlatform.MS_PLATS:
						tempDirLoc = "c:\\temp";
						break;

					default:
						tempDirLoc = "/tmp";
						break;
				}
			}

			try
			{
				OiipgFileSystem.checkWritablePath(tempDirLoc);
				tempDirLoc = OiixPathOps.concatPath(tempDirLoc, prefix + OiixUtilityOps.getSessionTimeStamp());

				scratchPath = tempDirLoc;
			}
			catch (OiipgPathException e)
			{
				String tempDirLocErrMsg = OiixResourceBundle.getString("S_SCRATCHPATH_ERROR", new Object[] { tempDirLoc });
				System.err.println(tempDirLocErrMsg);
				throw new IOException(e.getMessage());
			}

		}

		File scratchPathDir = new File(scratchPath);
		int index = 0;

		// Suffixes accumulate: if x exists it tries x0, then x01, then x012, until a name is free.
		while (scratchPathDir.exists())
		{
			scratchPath += index;
			scratchPathDir = new File(scratchPath);
			index++;
		}

		// mkdirs also returns false when creation fails, so the IOException carries the final
		// candidate path.
		if (!(scratchPathDir.mkdirs()))
		{

			String tempDirLocErrMsg = OiixResourceBundle.getString("S_SCRATCHPATH_ERROR", new Object[] { scratchPath });
			throw new IOException(tempDirLocErrMsg);
		}
		else
		{
			result = scratchPath;
			// Recording the path lets later calls and other code read the same scratch location.
			System.setProperty("oracle.installer.scratchPath", result);
		}

		return result;
	}

	/**
	 * Group MS_PLATS counts as clean when reading the inst_loc registry value throws or returns null;
	 * group UNIX when the pointer file can't be opened or parsed, so an existing file, even an empty
	 * one, means not clean. Other groups are never clean.
	 */
	public boolean isCleanMachine()
	{
		boolean result = false;

		switch (s_curPlatformGroup)
		{
			case OiixPlatform.MS_PLATS:
				String inst_loc = null;
				try
				{
					inst_loc = OiipwWin32NativeCalls.RegGetValue(HKEY_LOCAL_MACHINE, ORACLE_KEY, "inst_loc");
					if ((inst_loc == null) || (inst_loc.length() < 0))
					{
						result = true;
					}
				}
				catch (Exception e)
				{
					result = true;
				}
				break;

			case OiixPlatform.UNIX:

				FileInputStream in = null;
				try
				{
					String fileLocation = OiipgPropertyLoader.getUnixPtrFileLoc();
					in = new FileInputStream(fileLocation);
					Properties props = new Properties();
					props.load(in);
				}
				catch (Exception e)
				{
					result = true;
				}
				finally
				{
					// Close failures are ignored; only the open and the load decide the result.
					if (in != null)
					{
						try
						{
							in.close();
						}
						catch (Exception e)
						{
						}
					}
				}
				break;

			default:
				break;
		}
		return result;
	}

	public static boolean isNatLibExecNeeded()
	{
		return (s_curPlatformId == OiixPlatform.HP_UX);

	}

	public boolean isRepaintRequired()
	{
		return (s_curPlatformGroup == OiixPlatform.UNIX);
	}

	/**
	 * Group UNIX asks for a group only in interactive runs; silent runs and other groups return
	 * false.
	 */
	public boolean isUnixGroupNeeded()
	{
		boolean result = false;
		if (s_curPlatformGroup == OiixPlatform.UNIX)
		{
			result = !(OiicPullSession.isSilentMode());
		}
		return result;
	}

	public static void loadNativeLib()
	{
		switch (s_curPlatformGroup)
		{
			case OiixPlatform.MS_PLATS:
				OiipwWin32NativeCalls.loadNativeLib();
				break;

			case OiixPlatform.UNIX:
				OiipuUnixOps.loadNativeLib();

				break;
			default:
				break;
		}
	}

	/**
	 * Passes a null file path, which selects the default pointer file location.
	 */
	public void modifyUnixInstallFile(String invLoc) throws IOException
	{
		this.modifyUnixInstallFile(invLoc, null);
	}

	/**
	 * Writes the pointer file as properties with inventory_loc and inst_group. Empty arguments
	 * take defaults: the pointer file path from OiipgPropertyLoader and the inventory from
	 * getDefaultLocationFileLoc. The group is taken from s_UnixGroup, then the active group, then
	 * the user's group, and stored back trimmed, or empty if none is found.
	 */
	public void modifyUnixInstallFile(String invLoc, String locFileDir) throws IOException
	{
		if (locFileDir == null || locFileDir.length() <= 0)
		{
			locFileDir = OiipgPropertyLoader.getUnixPtrFileLoc();
		}

		Properties props = new Properties();

		if (invLoc == null || invLoc.length() <= 0)
		{
			invLoc = getDefaultLocationFileLoc();
		}

		if (s_UnixGroup == null || s_UnixGroup.length() == 0)
		{
			s_UnixGroup = getCurrentActiveUserGroupName();
		}

		if (s_UnixGroup == null || s_UnixGroup.length() == 0)
		{
			s_UnixGroup = getCurrentUserGroupName();
		}

		s_UnixGroup = (s_UnixGroup != null ? s_UnixGroup.trim() : "");
		props.put("inventory_loc", invLoc);
		props.put("inst_group", s_UnixGroup);

		// locFileDir names the file itself, so its parent is the directory created before the file
		// is opened.
		String path = OiixPathOps.getParentDir(locFileDir);

		try
		{
			OiixFileOps.mkdirs(new File(path));
			FileOutputStream out = new FileOutputStream(locFileDir);
			props.save(out, "Oracle Installer Location File Location");
			out.close();
		}
		catch (IOException e)
		{
			throw e;
		}
	}

	/**
	 * Stores valueName as inst_loc under the registry key; a native failure is printed raw to
	 * stderr and rethrown as an IOException with the localized message.
	 */
	public void setInstallerKey(String valueName) throws IOException
	{
		try
		{
			OiipwWin32NativeCalls.RegSetValue(HKEY_LOCAL_MACHINE, ORACLE_KEY, "inst_loc", valueName);
		}
		catch (OiilNativeException ne)
		{
			System.err.println("Error accessing the registry" + ne);
			throw new IOException(OiixResourceBundle.getString("S_ERR_REG_ACCESS"));
		}
	}

	/**
	 * Group MS_PLATS writes the registry value, group UNIX the pointer file, and other groups nothing.
	 */
	public void setInventoryLoc(String invLoc) throws IOException
	{
		switch (s_curPlatformGroup)
		{
			case OiixPlatform.MS_PLATS:
				this.setInstallerKey(invLoc);
				break;

			case OiixPlatform.UNIX:
				this.modifyUnixInstallFile(invLoc);
				break;

			default:
				break;
		}

	}

	public static void setUnixGroup(String unixGrp)
	{
		s_UnixGroup = unixGrp;
	}

	/**
	 * Single-quotes a value for /bin/sh; each embedded quote becomes '\'' (close, escaped quote,
	 * reopen), so it's becomes 'it'\''s'. A null value throws NullPointerException.
	 */
	private static String shellQuote(String value)
	{
		return "'" + value.replace("'", "'\\''") + "'";
	}

	/**
	 * Never throws: a nonzero chmod result or a native exception only prints a warning to stderr,
	 * with the mode in octal, e.g. 0775 shown as 775.
	 */
	public static void setUnixPermissions(String fileOrDirName, int permissions)
	{
		boolean errorExists = false;
		String errorMsg = null;
		try
		{
			errorExists = OiipuUnixOps.chmod(fileOrDirName, permissions) != 0;
		}
		catch (OiilNativeException ne)
		{
			errorExists = true;
			errorMsg = OiixResourceBundle.getString("S_PERMISSIONS_NOT_SET", new Object[] { fileOrDirName, Integer.toOctalString(permissions),
					ne.getMessage() });
		}
		if (errorExists)
		{
			if (errorMsg != null)
			{
				System.err.println(errorMsg);
			}
			else
			{
				System.err.println("Warning: Can't chmod " + fileOrDirName + " to " + Integer.toOctalString(permissions));
			}
		}
	}

	/**
	 * Argument {0} of the S_UNIX_GROUP_ERR format is the group and {1} the script name, so
	 * writeRootScript must have set the name first.
	 */
	public void showGroupAlert(String invGroup)
	{
		Object[] alertMsgArgs =
		{ invGroup, S_UNIX_ROOT_SCRIPT_NAME };
		String alertFormat = OiixResourceBundle.getString("S_UNIX_GROUP_ERR");
		String alertMessage = MessageFormat.format(alertFormat, alertMsgArgs);
		OiifmAlert.displayAlert(OiixResourceBundle.getString("S_CAUTION"), alertMessage, 30, 1, 10);
	}

	/**
	 * Only interactive group UNIX runs that are not cloning show the dialog.
	 */
	public boolean showInventoryLocationDialog(OiicPullSession session)
	{
		boolean result = false;
		switch (s_curPlatformGroup)
		{
			case OiixPlatform.UNIX:

				if (!session.isCloneMode() && !OiicPullSession.isSilentMode())
					result = true;
				break;

			default:
				break;
		}
		return result;
	}

	/**
	 * Brings the stored location in line with invLoc only when it differs. Group MS_PLATS compares the
	 * registry value case-insensitively and rewrites it on a mismatch or a failed read. Group UNIX
	 * calls writeInvLoc with no exec arguments when checkInvFile reports a mismatch or an
	 * unreadable file.
	 */
	public void updateInventoryLoc(OiicSessionInterfaceManager manager, String invLoc, String invGroup) throws IOException
	{
		switch (s_curPlatformGroup)
		{
			case OiixPlatform.MS_PLATS:

				try
				{
					String regLoc = OiipwWin32NativeCalls.RegGetValue(HKEY_LOCAL_MACHINE, ORACLE_KEY, "inst_loc");
					if (regLoc == null || !(regLoc.equalsIgnoreCase(invLoc)))
					{
						this.setInstallerKey(invLoc); // registered location differs, so update it
					}
				}
				catch (OiilNativeException ne)
				{
					this.setInstallerKey(invLoc); // registry value could not be read, so recreate it
				}

				break;

			case OiixPlatform.UNIX:
				if (!checkInvFile(invLoc, invGroup))
				{
					this.writeInvLoc(manager, invLoc, invGroup, null);
				}
				break;

			default:
				break;
		}
	}

	/**
	 * Acts for group UNIX only. Resolves the group (argument, active group, user's group, else
	 * empty) and stores it in s_UnixGroup before changeGroup reads it, then tries chgrp and chmod
	 * 775 on the inventory. With the pointer file and inventory writable and no execArgs, the
	 * pointer file is written directly; otherwise a root script is generated and manager must run
	 * it with execArgs. Either way the platform file is then written into the inventory.
	 */
	public void writeInvLoc(OiicSessionInterfaceManager manager, String invLoc, String invGroup, String[] execArgs) throws IOException
	{
		switch (s_curPlatformGroup)
		{
			case OiixPlatform.UNIX:

				if (invGroup != null)
				{
					invGroup = invGroup.trim();
				}
				else
				{
					invGroup = "";
				}

				if (invGroup == null || invGroup.length() == 0)
				{
					invGroup = getCurrentActiveUserGroupName();
				}

				if (invGroup == null || invGroup.length() == 0)
				{
					invGroup = getCurrentUserGroupName();
				}

				invGroup = (invGroup != null ? invGroup.trim() : "");
				s_UnixGroup = invGroup;
				String ptrFileLoc = OiipgPropertyLoader.getUnixPtrFileLoc();
				// A failed chgrp is only logged here; below it leads to a root script and the
				// group alert.
				boolean chgrpSucc = changeGroup(invLoc);

				if (!chgrpSucc)
				{
					OiiolTextLogger.appendText("Can't chgrp " + invLoc + " to " + s_UnixGroup);
				}

				setUnixPermissions(invLoc, 0775);

				// Because hasWritePermissions walks up to existing ancestors, a missing pointer
				// file counts as writable when its nearest existing parent is.
				if (hasWritePermissions(ptrFileLoc) && hasWritePermissions(invLoc) && (execArgs == null || execArgs.length <= 0))
				{
					try
					{
						// Even with write access, a failed chgrp needs a privileged run, so the
						// script is written and the user is told its name.
						if (!chgrpSucc)
						{
							String rootShLoc = null;
							rootShLoc = writeRootScript(ptrFileLoc, invLoc);
							showGroupAlert(invGroup);
						}
					}
					catch (IOException ex)
					{
						Object[] params =
						{ S_UNIX_ROOT_SCRIPT_NAME };
						String errorMessage = OiixResourceBundle.getString("S_UNIX_SCRIPT_ERR");
						OiiolTextLogger.writeMessageToConsole(MessageFormat.format(errorMessage, params));
						throw new IOException(errorMessage);
					}
					// For group UNIX this reaches modifyUnixInstallFile, writing the pointer file
					// directly, which is then set to mode 644.
					setInventoryLoc(invLoc);
					setUnixPermissions(ptrFileLoc, 0644);

				}

				else
				{

					String rootShLoc = "";
					try
					{
						rootShLoc = writeRootScript(ptrFileLoc, invLoc);

					}
					catch (IOException ex)
					{
						Object[] params =
						{ S_UNIX_ROOT_SCRIPT_NAME };
						String errorMessage = OiixResourceBundle.getString("S_UNIX_SCRIPT_ERR");
						OiiolTextLogger.writeMessageToConsole(MessageFormat.format(errorMessage, params));
						throw new IOException(errorMessage);
					}

					// Without a manager the caller gets an error naming the script to run by hand;
					// a manager that reports failure yields an IOException with an empty message.
					if (manager == null)
					{
						Object[] msgArgs =
						{ rootShLoc };
						throw new IOException(OiixResourceBundle.getString("S_INV_SETUP_API_ERR", msgArgs));
					}
					else if (!(manager.performInvSetupRootOperations(execArgs)))
					{
						throw new IOException("");
					}

				}
				OiiiInstallAreaControl.writePlatformFile(invLoc);
				break;
			default:
				break;
		}
	}

	/**
	 * Generates S_UNIX_ROOT_SCRIPT_NAME in the inventory plus a copy of the pointer file beside
	 * it, and returns the script path. The script creates the pointer directory and sets it to
	 * 755; if the copy exists it is copied over the pointer file, else the pointer file is written
	 * from INVPTR, INVLOC and GRP. The inventory then gets mode 770 recursively and, when a group
	 * is known, that group. ptrFile must contain a slash, or the substring calls throw.
	 */
	public String writeRootScript(String ptrFile, String invLoc) throws IOException
	{
		if (s_UnixGroup == null || s_UnixGroup.length() == 0)
		{
			s_UnixGroup = getCurrentActiveUserGroupName();
		}

		if (s_UnixGroup == null || s_UnixGroup.length() == 0)
		{
			s_UnixGroup = getCurrentUserGroupName();
		}

		s_UnixGroup = (s_UnixGroup != null ? s_UnixGroup.trim() : "");
		// Template lines by index: 0 is the shebang, 1 to 3 are variable prefixes completed with
		// quoted values below, and 4 onward are written verbatim.
		String s[] =
		{ "#!/bin/sh", "INVPTR=", /* invPtrFile for write location file to pointer file */
		"INVLOC=", /* inventory location for mkdir the inventory directory */
		"GRP=", /* group name for chown/chgrp -R $GRP to change group ownership of all subdirectory and files in inventory location */
		"PTRDIR=\"`dirname $INVPTR`\";", OiixResourceBundle.getString("S_ROOTSH_INV_LOC_COM"), "if [ ! -d \"$PTRDIR\" ]; then", " mkdir -p $PTRDIR;",
				"fi", "echo \"" + OiixResourceBundle.getString("S_ROOTSH_INV_LOC") + "($INVPTR)\";", "echo    inventory_loc=$INVLOC > $INVPTR",
				"echo    inst_group=$GRP >> $INVPTR", "chmod 644 $INVPTR", OiixResourceBundle.getString("S_ROOTSH_INV_DIR_COM"),
				"if [ ! -d \"$INVLOC\" ];then", " echo \"" + OiixResourceBundle.getString("S_ROOTSH_INV_DIR") + "($INVLOC)\";", " mkdir -p $INVLOC;",
				"fi", };

		initRootScriptName(invLoc); // the script is placed in the inventory location
		File file = new File(S_UNIX_ROOT_SCRIPT_NAME);
		File directory = new File(file.getParent());
		OiixFileOps.mkdirs(directory);

		BufferedWriter out_root = new BufferedWriter(new FileWriter(S_UNIX_ROOT_SCRIPT_NAME));
		String str = null;
		String commandLine = s[0] + "\n";
		out_root.write(commandLine, 0, commandLine.length());

		// The pointer file's directory, e.g. /etc for /etc/ptr.loc.
		String ptr_dir = ptrFile;
		ptr_dir = ptr_dir.substring(0, ptr_dir.lastIndexOf("/"));

		str = "if [ ! -d " + shellQuote(ptr_dir) + " ]; then\n";
		out_root.write(str, 0, str.length());

		str = "mkdir -p " + shellQuote(ptr_dir) + ";\n";
		out_root.write(str, 0, str.length());

		str = "fi\n";
		out_root.write(str, 0, str.length());

		str = "if [ -d " + shellQuote(ptr_dir) + " ]; then\n";
		out_root.write(str, 0, str.length());

		str = "chmod 755 " + shellQuote(ptr_dir) + ";\n";
		out_root.write(str, 0, str.length());

		str = "fi\n";
		out_root.write(str, 0, str.length());

		// tempString keeps the leading slash, so ptrFile /etc/ptr.loc with invLoc /data/inv gives
		// /data/inv/ptr.loc.
		int dotIndex = ptrFile.lastIndexOf("/");
		int location = ptrFile.length();

		String tempString = ptrFile.substring(dotIndex, location);
		tempString = invLoc + tempString;

		// Nine lines: the first three open an if on the copy, run cp and open the else; the last
		// six close that if and apply chmod -R 770 with its error check.
		String chmodScript[] =
		{ "if [ -f " + shellQuote(tempString) + " ]; then",
				"cp " + shellQuote(tempString) + " " + shellQuote(ptrFile) + ";", "else", "fi",
				"echo \"" + OiixResourceBundle.getString("S_ROOTSH_CHMOD") + "\"" + shellQuote(invLoc) + "\"" + OiixResourceBundle.getString("S_ROOTSH_TO") + 770 + ".\";",
				"chmod -R " + 770 + " " + shellQuote(invLoc) + ";", "if [ $? != 0 ]; then",
				" echo \"" + OiixResourceBundle.getString("S_ROOTSH_CHMOD_ERR") + "\"" + shellQuote(invLoc) + "\"" + OiixResourceBundle.getString("S_ROOTSH_TO") + 770
						+ OiixResourceBundle.getString("S_ROOTSH_FAILED") + "\";", "fi" };
		String chgrpScript[] =
		{ "echo \"" + OiixResourceBundle.getString("S_ROOTSH_CHGRP") + "\"" + shellQuote(invLoc) + "\"" + OiixResourceBundle.getString("S_ROOTSH_TO") + "\"" + shellQuote(s_UnixGroup) + "\".\";",
				"chgrp " + shellQuote(s_UnixGroup) + " " + shellQuote(invLoc) + ";", "if [ $? != 0 ]; then",
				" echo \"" + OiixResourceBundle.getString("S_ROOTSH_CHGRP_ERR") + "\"" + shellQuote(invLoc) + "\"" + OiixResourceBundle.getString("S_ROOTSH_TO") + "\"" + shellQuote(s_UnixGroup)
						+ "\"" + OiixResourceBundle.getString("S_ROOTSH_FAILED") + "\";", "fi" };

		// chmodScript.length minus 6 is 3, so only the if, cp and else lines are written here; the
		// template lines written next form the else body.
		for (int i = 0; i < chmodScript.length - 6; i++)
		{
			commandLine = chmodScript[i] + "\n";
			out_root.write(commandLine, 0, commandLine.length());
		}

		commandLine = s[1] + shellQuote(ptrFile) + "\n";
		out_root.write(commandLine, 0, commandLine.length());
		commandLine = s[2] + shellQuote(invLoc) + "\n";
		out_root.write(commandLine, 0, commandLine.length());
		commandLine = s[3] + shellQuote(s_UnixGroup) + "\n";
		out_root.write(commandLine, 0, commandLine.length());

		for (int i = 4; i < s.length; i++)
		{

			commandLine = s[i] + "\n";
			out_root.write(commandLine, 0, commandLine.length());
		}

		// These six writes close the else with fi and then emit the chmod block, so chmod runs
		// whichever branch was taken.
		commandLine = chmodScript[chmodScript.length - 6] + "\n";
		out_root.write(commandLine, 0, commandLine.length());
		commandLine = chmodScript[chmodScript.length - 5] + "\n";
		out_root.write(commandLine, 0, commandLine.length());
		commandLine = chmodScript[chmodScript.length - 4] + "\n";
		out_root.write(commandLine, 0, commandLine.length());
		commandLine = chmodScript[chmodScript.length - 3] + "\n";
		out_root.write(commandLine, 0, commandLine.length());
		commandLine = chmodScript[chmodScript.length - 2] + "\n";
		out_root.write(commandLine, 0, commandLine.length());
		commandLine = chmodScript[chmodScript.length - 1] + "\n";
		out_root.write(commandLine, 0, commandLine.length());

		// With no group resolved, the chgrp block is left out entirely.
		if (s_UnixGroup.length() > 0)
		{
			for (int i = 0; i < chgrpScript.length; i++)
			{
				commandLine = chgrpScript[i] + "\n";
				out_root.write(commandLine, 0, commandLine.length());
			}
		}

		commandLine = "echo \"" + OiixResourceBundle.getString("S_ROOTSH_COMPLETE") + "\"" + "\n";
		out_root.write(commandLine, 0, commandLine.length());
		out_root.flush();
		out_root.close();
		// Mode 0755 lets root run the script directly.
		setUnixPermissions(S_UNIX_ROOT_SCRIPT_NAME, 0755);

		// This is the copy the script's cp line picks up; it is written after the script, holds
		// unquoted values and gets mode 644.
		BufferedWriter temp_ptr_out_root = new BufferedWriter(new FileWriter(tempString));

		commandLine = "inventory_loc=" + invLoc + "\n";
		temp_ptr_out_root.write(commandLine, 0, commandLine.length());
		commandLine = "inst_group=" + (s_UnixGroup) + "\n";
		temp_ptr_out_root.write(commandLine, 0, commandLine.length());
		temp_ptr_out_root.flush();
		temp_ptr_out_root.close();
		setUnixPermissions(tempString, 0644);
		return S_UNIX_ROOT_SCRIPT_NAME;
	}
} // end class OiipgBootstrap
