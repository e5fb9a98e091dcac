/*
 * Reads one command from a Reader through a CommonTokenManager and turns it into calls on an
 * OMUMMLCmdExecuter. A leading token of kind 9 starts a creation with an optional property list,
 * and kind 10 starts an alter of a named object. All state is static, so getInstance must run
 * before parseCommand to reset the single parser and its context. The parser keeps the last
 * consumed token in `token` and links tokens read ahead through token.next. nextTokenKind caches a
 * peeked kind, generation counts consumed tokens, and choiceGenerations records where each choice
 * point last fell through, which generateParseException uses to list expected kinds.
 */
package oracle.owb.scripting.omu.parsers;

import java.io.Reader;
import java.util.Vector;

import oracle.owb.scripting.omu.commands.OMUCommand;
import oracle.owb.scripting.omu.executers.OMUMMLCmdExecuter;
import oracle.owb.scripting.parsers.CommonConstants;
import oracle.owb.scripting.parsers.CommonTokenManager;
import oracle.owb.scripting.parsers.ParseException;
import oracle.owb.scripting.parsers.Token;
import oracle.owb.scripting.parsers.TokenManager;

import tcl.lang.Interp;
import tcl.lang.TclException;

/**
 * Every parsing member is static, so an instance only serves as the handle for ReInit, and every
 * caller shares one token chain and one executer.
 */
public class OMUMMLCmdParser implements CommonConstants
{
  /**
   * Because this is a constant false, neither debug overload prints anything.
   */
  private static final boolean _DEBUG = false;

  /**
   * Points the shared parser at a new token manager over reader and drops any lookahead from an
   * earlier parse. It also replaces the shared interp, command and executer, so a parse still in
   * progress loses its state.
   */
  public static OMUMMLCmdParser getInstance(
                                            Interp interp,
                                            OMUCommand command,
                                            Reader reader)
  {
    // The first call constructs the parser, which sets initializedOnce; every later call only runs
    // ReInit on it.
    if (_parser == null)
    {
      try
      {
        _parser =
            new OMUMMLCmdParser(CommonTokenManager.getInstance(reader));
      }
      catch (Error e)
      {
        // the static parser refuses a second construction; reuse it instead
        _parser.ReInit(CommonTokenManager.getInstance(reader));
      }
    }
    else
    {
      _parser.ReInit(CommonTokenManager.getInstance(reader));
    }
    _interp = interp;
    _command = command;

    // Each handle* call made while parsing goes to this executer, which is fetched with the same
    // interp and command.
    _executer = OMUMMLCmdExecuter.getInstance(interp, command);
    return _parser;
  }

  private static void debug(String s)
  {
    if (_DEBUG) System.out.println(s);
  }

  /**
   * Prints the pieces on one line with no separator, so {"a","b"} prints ab.
   */
  private static void debug(String[] s)
  {
    if (_DEBUG)
    {
      for (int i = 0; i < s.length; i++)
        System.out.print(s[i]);
      System.out.println();
    }
  }

  /**
   * The single parser object; the three fields below hold the per-parse context that getInstance
   * replaces.
   */
  private static OMUMMLCmdParser _parser = null;
  private static OMUMMLCmdExecuter _executer = null;
  private static Interp _interp = null;
  private static OMUCommand _command = null;

  // main driver routine
  //
  final static public void parseCommand() throws ParseException,
                                          TclException
  {
    // The first token picks the rule: kind 9 goes to the creation rule and kind 10 to the alter
    // rule. A kind already cached by a peek is reused instead of fetching again.
    switch ((nextTokenKind == -1)
            ? fetchNextTokenKind() : nextTokenKind)
    {
      case 9:
        parseCreateCommand();
        break;
      case 10:
        parseAlterCommand();
        break;
      default:
        // Storing the current generation marks choice point 0 as failed at this token, so the
        // error report lists its alternatives from the choiceTokens masks at index 0.
        choiceGenerations[0] = generation;
        // Unless a token of kind -1 arrives, consumeToken(-1) throws the detailed exception
        // itself. Because -1 is below zero it adds no single expected kind, and the plain throw
        // below runs only if it matches.
        consumeToken(-1);
        throw new ParseException();
    }
  }

