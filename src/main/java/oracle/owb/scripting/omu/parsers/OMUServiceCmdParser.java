/*
 * Reads one service command from a Reader and, once its keyword and arguments match, calls the
 * matching handle method on the OMUServiceCmdExecuter. All parser state is static, so getInstance
 * must run first: it builds or re-initialises the single parser, binds the reader's token manager
 * and sets the executer that parseCommand and its helpers call. Input is read with one token of
 * lookahead and consumed through jj_consume_token, which walks a linked chain of fetched tokens
 * and counts each match in jj_gen. Each choice point that finds no alternative records jj_gen in
 * jj_la1. On failure, generateParseException uses those records to list every token kind that
 * would have been accepted.
 */
package oracle.owb.scripting.omu.parsers;

import java.io.Reader;
import java.util.Vector;

import oracle.owb.scripting.omu.commands.OMUCommand;
import oracle.owb.scripting.omu.executers.OMUServiceCmdExecuter;
import oracle.owb.scripting.parsers.CommonConstants;
import oracle.owb.scripting.parsers.CommonTokenManager;
import oracle.owb.scripting.parsers.ParseException;
import oracle.owb.scripting.parsers.Token;
import oracle.owb.scripting.parsers.TokenManager;

import tcl.lang.Interp;
import tcl.lang.TclException;

/** 
 * This class implements a static grammar parser for the OMU service
 * commands. Each parsed command is handed to the OMUServiceCmdExecuter.
 *
 * Token kinds are the numeric kinds of the CommonTokenManager; lexical
 * state 8 is used for object type identifiers, state 11 otherwise.
 */

public class OMUServiceCmdParser implements CommonConstants {

    /**
     * The one shared instance; because every field is static, only one command can be parsed at a
     * time.
     */
    private static OMUServiceCmdParser _parser = null;
    /**
     * Target of every parsed command; it is replaced on each getInstance call, so handlers always
     * run against the latest interpreter and command.
     */
    private static OMUServiceCmdExecuter _executer = null;
    private static Interp _interp = null;
    private static OMUCommand _command = null;
    private static final boolean _DEBUG = false;

    /** getInstance 
     * This is a singleton class.
     * So we need a static get instance method to get an instance
     * of this class
     */
    public static OMUServiceCmdParser getInstance(Interp interp,
                                                  OMUCommand command,
                                                  Reader reader) {
        // The first call constructs the parser; later calls reuse it through ReInit, which resets
        // the token chain, the lookahead cache and jj_la1 so nothing from the previous command
        // affects the next parse.
        if (_parser == null) {
            try {
                _parser =
                        new OMUServiceCmdParser(CommonTokenManager.getInstance(reader));
            } catch (Error e) {
                _parser.ReInit(CommonTokenManager.getInstance(reader));
            }
        } else
            _parser.ReInit(CommonTokenManager.getInstance(reader));

        // These are rebound on every call, even when the parser object itself is reused.
        _interp = interp;
        _command = command;
        _executer = OMUServiceCmdExecuter.getInstance(interp, command);
        return _parser;
    }

    /**
     * DEBUG
     */
    private static void debug(String s) {
    }

    /**
     * DEBUG
     */
    private static void debug(String[] s) {
    }


