/*
 * What the scheduler adapters and the concurrent-manager scheduler operator share: reading the
 * schedule of a job, the applications context of a session, and the times and repeat unit the
 * concurrent manager takes. A schedule is an XML document whose elements RRULE (the repeat rule,
 * "NULL" for a single run), DTSTART and DTEND (milliseconds since 1970-01-01 UTC, "NULL" or left
 * out when open) and TZID (the time zone the schedule was made in) give the job's times:
 *
 *   <Schedule><RRULE>FREQ=DAILY;INTERVAL=1</RRULE><DTSTART>1767225600000</DTSTART>
 *     <DTEND>NULL</DTEND><TZID>Europe/London</TZID></Schedule>
 */
package oracle.wh.runtime.platform.adapter.apps_cm_scheduler;

import java.io.StringReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import oracle.wh.runtime.platform.adapter.InfrastructureException;
import oracle.wh.runtime.platform.adapter.Store;
import oracle.wh.runtime.platform.adapter.apps_cm.fnd.FND_Global;
import oracle.wh.runtime.platform.adapter.apps_cm.fnd.FND_Utils;
import oracle.xml.parser.v2.DOMParser;
import oracle.xml.parser.v2.XMLDocument;

import org.w3c.dom.NodeList;

public class AppsCMUtils
{
  /** The repeat units of the concurrent manager, by the FREQ of a repeat rule. */
  private static final String[][] REPEAT_UNITS = {
    { "MINUTELY", "MINUTES" }, { "HOURLY", "HOURS" }, { "DAILY", "DAYS" }, { "MONTHLY", "MONTHS" } };

  public static XMLDocument getXMLDocument(String text) throws InfrastructureException
  {
    if (text == null)
      throw new InfrastructureException("The scheduled job has no schedule");
    try
    {
      DOMParser _parser = new DOMParser();
      _parser.parse(new StringReader(text));
      return _parser.getDocument();
    }
    catch (Exception e)
    {
      throw new InfrastructureException(e);
    }
  }

  /** The text of the schedule's element of that name, or null when it has none. */
  private static String getValue(XMLDocument document, String name)
  {
    NodeList _nodes = document.getElementsByTagName(name);
    return _nodes.getLength() == 0 ? null : _nodes.item(0).getTextContent().trim();
  }

  /** The repeat rule; a schedule without one is not a schedule. */
  public static String getRRule(XMLDocument document) throws InfrastructureException
  {
    String _rrule = getValue(document, "RRULE");
    if (_rrule == null)
      throw new InfrastructureException("The schedule has no RRULE");
    return _rrule;
  }

  public static String getDTStart(XMLDocument document) throws InfrastructureException
  {
    return getValue(document, "DTSTART");
  }

  public static String getDTEnd(XMLDocument document) throws InfrastructureException
  {
    return getValue(document, "DTEND");
  }

  public static String getTZId(XMLDocument document) throws InfrastructureException
  {
    return getValue(document, "TZID");
  }

  /**
   * Sets the applications context of the session to the location's ApplicationUser, with its
   * Responsibility in its Application (names or short names).
   */
  public static void appsInitialize(Connection conn, Store store) throws InfrastructureException
  {
    if (conn == null)
      throw new InfrastructureException("No connection to the applications database");
    String _application = store.getParameter("Application");
    try
    {
      FND_Utils _utils = new FND_Utils(conn);
      String _shortName = _utils.getApplicationShortName(_application);
      String _responsibility = _utils.getReponsibilityKey(_application, store.getParameter("Responsibility"));
      new FND_Global(conn).appsInitialize(store.getParameter("ApplicationUser"), _shortName, _responsibility);
    }
    catch (SQLException e)
    {
      throw new InfrastructureException(e);
    }
  }

  /** The offset of the database's time zone from GMT, in hours. */
  public static double getConnectionTimeZone(Connection conn) throws SQLException
  {
    PreparedStatement _stmt = conn.prepareStatement("select to_char(systimestamp, 'TZH:TZM') from dual");
    try
    {
      ResultSet _rs = _stmt.executeQuery();
      _rs.next();
      String _offset = _rs.getString(1).trim();
      double _hours = Integer.parseInt(_offset.substring(1, _offset.indexOf(':')))
                      + Integer.parseInt(_offset.substring(_offset.indexOf(':') + 1)) / 60.0;
      return _offset.startsWith("-") ? -_hours : _hours;
    }
    finally
    {
      _stmt.close();
    }
  }

  /**
   * The time of a schedule (milliseconds since 1970-01-01 UTC; the schedule's time zone names
   * where it was set) as a calendar of the zone targetGMTOffset hours from GMT.
   */
  public static Calendar convertByTimeZone(String time, TimeZone timeZone, double targetGMTOffset)
    throws InfrastructureException
  {
    try
    {
      Calendar _calendar = Calendar.getInstance(new SimpleTimeZone((int) Math.round(targetGMTOffset * 3600000), "DB"));
      _calendar.setTimeInMillis(Long.parseLong(time.trim()));
      return _calendar;
    }
    catch (NumberFormatException e)
    {
      throw new InfrastructureException(new Exception("Not a time of the schedule: " + time + " (" +
                                                      timeZone.getID() + ")", e));
    }
  }

  /** A time as the concurrent manager takes it, DD-MON-YYYY HH24:MI:SS. */
  public static String decodeTime(Calendar time)
  {
    SimpleDateFormat _format = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss", Locale.ENGLISH);
    _format.setTimeZone(time.getTimeZone());
    return _format.format(time.getTime()).toUpperCase();
  }

  /** The concurrent manager's repeat unit of a repeat rule's FREQ, null when it has none. */
  public static String decodeRepeatUnit(String freq)
  {
    for (int i = 0; freq != null && i < REPEAT_UNITS.length; i++)
      if (REPEAT_UNITS[i][0].equalsIgnoreCase(freq))
        return REPEAT_UNITS[i][1];
    return null;
  }
}
