/*
 * A repository operation's Transaction record, as handed to a progress listener.
 */
package oracle.wh.repos.sdk;

public class WBTransaction
{
}
