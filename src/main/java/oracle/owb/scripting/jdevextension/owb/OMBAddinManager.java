/*
 * The OMB+ add-in of the IDE: which style each token kind is shown in (keywords, quoted strings,
 * numbers, names, unexpected characters) and the styles themselves.
 */
package oracle.owb.scripting.jdevextension.owb;

import java.awt.Color;
import java.awt.Font;
import java.util.Hashtable;

import oracle.owb.scripting.parsers.CommonConstants;

/**
 * Maps the OMB+ parser's token kinds to five editor styles and builds a Style for each style
 * number. The map is built once, on first use, from the parser's token images. Any token whose
 * image is a quoted word becomes a keyword. A fixed set of literal, identifier and error kinds is
 * then given its own style.
 */
public final class OMBAddinManager
{
	public static final int KEYWORD_STYLE = 1;
	public static final int STRING_STYLE = 2;
	public static final int NUMBER_STYLE = 3;
	public static final int IDENTIFIER_STYLE = 4;
	public static final int ERROR_STYLE = 5;

	private static final OMBAddinManager s_instance = new OMBAddinManager();
	private static Hashtable s_tokenStyleMap = null;

	private OMBAddinManager()
	{
	}

	public static OMBAddinManager getInstance()
	{
		return s_instance;
	}

	/**
	 * Integer token kind to Integer style; kinds without a style are absent.
	 */
	public static synchronized Hashtable getTokenStyleMap()
	{
		if (s_tokenStyleMap == null)
		{
			Hashtable map = new Hashtable();
			String[] images = CommonConstants.tokenImage;
			// For example, an image such as "\"OMBCC\"" passes the test, but "\"(\"" and
			// "<IDENTIFIER>" do not.
			for (int kind = 0; kind < images.length; kind++)
			{
				// quoted words are keywords
				if (images[kind].length() > 2 && images[kind].startsWith("\"")
						&& Character.isLetter(images[kind].charAt(1)))
					map.put(Integer.valueOf(kind), Integer.valueOf(KEYWORD_STYLE));
			}
			// These puts come after the loop, so they replace any keyword style the loop gave
			// these kinds.
			map.put(Integer.valueOf(CommonConstants.QUOTED_STRING), Integer.valueOf(STRING_STYLE));
			map.put(Integer.valueOf(CommonConstants.INTEGER_LITERAL), Integer.valueOf(NUMBER_STYLE));
			map.put(Integer.valueOf(CommonConstants.FLOATING_POINT_LITERAL),
					Integer.valueOf(NUMBER_STYLE));
			map.put(Integer.valueOf(CommonConstants.IDENTIFIER), Integer.valueOf(IDENTIFIER_STYLE));
			map.put(Integer.valueOf(CommonConstants.UNEXPECTED_CHARACTER),
					Integer.valueOf(ERROR_STYLE));
			s_tokenStyleMap = map;
		}
		return s_tokenStyleMap;
	}

	/**
	 * IDENTIFIER_STYLE and any unknown number fall to the default, plain black.
	 */
	public Style createStyle(Integer style)
	{
		switch (style.intValue())
		{
			case KEYWORD_STYLE:
				return new Style(new Color(0, 0, 160), Font.BOLD);
			case STRING_STYLE:
				return new Style(new Color(0, 128, 0), Font.PLAIN);
			case NUMBER_STYLE:
				return new Style(new Color(0, 128, 128), Font.PLAIN);
			case ERROR_STYLE:
				return new Style(Color.RED, Font.BOLD);
			default:
				return new Style(Color.BLACK, Font.PLAIN);
		}
	}
}
