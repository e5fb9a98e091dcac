/*
 * Stand-in for a Discoverer builder import request (outside code): the export files (EEX
 * documents) to import, how imported elements are matched with existing ones, what a match does,
 * whether clashing display names are renamed, and whether the import only logs what it would do.
 */
package oracle.disco.eul.builder;

import java.io.Reader;

public class ImportRequest
{
    Reader[] m_files;
    EnumImportResolutionType m_resolution = EnumImportResolutionType.RESOLVE_BY_DO_NOT_IMPORT_ELEMENT;
    EnumImportMatchType m_match = EnumImportMatchType.MATCH_BY_DISPLAY_NAME;
    boolean m_autoGenName = true;
    boolean m_logOnly = false;

    public ImportRequest(Reader[] files)
    {
        m_files = files;
    }

    public void setConflictResolutionMode(EnumImportResolutionType resolution)
    {
        m_resolution = resolution;
    }

    public void setMatchMode(EnumImportMatchType match)
    {
        m_match = match;
    }

    public void setAutoGenName(boolean autoGenName)
    {
        m_autoGenName = autoGenName;
    }

    public void setLogOnly(boolean logOnly)
    {
        m_logOnly = logOnly;
    }
}
