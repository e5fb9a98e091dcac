/*
 * Splits a script string into tokens: comment delimiters, single and doubled quotes, double
 * hyphen, slash, semicolon, newline, at-sign, runs of spaces, tabs and carriage returns, and runs
 * of other text. A caller builds it with the script, then calls nextToken repeatedly and reads
 * getType and getToken after each true result. All reading helpers share one cursor, m_next, and
 * only nextChar moves it, so peeking never consumes input.
 */
package oracle.wh.runtime.server.script;

class TokenManager
{
  /**
   * Also means "no token chosen yet" inside nextToken, so each later stage there runs only while
   * the type is still this value.
   */
  static final int TYPE_EOT = 0;
  static final int TYPE_SLASH_ASTERISK = 1;
  static final int TYPE_ASTERISK_SLASH = 2;
  static final int TYPE_SLASH = 3;
  static final int TYPE_SEMI_COLON = 4;
  static final int TYPE_SINGLE_QUOTE = 5;
  static final int TYPE_DOUBLE_QUOTE = 6;
  static final int TYPE_TWO_SINGLE_QUOTE = 7;
  static final int TYPE_TWO_DOUBLE_QUOTE = 8;
  static final int TYPE_TWO_HYPHEN = 9;
  static final int TYPE_NEW_LINE = 10;
  static final int TYPE_WHITE = 11;
  static final int TYPE_TEXT = 12;
  static final int TYPE_SINGLE_AT = 13;

  private int m_type = TYPE_EOT;
  private String m_token = null;
  
  
  private String m_script;
  private int m_length;
  /**
   * Index of the next character to read, or -1 once none remain.
   */
  private int m_next;
  
  TokenManager(String script)
  {
    m_script = script;
    m_length = m_script.length();
    if (m_length == 0)
    {
      // An empty script starts exhausted, so the first nextToken returns false.
      m_next = -1;
    }
    else
    {
      m_next = 0;
    }
  }
  
  /**
   * Tries two-character tokens first, then single characters, then whitespace runs, then text.
   * Returns false only when the cursor was already at the end.
   */
  boolean nextToken()
  {
    m_type = TYPE_EOT;
    m_token = null;

    int ch = nextChar();
    
    switch (ch)
    {
      case '/':
        if (peekChar() ==  '*')
        {
          nextChar();
          m_type = TYPE_SLASH_ASTERISK;
          m_token = "/*";
        }
        break;
        
      case '*':
        if (peekChar() ==  '/')
        {
          nextChar();
          m_type = TYPE_ASTERISK_SLASH;
          m_token = "*/";
        }
        break;
        
      case '\'':
        if (peekChar() ==  '\'')
        {
          nextChar();
          m_type = TYPE_TWO_SINGLE_QUOTE;
          m_token = "''";
        }
        break;
        
      case '"':
        if (peekChar() ==  '"')
        {
          nextChar();
          m_type = TYPE_TWO_DOUBLE_QUOTE;
          m_token = "\"\"";
        }
        break;
        
      case '-':
        if (peekChar() ==  '-')
        {
          nextChar();
          m_type = TYPE_TWO_HYPHEN;
          m_token = "--";
        }
        break;
        
      default:
        break;
    }
    
    
    // Reached when ch did not begin a two-character token.
    if (m_type == TYPE_EOT)
    {
      switch (ch)
      {
        case '/':
          m_type = TYPE_SLASH;
          m_token = "/";
          break;
          
        case ';':
          m_type = TYPE_SEMI_COLON;
          m_token = ";";
          break;
          
        case '\'':
          m_type = TYPE_SINGLE_QUOTE;
          m_token = "'";
          break;
          
        case '"':
          m_type = TYPE_DOUBLE_QUOTE;
          m_token = "\"";
          break;
          
        case '\n':
          m_type = TYPE_NEW_LINE;
          m_token = "\n";
          break;
       
        case '@':
          m_type = TYPE_SINGLE_AT;
          m_token = "@";
          break;
          
        default:
          break;
  
      }
    }
    
    if (m_type == TYPE_EOT)
    {
      switch (ch)
      {
        case ' ':
        case '\t':
        case '\r':
          m_type = TYPE_WHITE;
          m_token = completeWhiteSpaceToken(ch);
          break;
          
        default:
          break;
      }

    }
    
    // The ch >= 0 test keeps end of input as TYPE_EOT. Any other character, including a lone '*'
    // or '-', starts a text token.
    if ((m_type == TYPE_EOT) && (ch >= 0))
    {
      m_type = TYPE_TEXT;
      m_token = completeTextToken(ch);
    }

    return (m_type != TYPE_EOT);

  }

  int getType()
  {
    return m_type;
  }

  String getToken()
  {
    return m_token;
  }

  private String completeWhiteSpaceToken(int ch)
  {
    StringBuffer buff = new StringBuffer(32);
    buff.append((char)ch);
    ch = getWhiteChar();
    // getWhiteChar returns -1 at the first non-whitespace character without consuming it, so that
    // character begins the next token.
    while (ch >= 0)
    {
      buff.append((char)ch);    
      ch = getWhiteChar();
    }
    return buff.toString();
  }

  private String completeTextToken(int ch)
  {
    StringBuffer buff = new StringBuffer(128);
    buff.append((char)ch);
    ch = getTextChar();
    while (ch >= 0)
    {
      buff.append((char)ch);    
      ch = getTextChar();
    }
    
    return buff.toString();
    
  }



  //*****************************************************************************
  //*                                                                           *
  //*                            PRIVATE METHODS                                *
  //*                                                                           *
  //*****************************************************************************
  

  private int getWhiteChar()
  {
    int result = -1;
    switch (peekChar())
    {
      case ' ':
      case '\t':
      case '\r':
        result = nextChar();
        break;
    
      default:
        break;
    }
    return result;
  }

  

  private int getTextChar()
  {
    int result = -1;
    switch (peekChar())
    {
      case '/':
      case '"':
      case '\'':
      case '\n':
      case ';':
      // -1 means the cursor is at the end.
      case -1:
        break;
            
      case '*':
        if (doublePeekChar() != '/')
        {
          result = nextChar();
        }
        break;
        
      case '-':
        if (doublePeekChar() != '-')
        {
          result = nextChar();
        }
        break;
        
      case ' ':
      case '\t':
      case '\r':
        break;
      
      default:
        result = nextChar();
        break;
    }
    return result;
  }



  private int nextChar()
  {
    int result = -1;
    if (m_next >= 0)
    {
      result = m_script.charAt(m_next++);
      // Switching to -1 at the end lets peekChar and nextChar skip any bounds check on later
      // calls.
      if (m_next == m_length)
      {
        m_next = -1;
      }
    }
    return result;
  }

  private int peekChar()
  {
    int result = -1;
    if (m_next >= 0)
    {
      result = m_script.charAt(m_next);
    }
    return result;
  }
  

  private int doublePeekChar()
  {
    int result = -1;
    // The second check keeps charAt in range when only one character is left.
    if ((m_next >= 0) && (m_next + 1 < m_length))
    {
      result = m_script.charAt(m_next + 1);
    }
    return result;
  }

}
