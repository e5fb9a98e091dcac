/*
 * Stands in for the vendor name and address parsing engine that the name and address server loads
 * through NAME_ADDR_SVC_CLASS. It parses the input roles it is given (person names, address lines,
 * last line, city, state, postal code, country) into name parts, street number, name and type, box
 * number, city, state, postal code and country code, and writes postal report files. It has no
 * postal or census data, so geocoding components are never found.
 */
package nasvendor;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.wh.nas.msg.NAMsgUtil;
import oracle.wh.nas.sdk.NameAddrIntf;

/**
 * Roles stay set across records until clearInputRoles, while parse clears the results of the
 * previous record, fills the person and address fields from the roles and the options, and then
 * counts the record in every open postal report of the same group. getComponent reads those fields
 * by component, instance and version, where version 12 selects the secondary address. One error
 * field is reset by parse and returned by getError. Each report opened by startPostalReport stays
 * in a table keyed by upper-case country and group until endPostalReport or quit writes its totals
 * and closes it.
 */
public class NameAddrEngine implements NameAddrIntf
{
  private static final String[] TITLES = {"MR", "MRS", "MS", "MISS", "DR", "PROF", "REV", "SIR"};
  private static final String[] SUFFIXES = {"JR", "SR", "II", "III", "IV", "PHD", "MD", "ESQ"};
  // street type as written -> standard abbreviation
  private static final String[][] STREET_TYPES = {
    {"STREET", "ST"}, {"ST", "ST"}, {"AVENUE", "AVE"}, {"AVE", "AVE"}, {"AV", "AVE"},
    {"ROAD", "RD"}, {"RD", "RD"}, {"BOULEVARD", "BLVD"}, {"BLVD", "BLVD"}, {"DRIVE", "DR"},
    {"DR", "DR"}, {"LANE", "LN"}, {"LN", "LN"}, {"WAY", "WAY"}, {"COURT", "CT"}, {"CT", "CT"},
    {"PLACE", "PL"}, {"PL", "PL"}, {"PARKWAY", "PKWY"}, {"PKWY", "PKWY"}, {"HIGHWAY", "HWY"},
    {"HWY", "HWY"}, {"SQUARE", "SQ"}, {"SQ", "SQ"}, {"TERRACE", "TER"}, {"TER", "TER"}};
  // country name or code -> ISO 3166 three-letter code
  private static final String[][] COUNTRIES = {
    {"USA", "USA"}, {"US", "USA"}, {"UNITED STATES", "USA"}, {"UNITED STATES OF AMERICA", "USA"},
    {"CAN", "CAN"}, {"CA", "CAN"}, {"CANADA", "CAN"}, {"GBR", "GBR"}, {"GB", "GBR"}, {"UK", "GBR"},
    {"UNITED KINGDOM", "GBR"}, {"FRA", "FRA"}, {"FR", "FRA"}, {"FRANCE", "FRA"},
    {"DEU", "DEU"}, {"DE", "DEU"}, {"GERMANY", "DEU"}, {"ITA", "ITA"}, {"IT", "ITA"},
    {"ITALY", "ITA"}, {"ESP", "ESP"}, {"ES", "ESP"}, {"SPAIN", "ESP"}, {"MEX", "MEX"},
    {"MX", "MEX"}, {"MEXICO", "MEX"}, {"AUS", "AUS"}, {"AU", "AUS"}, {"AUSTRALIA", "AUS"}};

  private static final Pattern BOX = Pattern.compile(
      "^(?:P\\.?\\s*O\\.?\\s*BOX|POST\\s+OFFICE\\s+BOX|BOX)\\s+(\\S+)$", Pattern.CASE_INSENSITIVE);
  private static final Pattern STREET = Pattern.compile("^(\\d+[A-Za-z]?(?:-\\d+)?)\\s+(.+)$");
  // postal code formats with the country each implies
  private static final Object[][] POSTAL_CODES = {
    {Pattern.compile("\\b\\d{5}(?:-\\d{4})?\\b"), "USA"},
    {Pattern.compile("\\b[A-Z]\\d[A-Z]\\s?\\d[A-Z]\\d\\b"), "CAN"},
    {Pattern.compile("\\b[A-Z]{1,2}\\d[A-Z\\d]?\\s?\\d[A-Z]{2}\\b"), "GBR"},
    {Pattern.compile("\\b\\d{4,6}\\b"), null}};

