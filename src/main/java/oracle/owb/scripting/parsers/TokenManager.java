/*
 * A source of tokens for the command parsers.
 */
package oracle.owb.scripting.parsers;

public interface TokenManager
{
  Token getNextToken();
}