  /**
   * Takes token 9 and an object type, then an optional properties clause introduced by token 103.
   * It calls handleCreation with the type alone when there is no clause, or with the names from
   * properties[0] and the values from properties[1].
   */
  final static public void parseCreateCommand() throws ParseException,
                                               TclException
  {
    String objectType = null;
    String[][] properties = (String[][]) null;

    consumeToken(9);
    objectType = objectType();
    switch ((nextTokenKind == -1)
            ? fetchNextTokenKind() : nextTokenKind)
    {
      case 103:
        consumeToken(103);
        properties = setPropertiesClause();
        break;
      default:
        // Without token 103 the clause is skipped and properties stays null. Recording the
        // generation lets an error at this token also list 103 as acceptable.
        choiceGenerations[1] = generation;
        break;
    }
    if (properties == null)
    {
      _executer.handleCreation(objectType);
    }
    else
    {
      _executer.handleCreation(objectType,
                               properties[0],
                               properties[1]);
    }
  }

  /**
   * Needs token 10, an object type, a kind-874 token whose text becomes the name, and a kind-0
   * token, in that order. handleAlter runs only after all of them match, with the flag and page
   * tag at their initial values false and null.
   */
  final static public void parseAlterCommand() throws ParseException,
                                              TclException
  {
    String objectType = null;
    String objectName = null;
    boolean byPropertySheet = false;
    String pageTag = null;
    Token t = null;

    consumeToken(10);
    objectType = objectType();
    t = consumeToken(874);
    consumeToken(0);
    objectName = t.toString();

    _executer.handleAlter(objectType,
                          objectName, 
                          byPropertySheet,
                          pageTag);
  }

  // ********** COMMON CLAUSES **************
  //

  final static public String objectType() throws ParseException,
                                    TclException
  {
    // The state switch must come before the type token is fetched. That holds here because callers
    // consume the preceding keyword without peeking, and a token already buffered in token.next
    // would keep the old state's scan.
    Token t = null;
    // the object type is read in its own lexical state
    ((CommonTokenManager) token_source).SwitchTo(8);
    // If the token is not kind 876, the exception leaves the token manager in state 8 because the
    // switch back to 11 is skipped.
    t = consumeToken(876);
    ((CommonTokenManager) token_source).SwitchTo(11);
    return t.toString();
  }

  /**
   * Matches tokens 118, 210 and 211 in order, then returns the text of the next kind-874 token.
   */
  final static public String propertySheetClause() throws ParseException,
                                                  TclException
  {
    String pageTag = null;
    Token t = null;

    consumeToken(118);
    consumeToken(210);
    consumeToken(211);
    t = consumeToken(874);
    return t.toString();
  }

  /**
   * Expects token 98 and a name list between tokens 856 and 857, then token 99 and a value list
   * between the same pair. It returns {names, values} without comparing the two lengths.
   */
  final static public String[][] setPropertiesClause() throws ParseException,
                                                     TclException
  {
    String[] propertyNames = null;
    String[] propertyValues = null;
    consumeToken(98);
    consumeToken(856);
    propertyNames = propertyNameList();
    consumeToken(857);
    consumeToken(99);
    consumeToken(856);
    propertyValues = propertyValueList();
    consumeToken(857);

    return new String[][]
    {
      propertyNames, propertyValues };
  }

  // ********** LIST FUNCTIONS **************
  //

  final static public String[] propertyNameList() throws ParseException
  {
    // Needs at least one kind-876 token, and every later name must follow a kind-858 token. For
    // name 858 name 858 name, the loop runs twice and returns three strings in input order.
    Vector v = new Vector(5);
    Token t = consumeToken(876);

    v.addElement(t.toString());
    loop1:
    while (true)
    {
      switch ((nextTokenKind == -1)
              ? fetchNextTokenKind() : nextTokenKind)
      {
        case 858:
          break;
        default:
          // Any other next token ends the list without being consumed. The recorded generation
          // lets an error at that token also report 858 as expected.
          choiceGenerations[2] = generation;
          break loop1;
      }
      consumeToken(858);
      t = consumeToken(876);
      v.addElement(t.toString());
    }
    // convert vector into String[] for return type
    String[] ans = new String[v.size()];
    v.copyInto(ans);
    return ans;
  }

  final static public String[] propertyValueList() throws ParseException
  {
    Vector v = new Vector(5);
    // Built like propertyNameList, but each element may be any kind propertyValue accepts. A
    // kind-872 value, 858 and a kind-874 value give a two-element array.
    String value = propertyValue();
    v.addElement(value);
    loop2:
    while (true)
    {
      switch ((nextTokenKind == -1)
              ? fetchNextTokenKind() : nextTokenKind)
      {
        case 858:
          break;
        default:
          choiceGenerations[3] = generation;
          break loop2;
      }
      consumeToken(858);
      value = propertyValue();
      v.addElement(value);
    }
    // convert vector into String[] for return type
    String[] ans = new String[v.size()];
    v.copyInto(ans);
    return ans;
  }

