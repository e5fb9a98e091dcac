/*
 * Splits a script into statements one at a time on top of TokenManager, which hands out typed
 * tokens through nextToken, getToken and getType. Callers loop on nextStatement and read getType
 * and getStatement after each true return. The consume methods share the token manager's position:
 * each appends tokens to the caller's buffer and leaves the manager on the last token it read, so
 * the order of calls decides which text belongs to which statement. Statements are classified from
 * their first few word tokens, and stored-program bodies are read until a break token follows a
 * ';', so semicolons inside them don't split the statement.
 */
package oracle.wh.runtime.server.script;

/**
 * The ScriptManager understands how to parse a script into individual
 * statements.
 */
public class ScriptManager
{
  public static final int TYPE_EOT = 0;
  public static final int TYPE_COMMENT = 1;
  public static final int TYPE_SQL_PLUS_STATEMENT = 2;
  public static final int TYPE_PROCEDURE_BLOCK = 3;
  public static final int TYPE_DDL_STATEMENT = 4;
  public static final int TYPE_DML_STATEMENT = 5;
  public static final int TYPE_UNKNOWN = 6;
  public static final int TYPE_SQL_PLUS_FILE_STATEMENT = 7;

  private TokenManager m_tokenManager;
  private int m_type;
  private String m_statement;

  /**
   * Only the first nextStatement call reads anything; until then getType reports TYPE_EOT and
   * getStatement returns null.
   */
  public ScriptManager(String script)
  {
    // Treat carriage returns as plain white space.
    script = script.replace('\r', ' ');
    m_tokenManager = new TokenManager(script);
    m_type = TYPE_EOT;
    m_statement = null;
  }

  public boolean nextStatement()
  {
    // -1 is an internal marker meaning no statement yet; the loop only ends on a non-empty
    // statement or end of text.
    m_type = -1;
    m_statement = "";
    while (m_type != TYPE_EOT && m_statement.equals("")) {
      m_type = TYPE_EOT;
      // When no token is left, m_type stays TYPE_EOT and the loop ends with a false return.
      if (m_tokenManager.nextToken()) {
        int tokenType = m_tokenManager.getType();
        // token types 10 and 11: line break and white space
        if ((tokenType == TokenManager.TYPE_NEW_LINE) ||
            (tokenType == TokenManager.TYPE_WHITE)) {
          // Leading white space and line breaks are skipped by going around the loop again.
          m_type = -1;
        }
        else {
          StringBuffer buffer = new StringBuffer(1024);
          String token = m_tokenManager.getToken();
          switch (tokenType) {
          case TokenManager.TYPE_SLASH_ASTERISK: // block comment start
            m_type = TYPE_COMMENT;
            consumeBlockComment(buffer, token);
            break;
          case TokenManager.TYPE_TWO_HYPHEN: // line comment start
            m_type = TYPE_COMMENT;
            consumeLineComment(buffer, token);
            break;
          case TokenManager.TYPE_SINGLE_AT: // external file reference
            m_type = TYPE_SQL_PLUS_FILE_STATEMENT;
            // the token in this case is the file-name
            consumeLineComment(buffer, token);
            break;
          default:
            m_type = consumeStatement(buffer, tokenType, token);
            break;
          }

          // An empty result after trimming, for example a statement made only of blanks, sends the
          // loop around again.
          m_statement = buffer.toString().trim();

          // Chop the ending: for all DDL and DML statements the ';' is
          // a terminal token marker, but should not part of the statement.
          switch (m_type) {
          case TYPE_DDL_STATEMENT:
          case TYPE_DML_STATEMENT:
            // Assumes the last character is the ';' terminator, so "COMMIT;" becomes "COMMIT";
            // other types keep their full text.
            m_statement =
              m_statement.substring(0, m_statement.length() - 1);
            break;
          default:
            break;
          }
        }
      }
    }
    return (m_type != TYPE_EOT);
  }

  public int getType()
  {
    return m_type;
  }

  public String getStatement()
  {
    return m_statement;
  }

  private void consumeString(StringBuffer buffer, String token)
  {
    // Handle the first token.
    buffer.append(token);

    // Keep reading until we hit the terminal type (string delimiter).
    boolean done = false;
    while (!done && m_tokenManager.nextToken()) {
      buffer.append(m_tokenManager.getToken());
      done = (m_tokenManager.getType() == TokenManager.TYPE_SINGLE_QUOTE);
    }
  }