    /**
     * Dispatches on the kind of the first token. Every branch must then match a kind 0 token, the
     * end-of-input kind, so trailing text after a complete command makes the whole parse fail.
     */
    public static final void parseCommand() throws ParseException, TclException {
        // jj_ntk is -1 when the next kind has not been peeked yet; jj_ntk() then fetches and
        // caches it, so later switches at the same position reuse the cached kind.
        switch ((jj_ntk == -1) ? jj_ntk() : jj_ntk) {
        case 12:
            parseImportCommand();
            jj_consume_token(0);
            break;
        case 13:
            parseMDLExportCommand();
            jj_consume_token(0);
            break;
        case 15:
            parseValidateCommand();
            jj_consume_token(0);
            break;
        case 16:
            parseCompileCommand();
            jj_consume_token(0);
            break;
        case 17:
            parseConfigureCommand();
            jj_consume_token(0);
            break;
        case 18:
            parsePropertiesCommand();
            jj_consume_token(0);
            break;
        case 19:
            parseStartJobCommand();
            jj_consume_token(0);
            break;
        case 20:
            parseDataviewerCommand();
            jj_consume_token(0);
            break;
        case 27:
            parseDeriveCommand();
            jj_consume_token(0);
            break;
        case 28:
            parseShowLineageCommand();
            jj_consume_token(0);
            break;
        case 29:
            parseShowImpactCommand();
            jj_consume_token(0);
            break;
        case 30:
            parseShowChangeConsoleCommand();
            jj_consume_token(0);
            break;
        case 31:
            parseConnectCommand();
            jj_consume_token(0);
            break;
        default:
            // Storing jj_gen marks choice point 0 as failed at the current token, so
            // generateParseException adds all command keyword kinds from its tables to the
            // expected list.
            jj_la1[0] = jj_gen;
            // Asking for kind -1 makes jj_consume_token throw the detailed exception; -1 itself is
            // not listed because generateParseException only records jj_kind when it is at least
            // 0. The plain throw below runs only if a token of kind -1 were ever returned.
            jj_consume_token(-1);
            throw new ParseException();
        }
    }

    /**
     * parseValidateCommand
     *
     * @throws ParseException
     */

    public static final void parseValidateCommand() throws ParseException,
                                                           TclException {
        // store the String value of the dtype
        String objectType = null;
        Token t = null;
        // Validate needs its keyword, an object type read by objectType(), and then a kind 874
        // token whose text becomes the second argument to handleValidate.
        jj_consume_token(15);
        objectType = objectType();
        t = jj_consume_token(874);
        _executer.handleValidate(objectType, t.toString());
    }

    /**
     * parseCompileCommand
     *
     * @throws ParseException
     */

    public static final void parseCompileCommand() throws ParseException,
                                                          TclException {
        // store the String value of the dtype
        String objectType = null;
        Token t = null;
        // Same shape as validate. A missing or wrong token throws before handleCompile runs, so
        // the executer only ever sees complete commands.
        jj_consume_token(16);
        objectType = objectType();
        t = jj_consume_token(874);
        _executer.handleCompile(objectType, t.toString());
    }

    /**
     * parseConfigureCommand
     *
     * @throws ParseException
     */

    public static final void parseConfigureCommand() throws ParseException,
                                                            TclException {
        // store the String value of the dtype
        String objectType = null;
        Token t = null;
        // Keyword, object type and a kind 874 token, in that order, before handleConfigure is
        // called.
        jj_consume_token(17);
        objectType = objectType();
        t = jj_consume_token(874);
        _executer.handleConfigure(objectType, t.toString());
    }

    /**
     * parsePropertiesCommand
     *
     * @throws ParseException
     */

    public static final void parsePropertiesCommand() throws ParseException,
                                                             TclException {
        // store the String value of the dtype
        String objectType = null;
        Token t = null;
        // Same three-part form; the token text, not the Token object, is passed to
        // handleProperties.
        jj_consume_token(18);
        objectType = objectType();
        t = jj_consume_token(874);
        _executer.handleProperties(objectType, t.toString());
    }

    /**
     * parseStartJobCommand
     *
     * @throws ParseException
     */

    public static final void parseStartJobCommand() throws ParseException,
                                                           TclException {
        // store the String value of the dtype
        String objectType = null;
        Token t = null;
        // Same three-part form, ending in handleStartJob.
        jj_consume_token(19);
        objectType = objectType();
        t = jj_consume_token(874);
        _executer.handleStartJob(objectType, t.toString());
    }

    /**
     * parseImportCommand
     *
     * @throws ParseException
     */
    public static final void parseImportCommand() throws ParseException,
                                                         TclException {
        // After the import keyword comes an optional kind 115 token, which is consumed and
        // otherwise ignored, and then a required choice between the two import forms.
        jj_consume_token(12);
        switch ((jj_ntk == -1) ? jj_ntk() : jj_ntk) {
        case 115:
            jj_consume_token(115);
            break;
        default:
            // Skipping the optional token still records jj_gen for choice point 1. If the required
            // choice below then fails without consuming anything, jj_gen is unchanged, so the
            // error lists the optional alternative together with both import forms.
            jj_la1[1] = jj_gen;
            ;
        }
        switch ((jj_ntk == -1) ? jj_ntk() : jj_ntk) {
        case 197:
            parseMDLImportCommand();
            break;
        case 244:
            parseDatabaseImportCommand();
            break;
        default:
            // Neither import form matched, so choice point 2 is recorded before the detailed
            // exception is raised.
            jj_la1[2] = jj_gen;
            jj_consume_token(-1);
            throw new ParseException();
        }
    }

