/*
 * An element (object) of the design repository.
 */
package oracle.wh.repos.sdk;

public interface WBElement
{
}