  private void consumeBlockComment(StringBuffer buffer, String token)
  {
    // Handle the first token.
    buffer.append(token);

    // Keep reading until we hit the terminal type (block comment end).
    boolean done = false;
    while (!done && m_tokenManager.nextToken()) {
      buffer.append(m_tokenManager.getToken());
      done = (m_tokenManager.getType() == TokenManager.TYPE_ASTERISK_SLASH);
    }
  }

  private void consumeLineComment(StringBuffer buffer, String token)
  {
    // Handle the first token.
    buffer.append(token);

    // Keep reading until we hit the terminal type (line break).
    boolean done = false;
    while (!done && m_tokenManager.nextToken()) {
      buffer.append(m_tokenManager.getToken());
      done = (m_tokenManager.getType() == TokenManager.TYPE_NEW_LINE);
    }
  }

  /**
   * Appends tokens until a terminal token or the end of input and returns the statement type. The
   * first four word tokens are saved in charTokens, and the type is picked from them once a
   * terminator has been found.
   */
  private int consumeStatement(StringBuffer buffer, int tokenType,
                               String token)
  {
    // Handle the first token.
    int result = TYPE_UNKNOWN;
    String[] charTokens = {"", "", "", ""};
    int charTokenCount = 0;
    int[] terminalTokens = {TokenManager.TYPE_SEMI_COLON}; // terminal token ';'
    boolean foundStatement = false;
    boolean doneLoop = false;
    while (!doneLoop) {
      // token type 12: character sequence
      if (charTokenCount < 4 &&
          tokenType == TokenManager.TYPE_TEXT) {
        // A REM, REMA, REMAR or REMARK first word makes the rest of the line a comment, ended by a
        // line break instead of ';'.
        if (charTokenCount == 0 &&
            (token.equalsIgnoreCase("REM") ||
             token.equalsIgnoreCase("REMA") ||
             token.equalsIgnoreCase("REMAR") ||
             token.equalsIgnoreCase("REMARK"))) {
          terminalTokens = new int[] {TokenManager.TYPE_NEW_LINE}; // line break
          result = TYPE_COMMENT;
        }

        charTokens[charTokenCount++] = token;
        // On the fourth word, CREATE OR REPLACE followed by a stored-program keyword switches to
        // block reading at once, so the ';' after each inner statement does not end it.
        if (charTokenCount == 4) {
          if (charTokens[0].equalsIgnoreCase("CREATE") &&
              charTokens[1].equalsIgnoreCase("OR") &&
              charTokens[2].equalsIgnoreCase("REPLACE") &&
              (charTokens[3].equalsIgnoreCase("FUNCTION") ||
               charTokens[3].equalsIgnoreCase("TRIGGER") ||
               charTokens[3].equalsIgnoreCase("PROCEDURE") ||
               charTokens[3].equalsIgnoreCase("PACKAGE"))) {
            buffer.append(token);
            if (consumeProcedureBlock(buffer)) {
              result = TYPE_PROCEDURE_BLOCK;
              foundStatement = true;
            }
            doneLoop = true;
          }
        }
      }

      if (!doneLoop) {
        // The string token has some special processing to extract the
        // entire string contents, followed by getting the next type.
        if (tokenType == TokenManager.TYPE_SINGLE_QUOTE &&
            result != TYPE_COMMENT) {
          consumeString(buffer, token);
          token = m_tokenManager.getToken();
          tokenType = m_tokenManager.getType();
          // Moves past the closing delimiter so that the next token is examined on the next pass.
          doneLoop = ! (m_tokenManager.nextToken());
        }
        else if ((tokenType == TokenManager.TYPE_SLASH_ASTERISK || tokenType == TokenManager.TYPE_TWO_HYPHEN) &&
                 result != TYPE_COMMENT) {
          if (tokenType == TokenManager.TYPE_SLASH_ASTERISK) {
            consumeBlockComment(buffer, token);
          }
          else {
            consumeLineComment(buffer, token);
          }
          doneLoop = ! (m_tokenManager.nextToken());
        }
        else {
          buffer.append(token);
          foundStatement = isTerminalToken(tokenType, terminalTokens);
          doneLoop = foundStatement || ! (m_tokenManager.nextToken());
        }

        if (!doneLoop) {
          token = m_tokenManager.getToken();
          tokenType = m_tokenManager.getType();
        }
      }
    }

    // Now see what we found.
    if (foundStatement && result == TYPE_UNKNOWN) {
      if (charTokens[0].equalsIgnoreCase("WHENEVER")) {
        result = TYPE_SQL_PLUS_STATEMENT;
      }
      else if (charTokens[0].equalsIgnoreCase("DECLARE") ||
               charTokens[0].equalsIgnoreCase("BEGIN")) {
        // DECLARE or BEGIN blocks are found at their first ';', so reading goes on from there
        // until a break token follows a ';'.
        if (consumeProcedureBlock(buffer)) {
          result = TYPE_PROCEDURE_BLOCK;
        }
      }
      else if (charTokens[0].equalsIgnoreCase("CREATE")) {
        // Covers CREATE without OR REPLACE, for example CREATE PROCEDURE p: the keyword is at
        // index 1, and CREATE TABLE t falls through to DDL.
        int checkProcIndex = 1;
        if (charTokens[1].equalsIgnoreCase("OR") &&
            charTokens[2].equalsIgnoreCase("REPLACE")) {
          checkProcIndex = 3;
        }

        if (charTokens[checkProcIndex].equalsIgnoreCase("FUNCTION") ||
            charTokens[checkProcIndex].equalsIgnoreCase("TRIGGER") ||
            charTokens[checkProcIndex].equalsIgnoreCase("PROCEDURE") ||
            charTokens[checkProcIndex].equalsIgnoreCase("PACKAGE")) {
          if (consumeProcedureBlock(buffer)) {
            result = TYPE_PROCEDURE_BLOCK;
          }
        }
        else {
          result = TYPE_DDL_STATEMENT;
        }
      }
      else if (charTokens[0].equalsIgnoreCase("DROP") ||
               charTokens[0].equalsIgnoreCase("ALTER") ||
               charTokens[0].equalsIgnoreCase("ANALYZE") ||
               charTokens[0].equalsIgnoreCase("GRANT") ||
               charTokens[0].equalsIgnoreCase("REVOKE") ||
               charTokens[0].equalsIgnoreCase("COMMENT")) {
        result = TYPE_DDL_STATEMENT;
      }
      else if (charTokens[0].equalsIgnoreCase("INSERT") ||
               charTokens[0].equalsIgnoreCase("UPDATE") ||
               charTokens[0].equalsIgnoreCase("DELETE") ||
               charTokens[0].equalsIgnoreCase("SELECT") ||
               charTokens[0].equalsIgnoreCase("COMMIT")) {
        result = TYPE_DML_STATEMENT;
      }
    }

    return result;
  }

