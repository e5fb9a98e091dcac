/*
 * A repeat rule as a schedule gives it, in the iCalendar form the database scheduler also takes:
 * parts NAME=value separated by semicolons, such as FREQ=DAILY;INTERVAL=2. FREQ is the unit
 * (YEARLY, MONTHLY, WEEKLY, DAILY, HOURLY, MINUTELY, SECONDLY) and INTERVAL how many of them lie
 * between two runs (1 when the rule leaves it out).
 */
package oracle.wh.runtime.platform.common;

public class RRule
{
  private String m_freq = null;
  private int m_interval = 1;

  public RRule(String rrule)
  {
    String[] _parts = rrule.split(";");
    for (int i = 0; i < _parts.length; i++)
    {
      int _at = _parts[i].indexOf('=');
      if (_at < 0)
        continue;
      String _name = _parts[i].substring(0, _at).trim();
      String _value = _parts[i].substring(_at + 1).trim();
      if (_name.equalsIgnoreCase("FREQ"))
        m_freq = _value.toUpperCase();
      else if (_name.equalsIgnoreCase("INTERVAL"))
        m_interval = Integer.parseInt(_value);
    }
  }

  /** The unit of the rule, upper case, or null when it names none. */
  public String getFREQ()
  {
    return m_freq;
  }

  public int getINTERVAL()
  {
    return m_interval;
  }
}
