package oracle.wh.runtime.platform.adapter.odb.DDLParser;

/**
 * Token literal values and constants.
 */


public interface DDLParserConstants {

  /** End of File. */
  int EOF = 0;
  /** RegularExpression Id. */
  int WHITESPACE = 1;
  /** RegularExpression Id. */
  int COMMENT_LINE = 2;
  /** RegularExpression Id. */
  int COMMENT_BLOCK = 3;
  /** RegularExpression Id. */
  int HINT_BEGIN = 4;
  /** RegularExpression Id. */
  int HINT_END = 5;
  /** RegularExpression Id. */
  int HINT_QUALIFIER = 6;
  /** RegularExpression Id. */
  int CREATE = 7;
  /** RegularExpression Id. */
  int ALTER = 8;
  /** RegularExpression Id. */
  int INSERT = 9;
  /** RegularExpression Id. */
  int COMMIT = 10;
  /** RegularExpression Id. */
  int SELECT = 11;
  /** RegularExpression Id. */
  int ADD = 12;
  /** RegularExpression Id. */
  int DELETE = 13;
  /** RegularExpression Id. */
  int CASCADE = 14;
  /** RegularExpression Id. */
  int VALUES = 15;
  /** RegularExpression Id. */
  int BY = 16;
  /** RegularExpression Id. */
  int ON = 17;
  /** RegularExpression Id. */
  int IN = 18;
  /** RegularExpression Id. */
  int PARALLEL = 19;
  /** RegularExpression Id. */
  int NOT = 20;
  /** RegularExpression Id. */
  int NULL = 21;
  /** RegularExpression Id. */
  int NOPARALLEL = 22;
  /** RegularExpression Id. */
  int LBRACKET = 23;
  /** RegularExpression Id. */
  int RBRACKET = 24;
  /** RegularExpression Id. */
  int COMMA = 25;
  /** RegularExpression Id. */
  int SEMICOLON = 26;
  /** RegularExpression Id. */
  int LEFT_SLASH = 27;
  /** RegularExpression Id. */
  int CONSUME_VALUE = 28;
  /** RegularExpression Id. */
  int CONSUME_FROM = 29;
  /** RegularExpression Id. */
  int CONSUME_WHERE = 30;
  /** RegularExpression Id. */
  int CONSUME_COMMA = 31;
  /** RegularExpression Id. */
  int CONSUME_SEMICOLON = 32;
  /** RegularExpression Id. */
  int CONSUME_WHITESPACE = 33;
  /** RegularExpression Id. */
  int TABLE_OR_COLUMN_COMMENT = 34;
  /** RegularExpression Id. */
  int ANYCHAR = 35;
  /** RegularExpression Id. */
  int EXPRESSION_OPENPARAN = 36;
  /** RegularExpression Id. */
  int EXPRESSION_CLOSEPARAN = 37;
  /** RegularExpression Id. */
  int EVERYTHING_ELSE = 38;
  /** RegularExpression Id. */
  int TABLE = 39;
  /** RegularExpression Id. */
  int LOGGING = 40;
  /** RegularExpression Id. */
  int NOLOGGING = 41;
  /** RegularExpression Id. */
  int CONSTRAINT = 42;
  /** RegularExpression Id. */
  int UNIQUE = 43;
  /** RegularExpression Id. */
  int BITMAP = 44;
  /** RegularExpression Id. */
  int PRIMARY = 45;
  /** RegularExpression Id. */
  int FOREIGN = 46;
  /** RegularExpression Id. */
  int CHECK = 47;
  /** RegularExpression Id. */
  int KEY = 48;
  /** RegularExpression Id. */
  int TABLESPACE = 49;
  /** RegularExpression Id. */
  int REFERENCES = 50;
  /** RegularExpression Id. */
  int CACHE = 51;
  /** RegularExpression Id. */
  int NOCACHE = 52;
  /** RegularExpression Id. */
  int MONITORING = 53;
  /** RegularExpression Id. */
  int NOMONITORING = 54;
  /** RegularExpression Id. */
  int PARTITION = 55;
  /** RegularExpression Id. */
  int RANGE = 56;
  /** RegularExpression Id. */
  int MAXVALUE = 57;
  /** RegularExpression Id. */
  int LESS = 58;
  /** RegularExpression Id. */
  int THAN = 59;
  /** RegularExpression Id. */
  int COLUMN = 60;
  /** RegularExpression Id. */
  int COMMENT = 61;
  /** RegularExpression Id. */
  int VIEW = 62;
  /** RegularExpression Id. */
  int NO = 63;
  /** RegularExpression Id. */
  int FORCE = 64;
  /** RegularExpression Id. */
  int OR = 65;
  /** RegularExpression Id. */
  int REPLACE = 66;
  /** RegularExpression Id. */
  int OF = 67;
  /** RegularExpression Id. */
  int WITH = 68;
  /** RegularExpression Id. */
  int OBJECT = 69;
  /** RegularExpression Id. */
  int IDENTIFIER_KEYWORD = 70;
  /** RegularExpression Id. */
  int DEFAULT_KEYWORD = 71;
  /** RegularExpression Id. */
  int AS = 72;
  /** RegularExpression Id. */
  int DIMENSION = 73;
  /** RegularExpression Id. */
  int LEVEL = 74;
  /** RegularExpression Id. */
  int IS = 75;
  /** RegularExpression Id. */
  int HIERARCHY = 76;
  /** RegularExpression Id. */
  int CHILD = 77;
  /** RegularExpression Id. */
  int JOIN = 78;
  /** RegularExpression Id. */
  int ATTRIBUTE = 79;
  /** RegularExpression Id. */
  int DETERMINES = 80;
  /** RegularExpression Id. */
  int INDEX = 81;
  /** RegularExpression Id. */
  int COMPUTE = 82;
  /** RegularExpression Id. */
  int LOCAL = 83;
  /** RegularExpression Id. */
  int STATISTICS = 84;
  /** RegularExpression Id. */
  int ANALYZE = 85;
  /** RegularExpression Id. */
  int ESTIMATE = 86;
  /** RegularExpression Id. */
  int SAMPLE = 87;
  /** RegularExpression Id. */
  int PERCENT = 88;
  /** RegularExpression Id. */
  int NOCOMPRESS = 89;
  /** RegularExpression Id. */
  int ANONYMOUS_ALL = 90;
  /** RegularExpression Id. */
  int SEQUENCE = 91;
  /** RegularExpression Id. */
  int INCREMENT = 92;
  /** RegularExpression Id. */
  int START = 93;
  /** RegularExpression Id. */
  int MATERIALIZED = 94;
  /** RegularExpression Id. */
  int BUILD = 95;
  /** RegularExpression Id. */
  int IMMEDIATE = 96;
  /** RegularExpression Id. */
  int DEFERRED = 97;
  /** RegularExpression Id. */
  int REWRITE = 98;
  /** RegularExpression Id. */
  int DISABLE = 99;
  /** RegularExpression Id. */
  int QUERY = 100;
  /** RegularExpression Id. */
  int NEVER = 101;
  /** RegularExpression Id. */
  int REFRESH = 102;
  /** RegularExpression Id. */
  int MASTER = 103;
  /** RegularExpression Id. */
  int ROLLBACK = 104;
  /** RegularExpression Id. */
  int SEGMENT = 105;
  /** RegularExpression Id. */
  int LOG = 106;
  /** RegularExpression Id. */
  int INCLUDING = 107;
  /** RegularExpression Id. */
  int NEW = 108;
  /** RegularExpression Id. */
  int FAST = 109;
  /** RegularExpression Id. */
  int COMPLETE = 110;
  /** RegularExpression Id. */
  int DATABASE = 111;
  /** RegularExpression Id. */
  int LINK = 112;
  /** RegularExpression Id. */
  int SHARED = 113;
  /** RegularExpression Id. */
  int PUBLIC = 114;
  /** RegularExpression Id. */
  int IDENTIFIED = 115;
  /** RegularExpression Id. */
  int USING = 116;
  /** RegularExpression Id. */
  int AUTHENTICATED = 117;
  /** RegularExpression Id. */
  int SINGLE_QUOTE = 118;
  /** RegularExpression Id. */
  int CONNECT = 119;
  /** RegularExpression Id. */
  int TO = 120;
  /** RegularExpression Id. */
  int CURRENT_USER = 121;
  /** RegularExpression Id. */
  int SESSION = 122;
  /** RegularExpression Id. */
  int ENABLE = 123;
  /** RegularExpression Id. */
  int DDL = 124;
  /** RegularExpression Id. */
  int NUMBERIC = 125;
  /** RegularExpression Id. */
  int CHAR = 126;
  /** RegularExpression Id. */
  int VARCHAR = 127;
  /** RegularExpression Id. */
  int VARCHAR2 = 128;
  /** RegularExpression Id. */
  int DATE = 129;
  /** RegularExpression Id. */
  int FLOAT = 130;
  /** RegularExpression Id. */
  int CLOB = 131;
  /** RegularExpression Id. */
  int BLOB = 132;
  /** RegularExpression Id. */
  int NCLOB = 133;
  /** RegularExpression Id. */
  int NCHAR = 134;
  /** RegularExpression Id. */
  int NVARCHAR2 = 135;
  /** RegularExpression Id. */
  int RAW = 136;
  /** RegularExpression Id. */
  int EXIT = 137;
  /** RegularExpression Id. */
  int WHENEVER = 138;
  /** RegularExpression Id. */
  int SQLERROR = 139;
  /** RegularExpression Id. */
  int FAILURE = 140;
  /** RegularExpression Id. */
  int NUMBER = 141;
  /** RegularExpression Id. */
  int IDENTIFIER = 142;
  /** RegularExpression Id. */
  int LETTER = 143;
  /** RegularExpression Id. */
  int DIGIT = 144;
  /** RegularExpression Id. */
  int UNSUPPORTED_DATATYPE = 145;
  /** RegularExpression Id. */
  int UD_LETTER = 146;
  /** RegularExpression Id. */
  int UD_DIGIT = 147;
  /** RegularExpression Id. */
  int RAW_IDENTIFIER_QUOTE = 148;
  /** RegularExpression Id. */
  int CONDITION_VALUE = 149;
  /** RegularExpression Id. */
  int CONDITION_LBRACE = 150;
  /** RegularExpression Id. */
  int CONDITION_RBRACE = 151;

