/*
 * Stand-in for the Discoverer builder's import match types (outside code): an imported element is
 * the same as an element of the end user layer when their developer keys, or their display
 * names, are equal.
 */
package oracle.disco.eul.builder;

public enum EnumImportMatchType
{
    MATCH_BY_DEVELOPER_KEY,
    MATCH_BY_DISPLAY_NAME
}
