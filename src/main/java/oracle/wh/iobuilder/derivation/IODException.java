/*
 * A failure of the derivation rule service: loading the rule set or a rule, or running a rule.
 */
package oracle.wh.iobuilder.derivation;

import oracle.wh.iobuilder.iobuilderException;

public class IODException extends iobuilderException
{
  public IODException(String key, Throwable caught)
  {
    super(key, caught);
  }
}