  final static public String propertyValue() throws ParseException
  {
    Token token;
    // Only kinds 872, 873 and 874 are accepted. Only the token's text is returned, so callers
    // cannot tell which kind it was.
    switch ((nextTokenKind == -1)
            ? fetchNextTokenKind() : nextTokenKind)
    {
      case 872:
        token = consumeToken(872);
        break;
      case 873:
        token = consumeToken(873);
        break;
      case 874:
        token = consumeToken(874);
        break;
      default:
        choiceGenerations[4] = generation;
        consumeToken(-1);
        throw new ParseException();
    }
    return token.toString();
  }

  /**
   * The first constructor sets this and nothing clears it, ReInit included, which is why a second
   * construction fails.
   */
  private static boolean initializedOnce = false;

  // General parser state

  public static TokenManager token_source;

  /**
   * The most recently consumed token. Tokens read ahead hang off token.next, so the token manager
   * is read only once for each position.
   */
  public static Token token;

  /** Next token. */
  public static Token jj_nt;
  /**
   * The cached kind of token.next after a peek, with -1 meaning nothing cached; each consume or
   * getNextToken resets it.
   */
  private static int nextTokenKind;
  /**
   * Counts consumed tokens. When choiceGenerations[i] equals it, choice point i was the last
   * decision made at the current token.
   */
  private static int generation;
  private static final int[] choiceGenerations = new int[5];
  /**
   * Each choiceTokensK[i] is a 32-bit mask for choice point i covering kinds 32*K to 32*K+31. A
   * mask value of 4 in choiceTokens1 would mark kind 34.
   */
  private static final int[] choiceTokens0 =
    {
      1536, 0, 0, 0, 0
    };
  private static final int[] choiceTokens1 =
    {
      0, 0, 0, 0, 0
    };
  private static final int[] choiceTokens2 =
    {
      0, 0, 0, 0, 0
    };
  private static final int[] choiceTokens3 =
    {
      0, 128, 0, 0, 0
    };
  private static final int[] choiceTokens4 =
    {
      0, 0, 0, 0, 0
    };
  private static final int[] choiceTokens5 =
    {
      0, 0, 0, 0, 0
    };
  private static final int[] choiceTokens6 =
    {
      0, 0, 0, 0, 0
    };
  private static final int[] choiceTokens7 =
    {
      0, 0, 0, 0, 0
    };
  private static final int[] choiceTokens8 =
    {
      0, 0, 0, 0, 0
    };
  private static final int[] choiceTokens9 =
    {
      0, 0, 0, 0, 0
    };
  private static final int[] choiceTokens10 =
    {
      0, 0, 0, 0, 0
    };
  private static final int[] choiceTokens11 =
    {
      0, 0, 0, 0, 0
    };
  private static final int[] choiceTokens12 =
    {
      0, 0, 0, 0, 0
    };
  private static final int[] choiceTokens13 =
    {
      0, 0, 0, 0, 0
    };
  private static final int[] choiceTokens14 =
    {
      0, 0, 0, 0, 0
    };
  private static final int[] choiceTokens15 =
    {
      0, 0, 0, 0, 0
    };
  private static final int[] choiceTokens16 =
    {
      0, 0, 0, 0, 0
    };
  private static final int[] choiceTokens17 =
    {
      0, 0, 0, 0, 0
    };
  private static final int[] choiceTokens18 =
    {
      0, 0, 0, 0, 0
    };
  private static final int[] choiceTokens19 =
    {
      0, 0, 0, 0, 0
    };
  private static final int[] choiceTokens20 =
    {
      0, 0, 0, 0, 0
    };
  private static final int[] choiceTokens21 =
    {
      0, 0, 0, 0, 0
    };
  private static final int[] choiceTokens22 =
    {
      0, 0, 0, 0, 0
    };
  private static final int[] choiceTokens23 =
    {
      0, 0, 0, 0, 0
    };
  private static final int[] choiceTokens24 =
    {
      0, 0, 0, 0, 0
    };
  private static final int[] choiceTokens25 =
    {
      0, 0, 0, 0, 0
    };
  private static final int[] choiceTokens26 =
    {
      0, 0, 67108864, 67108864, 0
    };
  private static final int[] choiceTokens27 =
    {
      0, 0, 0, 0, 1792
    };

