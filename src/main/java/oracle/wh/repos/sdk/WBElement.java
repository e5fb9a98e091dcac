/*
 * An element (object) of the design repository, with its physical name (the name), its logical
 * (business) name and description.
 */
package oracle.wh.repos.sdk;

public interface WBElement
{
  public String getName();

  public int getElementId();

  public WBContext getContext();

  public String getPhysicalName();

  public void setPhysicalName(String name) throws CMPException;

  public String getLogicalName();

  public void setLogicalName(String name) throws CMPException;

  public String getDescription();

  public void setDescription(String description);
}
