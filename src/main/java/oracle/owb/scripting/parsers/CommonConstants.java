/*
 * Token kinds and lexical states shared by the command parsers, and the text of each kind
 * (tokenImage), used in syntax errors and for keyword completion. A keyword's text is quoted; a
 * kind read by its form (a name, a number, a quoted string) is written <LIKE_THIS>. Kinds that no
 * grammar here uses have the empty text "".
 */
package oracle.owb.scripting.parsers;

public interface CommonConstants
{
  int EOF = 0;
  int UNEXPECTED_CHARACTER = 5;
  int LPAREN = 856;
  int RPAREN = 857;
  int COMMA = 858;
  int INTEGER_LITERAL = 872;
  int FLOATING_POINT_LITERAL = 873;
  int QUOTED_STRING = 874;
  int IDENTIFIER = 876;

  /** Lexical state for object type names: every name is an IDENTIFIER. */
  int OBJECT_TYPE = 8;
  /** Lexical state for everything else: keywords are recognized. */
  int DEFAULT = 11;

  String[] tokenImage = Images.build();

  final class Images
  {
    /** The keywords, each followed by its kind. */
    static final Object[] KEYWORDS = {
      "OMUCREATE", 9, "OMUALTER", 10, "OMUIMPORT", 12, "OMUEXPORT", 13,
      "OMUPROPAGATECHANGE", 14, "OMUVALIDATE", 15, "OMUCOMPILE", 16, "OMUCONFIGURE", 17,
      "OMUPROPERTIES", 18, "OMUSTARTJOB", 19, "OMUDATAVIEWER", 20, "OMUSHOWLIA", 21,
      "OMUDERIVE", 27, "OMULINEAGE", 28, "OMUIMPACT", 29, "OMUSHOWCHANGECONSOLE", 30,
      "OMUCONNECT", 31,
      "PROPERTIES", 98, "VALUES", 99, "SET", 103, "FROM", 115, "USING", 118,
      "MDL_FILE", 197, "PROPERTY", 210, "SHEET", 211, "MINIMAL_MODE", 223, "FULL_MODE", 224,
      "DATABASE", 244, "DIMENSION", 297, "CUBE", 298, "COLLECTION", 308, "ACTION_PLAN", 334,
      "TABLE", 364, "VIEW", 366, "MATERIALIZED_VIEW", 391, "ORACLE_MODULE", 412,
      "PROJECT", 424
    };

    private Images()
    {
    }

    static String[] build()
    {
      String[] images = new String[IDENTIFIER + 1];
      for (int i = 0; i < images.length; i++)
        images[i] = "\"\"";
      images[EOF] = "<EOF>";
      images[1] = "\" \"";
      images[2] = "\"\\t\"";
      images[3] = "\"\\n\"";
      images[4] = "\"\\r\"";
      images[UNEXPECTED_CHARACTER] = "<UNEXPECTED_CHARACTER>";
      for (int i = 0; i < KEYWORDS.length; i += 2)
        images[((Integer) KEYWORDS[i + 1]).intValue()] = "\"" + KEYWORDS[i] + "\"";
      images[LPAREN] = "\"(\"";
      images[RPAREN] = "\")\"";
      images[COMMA] = "\",\"";
      images[INTEGER_LITERAL] = "<INTEGER_LITERAL>";
      images[FLOATING_POINT_LITERAL] = "<FLOATING_POINT_LITERAL>";
      images[QUOTED_STRING] = "<QUOTED_STRING>";
      images[IDENTIFIER] = "<IDENTIFIER>";
      return images;
    }
  }
}
