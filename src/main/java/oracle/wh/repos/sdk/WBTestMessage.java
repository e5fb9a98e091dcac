/*
 * A repository operation's TestMessage record, as handed to a progress listener.
 */
package oracle.wh.repos.sdk;

public class WBTestMessage
{
}