  // Constructor

  /** Constructor with user supplied Token Manager. */
  public OMUMMLCmdParser(TokenManager tm)
  {
    // A second construction prints guidance and throws Error; getInstance catches that Error.
    if (initializedOnce)
    {
      System.out
          .println("ERROR: Second call to constructor of static parser.  "
                   + "You must");
      System.out.println("       either use ReInit() or set the JavaCC "
                         + "option STATIC to false");
      System.out.println("       during parser generation.");
      throw new Error();
    }
    initializedOnce = true;
    token_source = tm;
    // An empty Token heads the chain, so token.next starts null and the first peek or consume
    // reads from tm.
    token = new Token();
    nextTokenKind = -1;
    generation = 0;
    // -1 never equals generation, which starts at 0 and only grows, so no choice point is reported
    // before it is reached.
    for (int i = 0; i < 5; ++i)
      choiceGenerations[i] = -1;
  }

  /** Reinitialise. */
  public void ReInit(TokenManager tm)
  {
    // Resets the same state as the constructor but leaves initializedOnce set. Tokens still linked
    // from the old token are dropped along with it.
    token_source = tm;
    token = new Token();
    nextTokenKind = -1;
    generation = 0;
    for (int i = 0; i < 5; ++i)
      choiceGenerations[i] = -1;
  }

  // Methods to match specific tokens.

  /**
   * Consume a token.
   *
   * @param kind
   *          The type of token we want to consume.
   */
  final static private Token consumeToken(final int kind)
      throws ParseException
  {
    Token oldToken;
    // Moves to the buffered token if a peek already fetched it; otherwise it reads a new token and
    // links it. Either way the token stays in the chain even when the match fails.
    if ((oldToken = token).next != null)
    {
      token = token.next;
    }
    else
    {
      token = token.next = token_source.getNextToken();
    }
    nextTokenKind = -1;
    // A match raises generation, so choice points recorded before this token no longer count as
    // current.
    if (token.kind == kind)
    {
      ++generation;
      return token;
    }
    // On a mismatch the position is restored, so the exception gets the last matched token, and
    // expectedKind names the single kind that was wanted.
    token = oldToken;
    expectedKind = kind;
    throw generateParseException();
  }

  /**
   * Get the next token.
   *
   * @return The next token.
   */
  final static public Token getNextToken()
  {
    // Unlike consumeToken, this accepts any kind and always raises generation.
    if (token.next != null)
    {
      token = token.next;
    }
    else
    {
      token = token.next = token_source.getNextToken();
    }
    nextTokenKind = -1;
    ++generation;
    return token;
  }

  /**
   * Get the i'th token following the current one.
   *
   * @param index
   *          How far to look-ahead.
   * @return The token.
   */
  final static public Token getToken(final int index)
  {
    // Index 0 returns the current token and index n the nth one ahead. Missing tokens are fetched
    // and linked, while token itself does not move.
    Token t = token;
    for (int i = 0; i < index; i++)
    {
      if (t.next != null)
      {
        t = t.next;
      }
      else
      {
        t = t.next = token_source.getNextToken();
      }
    }
    return t;
  }

  private static final int fetchNextTokenKind()
  {
    // Peeks without consuming: the next token is linked as token.next and its kind cached, with
    // token and generation unchanged. jj_nt stays null when a new token had to be read.
    if ((jj_nt = token.next) == null)
    {
      return nextTokenKind = (token.next = token_source.getNextToken()).kind;
    }
    return nextTokenKind = jj_nt.kind;
  }

  /**
   * Holds one single-element int array per expected kind and is emptied at the start of each
   * report.
   */
  private static Vector expectedEntries = new Vector();
  private static int[] expectedEntry;
  private static int expectedKind = -1;

