/*
 * How the IDE's editor shows a kind of token: its colour and whether it is bold or italic.
 */
package oracle.owb.scripting.jdevextension.owb;

import java.awt.Color;

public class Style
{
	private final Color m_foreground;
	private final int m_fontStyle;

	public Style(Color foreground, int fontStyle)
	{
		m_foreground = foreground;
		m_fontStyle = fontStyle;
	}

	public Color getForeground()
	{
		return m_foreground;
	}

	/**
	 * Font.PLAIN, Font.BOLD, Font.ITALIC or BOLD|ITALIC.
	 */
	public int getFontStyle()
	{
		return m_fontStyle;
	}
}
