/*
 * A second-class object (part of a first-class one) that derived objects are made from: a column,
 * a measure, a level attribute, a hierarchy level usage, ...
 */
package oracle.wh.repos.sdk;

public interface WBDerivationSourceSCO
{
}
