/*
 * Announces on the info bus that a repository object was changed and must be refreshed.
 */
package oracle.wh.service.sdk;

import oracle.wh.repos.sdk.WBContext;

public class RefreshDataItem
{
  private final WBContext m_context;

  public RefreshDataItem(WBContext context)
  {
    m_context = context;
  }

  public WBContext getContext()
  {
    return m_context;
  }
}
