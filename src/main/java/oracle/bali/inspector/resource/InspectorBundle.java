/*
 * Supplies the inspector's English user-interface strings as a fixed table of key and text pairs,
 * which ListResourceBundle looks up by key. Some texts, such as the error messages, hold numbered
 * placeholders that callers fill in before display.
 */
package oracle.bali.inspector.resource;

import java.util.ListResourceBundle;

/**
 * ResourceBundle for the Inspector interface.
 */
public class InspectorBundle
    extends ListResourceBundle
{
    /**
     * ListResourceBundle reads this once to build its key lookup, so every row must be a
     * two-element key and value pair with a non-null String key.
     */
    public Object[][] getContents()
    {
        // Hands back the shared static array itself rather than a copy.
        return _contents;
    }

    /**
     * Each REASON message takes one more placeholder than its plain form. For example, LONG_ERROR
     * uses {0} for the property and {1} for the value, and LONG_ERROR_REASON adds {2} for the
     * cause after a line break.
     */
    static final Object[][] _contents =
    {
        {"CANCEL", "Cancel"},
        {"CATEGORIZED", "Categorized"},
        {"DESCRIPTION_BACKGROUND", "The color used to paint the background of this component."},
        {"DESCRIPTION_ENABLED", "True if the user can interact with this component."},
        {"DESCRIPTION_FONT", "The font used to display text in this component."},
        {"DESCRIPTION_FOREGROUND", "The color used to paint objects in this component."},
        {"DESCRIPTION_NAME", "The name that this component can be identified by."},
        {"DESCRIPTION_TEXT", "The text displayed in this component."},
        {"DESCRIPTION_VISIBLE", "True if this component is visible in its parent container."},
        {"FIND", "Find"},
        {"FIND_LABEL", "&Find:"},
        {"FIND_NEXT", "Find Next"},
        {"FIND_PREVIOUS", "Find Previous"},
        {"FONT_EDITOR_STRING", "Abcdefghijklmnopqratuvwxyz"},
        {"GENERAL", "General"},
        {"HELP", "&Help"},
        {"LONG_ERROR", "Error while trying to set property {0} to value: {1}."},
        {"LONG_ERROR_REASON", "Error while trying to set property {0} to value: {1} because of the following:\n {2}"},
        {"MULTIPLE", "Multiple"},
        {"OK", "OK"},
        {"PROPERTIES", "&Properties"},
        {"SHORT_ERROR", "Error while trying to set property {0}."},
        {"SHORT_ERROR_REASON", "Error while trying to set property {0} because of the following:\n {1}"},
        {"SORTED", "Sorted"},
        {"VISUAL", "Visual"},
        {"ADVANCED_EDITOR_TOOLTIP", "Edit"},
        {"MULTIPLE_SELECTION", "Multiple properties are selected"},
        {"TEAROFF_EDITOR_TOOLTIP", "Show Tear Off Editor"},
        {"INTERSECTION", "Intersection"},
        {"UNION", "Union"},
        {"PIN", "Pinned"},
        {"UNPIN", "Unpinned"},
    };

}