    /**
     * parseDatabaseImportCommand
     *
     * @throws ParseException
     */
    public static final void parseDatabaseImportCommand() throws ParseException,
                                                                 TclException {
        // store the String value of the dtype
        String objectType = null;
        // store the String values of the token
        Token t = null;
        Token minMode = null;
        // After the keyword the lexer is put into state 8, before anything is peeked.
        jj_consume_token(244);
        ((CommonTokenManager)token_source).SwitchTo(8);
        // The switch must come before this peek, because jj_ntk() lexes the next token now and
        // stores it in the token chain. A token already fetched in state 11 would not be lexed
        // again when objectType() switches state later.
        switch ((jj_ntk == -1) ? jj_ntk() : jj_ntk) {
        case 876:
            // The kind 876 token is already in the chain here, so objectType() only consumes it
            // and then sets state 11. The optional mode token below is therefore lexed in state
            // 11.
            objectType = objectType();
            switch ((jj_ntk == -1) ? jj_ntk() : jj_ntk) {
            // The mode is optional and, when present, is one of two kinds; the nested switch keeps
            // whichever one appears in minMode.
            case 223:
            case 224:
                switch ((jj_ntk == -1) ? jj_ntk() : jj_ntk) {
                case 223:
                    minMode = jj_consume_token(223);
                    break;
                case 224:
                    minMode = jj_consume_token(224);
                    break;
                default:
                    jj_la1[3] = jj_gen;
                    jj_consume_token(-1);
                    throw new ParseException();
                }
                break;
            default:
                // With no mode token, choice point 4 is recorded, so an error at the following
                // token also lists the two mode kinds.
                jj_la1[4] = jj_gen;
                ;
            }
            break;
        default:
            // With no object type, objectType stays null and reaches handleImport as null. Any
            // token peeked here was lexed in state 8, and the lexer stays there until the
            // SwitchTo(11) at the end.
            jj_la1[5] = jj_gen;
            ;
        }
        // For example, a kind 223 token passes its own text. Both with no mode token and with no
        // object type at all, the executer receives the fixed string FULL_MODE.
        String modeStr =
            (minMode != null) ? minMode.toString() : "FULL_MODE";
        _executer.handleImport(objectType, modeStr);
        ((CommonTokenManager)token_source).SwitchTo(11);
    }


    public static final void parseMDLImportCommand() throws ParseException,
                                                            TclException {
        Token t = null;
        // The file name token is optional; when it is absent, handleMDLImport receives null.
        jj_consume_token(197);
        switch ((jj_ntk == -1) ? jj_ntk() : jj_ntk) {
        case 874:
            t = jj_consume_token(874);
            break;
        default:
            jj_la1[6] = jj_gen;
            ;
        }
        String mdlFileName = null;
        if (t != null) {
            mdlFileName = t.toString();
            System.out.println("OMUIMPORT MDL_FILE filename: " + mdlFileName);
        }
        _executer.handleMDLImport(mdlFileName);
    }

