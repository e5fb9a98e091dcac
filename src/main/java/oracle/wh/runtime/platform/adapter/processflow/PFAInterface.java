/*
 * An activity or activity type that a deployment target calls as a function of a given type.
 */
package oracle.wh.runtime.platform.adapter.processflow;

public interface PFAInterface
{
  public String getFunctionType();
}
