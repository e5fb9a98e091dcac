/*
 * A repository operation's InstallMessage record, as handed to a progress listener.
 */
package oracle.wh.repos.sdk;

public class WBInstallMessage
{
}
