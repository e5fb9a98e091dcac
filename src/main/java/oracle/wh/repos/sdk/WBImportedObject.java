/*
 * A repository operation's ImportedObject record, as handed to a progress listener.
 */
package oracle.wh.repos.sdk;

public class WBImportedObject
{
}
