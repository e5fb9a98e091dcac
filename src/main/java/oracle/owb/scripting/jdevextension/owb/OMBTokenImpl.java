/*
 * Holds one immutable lexical token: its kind, its text, its length and its start and end line and
 * column. For kind QUOTED_STRING the constructor rewrites the text as a quoted literal before the length is
 * computed. After that, the getters only read fields that the constructor set.
 */
package oracle.owb.scripting.jdevextension.owb;

import oracle.owb.scripting.parsers.CommonConstants;

/**
 * A simple implementation of {@link OMBToken}.
 */
public class OMBTokenImpl implements OMBToken
{
	private static boolean DEBUG = false; 
	
	/**
	 * Token Type
	 */
	int s_kind = -1;
	
	/**
	 * Text for the Token.
	 */
	String s_image = null;
	
	/**
	 * Length of the text.
	 */
	int s_length = -1;
	
	/** Line number where the code for this token begins. */
	int s_beginLine = -1;
	/** Column number where the code for this token begins. */
	int s_beginColumn = -1;
	/** Line number where the code for this token ends. */
	int s_endLine = -1;
	/** Column number where the code for this token ends. */
	int s_endColumn = -1;	
	
	
	/**
	 * Create a token with a kind, image, begin and end.
	 * @param kind The Type of the Token.
	 * @param image The text of the Token.
	 * @param beginLine Line number where the code for this token begins.
	 * @param beginColumn Column number where the code for this token begins.
	 * @param endLine Line number where the code for this token ends.
	 * @param endColumn Column number where the code for this token ends.
	 */
	public OMBTokenImpl(int kind, String image, int beginLine, int beginColumn, int endLine, int endColumn)
	{	
		s_image = image;
		s_kind = kind;
	
		// If the image is a string.
		if(s_kind == CommonConstants.QUOTED_STRING)
		{
			// For example, it's becomes 'it''s'.
			s_image = addSingleQuoteToString(s_image);
		}
		
		s_beginLine = beginLine;
		s_beginColumn =	beginColumn;
		s_endLine = endLine;
		s_endColumn = endColumn;
		
		// The length is taken after any quoting, so it measures the stored image rather than the
		// source span. For example, ab of kind QUOTED_STRING gives 4. The image must not be null.
		s_length = s_image.length();
	}
	
	public int getKind()
	{
		return s_kind;
	}

	public String getImage()
	{
		return s_image;
	}
	
	public int getLength()
	{
		return s_length;
	}
	
	public int getBeginLine()
	{
		return s_beginLine;
	}
	
	public int getBeginColumn()
	{
		return s_beginColumn;
	}
	
	public int getEndLine()
	{
		return s_endLine;
	}
	
	public int getEndColumn()
	{
		return s_endColumn;
	}
	
	
	/* Replaces single quote with double single quote in the given string
	 * and wraps the result in single quotes.
	 */
	private String addSingleQuoteToString(String origString)
	{
		String startQuote = "'";
		String endQuote = "'";
		int i=0;
		
		// Each quote gets a second quote inserted before it, and i is advanced past the inserted
		// one so it is not doubled again. Tracing a'b: at i=1 the text becomes a''b, i moves to 2,
		// and the loop then continues at 3.
		for(i=0; i<origString.length(); i++)
		{
			if(origString.charAt(i) == '\'' )
			{
				origString = origString.substring(0,i)+"'"+origString.substring(i,origString.length());
				i = i+1;
			}
		}
		
		// The wrapping quotes are added after the doubling loop, so they are not doubled
		// themselves.
		origString = startQuote.concat(origString);
		origString = origString.concat(endQuote);
		return origString;
	}
	
	
}
