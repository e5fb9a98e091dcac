/*
 * Closed set of five log categories, each wrapping a private int code; the private constructor
 * keeps the set fixed. Logger prefixes every message with the name from toString.
 */
package oracle.cwm.util.log;

import java.io.Serializable;

//-----------------------------------------------------------------------------
public final class LogCategory implements Serializable

{
   private static final int S_INIT = 0;
   private static final int S_SHUTDOWN = 1;
   private static final int S_TIME = 2;
   private static final int S_TRANSACTION = 3;
   private static final int S_OTHER = 4;

   public static final LogCategory INITIALIZATION = new LogCategory( S_INIT );
   public static final LogCategory SHUTDOWN = new LogCategory( S_SHUTDOWN );
   public static final LogCategory TIME = new LogCategory( S_TIME );
   public static final LogCategory TRANSACTION = new LogCategory( S_TRANSACTION );
   public static final LogCategory OTHER = new LogCategory( S_OTHER );

   /**
    * Identity of the category. equals compares this code rather than references, so a deserialized
    * copy still matches its constant.
    */
   private int m_value;

   /**
    * An overload of Object.equals, used only when the argument's static type is LogCategory; a
    * null argument throws NullPointerException.
    */
   public boolean equals( LogCategory value )
   {
      return ( value.m_value == m_value );
   }

   public String toString()
   {
      if( equals(INITIALIZATION) )
      {
         return "INITIALIZATION";
      }
      if( equals(TIME) )
      {
         return "TIME";
      }
      if( equals(SHUTDOWN) )
      {
         return "SHUTDOWN";
      }
      if( equals(TRANSACTION) )
      {
         return "TRANSACTION";
      }

      // OTHER and any unmatched code both print as OTHER.
      return "OTHER";
   }

   private LogCategory( int value )
   {
      m_value = value;
   }
}
