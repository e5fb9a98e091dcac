/*
 * Stand-in for the database's DBMS_LOB package (registered in plsql-packages.properties) on
 * temporary character LOBs, which the stand-in holds as the text they contain.
 */
package oracle.jdbc.driver.plsql;

public final class DbmsLob
{
  private DbmsLob()
  {
  }

  public static void createtemporary(String[] lob_loc, Boolean cache)
  {
    lob_loc[0] = "";
  }

  /** Appends the first amount characters of the buffer. */
  public static void writeappend(String[] lob_loc, Integer amount, String buffer)
  {
    String text = buffer == null ? "" : buffer.substring(0, Math.min(amount.intValue(), buffer.length()));
    lob_loc[0] = (lob_loc[0] == null ? "" : lob_loc[0]) + text;
  }

  public static Integer getlength(String lob_loc)
  {
    return Integer.valueOf(lob_loc == null ? 0 : lob_loc.length());
  }

  /** Reads amount characters from offset (1 is the first); amount becomes the count read. */
  public static void read(String lob_loc, Integer[] amount, Integer offset, String[] buffer)
  {
    String text = lob_loc == null ? "" : lob_loc;
    int from = Math.min(offset.intValue() - 1, text.length());
    int to = Math.min(from + amount[0].intValue(), text.length());
    buffer[0] = text.substring(from, to);
    amount[0] = Integer.valueOf(to - from);
  }
}
