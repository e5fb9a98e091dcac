/*
 * The lexer of the scripting commands. It reads the whole command and hands out its tokens one at
 * a time: keywords (in the DEFAULT state only), names, integer and decimal numbers, strings in
 * single quotes ('' stands for a quote; the token's text is the string without its quotes),
 * parentheses and commas. At the end it returns EOF tokens.
 */
package oracle.owb.scripting.parsers;

import java.io.IOException;
import java.io.Reader;
import java.util.HashMap;
import java.util.Map;

/**
 * Implementing CommonConstants lets the token kinds and lexical states be used unqualified.
 */
public class CommonTokenManager implements TokenManager, CommonConstants
{
  /**
   * Maps each keyword's upper-case text to its kind, filled from the same KEYWORDS table that
   * tokenImage is built from, so a keyword's kind and its image always agree.
   */
  private static final Map s_keywords = new HashMap();

  static
  {
    for (int i = 0; i < Images.KEYWORDS.length; i += 2)
      s_keywords.put(Images.KEYWORDS[i], Images.KEYWORDS[i + 1]);
  }

  private final String m_input;
  private int m_pos = 0;
  private int m_line = 1;
  private int m_column = 1;
  private int m_state = DEFAULT;

  private CommonTokenManager(String input)
  {
    m_input = input;
  }

  /**
   * The whole reader is read up front into one string, and an IOException becomes an
   * IllegalStateException carrying its message.
   */
  public static CommonTokenManager getInstance(Reader reader)
  {
    StringBuffer sb = new StringBuffer();
    char[] buf = new char[1024];
    try
    {
      for (int n; (n = reader.read(buf)) > 0; )
        sb.append(buf, 0, n);
    }
    catch (IOException e)
    {
      throw new IllegalStateException(e.getMessage());
    }
    return new CommonTokenManager(sb.toString());
  }

  /**
   * Changes the lexical state for the tokens read from now on.
   */
  public void SwitchTo(int lexState)
  {
    m_state = lexState;
  }

  public Token getNextToken()
  {
    // Whitespace is skipped through advance, so line and column stay right across newlines.
    while (m_pos < m_input.length() && Character.isWhitespace(m_input.charAt(m_pos)))
      advance();

    Token t = new Token();
    t.beginLine = m_line;
    t.beginColumn = m_column;
    // Once the input is used up, each call returns a new EOF token with an empty image.
    if (m_pos >= m_input.length())
    {
      t.kind = EOF;
      t.image = "";
    }
    else
    {
      char c = m_input.charAt(m_pos);
      int start = m_pos;
      if (Character.isLetter(c) || c == '_')
      {
        while (m_pos < m_input.length() && isNamePart(m_input.charAt(m_pos)))
          advance();
        t.image = m_input.substring(start, m_pos);
        // Keywords are matched case-insensitively and only in DEFAULT; in OBJECT_TYPE, "table"
        // stays an IDENTIFIER with image "table", which is what OMUServiceCmd's type reading
        // expects.
        Integer keyword = (m_state == DEFAULT)
                          ? (Integer) s_keywords.get(t.image.toUpperCase()) : null;
        t.kind = (keyword != null) ? keyword.intValue() : IDENTIFIER;
      }
      else if (Character.isDigit(c) || ((c == '-' || c == '.') && isDigitAt(m_pos + 1)))
      {
        t.kind = INTEGER_LITERAL;
        advance();
        while (m_pos < m_input.length())
        {
          char d = m_input.charAt(m_pos);
          // A '.', 'e' or 'E' makes the token a FLOATING_POINT_LITERAL, and a sign is taken only
          // straight after e or E: 1.5e-3 is one token, while 1-2 stops at the '-', giving 1.
          if (d == '.' || d == 'e' || d == 'E')
            t.kind = FLOATING_POINT_LITERAL;
          else if (!Character.isDigit(d)
                   && !((d == '-' || d == '+') && "eE".indexOf(m_input.charAt(m_pos - 1)) >= 0))
            break;
          advance();
        }
        t.image = m_input.substring(start, m_pos);
        // In .5 the dot is consumed before the loop and never seen inside it, so the kind is set
        // here.
        if (c == '.')
          t.kind = FLOATING_POINT_LITERAL;
      }
      else if (c == '\'')
      {
        StringBuffer sb = new StringBuffer();
        advance();
        boolean closed = false;
        while (m_pos < m_input.length())
        {
          char d = m_input.charAt(m_pos);
          advance();
          if (d == '\'')
          {
            // A doubled quote stands for one quote, so 'it''s' gives the image it's.
            if (m_pos < m_input.length() && m_input.charAt(m_pos) == '\'')
            {
              advance();
              sb.append('\'');
              continue;
            }
            closed = true;
            break;
          }
          sb.append(d);
        }
        if (closed)
        {
          t.kind = QUOTED_STRING;
          t.image = sb.toString();
        }
        else
        {
          // An unclosed string takes the rest of the input as one UNEXPECTED_CHARACTER token, so
          // the next call returns EOF.
          t.kind = UNEXPECTED_CHARACTER;
          t.image = m_input.substring(start);
        }
      }
      else
      {
        advance();
        t.image = String.valueOf(c);
        t.kind = (c == '(') ? LPAREN : (c == ')') ? RPAREN : (c == ',') ? COMMA
                 : UNEXPECTED_CHARACTER;
      }
    }
    t.endLine = m_line;
    // endColumn is the column of the last character read, and the max keeps an EOF token, which
    // reads nothing, at its begin column.
    t.endColumn = Math.max(m_column - 1, t.beginColumn);
    return t;
  }

  private boolean isDigitAt(int pos)
  {
    return pos < m_input.length() && Character.isDigit(m_input.charAt(pos));
  }

  private static boolean isNamePart(char c)
  {
    return Character.isLetterOrDigit(c) || c == '_' || c == '$' || c == '#';
  }

  private void advance()
  {
    // A newline moves to the next line and resets the column to 1, while any other character, a
    // tab included, counts as one column.
    if (m_input.charAt(m_pos++) == '\n')
    {
      m_line++;
      m_column = 1;
    }
    else
      m_column++;
  }
}
