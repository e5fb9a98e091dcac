/*
 * A repository operation's ExportedObject record, as handed to a progress listener.
 */
package oracle.wh.repos.sdk;

public class WBExportedObject
{
}