  private Hashtable m_roles = new Hashtable();
  private String    m_error;

  // options
  private int       m_dualAddr = 8;
  private int       m_groupType = 5;
  private String    m_parseCountry;
  private int       m_postalMatch;

  // results of the last parse
  private Vector    m_persons = new Vector();      // String[5]: title, first, middle, last, suffix
  private String[]  m_primary;                     // number, name, type, box, line
  private String[]  m_secondary;
  private String    m_city, m_state, m_postalCode, m_country;

  // open postal reports by country|group
  private Hashtable m_reports = new Hashtable();

  public void clearInputRoles()
  {
    m_roles.clear();
  }

  public boolean setRole(int roleID, String value)
  {
    String role = NAMsgUtil.instance().getRoleName(roleID);
    if (role.equals("UNKNOWN"))
    {
      m_error = "Input role " + roleID + " is not supported";
      return false;
    }
    if (value != null && value.trim().length() > 0)
      m_roles.put(role, value.trim().replaceAll("\\s+", " "));
    return true;
  }

  public void setOption(int option, int value)
  {
    switch (option)
    {
      case 1:  m_dualAddr = value;    break;
      case 3:  m_groupType = value;   break;
      case 4:  m_postalMatch = value; break;
      case 13: break;   // census geocoding: no census data is installed
      default: m_error = "Option " + option + " is not supported";
    }
  }

  public void setOption(int option, String value)
  {
    if (option == 2)
      m_parseCountry = value;
    else
      m_error = "Option " + option + " is not supported";
  }

  public String getError()
  {
    return m_error;
  }

  public boolean parse(String group)
  {
    m_error = null;
    m_persons.clear();
    m_primary = m_secondary = null;
    m_city = m_state = m_postalCode = m_country = null;

    if (m_groupType < 5 || m_groupType > 7)
      m_error = "Group type option " + m_groupType + " is not supported";
    else if (m_dualAddr < 8 || m_dualAddr > 10)
      m_error = "Dual address assignment option " + m_dualAddr + " is not supported";
    else if (m_roles.isEmpty())
      m_error = "No input roles were given";
    else
    {
      boolean names = (m_groupType != 7) && parseNames();
      boolean address = (m_groupType != 6) && parseAddress();
      if (!names && !address)
        m_error = "Group " + group + " has no " + (m_groupType == 6 ? "name" : m_groupType == 7 ?
                  "address" : "name or address") + " input to parse";
    }
    countInReports(group);
    return m_error == null;
  }

  public boolean getComponent(int componentID, int instance, int version, StringBuffer value)
  {
    String comp = NAMsgUtil.instance().getComponentName(componentID);
    String[] person = (instance >= 1 && instance <= m_persons.size()) ?
                      (String[])m_persons.elementAt(instance - 1) : null;
    String[] addr = (instance != 1) ? null : (version == 12) ? m_secondary : m_primary;
    String v = null;

    if (comp.equals("NAME_TITLE") && person != null)         v = person[0];
    else if (comp.equals("FIRST_NAME") && person != null)    v = person[1];
    else if (comp.equals("MIDDLE_NAME") && person != null)   v = person[2];
    else if (comp.equals("LAST_NAME") && person != null)     v = person[3];
    else if (comp.equals("NAME_SUFFIX") && person != null)   v = person[4];
    else if (comp.equals("PERSON_NAME") && person != null)   v = join(person);
    else if (comp.equals("STREET_NUMBER") && addr != null)   v = addr[0];
    else if (comp.equals("STREET_NAME") && addr != null)     v = addr[1];
    else if (comp.equals("STREET_TYPE") && addr != null)     v = addr[2];
    else if (comp.equals("BOX_NUMBER") && addr != null)      v = addr[3];
    else if (comp.equals("PRIMARY_ADDRESS") && addr != null) v = addr[4];
    else if (instance == 1 && version != 12)
    {
      if (comp.equals("CITY"))              v = m_city;
      else if (comp.equals("STATE"))        v = m_state;
      else if (comp.equals("POSTAL_CODE"))  v = m_postalCode;
      else if (comp.equals("COUNTRY_CODE")) v = m_country;
    }

    value.setLength(0);
    if (v == null)
      return false;
    value.append(v);
    return true;
  }

