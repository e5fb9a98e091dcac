/*
 * A first-class object of the design repository that business-intelligence objects are derived
 * from (a table, a cube, a dimension, a collection, ...).
 */
package oracle.wh.repos.sdk;

public interface WBDerivationSourceFCO
{
}
