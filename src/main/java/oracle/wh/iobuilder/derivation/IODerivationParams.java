/*
 * Parameter values for one run of a derivation rule, by parameter name; they override the rule
 * set's global values.
 */
package oracle.wh.iobuilder.derivation;

import java.util.Hashtable;

public class IODerivationParams extends Hashtable
{
}