  public void startPostalReport(String country, String group, String fileName,
                                String processorName, String listName,
                                String addr1, String addr2, String addr3, String addr4)
  {
    try
    {
      PrintWriter w = new PrintWriter(new FileWriter(fileName));
      w.println("POSTAL REPORT");
      w.println("Country:    " + country);
      w.println("Group:      " + group);
      w.println("Processor:  " + (processorName == null ? "" : processorName));
      w.println("List:       " + (listName == null ? "" : listName));
      String[] addrs = {addr1, addr2, addr3, addr4};
      for (int i = 0; i < addrs.length; i++)
        if (addrs[i] != null)
          w.println("Address:    " + addrs[i]);
      w.println("Postal matching: " + (m_postalMatch != 0 ? "on" : "off"));
      w.println("Started:    " + new Date());
      w.flush();
      m_reports.put(country.toUpperCase() + "|" + group, new Object[]{w, new int[3]});
    }
    catch (IOException e)
    {
      m_error = "Cannot write the postal report " + fileName + ": " + e.getMessage();
    }
  }

  public void endPostalReport(String country, String group)
  {
    Object[] report = (Object[])m_reports.remove(country.toUpperCase() + "|" + group);
    if (report == null)
    {
      m_error = "No postal report was started for " + country + ", group " + group;
      return;
    }
    PrintWriter w = (PrintWriter)report[0];
    int[] counts = (int[])report[1];
    w.println("Records parsed:            " + counts[0]);
    w.println("Complete postal addresses: " + counts[1]);
    w.println("Records not parsed:        " + counts[2]);
    w.println("Completed:  " + new Date());
    w.close();
  }

  public void quit()
  {
    Enumeration keys = m_reports.keys();
    while (keys.hasMoreElements())
    {
      String key = (String)keys.nextElement();
      int sep = key.indexOf('|');
      endPostalReport(key.substring(0, sep), key.substring(sep + 1));
    }
  }

  private void countInReports(String group)
  {
    Enumeration keys = m_reports.keys();
    while (keys.hasMoreElements())
    {
      String key = (String)keys.nextElement();
      if (!key.substring(key.indexOf('|') + 1).equals(group))
        continue;
      int[] counts = (int[])((Object[])m_reports.get(key))[1];
      if (m_error != null)
        counts[2]++;
      else if (key.startsWith(m_country + "|"))
      {
        counts[0]++;
        if (m_primary != null && m_city != null && m_postalCode != null)
          counts[1]++;
      }
    }
  }

  private String role(String name)
  {
    return (String)m_roles.get(name);
  }

  /*** names ***/

  private boolean parseNames()
  {
    String person = role("PERSON");
    if (person != null)
    {
      String[] parts = person.split("\\s+(?:[Aa][Nn][Dd]|&)\\s+");
      for (int i = 0; i < parts.length; i++)
        m_persons.addElement(parsePerson(parts[i]));
      // "John and Mary Smith": a person without a last name takes the next one's
      for (int i = m_persons.size() - 2; i >= 0; i--)
      {
        String[] p = (String[])m_persons.elementAt(i);
        if (p[3] == null)
          p[3] = ((String[])m_persons.elementAt(i + 1))[3];
      }
    }
    String[] names = {role("FIRST_NAME"), role("MIDDLE_NAME"), role("LAST_NAME")};
    if (names[0] != null || names[1] != null || names[2] != null)
    {
      if (m_persons.isEmpty())
        m_persons.addElement(new String[5]);
      String[] p = (String[])m_persons.elementAt(0);
      for (int i = 0; i < 3; i++)
        if (names[i] != null)
          p[i + 1] = names[i];
    }
    return !m_persons.isEmpty();
  }

