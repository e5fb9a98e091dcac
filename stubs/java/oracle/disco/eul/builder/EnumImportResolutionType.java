/*
 * Stand-in for the Discoverer builder's import conflict resolutions (outside code): an imported
 * element that matches an existing one is left out, or refreshes the existing one.
 */
package oracle.disco.eul.builder;

public enum EnumImportResolutionType
{
    RESOLVE_BY_DO_NOT_IMPORT_ELEMENT,
    RESOLVE_BY_REFRESH_EXISTING_ELEMENT
}