    public static final void parseMDLExportCommand() throws ParseException,
                                                            TclException {
        Token fileName = null;
        Token actionPlanName = null;
        // Export needs kinds 13 and 197, an optional kind 874 file name, and then kind 334
        // followed by a required kind 874 token. With one token of lookahead, an 874 before the
        // 334 is always taken as the file name. For example, 13 197 X 334 Y gives file X and plan
        // Y, while 13 197 334 Y gives a null file and plan Y.
        jj_consume_token(13);
        jj_consume_token(197);
        switch ((jj_ntk == -1) ? jj_ntk() : jj_ntk) {
        case 874:
            fileName = jj_consume_token(874);
            break;
        default:
            jj_la1[7] = jj_gen;
            ;
        }
        jj_consume_token(334);
        actionPlanName = jj_consume_token(874);
        String mdlFileName = null;
        if (fileName != null) {
            mdlFileName = fileName.toString();
            System.out.println("OMUEXPORT MDL_FILE filename: " + mdlFileName);
        }
        String mdlActionPlanName = null;
        if (actionPlanName != null) {
            mdlActionPlanName = actionPlanName.toString();
            System.out.println("OMUEXPORT MDL_FILE actionPlanName: " + mdlActionPlanName);
        }
        _executer.handleMDLExport(mdlFileName, mdlActionPlanName);
    }

    public static final void parseDeriveCommand() throws ParseException,
                                                         TclException {
        Token t = null;
        Token fcoType = null;
        // Derive takes one of eight fixed kinds as its first argument and passes that token's
        // text, not its kind number, followed by the text of a kind 874 token.
        jj_consume_token(27);
        switch ((jj_ntk == -1) ? jj_ntk() : jj_ntk) {
        case 297:
            fcoType = jj_consume_token(297);
            break;
        case 298:
            fcoType = jj_consume_token(298);
            break;
        case 308:
            fcoType = jj_consume_token(308);
            break;
        case 364:
            fcoType = jj_consume_token(364);
            break;
        case 366:
            fcoType = jj_consume_token(366);
            break;
        case 391:
            fcoType = jj_consume_token(391);
            break;
        case 412:
            fcoType = jj_consume_token(412);
            break;
        case 424:
            fcoType = jj_consume_token(424);
            break;
        default:
            // No listed kind matched, so choice point 8 is recorded and all eight kinds are
            // reported as expected.
            jj_la1[8] = jj_gen;
            jj_consume_token(-1);
            throw new ParseException();
        }
        t = jj_consume_token(874);
        _executer.handleDerive(fcoType.toString(), t.toString());
    }

    public static final void parseDataviewerCommand() throws ParseException,
                                                             TclException {
        Token t = null;
        Token fcoType = null;
        jj_consume_token(20);

        // Data viewer accepts four of the kinds that derive accepts, and records choice point 9
        // when none of them match.
        switch ((jj_ntk == -1) ? jj_ntk() : jj_ntk) {
        case 297:
            fcoType = jj_consume_token(297);
            break;
        case 298:
            fcoType = jj_consume_token(298);
            break;
        case 364:
            fcoType = jj_consume_token(364);
            break;
        case 366:
            fcoType = jj_consume_token(366);
            break;
        default:
            jj_la1[9] = jj_gen;
            jj_consume_token(-1);
            throw new ParseException();
        }
        t = jj_consume_token(874);
        _executer.handleDataViewer(fcoType.toString(), t.toString());
    }

    public static final void parseShowChangeConsoleCommand() throws ParseException,
                                                                    TclException {
        // store the String value of the dtype
        String objectType = null;
        Token t = null;
        // Only the keyword is consumed; any further token is left for the end-of-input check in
        // parseCommand, which then fails.
        jj_consume_token(30);
        _executer.handleShowChangeConsole();
    }

    public static final void parseShowLineageCommand() throws ParseException,
                                                             TclException {
        // store the String value of the dtype
        String objectType = null;
        Token t = null;
        // Keyword, object type and a kind 874 token, passed on as two strings.
        jj_consume_token(28);
        objectType = objectType();
        t = jj_consume_token(874);
        _executer.handleShowLineage(objectType, t.toString());
    }

    // parseShowImpactCommand
    //----------------------
    public static final void parseShowImpactCommand() throws ParseException,
                                                             TclException {
        // store the String value of the dtype
        String objectType = null;
        Token t = null;
        // Same form as show lineage, ending in handleShowImpact.
        jj_consume_token(29);
        objectType = objectType();
        t = jj_consume_token(874);
        _executer.handleShowImpact(objectType, t.toString());
    }

    // parseConnectCommand
    //----------------------
    public static final void parseConnectCommand() throws ParseException,
                                                          TclException {
        // Connect also takes nothing beyond its keyword.
        jj_consume_token(31);
        _executer.handleConnect();
    }