  /** Lexical state. */
  int DEFAULT = 0;
  /** Lexical state. */
  int IN_HINT = 1;
  /** Lexical state. */
  int RAW_IDENTIFIER = 2;
  /** Lexical state. */
  int CONSUME = 3;
  /** Lexical state. */
  int EXPRESSION = 4;
  /** Lexical state. */
  int IN_CONDITION = 5;

  /** Literal token values. */
  String[] tokenImage = {
    "<EOF>",
    "<WHITESPACE>",
    "<COMMENT_LINE>",
    "<COMMENT_BLOCK>",
    "\"/*+\"",
    "\"*/\"",
    "<HINT_QUALIFIER>",
    "\"create\"",
    "\"alter\"",
    "\"insert\"",
    "\"commit\"",
    "\"select\"",
    "\"add\"",
    "\"delete\"",
    "\"cascade\"",
    "\"values\"",
    "\"by\"",
    "\"on\"",
    "\"in\"",
    "\"parallel\"",
    "\"not\"",
    "\"null\"",
    "\"noparallel\"",
    "\"(\"",
    "\")\"",
    "\",\"",
    "\";\"",
    "\"/\"",
    "<CONSUME_VALUE>",
    "\"FROM\"",
    "\"WHERE\"",
    "\",\"",
    "\";\"",
    "<CONSUME_WHITESPACE>",
    "<TABLE_OR_COLUMN_COMMENT>",
    "<ANYCHAR>",
    "\"(\"",
    "\")\"",
    "<EVERYTHING_ELSE>",
    "\"table\"",
    "\"logging\"",
    "\"nologging\"",
    "\"constraint\"",
    "\"unique\"",
    "\"bitmap\"",
    "\"primary\"",
    "\"foreign\"",
    "\"check\"",
    "\"key\"",
    "\"tablespace\"",
    "\"references\"",
    "\"cache\"",
    "\"nocache\"",
    "\"monitoring\"",
    "\"nomonitoring\"",
    "\"partition\"",
    "\"range\"",
    "\"maxvalue\"",
    "\"less\"",
    "\"than\"",
    "\"column\"",
    "\"comment\"",
    "\"VIEW\"",
    "\"NO\"",
    "\"FORCE\"",
    "\"OR\"",
    "\"REPLACE\"",
    "\"OF\"",
    "\"WITH\"",
    "\"OBJECT\"",
    "\"IDENTIFIER\"",
    "\"DEFAULT\"",
    "\"AS\"",
    "\"DIMENSION\"",
    "\"LEVEL\"",
    "\"IS\"",
    "\"HIERARCHY\"",
    "\"CHILD\"",
    "\"JOIN\"",
    "\"ATTRIBUTE\"",
    "\"DETERMINES\"",
    "\"INDEX\"",
    "\"COMPUTE\"",
    "\"LOCAL\"",
    "\"STATISTICS\"",
    "\"analyze\"",
    "\"estimate\"",
    "\"sample\"",
    "\"percent\"",
    "\"nocompress\"",
    "<ANONYMOUS_ALL>",
    "\"SEQUENCE\"",
    "\"INCREMENT\"",
    "\"START\"",
    "\"MATERIALIZED\"",
    "\"BUILD\"",
    "\"IMMEDIATE\"",
    "\"DEFERRED\"",
    "\"REWRITE\"",
    "\"DISABLE\"",
    "\"QUERY\"",
    "\"NEVER\"",
    "\"REFRESH\"",
    "\"MASTER\"",
    "\"ROLLBACK\"",
    "\"SEGMENT\"",
    "\"LOG\"",
    "\"INCLUDING\"",
    "\"NEW\"",
    "\"FAST\"",
    "\"COMPLETE\"",
    "\"DATABASE\"",
    "\"LINK\"",
    "\"SHARED\"",
    "\"PUBLIC\"",
    "\"IDENTIFIED\"",
    "\"USING\"",
    "\"AUTHENTICATED\"",
    "\"\\'\"",
    "\"CONNECT\"",
    "\"TO\"",
    "\"CURRENT_USER\"",
    "\"session\"",
    "\"enable\"",
    "\"ddl\"",
    "\"NUMBER\"",
    "\"CHAR\"",
    "\"VARCHAR\"",
    "\"VARCHAR2\"",
    "\"DATE\"",
    "\"FLOAT\"",
    "\"CLOB\"",
    "\"BLOB\"",
    "\"NCLOB\"",
    "\"NCHAR\"",
    "\"NVARCHAR2\"",
    "\"RAW\"",
    "\"exit\"",
    "\"whenever\"",
    "\"sqlerror\"",
    "\"failure\"",
    "<NUMBER>",
    "<IDENTIFIER>",
    "<LETTER>",
    "<DIGIT>",
    "<UNSUPPORTED_DATATYPE>",
    "<UD_LETTER>",
    "<UD_DIGIT>",
    "\"\\\"\"",
    "<CONDITION_VALUE>",
    "\"(\"",
    "\")\"",
    "\".\"",
  };

}