  private String[] parsePerson(String text)
  {
    String[] p = new String[5];
    String lastFirst = null;
    int comma = text.indexOf(',');
    if (comma > 0)
    {
      // "Smith, John A." : the last name comes first
      lastFirst = text.substring(0, comma).trim();
      text = text.substring(comma + 1).trim();
    }
    Vector tokens = new Vector();
    String[] words = text.split(" ");
    for (int i = 0; i < words.length; i++)
      if (words[i].replaceAll("[.,]", "").length() > 0)
        tokens.addElement(words[i].replaceAll(",$", ""));

    if (!tokens.isEmpty() && isOneOf((String)tokens.firstElement(), TITLES))
      p[0] = strip((String)tokens.remove(0));
    if (!tokens.isEmpty() && isOneOf((String)tokens.lastElement(), SUFFIXES))
      p[4] = strip((String)tokens.remove(tokens.size() - 1));
    if (lastFirst != null)
      p[3] = lastFirst;
    else if (tokens.size() > 1)
      p[3] = (String)tokens.remove(tokens.size() - 1);
    if (!tokens.isEmpty())
      p[1] = (String)tokens.remove(0);
    if (!tokens.isEmpty())
      p[2] = join((String[])tokens.toArray(new String[0]));
    return p;
  }

  /*** addresses ***/

  private boolean parseAddress()
  {
    Vector lines = new Vector();
    for (int i = 1; i <= 6; i++)
      if (role("LINE" + i) != null)
        lines.addElement(role("LINE" + i));

    String lastLine = role("LAST_LINE");
    m_city = role("CITY");
    m_state = role("STATE");
    m_postalCode = role("POSTAL_CODE");
    m_country = countryCode(role("COUNTRY"));
    if (m_country == null && !lines.isEmpty()
        && COUNTRY_KEYS.contains(((String)lines.lastElement()).toUpperCase()))
      m_country = countryCode((String)lines.remove(lines.size() - 1));
    if (lastLine == null && m_city == null && m_postalCode == null && !lines.isEmpty()
        && !BOX.matcher((String)lines.lastElement()).matches()
        && !STREET.matcher((String)lines.lastElement()).matches())
      lastLine = (String)lines.remove(lines.size() - 1);

    String impliedCountry = (lastLine != null) ? parseLastLine(lastLine) : null;
    if (m_country == null)
      m_country = countryCode(m_parseCountry);
    if (m_country == null)
      m_country = impliedCountry;

    // street and box addresses in the order given
    Vector addrs = new Vector();
    for (int i = 0; i < lines.size(); i++)
    {
      String[] a = parseAddressLine((String)lines.elementAt(i));
      if (a != null)
        addrs.addElement(a);
    }
    String[] street = null, box = null;
    for (int i = 0; i < addrs.size(); i++)
    {
      String[] a = (String[])addrs.elementAt(i);
      if (a[3] != null && box == null)
        box = a;
      else if (a[3] == null && street == null)
        street = a;
    }
    if (m_dualAddr == 8)
      m_primary = (box != null) ? box : street;
    else if (m_dualAddr == 9)
      m_primary = (street != null) ? street : box;
    else if (!addrs.isEmpty())
      m_primary = (String[])addrs.firstElement();
    m_secondary = (m_primary == box) ? street : (m_primary == street) ? box :
                  (addrs.size() > 1) ? (String[])addrs.elementAt(1) : null;

    return m_primary != null || m_city != null || m_postalCode != null;
  }

