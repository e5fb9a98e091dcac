/*
 * What a derivation rule asks of the framework running it: to derive first the objects its source
 * is made from (a cube's table, a collection's objects), so that it can refer to what they became.
 */
package oracle.wh.iobuilder.derivation;

import oracle.wh.iobuilder.iobuilderException;
import oracle.wh.repos.sdk.WBContext;
import oracle.wh.repos.sdk.WBDerivationSourceFCO;

public interface derivationFrameworkHandle
{
  /** preDerive's answer when the object was derived. */
  public static final int DERIVED = 0;
  /** preDerive's answer when the object is queued to be derived later. */
  public static final int QUEUED = 4;

  /**
   * Derives the object before the rule goes on; answers DERIVED or QUEUED.
   */
  public int preDerive(WBContext context) throws iobuilderException;

  /**
   * Derives the object at once, within the running derivation.
   */
  public void preDeriveInline(WBDerivationSourceFCO source) throws iobuilderException;
}
