/*
 * Stand-in for the database's UTL_FILE package (registered in plsql-packages.properties): reads
 * text files of the database's machine, which is this one, in the folders of directory objects
 * (CREATE DIRECTORY). A file handle is a number the session keeps until FCLOSE.
 */
package oracle.jdbc.driver.plsql;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

public final class UtlFile
{
  private static final Map<Long, BufferedReader> s_files = new HashMap<Long, BufferedReader>();
  private static long s_next = 1;

  private UtlFile()
  {
  }

  /** Opens the file for reading ('r'); other modes are not served. */
  public static Long fopen(Connection conn, String location, String filename, String open_mode) throws SQLException
  {
    if (open_mode == null || !open_mode.equalsIgnoreCase("r")) {
      throw new SQLException("ORA-29281: invalid mode", "72000", 29281);
    }
    String path = null;
    PreparedStatement stmt = conn.prepareStatement("select directory_path from sys.all_directories where directory_name = ?");
    try {
      stmt.setString(1, location);
      ResultSet rs = stmt.executeQuery();
      if (rs.next()) {
        path = rs.getString(1);
      }
    } finally {
      stmt.close();
    }
    if (path == null) {
      throw new SQLException("ORA-29280: invalid directory path", "72000", 29280);
    }
    try {
      BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(new File(path, filename)), "UTF-8"));
      synchronized (s_files) {
        s_files.put(Long.valueOf(s_next), reader);
        return Long.valueOf(s_next++);
      }
    } catch (IOException except) {
      throw new SQLException("ORA-29283: invalid file operation", "72000", 29283, except);
    }
  }

  /** The next line, without its end; NO_DATA_FOUND (ORA-01403) after the last. */
  public static void get_line(Long file, String[] buffer, Integer len) throws SQLException
  {
    String line;
    try {
      line = reader(file).readLine();
    } catch (IOException except) {
      throw new SQLException("ORA-29284: file read error", "72000", 29284, except);
    }
    if (line == null) {
      throw new SQLException("ORA-01403: no data found", "02000", 1403);
    }
    buffer[0] = (len != null && line.length() > len.intValue()) ? line.substring(0, len.intValue()) : line;
  }

  public static void fclose(Long[] file) throws SQLException
  {
    BufferedReader reader;
    synchronized (s_files) {
      reader = s_files.remove(file[0]);
    }
    if (reader != null) {
      try {
        reader.close();
      } catch (IOException except) {
        // closed anyway
      }
    }
    file[0] = null;
  }

  private static BufferedReader reader(Long file) throws SQLException
  {
    synchronized (s_files) {
      BufferedReader reader = file == null ? null : s_files.get(file);
      if (reader == null) {
        throw new SQLException("ORA-29282: invalid file ID", "72000", 29282);
      }
      return reader;
    }
  }
}