  // number, name, type, box, standardized line
  private String[] parseAddressLine(String line)
  {
    String[] a = new String[5];
    Matcher m = BOX.matcher(line);
    if (m.matches())
    {
      a[3] = m.group(1);
      a[4] = "PO BOX " + a[3];
      return a;
    }
    m = STREET.matcher(line);
    String rest;
    if (m.matches())
    {
      a[0] = m.group(1);
      rest = m.group(2);
    }
    else
      rest = line;
    int sp = rest.lastIndexOf(' ');
    String type = (sp > 0) ? standardType(rest.substring(sp + 1)) : null;
    if (type != null)
    {
      a[2] = type;
      rest = rest.substring(0, sp);
    }
    else if (a[0] == null)
      return null;   // neither a number nor a street type: not an address line
    a[1] = rest;
    a[4] = join(new String[]{a[0], a[1], a[2]}).toUpperCase();
    return a;
  }

  // city, state and postal code of a last line; returns the country its postal code implies
  private String parseLastLine(String line)
  {
    String implied = null;
    String rest = line;
    for (int i = 0; i < POSTAL_CODES.length && m_postalCode == null; i++)
    {
      Matcher m = ((Pattern)POSTAL_CODES[i][0]).matcher(line.toUpperCase());
      int start = -1, end = -1;
      while (m.find())
      {
        start = m.start();
        end = m.end();
      }
      if (start >= 0)
      {
        m_postalCode = line.substring(start, end).toUpperCase();
        implied = (String)POSTAL_CODES[i][1];
        rest = (line.substring(0, start) + " " + line.substring(end)).trim();
      }
    }
    rest = rest.replaceAll("[,\\s]+$", "").trim();
    String state = null;
    int comma = rest.indexOf(',');
    if (comma >= 0)
    {
      state = rest.substring(comma + 1).trim();
      rest = rest.substring(0, comma).trim();
    }
    else
    {
      int sp = rest.lastIndexOf(' ');
      if (sp > 0 && rest.substring(sp + 1).matches("[A-Za-z]{2,3}"))
      {
        state = rest.substring(sp + 1);
        rest = rest.substring(0, sp).trim();
      }
    }
    if (m_state == null && state != null && state.length() > 0)
      m_state = state.toUpperCase();
    if (m_city == null && rest.length() > 0)
      m_city = rest;
    return implied;
  }

  /*** helpers ***/

  private static final Vector COUNTRY_KEYS = new Vector();
  static
  {
    for (int i = 0; i < COUNTRIES.length; i++)
      COUNTRY_KEYS.addElement(COUNTRIES[i][0]);
  }

  private static String countryCode(String country)
  {
    if (country == null || country.trim().length() == 0)
      return null;
    String c = country.trim().toUpperCase().replaceAll("\\.", "");
    for (int i = 0; i < COUNTRIES.length; i++)
      if (COUNTRIES[i][0].equals(c))
        return COUNTRIES[i][1];
    return c;
  }

  private static String standardType(String word)
  {
    String w = strip(word).toUpperCase();
    for (int i = 0; i < STREET_TYPES.length; i++)
      if (STREET_TYPES[i][0].equals(w))
        return STREET_TYPES[i][1];
    return null;
  }

  private static boolean isOneOf(String word, String[] list)
  {
    String w = strip(word).toUpperCase();
    for (int i = 0; i < list.length; i++)
      if (list[i].equals(w))
        return true;
    return false;
  }

  private static String strip(String word)
  {
    return word.replaceAll("[.,]", "");
  }

  // the parts that are not null, joined by blanks; null when all are null
  private static String join(String[] parts)
  {
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < parts.length; i++)
    {
      if (parts[i] == null)
        continue;
      if (sb.length() > 0)
        sb.append(' ');
      sb.append(parts[i]);
    }
    return (sb.length() > 0) ? sb.toString() : null;
  }
}
