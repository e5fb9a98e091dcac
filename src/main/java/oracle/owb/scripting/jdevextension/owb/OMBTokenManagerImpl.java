/*
 * Answers editor queries about token kinds and keyword text. It maps a token kind to a Style
 * through the Integer-keyed table held by OMBAddinManager. It also searches the tokenImage entries
 * from CommonConstants for keywords by prefix, stripping the first and last character of each
 * entry before comparing.
 */
package oracle.owb.scripting.jdevextension.owb;

import java.util.ArrayList;
import java.util.Hashtable;

import oracle.owb.scripting.parsers.CommonConstants;

/**
 * A simple manager for OMB+ related tokens.
 */
public class OMBTokenManagerImpl implements OMBTokenManager, CommonConstants
{
	/**
	 * Get the style for a token kind.
	 * @param token the kind of the token to find a style for.
	 * @return the Style that matches the key token.  Returns null for none. 
	 */
	public Style getTokenStyle(int token)
	{
		Hashtable styleMap = OMBAddinManager.getTokenStyleMap();
		
		// Kinds are boxed as Integer keys; a kind with no entry yields null.
		Integer styleInt = (Integer)styleMap.get(new Integer(token));
		if(styleInt == null)
		{
			return null;
		}
		else
		{
			// A new Style is created on every call.
			Style style = OMBAddinManager.getInstance().createStyle(styleInt);
			return style;
		}
	}
	
	/**
	 * Get the keyword images for a given start of the image.
	 */
	public ArrayList getTokenImages(String startsWith)
	{

		ArrayList tokenList = new ArrayList();

		for(int i=0; i<tokenImage.length; i++)
		{
			String token = tokenImage[i];
			// Every tokenImage entry must be at least two characters long, or substring fails.
			token = removeQuotes(token);
			if(token.startsWith(startsWith))
			{
				// Only the part after the prefix is returned. For example, the entry "CREATE" with
				// prefix CRE gives ATE, and an empty prefix matches every entry.
				tokenList.add(removeStartsWith(token,startsWith));
			}
		}
		
		return tokenList;
	}
	
	
	/**
	 * True if there is the key token with the given starting.
	 * Otherwise false
	 */
	public boolean hasSuchToken(String startsWith)
	{
		// The search stops at the first entry that matches.
		for(int i=0; i<tokenImage.length; i++)
		{
			String token = tokenImage[i];
			token = removeQuotes(token);
			if(token.startsWith(startsWith))
			{
				return true;
				
			}
		}
        return false;
	}
	
	/**
	 * returns true if the token kind may span more than one line.
	 *  Otherwise False.
	 */
	public boolean isMultiLineToken(int token)
	{
		// QUOTED_STRING is the same kind that OMBTokenImpl quotes.
		if( (token == CommonConstants.QUOTED_STRING) ||
				(token == 875) ||
				(token == CommonConstants.IDENTIFIER))
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
	private String removeStartsWith(String old,String startsWith)
	{		
		return old.substring(startsWith.length());
	}
	
	private String removeQuotes(String old)
	{
		// remove the leading and the trailing quotes.
		return old.substring(1,old.length()-1);
			
	}
	
	
	
}
