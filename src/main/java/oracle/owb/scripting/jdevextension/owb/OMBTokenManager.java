/*
 * Answers the IDE's editor about OMB+ tokens: the style of a kind, keyword completion, and which
 * kinds may span lines.
 */
package oracle.owb.scripting.jdevextension.owb;

import java.util.ArrayList;

public interface OMBTokenManager
{
	Style getTokenStyle(int token);

	ArrayList getTokenImages(String startsWith);

	boolean hasSuchToken(String startsWith);

	boolean isMultiLineToken(int token);
}