    /**
     * Reads exactly one kind 876 token in state 8 and returns its text. The callers reach this
     * method right after consuming their keyword, with nothing peeked, so the state switch applies
     * to this very token. When parseDatabaseImportCommand has already peeked the token, it is
     * consumed as it was lexed.
     */
    public static final String objectType() throws ParseException,
                                                   TclException {
        // store the String values of the token
        Token t = null;
        // lex the identifier in state 8, then return to state 11
        ((CommonTokenManager)token_source).SwitchTo(8);
        t = jj_consume_token(876);
        ((CommonTokenManager)token_source).SwitchTo(11);
        return t.toString();
    }

    /**
     * Set by the constructor so that a second construction is rejected; all later reuse must go
     * through ReInit.
     */
    private static boolean jj_initialized_once = false;
    /** Generated Token Manager. */
    public static TokenManager token_source;
    /** Current token. */
    public static Token token;
    /** Next token. */
    public static Token jj_nt;
    /**
     * Cached kind of the next token, or -1 when it must be peeked again; every move of the
     * position resets it.
     */
    private static int jj_ntk;
    /**
     * Counts tokens consumed through jj_consume_token or getNextToken. A jj_la1 entry equal to it
     * shows which choice points failed at the current position.
     */
    private static int jj_gen;
    /**
     * One slot per choice point, numbered 0 to 9 in the parse methods. Each slot is -1 after
     * construction or ReInit, so no slot matches jj_gen 0 before any choice has been tried.
     */
    private static final int[] jj_la1 = new int[10];
    /**
     * In jj_la1_k[i], bit j is set when token kind 32*k+j is an alternative at choice point i. For
     * example, bit 3 of jj_la1_2 would stand for kind 64+3 = 67.
     */
    private static final int[] jj_la1_0 =
    { 0xf81fb000, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, };
    private static final int[] jj_la1_1 =
    { 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, };
    private static final int[] jj_la1_2 =
    { 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, };
    private static final int[] jj_la1_3 =
    { 0x0, 0x80000, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, };
    private static final int[] jj_la1_4 =
    { 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, };
    private static final int[] jj_la1_5 =
    { 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, };
    private static final int[] jj_la1_6 =
    { 0x0, 0x0, 0x20, 0x80000000, 0x80000000, 0x0, 0x0, 0x0, 0x0, 0x0, };
    private static final int[] jj_la1_7 =
    { 0x0, 0x0, 0x100000, 0x1, 0x1, 0x0, 0x0, 0x0, 0x0, 0x0, };
    private static final int[] jj_la1_8 =
    { 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, };
    private static final int[] jj_la1_9 =
    { 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x100600, 0x600, };
    private static final int[] jj_la1_10 =
    { 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, };
    private static final int[] jj_la1_11 =
    { 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x5000, 0x5000, };
    private static final int[] jj_la1_12 =
    { 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x10000080, 0x0, };
    private static final int[] jj_la1_13 =
    { 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x100, 0x0, };
    private static final int[] jj_la1_14 =
    { 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, };
    private static final int[] jj_la1_15 =
    { 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, };
    private static final int[] jj_la1_16 =
    { 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, };
    private static final int[] jj_la1_17 =
    { 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, };
    private static final int[] jj_la1_18 =
    { 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, };
    private static final int[] jj_la1_19 =
    { 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, };
    private static final int[] jj_la1_20 =
    { 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, };
    private static final int[] jj_la1_21 =
    { 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, };
    private static final int[] jj_la1_22 =
    { 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, };
    private static final int[] jj_la1_23 =
    { 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, };
    private static final int[] jj_la1_24 =
    { 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, };
    private static final int[] jj_la1_25 =
    { 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, };
    private static final int[] jj_la1_26 =
    { 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, };
    private static final int[] jj_la1_27 =
    { 0x0, 0x0, 0x0, 0x0, 0x0, 0x1000, 0x400, 0x400, 0x0, 0x0, };

