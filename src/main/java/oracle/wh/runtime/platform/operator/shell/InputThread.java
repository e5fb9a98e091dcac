/*
 * Copies the substituted script text into a child process's stdin on its own thread, then adds a
 * newline and closes the stream so the process sees end of input.
 */
package oracle.wh.runtime.platform.operator.shell;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;

class InputThread extends Thread
{
   BufferedReader m_inReader = null;
   BufferedWriter m_outWriter = null;

   InputThread( BufferedReader inReader,BufferedWriter outWriter)
   {
     m_inReader = inReader;
     m_outWriter = outWriter;

   }

   public void run()
   {
      int inChar = 0;
      try{
        // A null reader skips the copy, so only the newline is sent.
        while (m_inReader != null && m_inReader.ready() && inChar!=-1)
         {
            inChar=m_inReader.read();
            if(inChar!=-1)m_outWriter.write(inChar);
         }
         m_outWriter.write('\n');
         m_outWriter.flush();
      }catch(IOException e){}
      finally {
        try {
        m_outWriter.flush();
        }catch(IOException e){}
        try {
        m_outWriter.close();
        }catch(IOException e){}
      }
   }
}
