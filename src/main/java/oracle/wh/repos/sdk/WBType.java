/*
 * The type of a design repository element.
 */
package oracle.wh.repos.sdk;

public interface WBType
{
}
