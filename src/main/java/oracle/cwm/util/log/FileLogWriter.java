/*
 * Writes log entries, one line each, to a text file. open creates or appends to the file; every
 * entry is flushed at once so that the file is complete while the process runs.
 */
package oracle.cwm.util.log;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

//-----------------------------------------------------------------------------
public class FileLogWriter
{
   private String m_fileName;
   private boolean m_append;
   private PrintWriter m_out = null;

   public FileLogWriter( String fileName, boolean append )
   {
      m_fileName = fileName;
      m_append = append;
   }

   public void open() throws IOException
   {
      m_out = new PrintWriter( new FileWriter( m_fileName, m_append ) );
   }

   public void log( String msg )
   {
      if( m_out == null )
         return;
      m_out.println( msg );
      m_out.flush();
   }

   public void log( Exception ex )
   {
      if( m_out == null )
         return;
      ex.printStackTrace( m_out );
      m_out.flush();
   }

   public void close()
   {
      if( m_out != null )
      {
         m_out.close();
         m_out = null;
      }
   }
}
