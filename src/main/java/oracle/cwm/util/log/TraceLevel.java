/*
 * Closed set of the four message levels Logger filters on, from the most severe (ERROR) to the
 * most detailed (TRACE). Like LogCategory, each wraps a private int code and equals compares the
 * codes.
 */
package oracle.cwm.util.log;

import java.io.Serializable;

//-----------------------------------------------------------------------------
public final class TraceLevel implements Serializable
{
   private static final int S_ERROR = 0;
   private static final int S_WARNING = 1;
   private static final int S_INFORMATION = 2;
   private static final int S_TRACE = 3;

   public static final TraceLevel ERROR = new TraceLevel( S_ERROR );
   public static final TraceLevel WARNING = new TraceLevel( S_WARNING );
   public static final TraceLevel INFORMATION = new TraceLevel( S_INFORMATION );
   public static final TraceLevel TRACE = new TraceLevel( S_TRACE );

   private int m_value;

   public boolean equals( TraceLevel value )
   {
      return ( value.m_value == m_value );
   }

   private TraceLevel( int value )
   {
      m_value = value;
   }
}
