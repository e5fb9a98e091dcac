/*
 * The public design API's object over a design-repository context; the delegate gives the context
 * back to the GUIs that are opened on the object.
 */
package oracle.owb.foundation;

import oracle.wh.repos.sdk.WBContext;

public class ComponentImpl implements Folder
{
  private final WBContext m_context;

  public ComponentImpl(WBContext context)
  {
    m_context = context;
  }

  public ComponentImpl getDelegate()
  {
    return this;
  }

  public WBContext getContext()
  {
    return m_context;
  }

  public String toString()
  {
    return m_context.toString();
  }
}