    /**
     * Binds the token manager and starts the chain with an empty Token, so the first peek or
     * consume fetches from the token manager. A second construction prints the message and throws
     * Error.
     */
    public OMUServiceCmdParser(TokenManager tm) {
        if (jj_initialized_once) {
            System.out.println("ERROR: Second call to constructor of static parser.  You must");
            System.out.println("       either use ReInit() or set the JavaCC option STATIC to false");
            System.out.println("       during parser generation.");
            throw new Error();
        }
        jj_initialized_once = true;
        token_source = tm;
        token = new Token();
        jj_ntk = -1;
        jj_gen = 0;
        for (int i = 0; i < 10; i++)
            jj_la1[i] = -1;
    }

    /**
     * Performs the same reset as the constructor without the one-time check. Neither jj_kind nor
     * jj_expentries is touched here; generateParseException clears them itself.
     */
    public void ReInit(TokenManager tm) {
        token_source = tm;
        token = new Token();
        jj_ntk = -1;
        jj_gen = 0;
        for (int i = 0; i < 10; i++)
            jj_la1[i] = -1;
    }

    /**
     * Moves to the next token, reusing one already in the chain from a peek or getToken, and
     * returns it when its kind matches.
     */
    private static final Token jj_consume_token(int kind) throws ParseException {
        Token oldToken;
        if ((oldToken = token).next != null)
            token = token.next;
        else
            token = token.next = token_source.getNextToken();
        // Any cached kind belongs to the old position, so it is cleared whether or not the match
        // succeeds.
        jj_ntk = -1;
        if (token.kind == kind) {
            jj_gen++;
            return token;
        }
        // On a mismatch the position is restored, but the fetched token stays linked as
        // oldToken.next. The input is not lost, and the exception's current token is the last one
        // matched.
        token = oldToken;
        jj_kind = kind;
        throw generateParseException();
    }

    /** Get the next Token. */
    public static final Token getNextToken() {
        // Moves one token forward without checking its kind, and counts it in jj_gen like a
        // successful match.
        if (token.next != null)
            token = token.next;
        else
            token = token.next = token_source.getNextToken();
        jj_ntk = -1;
        jj_gen++;
        return token;
    }

    /** Get the specific Token. */
    public static final Token getToken(int index) {
        // Index 0 returns the current token and 1 the next one. Tokens up to index are fetched
        // into the chain without moving the position, so getToken(2) may fetch two tokens that
        // later consumes reuse.
        Token t = token;
        for (int i = 0; i < index; i++) {
            if (t.next != null)
                t = t.next;
            else
                t = t.next = token_source.getNextToken();
        }
        return t;
    }

    /**
     * Peeks the next token's kind, fetching that token into the chain when needed. The kind is
     * stored in jj_ntk and, when the token was already linked, the token is also kept in jj_nt.
     */
    private static final int jj_ntk() {
        if ((jj_nt = token.next) == null)
            return (jj_ntk = (token.next = token_source.getNextToken()).kind);
        else
            return (jj_ntk = jj_nt.kind);
    }

    /**
     * Reused list of expected sequences; each entry is a one-element array holding a single kind.
     */
    private static Vector jj_expentries = new Vector();
    private static int[] jj_expentry;
    /**
     * The kind the last failed jj_consume_token wanted, or -1 when the failure came from a choice
     * point.
     */
    private static int jj_kind = -1;

