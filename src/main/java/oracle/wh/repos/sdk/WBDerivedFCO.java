/*
 * A first-class object derived into a business-intelligence module: a folder, a drill path, a
 * business area.
 */
package oracle.wh.repos.sdk;

public interface WBDerivedFCO extends WBElement
{
}
