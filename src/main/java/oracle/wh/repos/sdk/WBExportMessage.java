/*
 * A repository operation's ExportMessage record, as handed to a progress listener.
 */
package oracle.wh.repos.sdk;

public class WBExportMessage
{
}
