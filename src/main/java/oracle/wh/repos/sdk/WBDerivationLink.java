/*
 * The link from a design object to one object derived from it.
 */
package oracle.wh.repos.sdk;

public class WBDerivationLink
{
  private final WBDerivedFCO m_derived;

  WBDerivationLink(WBDerivedFCO derived)
  {
    m_derived = derived;
  }

  public WBDerivedFCO getDerivedFCO()
  {
    return m_derived;
  }
}
