/*
 * Object counts of a metadata load, as handed to a progress listener.
 */
package oracle.wh.repos.sdk.metadataloader;

public class WBMDLObjectStatistics
{
  public WBMDLObjectStatistics()
  {
  }
}
