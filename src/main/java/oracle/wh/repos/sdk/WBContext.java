/*
 * A named context (object) of the design repository: its type, its owner, the objects it holds
 * and the property values set on it.
 */
package oracle.wh.repos.sdk;

public interface WBContext
{
  public String getObjectName();

  public int getId();

  public WBType getType();

  /**
   * Returns the repository object this context stands for.
   */
  public Object instantiate();

  public String getName();

  public void setName(String name);

  public WBContext getParent();

  /**
   * The path from the repository root, //PROJECT/MODULE/OBJECT.
   */
  public String getPath();

  public WBContext[] getChildren();

  /**
   * Finds a held object by name, without regard to case.
   */
  public WBContext findChild(String name);

  /**
   * Creates an object of the given type inside this one.
   */
  public WBContext createChild(String typeName, String name) throws CMPException;

  /**
   * Sets a property; NAME renames the object.
   */
  public void setProperty(String name, String value);

  public String getProperty(String name);

  public String[] getPropertyNames();
}
