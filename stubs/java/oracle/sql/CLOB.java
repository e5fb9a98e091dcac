/*
 * Stand-in for Oracle's character large object class (oracle.sql.CLOB). The database stand-in's
 * result sets and statements hand out CLOB values of this type; it reads and writes through the
 * H2 Clob it wraps.
 */
package oracle.sql;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.sql.Clob;
import java.sql.SQLException;

public class CLOB implements Clob
{
  public static final int MODE_READONLY = 0;

  private final Clob m_clob;

  public CLOB(Clob clob)
  {
    m_clob = clob;
  }

  /** The wrapped value is always readable, so opening and closing it change nothing. */
  public void open(int mode) throws SQLException
  {
  }

  public void close() throws SQLException
  {
  }

  /** The stream from a 0- or 1-based position. */
  public Reader getCharacterStream(long pos) throws SQLException
  {
    Reader reader = m_clob.getCharacterStream();
    try {
      if (pos > 1) {
        reader.skip(pos - 1);
      }
    } catch (java.io.IOException except) {
      throw new SQLException(except.getMessage(), except);
    }
    return reader;
  }

  public long length() throws SQLException { return m_clob.length(); }
  public String getSubString(long pos, int length) throws SQLException { return m_clob.getSubString(pos, length); }
  public Reader getCharacterStream() throws SQLException { return m_clob.getCharacterStream(); }
  public InputStream getAsciiStream() throws SQLException { return m_clob.getAsciiStream(); }
  public long position(String searchstr, long start) throws SQLException { return m_clob.position(searchstr, start); }
  public long position(Clob searchstr, long start) throws SQLException { return m_clob.position(searchstr, start); }
  public int setString(long pos, String str) throws SQLException { return m_clob.setString(pos, str); }
  public int setString(long pos, String str, int offset, int len) throws SQLException { return m_clob.setString(pos, str, offset, len); }
  public OutputStream setAsciiStream(long pos) throws SQLException { return m_clob.setAsciiStream(pos); }
  public Writer setCharacterStream(long pos) throws SQLException { return m_clob.setCharacterStream(pos); }
  public void truncate(long len) throws SQLException { m_clob.truncate(len); }
  public void free() throws SQLException { m_clob.free(); }
  public Reader getCharacterStream(long pos, long length) throws SQLException { return m_clob.getCharacterStream(pos, length); }
}
