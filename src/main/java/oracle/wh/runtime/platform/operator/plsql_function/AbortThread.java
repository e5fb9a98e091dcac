/*
 * Cancels the owner's running callable statement on a separate thread, so the aborting caller can
 * wait with a timeout; any failure during cancel is ignored.
 */
package oracle.wh.runtime.platform.operator.plsql_function;

class AbortThread
  extends Thread
{
  AbortThread(NativePLSQLFunctionOperator owner)
  {
    this.owner = owner;
  } // AbortThread

  public void run()
  {
    try
    {
      if (owner.m_callStmt != null)
      {
        owner.m_callStmt.cancel();
      } // if
    } // try
    catch (Throwable t)
    {
      // ignore exceptions
    } // catch
  } // run

  // mamber data

  private final NativePLSQLFunctionOperator owner;

} // AbortThread
