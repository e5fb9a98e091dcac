/*
 * Listens to a derivation rule while IODerivationRules runs it.
 */
package oracle.wh.iobuilder.derivation;

import java.util.EventListener;

public interface IODRuleListener extends EventListener
{
}
