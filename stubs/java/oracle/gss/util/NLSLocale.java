/*
 * Stand-in for the database's globalization support library (oracle.gss.util.NLSLocale): maps the
 * database's NLS character set names to Java and IANA charset names and back, for the character
 * sets this machine's Java knows.
 */
package oracle.gss.util;

import java.nio.charset.Charset;

public class NLSLocale
{
    /**
     * NLS name, Java (canonical) charset name, most bytes a character takes; the first NLS name of
     * a Java charset wins. The index of a row is the character set's id (JNLS).
     */
    private static final String[][] CHARSETS = {
        { "AL32UTF8", "UTF-8", "4" }, { "UTF8", "UTF-8", "3" }, { "US7ASCII", "US-ASCII", "1" },
        { "WE8ISO8859P1", "ISO-8859-1", "1" }, { "WE8ISO8859P15", "ISO-8859-15", "1" },
        { "WE8MSWIN1252", "windows-1252", "1" }, { "EE8ISO8859P2", "ISO-8859-2", "1" },
        { "CL8ISO8859P5", "ISO-8859-5", "1" }, { "AL16UTF16", "UTF-16BE", "4" }, { "JA16SJIS", "Shift_JIS", "2" },
        { "JA16EUC", "EUC-JP", "3" }, { "ZHS16GBK", "GBK", "2" }, { "KO16MSWIN949", "x-windows-949", "2" } };

    private static final NLSLocale s_instance = new NLSLocale();

    public static NLSLocale getInstance()
    {
        return s_instance;
    }

    /** The Java charset of an NLS character set, or null when it has none. */
    public String getJavaCharset(String oraCharset)
    {
        for (int i = 0; oraCharset != null && i < CHARSETS.length; i++)
            if (CHARSETS[i][0].equalsIgnoreCase(oraCharset.trim()))
                return CHARSETS[i][1];
        return null;
    }

    /** The IANA (MIME) name of an NLS character set, or null. */
    public String getIANACharset(int id, String oraCharset)
    {
        String _java = getJavaCharset(oraCharset);
        return (_java == null || !Charset.isSupported(_java)) ? null : Charset.forName(_java).name();
    }

    /** The NLS character set of a Java charset name (canonical or alias, e.g. UTF8), or null. */
    public String getNLSCharset(String javaCharset)
    {
        if (javaCharset == null || !Charset.isSupported(javaCharset))
            return null;
        String _name = Charset.forName(javaCharset).name();
        for (int i = 0; i < CHARSETS.length; i++)
            if (CHARSETS[i][1].equalsIgnoreCase(_name))
                return CHARSETS[i][0];
        return null;
    }

    /** The id (row) of an NLS character set, -1 when it is not known. */
    static int indexOf(String nlsCharset)
    {
        for (int i = 0; nlsCharset != null && i < CHARSETS.length; i++)
            if (CHARSETS[i][0].equalsIgnoreCase(nlsCharset.trim()))
                return i;
        return -1;
    }

    /** The most bytes a character of the character set (by id) takes. */
    static int maxBytes(int index)
    {
        return index < CHARSETS.length ? Integer.parseInt(CHARSETS[index][2]) : 1;
    }
}