  /**
   * Reads the rest of a stored-program block and returns true only when a break token follows a
   * ';' with only white space between them; the break token itself is not appended, and false
   * means the input ran out.
   */
  private boolean consumeProcedureBlock(StringBuffer buffer)
  {
    boolean done = false;
    // Seeds the flag from the current token, so a call made right after the terminating ';' can
    // end at the very next break token.
    boolean previousNonWhiteTokenWasSemiColon =
      (m_tokenManager.getType() == TokenManager.TYPE_SEMI_COLON);
    while (!done && m_tokenManager.nextToken()) {
      int tokenType = m_tokenManager.getType();
      String token = m_tokenManager.getToken();

      switch (tokenType) {
      case TokenManager.TYPE_SLASH_ASTERISK: // block comment start
        consumeBlockComment(buffer, token);
        break;
      case TokenManager.TYPE_TWO_HYPHEN: // line comment start
        consumeLineComment(buffer, token);
        break;
      case TokenManager.TYPE_SINGLE_QUOTE: // string start
        consumeString(buffer, token);
        break;
      default:
        // token type 3: the break token ending a block after a ';'
        done = previousNonWhiteTokenWasSemiColon &&
                 (tokenType == TokenManager.TYPE_SLASH);
        if (!done) {
          buffer.append(token);
        }
        break;
      }
      // White space and line breaks leave the flag unchanged, so "end;" then a newline and then
      // the break token still ends the block.
      if ((tokenType != TokenManager.TYPE_NEW_LINE) &&
          (tokenType != TokenManager.TYPE_WHITE)) {
        previousNonWhiteTokenWasSemiColon =
          (tokenType == TokenManager.TYPE_SEMI_COLON);
      }
    }
    return done;
  }

  /**
   * Linear search of the small terminator list; it returns false for an empty list.
   */
  private boolean isTerminalToken(int token, int[] terminalTokens)
  {
    boolean result = false;
    for (int t = 0; !result && t < terminalTokens.length; t++) {
      result = (token == terminalTokens[t]);
    }
    return result;
  }
}
