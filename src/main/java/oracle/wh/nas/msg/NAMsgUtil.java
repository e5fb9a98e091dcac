/*
 * Gives names to the numeric codes used in name/address messages. Three hashtables are built from
 * fixed code/name tables when the shared object is created. Callers get that object from
 * instance() and ask for an option, role or component name. A code that is not in its table yields
 * "UNKNOWN".
 */
package oracle.wh.nas.msg;

import java.util.Hashtable;

/*************************************
 *
 * NAMsgUtil
 *
 * Names of the numeric option values, input roles and output components
 * of the name/address messages, for tracing and for service providers.
 *
 *************************************/
public class NAMsgUtil
{
  private static NAMsgUtil s_instance;

  /**
   * Each row is {code, name}. The int code is autoboxed to an Integer key, which is why name()
   * looks codes up with Integer.valueOf.
   */
  private static final Object[][] OPTIONS = {
    {1, "OPTION_DUAL_ADDR_ASSIGNMENT"}, {2, "OPTION_PRIMARY_PARSE_COUNTRY"},
    {3, "OPTION_GROUP_TYPE"}, {4, "OPTION_POSTAL_MATCH"},
    {5, "GROUP_NAME_ADDRESS"}, {6, "GROUP_NAME_ONLY"}, {7, "GROUP_ADDRESS_ONLY"},
    {8, "DUAL_ADDR_MAILING"}, {9, "DUAL_ADDR_STREET"}, {10, "DUAL_ADDR_FIRST"},
    {11, "OPTION_NORMAL"}, {12, "OPTION_DUAL"}, {13, "OPTION_CENSUS_GEOCODING"}};

  private static final Object[][] ROLES = {
    {300, "PERSON"}, {301, "FIRST_NAME"}, {302, "MIDDLE_NAME"}, {303, "LAST_NAME"},
    {310, "LINE1"}, {311, "LINE2"}, {312, "LINE3"}, {313, "LINE4"}, {314, "LINE5"}, {315, "LINE6"},
    {320, "LAST_LINE"}, {321, "CITY"}, {322, "STATE"}, {323, "POSTAL_CODE"}, {324, "COUNTRY"}};

  private static final Object[][] COMPONENTS = {
    {400, "NAME_TITLE"}, {401, "FIRST_NAME"}, {402, "MIDDLE_NAME"}, {403, "LAST_NAME"},
    {404, "NAME_SUFFIX"}, {405, "PERSON_NAME"},
    {420, "PRIMARY_ADDRESS"}, {421, "STREET_NUMBER"}, {422, "STREET_NAME"}, {423, "STREET_TYPE"},
    {424, "BOX_NUMBER"},
    {440, "CITY"}, {441, "STATE"}, {442, "POSTAL_CODE"}, {443, "COUNTRY_CODE"},
    {473, "LATITUDE"}, {474, "LONGITUDE"}, {475, "CENSUS_STATE"}, {476, "CENSUS_COUNTY"},
    {477, "CENSUS_TRACT"}, {478, "CENSUS_BLOCK"}, {479, "GEOCODE_MATCH"}};

  private Hashtable m_options    = table(OPTIONS);
  private Hashtable m_roles      = table(ROLES);
  private Hashtable m_components = table(COMPONENTS);

  /**
   * Synchronized, so threads making their first calls at the same time still build only one
   * instance and its tables.
   */
  public static synchronized NAMsgUtil instance()
  {
    if (s_instance == null)
      s_instance = new NAMsgUtil();
    return s_instance;
  }

  public String getOptionName(int option)
  {
    return name(m_options, option);
  }

  public String getRoleName(int roleID)
  {
    return name(m_roles, roleID);
  }

  public String getComponentName(int componentID)
  {
    return name(m_components, componentID);
  }

  private static Hashtable table(Object[][] rows)
  {
    // If a code appeared twice, the later row would replace the earlier name.
    Hashtable t = new Hashtable();
    for (int i = 0; i < rows.length; i++)
      t.put(rows[i][0], rows[i][1]);
    return t;
  }

  private static String name(Hashtable t, int id)
  {
    // Each kind of code has its own table. For example, getRoleName(321) gives "CITY", but
    // getRoleName(401) gives "UNKNOWN" because 401 is only a component code.
    String name = (String)t.get(Integer.valueOf(id));
    return (name != null) ? name : "UNKNOWN";
  }
}  // class NAMsgUtil