  /** Generate a ParseException in the default form. */
  final static public ParseException generateParseException()
  {
    expectedEntries.removeAllElements();
    // One flag per kind from 0 to 884. Collecting flags first lists a kind once even when both
    // expectedKind and a choice point name it.
    final boolean[] la1tokens = new boolean[885];
    for (int i = 0; i < 885; i++)
      la1tokens[i] = false;

    if (expectedKind >= 0)
    {
      la1tokens[expectedKind] = true;
      // Clearing it after use keeps it out of a later report.
      expectedKind = -1;
    }

    for (int i = 0; i < 5; ++i)
    {
      // Only choice points recorded at the current generation count, meaning those that fell
      // through at the token being reported.
      if (choiceGenerations[i] == generation)
      {
        // Bit j of choiceTokensK[i] sets the flag for kind 32*K + j, so bit 3 of choiceTokens2
        // sets flag 67.
        for (int j = 0; j < 32; ++j)
        {
          if ((choiceTokens0[i] & (1 << j)) != 0)
            la1tokens[0 + j] = true;
          if ((choiceTokens1[i] & (1 << j)) != 0)
            la1tokens[32 + j] = true;
          if ((choiceTokens2[i] & (1 << j)) != 0)
            la1tokens[64 + j] = true;
          if ((choiceTokens3[i] & (1 << j)) != 0)
            la1tokens[96 + j] = true;
          if ((choiceTokens4[i] & (1 << j)) != 0)
            la1tokens[128 + j] = true;
          if ((choiceTokens5[i] & (1 << j)) != 0)
            la1tokens[160 + j] = true;
          if ((choiceTokens6[i] & (1 << j)) != 0)
            la1tokens[192 + j] = true;
          if ((choiceTokens7[i] & (1 << j)) != 0)
            la1tokens[224 + j] = true;
          if ((choiceTokens8[i] & (1 << j)) != 0)
            la1tokens[256 + j] = true;
          if ((choiceTokens9[i] & (1 << j)) != 0)
            la1tokens[288 + j] = true;
          if ((choiceTokens10[i] & (1 << j)) != 0)
            la1tokens[320 + j] = true;
          if ((choiceTokens11[i] & (1 << j)) != 0)
            la1tokens[352 + j] = true;
          if ((choiceTokens12[i] & (1 << j)) != 0)
            la1tokens[384 + j] = true;
          if ((choiceTokens13[i] & (1 << j)) != 0)
            la1tokens[416 + j] = true;
          if ((choiceTokens14[i] & (1 << j)) != 0)
            la1tokens[448 + j] = true;
          if ((choiceTokens15[i] & (1 << j)) != 0)
            la1tokens[480 + j] = true;
          if ((choiceTokens16[i] & (1 << j)) != 0)
            la1tokens[512 + j] = true;
          if ((choiceTokens17[i] & (1 << j)) != 0)
            la1tokens[544 + j] = true;
          if ((choiceTokens18[i] & (1 << j)) != 0)
            la1tokens[576 + j] = true;
          if ((choiceTokens19[i] & (1 << j)) != 0)
            la1tokens[608 + j] = true;
          if ((choiceTokens20[i] & (1 << j)) != 0)
            la1tokens[640 + j] = true;
          if ((choiceTokens21[i] & (1 << j)) != 0)
            la1tokens[672 + j] = true;
          if ((choiceTokens22[i] & (1 << j)) != 0)
            la1tokens[704 + j] = true;
          if ((choiceTokens23[i] & (1 << j)) != 0)
            la1tokens[736 + j] = true;
          if ((choiceTokens24[i] & (1 << j)) != 0)
            la1tokens[768 + j] = true;
          if ((choiceTokens25[i] & (1 << j)) != 0)
            la1tokens[800 + j] = true;
          if ((choiceTokens26[i] & (1 << j)) != 0)
            la1tokens[832 + j] = true;
          if ((choiceTokens27[i] & (1 << j)) != 0)
            la1tokens[864 + j] = true;
        }
      }
    }
    // Kinds are listed in ascending order, each as its own one-token sequence.
    for (int i = 0; i < 885; ++i)
    {
      if (la1tokens[i])
      {
        expectedEntry = new int[1];
        expectedEntry[0] = i;
        expectedEntries.addElement(expectedEntry);
      }
    }
    final int[][] exptokseq = new int[expectedEntries.size()][];
    for (int i = 0; i < expectedEntries.size(); ++i)
    {
      exptokseq[i] = (int[]) expectedEntries.elementAt(i);
    }
    // CommonConstants.tokenImage gives the display text for each kind in the message.
    return new ParseException(token, exptokseq, CommonConstants.tokenImage);
  }

  /** Tracing is not supported; does nothing. */
  final static public void enable_tracing()
  {
  }

  /** Tracing is not supported; does nothing. */
  final static public void disable_tracing()
  {
  }
}