    public static final ParseException generateParseException() {
        // Drops entries from an earlier failure before building the new list.
        jj_expentries.removeAllElements();
        boolean[] la1tokens = new boolean[885];
        for (int i = 0; i < 885; i++) {
            la1tokens[i] = false;
        }
        if (jj_kind >= 0) {
            la1tokens[jj_kind] = true;
            jj_kind = -1;
        }
        // Only choice points whose slot equals jj_gen failed at the current token. Slots written
        // before later tokens were consumed hold smaller counts and are ignored.
        for (int i = 0; i < 10; i++) {
            if (jj_la1[i] == jj_gen) {
                // Each of the 28 tables covers 32 consecutive kinds, so bit j of table k maps to
                // index 32*k+j of la1tokens.
                for (int j = 0; j < 32; j++) {
                    if ((jj_la1_0[i] & (1 << j)) != 0) {
                        la1tokens[0+j] = true;
                    }
                    if ((jj_la1_1[i] & (1 << j)) != 0) {
                        la1tokens[32+j] = true;
                    }
                    if ((jj_la1_2[i] & (1 << j)) != 0) {
                        la1tokens[64+j] = true;
                    }
                    if ((jj_la1_3[i] & (1 << j)) != 0) {
                        la1tokens[96+j] = true;
                    }
                    if ((jj_la1_4[i] & (1 << j)) != 0) {
                        la1tokens[128+j] = true;
                    }
                    if ((jj_la1_5[i] & (1 << j)) != 0) {
                        la1tokens[160+j] = true;
                    }
                    if ((jj_la1_6[i] & (1 << j)) != 0) {
                        la1tokens[192+j] = true;
                    }
                    if ((jj_la1_7[i] & (1 << j)) != 0) {
                        la1tokens[224+j] = true;
                    }
                    if ((jj_la1_8[i] & (1 << j)) != 0) {
                        la1tokens[256+j] = true;
                    }
                    if ((jj_la1_9[i] & (1 << j)) != 0) {
                        la1tokens[288+j] = true;
                    }
                    if ((jj_la1_10[i] & (1 << j)) != 0) {
                        la1tokens[320+j] = true;
                    }
                    if ((jj_la1_11[i] & (1 << j)) != 0) {
                        la1tokens[352+j] = true;
                    }
                    if ((jj_la1_12[i] & (1 << j)) != 0) {
                        la1tokens[384+j] = true;
                    }
                    if ((jj_la1_13[i] & (1 << j)) != 0) {
                        la1tokens[416+j] = true;
                    }
                    if ((jj_la1_14[i] & (1 << j)) != 0) {
                        la1tokens[448+j] = true;
                    }
                    if ((jj_la1_15[i] & (1 << j)) != 0) {
                        la1tokens[480+j] = true;
                    }
                    if ((jj_la1_16[i] & (1 << j)) != 0) {
                        la1tokens[512+j] = true;
                    }
                    if ((jj_la1_17[i] & (1 << j)) != 0) {
                        la1tokens[544+j] = true;
                    }
                    if ((jj_la1_18[i] & (1 << j)) != 0) {
                        la1tokens[576+j] = true;
                    }
                    if ((jj_la1_19[i] & (1 << j)) != 0) {
                        la1tokens[608+j] = true;
                    }
                    if ((jj_la1_20[i] & (1 << j)) != 0) {
                        la1tokens[640+j] = true;
                    }
                    if ((jj_la1_21[i] & (1 << j)) != 0) {
                        la1tokens[672+j] = true;
                    }
                    if ((jj_la1_22[i] & (1 << j)) != 0) {
                        la1tokens[704+j] = true;
                    }
                    if ((jj_la1_23[i] & (1 << j)) != 0) {
                        la1tokens[736+j] = true;
                    }
                    if ((jj_la1_24[i] & (1 << j)) != 0) {
                        la1tokens[768+j] = true;
                    }
                    if ((jj_la1_25[i] & (1 << j)) != 0) {
                        la1tokens[800+j] = true;
                    }
                    if ((jj_la1_26[i] & (1 << j)) != 0) {
                        la1tokens[832+j] = true;
                    }
                    if ((jj_la1_27[i] & (1 << j)) != 0) {
                        la1tokens[864+j] = true;
                    }
                }
            }
        }
        // Builds the expected list in ascending kind order, with each kind as its own one-token
        // sequence.
        for (int i = 0; i < 885; i++) {
            if (la1tokens[i]) {
                jj_expentry = new int[1];
                jj_expentry[0] = i;
                jj_expentries.addElement(jj_expentry);
            }
        }
        int[][] exptokseq = new int[jj_expentries.size()][];
        for (int i = 0; i < jj_expentries.size(); i++) {
            exptokseq[i] = (int[])jj_expentries.elementAt(i);
        }
        // token is the last token matched successfully, so the exception points just before the
        // offending input.
        return new ParseException(token, exptokseq, tokenImage);
    }

    /** Enable tracing. */
    public static final void enable_tracing() {
    }

    /** Disable tracing. */
    public static final void disable_tracing() {
    }

}
