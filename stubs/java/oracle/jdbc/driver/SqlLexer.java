/*
 * Part of the Oracle database stand-in (stands in for Oracle's JDBC driver): splits SQL and PL/SQL
 * text into tokens (words, quoted names, string literals, numbers, bind markers and symbols),
 * keeping each token's place in the text so that statements can be rewritten for the H2 engine.
 */
package oracle.jdbc.driver;

import java.util.ArrayList;
import java.util.List;

final class SqlLexer
{
  static final int WORD = 1;
  static final int QUOTED = 2;
  static final int STRING = 3;
  static final int NUMBER = 4;
  /** "?", ":1" or ":name" */
  static final int BIND = 5;
  static final int SYMBOL = 6;

  static final class Token
  {
    final int type;
    final String text;
    final int start;
    final int end;

    Token(int type, String text, int start, int end)
    {
      this.type = type;
      this.text = text;
      this.start = start;
      this.end = end;
    }

    boolean is(String word)
    {
      return (type == WORD || type == SYMBOL) && text.equalsIgnoreCase(word);
    }

    /** A name as the dictionary holds it: unquoted words in upper case. */
    String name()
    {
      return type == QUOTED ? text.substring(1, text.length() - 1) : text.toUpperCase();
    }

    /** The value of a string literal. */
    String stringValue()
    {
      return text.substring(1, text.length() - 1).replace("''", "'");
    }

    public String toString()
    {
      return text;
    }
  }

  private SqlLexer()
  {
  }

  static List<Token> tokenize(String sql)
  {
    List<Token> tokens = new ArrayList<Token>();
    int i = 0;
    int n = sql.length();
    while (i < n) {
      char c = sql.charAt(i);
      int start = i;
      if (Character.isWhitespace(c)) {
        i++;
        continue;
      }
      if (c == '-' && i + 1 < n && sql.charAt(i + 1) == '-') {
        while (i < n && sql.charAt(i) != '\n') {
          i++;
        }
        continue;
      }
      if (c == '/' && i + 1 < n && sql.charAt(i + 1) == '*') {
        int close = sql.indexOf("*/", i + 2);
        i = close < 0 ? n : close + 2;
        continue;
      }
      if (c == '\'') {
        i++;
        while (i < n) {
          if (sql.charAt(i) == '\'') {
            if (i + 1 < n && sql.charAt(i + 1) == '\'') {
              i += 2;
              continue;
            }
            break;
          }
          i++;
        }
        i = Math.min(i + 1, n);
        tokens.add(new Token(STRING, sql.substring(start, i), start, i));
        continue;
      }
      if (c == '"') {
        int close = sql.indexOf('"', i + 1);
        i = close < 0 ? n : close + 1;
        tokens.add(new Token(QUOTED, sql.substring(start, i), start, i));
        continue;
      }
      if (Character.isLetter(c) || c == '_') {
        while (i < n && (Character.isLetterOrDigit(sql.charAt(i)) || "_$#".indexOf(sql.charAt(i)) >= 0)) {
          i++;
        }
        tokens.add(new Token(WORD, sql.substring(start, i), start, i));
        continue;
      }
      if (Character.isDigit(c) || (c == '.' && i + 1 < n && Character.isDigit(sql.charAt(i + 1)))) {
        // The scan takes digits and dots only, so an exponent or type suffix that Oracle reads as
        // part of one numeric literal (1e5, 2.5f, 3d) ends the NUMBER here and the rest becomes a
        // separate WORD token.
        while (i < n && (Character.isDigit(sql.charAt(i)) || sql.charAt(i) == '.')) {
          i++;
        }
        tokens.add(new Token(NUMBER, sql.substring(start, i), start, i));
        continue;
      }
      if (c == '?') {
        i++;
        tokens.add(new Token(BIND, "?", start, i));
        continue;
      }
      if (c == ':' && i + 1 < n && (Character.isLetterOrDigit(sql.charAt(i + 1)) || sql.charAt(i + 1) == '_')) {
        i++;
        while (i < n && (Character.isLetterOrDigit(sql.charAt(i)) || sql.charAt(i) == '_')) {
          i++;
        }
        tokens.add(new Token(BIND, sql.substring(start, i), start, i));
        continue;
      }
      if (i + 1 < n) {
        String two = sql.substring(i, i + 2);
        if (two.equals(":=") || two.equals("=>") || two.equals("||") || two.equals("<=")
            || two.equals(">=") || two.equals("<>") || two.equals("!=")) {
          i += 2;
          tokens.add(new Token(SYMBOL, two, start, i));
          continue;
        }
      }
      i++;
      tokens.add(new Token(SYMBOL, String.valueOf(c), start, i));
    }
    return tokens;
  }

  /** The first words of a statement in upper case, joined by single spaces. */
  static String head(List<Token> tokens, int count)
  {
    StringBuilder buffer = new StringBuilder();
    for (int i = 0; i < tokens.size() && i < count; i++) {
      if (i > 0) {
        buffer.append(' ');
      }
      buffer.append(tokens.get(i).text.toUpperCase());
    }
    return buffer.toString();
  }
}
