/*
 * Stand-in for the change-management client's object type numbers, with the object type names
 * the database's dictionary uses.
 */
package oracle.sysman.vxx;

public final class VxxTypeConstants
{
    public static final int TABLE = 1;
    public static final int INDEX = 2;
    public static final int VIEW = 3;
    public static final int SEQUENCE = 4;
    public static final int DIMENSION = 5;
    public static final int MATERIALIZED_VIEW = 6;
    public static final int MATERIALIZED_VIEW_LOG = 7;
    public static final int DATABASE_LINK = 8;

    private static final String[] s_names = { null, "TABLE", "INDEX", "VIEW", "SEQUENCE", "DIMENSION", "MATERIALIZED VIEW",
                                              "MATERIALIZED VIEW LOG", "DATABASE LINK" };

    public static String getTypeName(int type)
    {
        return (type > 0 && type < s_names.length) ? s_names[type] : "OBJECT";
    }
}
