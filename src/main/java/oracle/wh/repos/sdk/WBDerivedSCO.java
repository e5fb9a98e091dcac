/*
 * A part of a derived object: an item, a join, a drill level, ...
 */
package oracle.wh.repos.sdk;

public interface WBDerivedSCO extends WBElement
{
}
