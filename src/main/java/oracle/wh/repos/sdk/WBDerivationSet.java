/*
 * The objects derived from one design object into a business definition module.
 */
package oracle.wh.repos.sdk;

public class WBDerivationSet
{
  private final WBDerivationLink[] m_links;

  public WBDerivationSet(WBDerivedFCO[] derived)
  {
    m_links = new WBDerivationLink[derived.length];
    for (int i = 0; i < derived.length; i++)
      m_links[i] = new WBDerivationLink(derived[i]);
  }

  public WBDerivationLink[] getDerivationLinks()
  {
    return m_links;
  }
}
