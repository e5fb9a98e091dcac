/*
 * Models one database object touched by a comparison plan: it ties the object's VboDBObjectImpl to
 * the dependency tree node it inherits and turns the item's state and diff collections into script
 * steps. Planning enters through processItem, which either calls cascadeAlter or adds the item to
 * the dependency tree; addToDependencyTree and cascadeDropCreate then walk the dependents, sending
 * rename and other dependency messages to each one. Script generation calls the genLeft*,
 * genRight* and genCleanup* hooks, where UL variants delegate to CP variants, and brackets them
 * with genGrantsBefore and genGrantsAfter, which share revoke hashes held by the translator.
 * setWist must run before init, doExemplarSpecificInit and grant generation, since they read
 * m_wist without a null check. Static helpers map between numeric type codes, readable type
 * strings and work item class names, and build names that fit in 30 bytes.
 */
package oracle.sysman.vbz.vbzt;

import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.Vector;

import oracle.sysman.emSDK.common.nls.MessageBundle;
import oracle.sysman.vbo.VboDBObjectImpl;
import oracle.sysman.vbo.VboInitFailureException;
import oracle.sysman.vbo.VboInsufficientInitException;
import oracle.sysman.vbo.vbos.VbosPLSqlObjectImpl;
import oracle.sysman.vbo.vbos.VbosTriggerImpl;
import oracle.sysman.vbo.vbos.VbosViewImpl;
import oracle.sysman.vbo.vbox.VboxDependQuery;
import oracle.sysman.vbo.vbox.VboxDependRow;
import oracle.sysman.vbo.vboz.VbozExemplarImpl;
import oracle.sysman.vbo.vboz.VbozExemplarPackage.VbozGrantInfo;
import oracle.sysman.vbz.vbzu.VbzuDBObjectId;
import oracle.sysman.vbz.vbzu.VbzuDiffAttribute;
import oracle.sysman.vbz.vbzu.VbzuDiffCollection;
import oracle.sysman.vbz.vbzu.VbzuDiffEntry;
import oracle.sysman.vbz.vbzu.VbzuDiffEntryEnum;
import oracle.sysman.vbz.vbzu.VbzuDiffSubobject;
import oracle.sysman.vbz.vbzu.VbzuDiffSubobjectId;
import oracle.sysman.vbz.vbzu.VbzuDiffValue;
import oracle.sysman.vbz.vbzu.VbzuGrant;
import oracle.sysman.vbz.vbzu.VbzuGrantId;
import oracle.sysman.vbz.vbzu.VbzuGrants;
import oracle.sysman.vbz.vbzu.VbzuRuleHash;
import oracle.sysman.vbz.vbzu.VbzuStringDiffValue;
import oracle.sysman.vbz.vbzu.VbzuSymbolTableEntry;
import oracle.sysman.vdb.VdbAutoCommitSession;
import oracle.sysman.vdb.VdbLostConnectionException;
import oracle.sysman.vdb.VdbSQLException;
import oracle.sysman.vxx.VxxBugCheckException;
import oracle.sysman.vxx.VxxTypeConstants;
import oracle.sysman.vxx.vxxt.VxxtTRACE;

/**
 * A work item holds the information needed during planning about an object
 * which is affected by the plan, together with the VboDBObjectImpl of that
 * object.
 */
public abstract class VbztWorkItem
   extends VbztDepTreeNode
   implements VbzuSymbolTableEntry
{
  // Message bundle for VBZ module.
  static MessageBundle m_msgBundle = MessageBundle.getMessageBundle("Vbz");

  /**
   * Package prefix shared by every class name constant below, so each constant is the fully
   * qualified name of a subclass and equals getObjectType() for an instance of that class.
   */
  private final static String CLASS_PATH = "oracle.sysman.vbz.vbzt.";

  // Work item class names.
  public static final String ARRAY_TYPE = CLASS_PATH + "VbztArrayTypeWorkItem";
  public static final String DIRECTORY = CLASS_PATH + "VbztDirectoryWorkItem";
  public static final String INDEX_TYPE = CLASS_PATH + "VbztIndexTypeWorkItem";
  public static final String LIBRARY = CLASS_PATH + "VbztLibraryWorkItem";
  public static final String OBJECT_TYPE = CLASS_PATH + "VbztObjectTypeWorkItem";
  public static final String OPERATOR = CLASS_PATH + "VbztOperatorWorkItem";
  public static final String TABLE_TYPE = CLASS_PATH + "VbztTableTypeWorkItem";
  public static final String DBLINK = CLASS_PATH + "VbztDBLinkWorkItem";
  public static final String PROFILE = CLASS_PATH + "VbztProfileWorkItem";
  public static final String ROLE = CLASS_PATH + "VbztRoleWorkItem";
  public static final String TABLESPACE = CLASS_PATH + "VbztTablespaceWorkItem";
  public static final String USER = CLASS_PATH + "VbztUserWorkItem";
  public static final String ROLLBACK_SEGMENT = CLASS_PATH + "VbztRollbackSegWorkItem";
  public static final String SEQUENCE = CLASS_PATH + "VbztSequenceWorkItem";
  public static final String SNAPSHOT = CLASS_PATH + "VbztSnapshotWorkItem";
  public static final String SNAPSHOT_LOG = CLASS_PATH + "VbztSnapshotLogWorkItem";
  public static final String REFRESH_GROUP = CLASS_PATH + "VbztRefreshGroupWorkItem";
  public static final String SYNONYM = CLASS_PATH + "VbztSynonymWorkItem";
  public static final String VIEW = CLASS_PATH + "VbztViewWorkItem";
  public static final String PACKAGE = CLASS_PATH + "VbztPackageWorkItem";
  public static final String PROCEDURE = CLASS_PATH + "VbztProcedureWorkItem";
  public static final String FUNCTION = CLASS_PATH + "VbztFunctionWorkItem";
  public static final String PACKAGE_BODY = CLASS_PATH + "VbztPackageBodyWorkItem";
  public static final String CLUSTER = CLASS_PATH + "VbztClusterWorkItem";
  public static final String TABLE = CLASS_PATH + "VbztTableWorkItem";
  public static final String INDEX = CLASS_PATH + "VbztIndexWorkItem";
  public static final String TRIGGER = CLASS_PATH + "VbztTriggerWorkItem";
  public static final String DATAFILE = CLASS_PATH + "VbztDatafileWorkItem";
  /**
   * Returned by objectStringToClassString and vxxObjTypeToWorkItemString for input they don't
   * recognise; cascadeDropCreate compares against it by reference, which holds because the
   * translator returns this constant itself.
   */
  public static final String UNKNOWN_CLASS = "Unknown_class";


  /**
   * Returns the DROP statement for the object; the left-side generators pass true and the
   * right-side ones pass false, where the drop is the counterpart of a create.
   */
  abstract String getDropText(boolean left) throws VboInsufficientInitException;

  /**
   * Maps a diff attribute type to the VbztDiffRule whose result canAlterAndValidate stores in
   * m_valid; attributes with no rule leave m_valid untouched.
   */
  protected abstract VbzuRuleHash getValidityHash();

  /**
   * Maps a diff attribute type to the VbztDiffRule that decides whether the object can still be
   * altered; canAlterAndValidate logs an impact for attributes missing here.
   */
  protected abstract VbzuRuleHash getAlterHash();

  /**
   * Supplies the counters object whose fields the incr* methods increment directly.
   */
  abstract VbztWorkItemStats getWorkItemStats();

  /**
   * Creates an empty impl of the right kind; init(int, VdbAutoCommitSession) calls it and then
   * loads the existing object into it.
   */
  protected abstract VboDBObjectImpl getNewDBObjectImpl();

  /**
   * Default returns no query, so cascadeDropCreate only walks the rows already in m_dependents
   * unless a subclass overrides this.
   */
  protected VboxDependQuery queryDependents(VbztTranslator wist)
      throws VdbLostConnectionException, VdbSQLException
  {
    return null;
  }

  /**
   * Sets the entry key, which is the object name.
   *
   * @param key The new entryKey value
   */
  public void setEntryKey(String key)
  {
    // Entry key and object name are one value here, so setting the key overwrites the object name.
    setObjectName(key);
  }

  // OBJECT TYPES - used for Dump method
  static final int UNKNOWN = -1;
  /**
   * Codes kept in m_type by setType and printed through getTypeString; the constructor starts
   * every item at UNKNOWN.
   */
  static final int EXEMPLAR = 0;
  static final int DIRECTIVE = 1;

  /**
   * Returns the runtime class name, which for the subclasses listed above equals one of the class
   * name constants and can be passed to classStringToObjectString.
   */
  public String getObjectType()
  {
    return this.getClass().getName();
  }

  /**
   * Turns an m_type code into a localized label for dump; any code other than the three known ones
   * gets a separate fallback message.
   */
  static String getTypeString(int type)
  {
    switch (type)
    {
      case UNKNOWN:
        return m_msgBundle.getMessage("3481",false);
      case EXEMPLAR:
        return m_msgBundle.getMessage("3480",false);
      case DIRECTIVE:
        return m_msgBundle.getMessage("3479",false);
      default:
        return m_msgBundle.getMessage("3482",false);
    }
  }

  /**
   * Allows 29 bytes of objName before the 13-character suffix; e.g. a 40-character single-byte
   * name keeps 29 characters and only the first suffix character fits, giving 30 bytes in all.
   */
  protected static String getRecoveryName(String objName)
  {
    return getTempName(objName, "$$OCMrecovery", 29);
  }

  /**
   * Builds a name from objName and tag, numbering it one past the number
   * found after the last occurrence of tag.
   */
  protected static String getGeneratedName(String objName, String tag)
  {
    // Example: objName "EMP$X3" with tag "$X" gives lastIndex 3, prefix "EMP", afterTag "3",
    // newNum 4 and result "EMP$X4"; a name without the tag keeps the whole name as prefix and is
    // numbered 0.
    int lastIndex = objName.lastIndexOf(tag);
    String prefix = objName;
    int newNum = 0;

    if (lastIndex != -1)
    {
      prefix = objName.substring(0, lastIndex);
      String afterTag = objName.substring(lastIndex + tag.length());
      // Anything after the tag that isn't an integer, including the empty string when the tag ends
      // the name, restarts numbering at 0, so "EMP$X" yields "EMP$X0".
      try
      {
        newNum = Integer.parseInt(afterTag);
        // Increment for the NEXT one.
        newNum++;
      }
      catch (NumberFormatException e)
      {
        newNum = 0;
      }
    }

    String postfix = tag + newNum;
    // The prefix budget is 30 minus the postfix length, so getTempName always keeps the whole
    // postfix; "EMP" with "$X4" gets a 27-byte budget and stays whole.
    return getTempName(prefix, postfix, 30 - postfix.length());
  }

  /**
   * Gets the tempName attribute of the VbztWorkItem class
   *
   * @param maxObjNameBytes - the max length that the prefix can be, in bytes.
   */
  protected static String getTempName(String objName, String tempSuffix,
                                      int maxObjNameBytes)
  {
    // First, take objName, and find the max string within the allotted size
    // (allotted size is in bytes, so will be a function of the encoding used)
    // that prefix will be the first one of the name, and then we'll append
    // tempSuffix
    int strLen = 0;
    // strLen counts characters of objName and byteLen their UTF-8 size; the loop below finds the
    // longest leading part whose bytes fit maxObjNameBytes.
    int byteLen = 0;
    try
    {
      strLen = objName.length();
      // Starting at maxObjNameBytes characters is an upper bound, because no character encodes to
      // fewer than one byte.
      if (strLen > maxObjNameBytes)
      {
        strLen = maxObjNameBytes;
      }
      byteLen = objName.substring(0,strLen).getBytes("UTF8").length;

      // Multi-byte characters push byteLen over the limit, so one character is dropped per pass;
      // 27 two-byte characters with a limit of 27 shrink to 13 characters, 26 bytes.
      while (byteLen > maxObjNameBytes)
      {
        strLen--;
        byteLen = objName.substring(0,strLen).getBytes("UTF8").length;
      }
    }
    catch (UnsupportedEncodingException e)
    {
      // Reached only if the UTF8 charset name is rejected; the fallback then counts one byte per
      // character.
      VxxtTRACE.stackTrace(e);
      // If the encoding is wrong, well, just use it as is, and hope for the
      // best...
      strLen = objName.length();
      if (strLen > maxObjNameBytes)
      {
        strLen = maxObjNameBytes;
      }
      byteLen = strLen;
    }

    // Whatever the prefix leaves of 30 bytes goes to the suffix, capped at its full length and
    // counted in suffix characters; a 3-byte prefix with a 13-character suffix appends all 13.
    int suffixLen = 30 - byteLen;
    if (suffixLen > tempSuffix.length())
    {
      suffixLen = tempSuffix.length();
    }

    // An empty objName yields just the suffix, cut to at most 30 characters.
    return (objName.substring(0, strLen) + tempSuffix.substring(0, suffixLen));
  }

  /*
   *  String name operations.
   */

  protected static String getQuotedName(String name)
  {
    // Any double quote anywhere counts as already quoted and the name is returned untouched;
    // otherwise EMP becomes "EMP". A null name fails on indexOf.
    if (name.indexOf('\"') == -1)
    {
      return "\"" + name + "\"";
    }
    else
    {
      return name;
    }
  }

  /**
   * vxxObjTypeToWorkItemString
   * PURPOSE:
   * To translate from a Vxx type to a Work Item class name.
   */
  protected static String vxxObjTypeToWorkItemString(int vxxVal)
  {
    // Codes 0 to 17 and 28 to 33 have a class; every other code, including 18 to 27, gives
    // UNKNOWN_CLASS, which makes cascadeDropCreate log the dependent instead of looking up a work
    // item. DIRECTORY, INDEX_TYPE, LIBRARY and OPERATOR have no code here and are reached only
    // through objectStringToClassString.
    String outStr = null;
    switch (vxxVal)
    {
      case 0:
        outStr = CLUSTER;
        break;
      case 1:
        outStr = DBLINK;
        break;
      case 2:
        outStr = DATAFILE;
        break;
      case 3:
        outStr = FUNCTION;
        break;
      case 4:
        outStr = INDEX;
        break;
      case 5:
        outStr = PACKAGE;
        break;
      case 6:
        outStr = PACKAGE_BODY;
        break;
      case 7:
        outStr = PROCEDURE;
        break;
      case 8:
        outStr = PROFILE;
        break;
      case 9:
        outStr = ROLE;
        break;
      case 10:
        outStr = ROLLBACK_SEGMENT;
        break;
      case 11:
        outStr = SEQUENCE;
        break;
      case 12:
        outStr = SYNONYM;
        break;
      case 13:
        outStr = TABLE;
        break;
      case 14:
        outStr = TABLESPACE;
        break;
      case 15:
        outStr = TRIGGER;
        break;
      case 16:
        outStr = USER;
        break;
      case 17:
        outStr = VIEW;
        break;
      case 28:
        outStr = ARRAY_TYPE;
        break;
      case 29:
        outStr = TABLE_TYPE;
        break;
      case 30:
        outStr = OBJECT_TYPE;
        break;
      case 31:
        outStr = REFRESH_GROUP;
        break;
      case 32:
        outStr = SNAPSHOT;
        break;
      case 33:
        outStr = SNAPSHOT_LOG;
        break;
      default:
        outStr = UNKNOWN_CLASS;
        break;
    }
    return outStr;
  }

  /**
   * Translates an object type string to a work item class name.
   */
  public static String objectStringToClassString(String objStr)
  {
    // Matching is exact and case-sensitive against the readable type names; anything else, such as
    // "table", gives UNKNOWN_CLASS, and a null objStr throws on the first equals.
    String outStr = null;

    if (objStr.equals("ARRAY TYPE"))
    {
      outStr = ARRAY_TYPE;
    }
    else if (objStr.equals("CLUSTER"))
    {
      outStr = CLUSTER;
    }
    else if (objStr.equals("DBLINK"))
    {
      outStr = DBLINK;
    }
    else if (objStr.equals("DATAFILE"))
    {
      outStr = DATAFILE;
    }
    else if (objStr.equals("DIRECTORY"))
    {
      outStr = DIRECTORY;
    }
    else if (objStr.equals("FUNCTION"))
    {
      outStr = FUNCTION;
    }
    else if (objStr.equals("INDEX TYPE"))
    {
      outStr = INDEX_TYPE;
    }
    else if (objStr.equals("INDEX"))
    {
      outStr = INDEX;
    }
    else if (objStr.equals("LIBRARY"))
    {
      outStr = LIBRARY;
    }
    else if (objStr.equals("OBJECT TYPE"))
    {
      outStr = OBJECT_TYPE;
    }
    else if (objStr.equals("OPERATOR"))
    {
      outStr = OPERATOR;
    }
    else if (objStr.equals("PACKAGE"))
    {
      outStr = PACKAGE;
    }
    else if (objStr.equals("PACKAGE BODY"))
    {
      outStr = PACKAGE_BODY;
    }
    else if (objStr.equals("PROCEDURE"))
    {
      outStr = PROCEDURE;
    }
    else if (objStr.equals("PROFILE"))
    {
      outStr = PROFILE;
    }
    else if (objStr.equals("REFRESH GROUP"))
    {
      outStr = REFRESH_GROUP;
    }
    else if (objStr.equals("ROLE"))
    {
      outStr = ROLE;
    }
    else if (objStr.equals("ROLLBACK_SEGMENT"))
    {
      outStr = ROLLBACK_SEGMENT;
    }
    else if (objStr.equals("SEQUENCE"))
    {
      outStr = SEQUENCE;
    }
    else if (objStr.equals("SNAPSHOT"))
    {
      outStr = SNAPSHOT;
    }
    else if (objStr.equals("SNAPSHOT LOG"))
    {
      outStr = SNAPSHOT_LOG;
    }
    else if (objStr.equals("SYNONYM"))
    {
      outStr = SYNONYM;
    }
    else if (objStr.equals("TABLE"))
    {
      outStr = TABLE;
    }
    else if (objStr.equals("TABLE TYPE"))
    {
      outStr = TABLE_TYPE;
    }
    else if (objStr.equals("TABLESPACE"))
    {
      outStr = TABLESPACE;
    }
    else if (objStr.equals("TRIGGER"))
    {
      outStr = TRIGGER;
    }
    else if (objStr.equals("USER"))
    {
      outStr = USER;
    }
    else if (objStr.equals("VIEW"))
    {
      outStr = VIEW;
    }
    else
    {
      outStr = UNKNOWN_CLASS;
    }
    return outStr;
  }

  /**
   * Translates a work item class name to an object type string.
   */
  public static String classStringToObjectString(String classStr)
  {
    // addDependentElement uses this to name the dependent in impact messages; any class name not
    // listed gives "UnknownType".
    String outStr = null;

    if (classStr.equals(VbztWorkItem.ARRAY_TYPE))
    {
      outStr = "ARRAY TYPE";
    }
    else if (classStr.equals(VbztWorkItem.CLUSTER))
    {
      outStr = "CLUSTER";
    }
    else if (classStr.equals(VbztWorkItem.DBLINK))
    {
      outStr = "DBLINK";
    }
    else if (classStr.equals(VbztWorkItem.DATAFILE))
    {
      outStr = "DATAFILE";
    }
    else if (classStr.equals(VbztWorkItem.DIRECTORY))
    {
      outStr = "DIRECTORY";
    }
    else if (classStr.equals(VbztWorkItem.FUNCTION))
    {
      outStr = "FUNCTION";
    }
    else if (classStr.equals(VbztWorkItem.INDEX))
    {
      outStr = "INDEX";
    }
    else if (classStr.equals(VbztWorkItem.INDEX_TYPE))
    {
      outStr = "INDEX TYPE";
    }
    else if (classStr.equals(VbztWorkItem.LIBRARY))
    {
      outStr = "LIBRARY";
    }
    else if (classStr.equals(VbztWorkItem.OBJECT_TYPE))
    {
      outStr = "OBJECT TYPE";
    }
    else if (classStr.equals(VbztWorkItem.OPERATOR))
    {
      outStr = "OPERATOR";
    }
    else if (classStr.equals(VbztWorkItem.PACKAGE))
    {
      outStr = "PACKAGE";
    }
    else if (classStr.equals(VbztWorkItem.PACKAGE_BODY))
    {
      outStr = "PACKAGE_BODY";
    }
    else if (classStr.equals(VbztWorkItem.PROCEDURE))
    {
      outStr = "PROCEDURE";
    }
    else if (classStr.equals(VbztWorkItem.PROFILE))
    {
      outStr = "PROFILE";
    }
    else if (classStr.equals(VbztWorkItem.REFRESH_GROUP))
    {
      outStr = "REFRESH GROUP";
    }
    else if (classStr.equals(VbztWorkItem.ROLE))
    {
      outStr = "ROLE";
    }
    else if (classStr.equals(VbztWorkItem.ROLLBACK_SEGMENT))
    {
      outStr = "ROLLBACK_SEGMENT";
    }
    else if (classStr.equals(VbztWorkItem.SNAPSHOT))
    {
      outStr = "SNAPSHOT";
    }
    else if (classStr.equals(VbztWorkItem.SNAPSHOT_LOG))
    {
      outStr = "SNAPSHOT_LOG";
    }
    else if (classStr.equals(VbztWorkItem.SEQUENCE))
    {
      outStr = "SEQUENCE";
    }
    else if (classStr.equals(VbztWorkItem.SYNONYM))
    {
      outStr = "SYNONYM";
    }
    else if (classStr.equals(VbztWorkItem.TABLE))
    {
      outStr = "TABLE";
    }
    else if (classStr.equals(VbztWorkItem.TABLE_TYPE))
    {
      outStr = "TABLE TYPE";
    }
    else if (classStr.equals(VbztWorkItem.TABLESPACE))
    {
      outStr = "TABLESPACE";
    }
    else if (classStr.equals(VbztWorkItem.TRIGGER))
    {
      outStr = "TRIGGER";
    }
    else if (classStr.equals(VbztWorkItem.USER))
    {
      outStr = "USER";
    }
    else if (classStr.equals(VbztWorkItem.VIEW))
    {
      outStr = "VIEW";
    }
    else
    {
      outStr = "UnknownType";
    }

    return outStr;
  }

  /**
   * Constructor for the VbztWorkItem object
   */
  protected VbztWorkItem()
  {
    // Every item starts as UNKNOWN and unprocessed with empty grant, dependent and message
    // containers, so these start non-null; m_dependencyEntries stays null until addDependencyEntry
    // first runs.
    super();
    m_grants = new VbzuGrants(0);
    setType(UNKNOWN);
    setProcessed(false);
    m_dependents = new Vector();
    m_dependencyMsgs = new Vector();
  }

  protected String getTypeName()
  {
    // Readable name of this object's numeric type code; sendDependencyMsgs records it in the
    // dependency entries it adds to dependents.
    return VxxTypeConstants.typeIndextoName(getVxxObjectType());
  }

  protected VbzuGrants getGrants()
  {
    return m_grants;
  }

  protected Vector getDependents()
  {
    return m_dependents;
  }

  protected Vector getDependencyEntries()
  {
    // May be null: the vector is only created by the first addDependencyEntry call.
    return m_dependencyEntries;
  }

  protected boolean getIgnoreTablespace()
  {
    return m_ignoreTablespace;
  }

  void setStoredDependencies(Vector storedDeps)
  {
    m_storedDependencies = storedDeps;
  }

  Vector getStoredDependencies()
  {
    return m_storedDependencies;
  }

  public boolean getWasExemplar()
  {
    return m_wasExemplar;
  }

  protected Vector getDependencyMsgs()
  {
    return m_dependencyMsgs;
  }

  protected VboDBObjectImpl getVboDBObjectImpl()
  {
    return m_vboDBObjectImpl;
  }

  /**
   * Applies the plan's tablespace and physical attribute settings.
   */
  void doExemplarSpecificInit()
      throws VboInsufficientInitException,
             VboInitFailureException
  {
    // Both plan flags are applied here before any SQL is generated; the tablespace flag is also
    // kept on the item for getIgnoreTablespace. Needs setWist first.
    setIgnoreTablespace(m_wist.getPlanImpl().getIgnoreTablespace());
    VboDBObjectImpl oi = getVboDBObjectImpl();
    if (oi != null)
    {
      // Items without an impl only get the item-level tablespace flag.
      oi.setIgnoreStorageAttrs(m_wist.getPlanImpl().getIgnorePhysical());
      oi.
          setIgnoreTablespaceInCompareAndCreateSQL(m_wist.getPlanImpl().
          getIgnoreTablespace());
    }
  }

  // Plan-specific methods

  /**
   * Generate the DROP command for the object.
   */
  protected void genLeftDropCP(VbztScript script)
      throws VdbLostConnectionException,
             VdbSQLException,
             VboInsufficientInitException
  {
    // The drop is the step's main text and the definition its counterpart, the reverse of
    // genRightCreateCP; each step pairs a statement with the one that undoes it.
    script.putStep(getLeftComments(),
                   getDropText(true),
                   getDefinitionText());
  }

  protected void genLeftDropUL(VbztScript script)
      throws VdbLostConnectionException, VdbSQLException, VboInsufficientInitException
  {
    // UL variants delegate to their CP counterparts, so overriding only the CP method changes both
    // outputs.
    genLeftDropCP(script);
  }

  protected void genLeftCreateCP(VbztScript script)
      throws VboInsufficientInitException
  {
    // Only clears the replace flag on the impl; no step is written for a left-side create.
    setReplace(false);
  }

  protected void genLeftCreateUL(VbztScript script)
      throws VboInsufficientInitException
  {
    genLeftCreateCP(script);
  }

  /**
   * Empty by default: left-side alters and both alter-move hooks write nothing unless overridden.
   */
  protected void genLeftAlterCP(VbztScript script)
      throws VdbLostConnectionException,
             VdbSQLException,
             VboInsufficientInitException
  {
  }

  protected void genLeftAlterUL(VbztScript script)
      throws VdbLostConnectionException,
             VdbSQLException,
             VboInsufficientInitException
  {
    genLeftAlterCP(script);
  }

  protected void genLeftDropCreateCP(VbztScript script)
      throws VdbLostConnectionException,
             VdbSQLException,
             VboInsufficientInitException
  {
    // Replace is cleared before getDefinitionText runs, because the text is produced at call time
    // and reflects the flag then set.
    setReplace(false);
    script.putStep(getLeftComments(),
                   getDropText(true),
                   getDefinitionText());
  }

  protected void genLeftDropCreateUL(VbztScript script)
      throws VdbLostConnectionException,
             VdbSQLException,
             VboInsufficientInitException
  {
    genLeftDropCreateCP(script);
  }

  protected void genLeftAlterMoveCP(VbztScript script)
      throws VdbLostConnectionException,
             VdbSQLException, VboInsufficientInitException
  {
  }

  protected void genLeftAlterMoveUL(VbztScript script)
      throws VdbLostConnectionException,
             VdbSQLException, VboInsufficientInitException
  {
  }

  /**
   * No right-side drop step at this level.
   */
  protected void genRightDropCP(VbztScript script)
      throws VdbLostConnectionException,
             VdbSQLException,
             VboInsufficientInitException
  {
  }

  protected void genRightDropUL(VbztScript script)
      throws VdbLostConnectionException,
             VdbSQLException,
             VboInsufficientInitException
  {
    genRightDropCP(script);
  }

  protected void genRightCreateCP(VbztScript script)
      throws VdbLostConnectionException,
             VdbSQLException,
             VboInsufficientInitException
  {
    // Clears replace, then writes the definition as the step with getDropText(false) as its
    // counterpart.
    setReplace(false);
    script.putStep(getRightComments(),
                   getDefinitionText(),
                   getDropText(false));
  }

  protected void genRightCreateUL(VbztScript script)
      throws VdbLostConnectionException,
             VdbSQLException,
             VboInsufficientInitException
  {
    genRightCreateCP(script);
  }

  protected void genRightAlterCP(VbztScript script)
      throws VdbLostConnectionException,
             VdbSQLException,
             VboInsufficientInitException
  {
    // The counterpart is reverseAlter, the same alter SQL generated with original and current
    // state exchanged.
    script.putStep(getRightComments(),
                   getSQLText(),
                   reverseAlter());
  }

  protected void genRightAlterUL(VbztScript script)
      throws VdbLostConnectionException,
             VdbSQLException,
             VboInsufficientInitException
  {
    genRightAlterCP(script);
  }

  protected void genRightDropCreateCP(VbztScript script)
      throws VdbLostConnectionException,
             VdbSQLException,
             VboInsufficientInitException
  {
    // Produces the same step as genRightCreateCP; subclasses can override either case alone.
    setReplace(false);
    script.putStep(getRightComments(),
                   getDefinitionText(),
                   getDropText(false));
  }

  protected void genRightDropCreateUL(VbztScript script)
      throws VdbLostConnectionException,
             VdbSQLException,
             VboInsufficientInitException
  {
    genRightDropCreateCP(script);
  }

  protected void genRightAlterMoveCP(VbztScript script)
      throws VdbLostConnectionException,
             VdbSQLException, VboInsufficientInitException
  {
  }

  protected void genRightAlterMoveUL(VbztScript script)
      throws VdbLostConnectionException,
             VdbSQLException, VboInsufficientInitException
  {
  }

  /**
   * Cleanup hooks write nothing at this level.
   */
  protected void genCleanupCP(VbztScript script)
      throws VdbLostConnectionException,
             VdbSQLException,
             VboInsufficientInitException
  {
  }

  protected void genCleanupUL(VbztScript script)
      throws VdbLostConnectionException,
             VdbSQLException,
             VboInsufficientInitException
  {
    genCleanupCP(script);
  }

  protected void genCleanupAlterCP(VbztScript script)
      throws VdbLostConnectionException,
             VdbSQLException,
             VboInsufficientInitException
  {
  }

  protected void genCleanupAlterUL(VbztScript script)
      throws VdbLostConnectionException,
             VdbSQLException,
             VboInsufficientInitException
  {
    genCleanupAlterCP(script);
  }

  String getDefinitionText()
      throws VboInsufficientInitException
  {
    // Null when no impl has been attached, and the script step then receives null.
    VboDBObjectImpl oi = getVboDBObjectImpl();
    if (oi != null)
    {
      return oi.getDefinitionText();
    }
    else
    {
      return null;
    }
  }

  protected String getSQLText()
      throws VboInsufficientInitException
  {
    VboDBObjectImpl oi = getVboDBObjectImpl();
    if (oi != null)
    {
      return (oi.getSQLText());
    }
    else
    {
      return null;
    }
  }

  /**
   * This base form ignores scope and returns the same text as getSQLText(); reverseAlter(short)
   * calls it, so overriding it changes both directions.
   */
  protected String getSQLText(short scope)
      throws VboInsufficientInitException
  {
    VboDBObjectImpl oi = getVboDBObjectImpl();
    if (oi != null)
    {
      return (oi.getSQLText());
    }
    else
    {
      return null;
    }
  }

  /*
   *
   *  Object-specific methods.
   */

  String getRenameText(String oldName, String newName)
  {
    // Example: getRenameText("A", "B") gives RENAME "A" TO "B"; names already containing a quote
    // are inserted unchanged.
    return new StringBuffer("RENAME ").
        append(VbztWorkItem.getQuotedName(oldName)).
        append(" TO ").
        append(VbztWorkItem.getQuotedName(newName)).
        toString();
  }

  protected VbzuDBObjectId getOldDBObjectId()
  {
    // Schema is always null in both ids; the old id uses the current name and the new one the name
    // from the right-side NAME diff, so doDependencyMessages sees a rename only when that diff
    // changes the name.
    return new VbzuDBObjectId(getVxxObjectType(), null, getObjectName());
  }

  protected VbzuDBObjectId getNewDBObjectId()
  {
    VbzuDBObjectId name = new VbzuDBObjectId(getVxxObjectType(), null,
        getNewObjectName(
        VbzuDiffAttribute.
        NAME));
    return name;
  }

  /**
   * Hook run by doDependencyMessages after any rename message is queued, given the same two ids.
   */
  protected void doObjectSpecific(VbzuDBObjectId oldName,
                                  VbzuDBObjectId newName)
      throws VdbLostConnectionException,
             VdbSQLException
  {
  }

  /**
   * Determines whether the hierarchy below the given dependent should be
   * dropped and re-created. Returns true by default.
   *
   * @param dr The dependency row.
   * @param wi The dependent work item.
   */
  protected boolean dropCreateHierarchy(VboxDependRow dr, VbztWorkItem wi)
  {
    // cascadeDropCreate calls this for every dependent it finds; returning false still sends the
    // dependency messages but keeps the dependent out of the tree.
    return true;
  }

  /**
   * Process an object rename.
   */
  protected VbzuDiffEntry handleObjectRename(VbzuDiffAttribute attribute,
                                             VbzuDBObjectId oldName,
                                             VbzuDBObjectId newName,
                                             VbztTranslator wist)
  {
    // Whole-object rename: no sub-object and a null sub-object id.
    return handleObjectRename(attribute, VbzuDiffSubobject.NONE, null, oldName, newName, wist);
  }

  /**
   * Process a sub-object rename.
   */
  protected VbzuDiffEntry handleObjectRename(VbzuDiffAttribute attribute,
                                             VbzuDiffSubobject subObjectType,
                                             VbzuDiffSubobjectId id,
                                             VbzuDBObjectId oldName,
                                             VbzuDBObjectId newName,
                                             VbztTranslator wist)
  {
    VbzuDiffEntry de = null;
    // Looks for a scalar diff for this attribute and sub-object among the right-side diffs.
    de = VbzuDiffCollection.getScalarSubObjectEntry(getRightDiffs(), subObjectType, id, attribute);
    if (de != null) // if the new object name is already there (changed since we started the plan), don't overwrite it
    {
      // An existing entry is only rewritten when it still holds oldName, else null is returned, so
      // callers must handle null; the value must be a VbzuStringDiffValue or the cast fails.
      if (((VbzuStringDiffValue) de.getNewValue()).stringValue().equals(oldName.getName()))
        de.setNewValue(new VbzuStringDiffValue(newName.getName()));
      else
        de = null;
    }
    else
    {
      // A new entry is only built here and not put into the right-side diffs; the caller decides
      // where it goes.
      de = new VbzuDiffEntry();
      de.init(attribute, subObjectType, id, new VbzuStringDiffValue(newName.getName()));
    }
    return de;
  }

  /**
   * Gets the SQL text with original and current state swapped.
   */
  protected String reverseAlter()
      throws VboInsufficientInitException
  {
    // Builds the SQL that undoes the alter by generating it with original and current state
    // exchanged on the impl.
    VboDBObjectImpl obj = getVboDBObjectImpl();
    if (obj == null)
    {
      return null;
    }
    // The second switch restores the impl so later getSQLText calls see the normal direction; the
    // two switches must stay paired around the call.
    obj.switchOriginalAndCurrent();
    String text = getSQLText();
    obj.switchOriginalAndCurrent();
    return (text);
  }

  protected String reverseAlter(short scope)
      throws VboInsufficientInitException
  {
    // Same exchange as reverseAlter(), but the text comes from getSQLText(scope).
    VboDBObjectImpl obj = getVboDBObjectImpl();
    if (obj == null)
    {
      return null;
    }
    obj.switchOriginalAndCurrent();
    String text = getSQLText(scope);
    obj.switchOriginalAndCurrent();
    return (text);
  }


  int getDbObjId()
  {
    return m_dbObjId;
  }

  void setDbObjId(int dbObjId)
  {
    m_dbObjId = dbObjId;
  }

  /**
   * Sets the translator known by the module.
   *
   * @param wist The new wist value
   */
  void setWist(VbztTranslator wist)
  {
    // Stored in the inherited m_wist, which init, doExemplarSpecificInit, canAlterAndValidate,
    // setReplace and the revoke checks read directly; isFP is the only reader here that tolerates
    // null.
    super.m_wist = wist;
  }

  /**
   * Gets whether this object is recorded in the plan.
   */
  public boolean getInPlan()
  {
    return m_inPlan;
  }

  /**
   * Sets whether this object is recorded in the plan.
   */
  void setInPlan(boolean inPlan)
  {
    m_inPlan = inPlan;
  }

  /**
   * gets whether any statements are in the script for this object
   */
  public boolean getInScript()
  {
    // Example: an item in state 3 whose left, right and four prelude and wrapup collections are
    // all null or empty returns false; any other state, or one entry in any collection, returns
    // true.
    if (getState() == 3  // If we are alterable...
        && checkEmpty(getLeftDiffs())  // And there are no diffs...
        && checkEmpty(getRightDiffs())
        && checkEmpty(getFKPreludeDiffs())
        && checkEmpty(getUKPreludeDiffs())
        && checkEmpty(getFKWrapupDiffs())
        && checkEmpty(getUKWrapupDiffs()))
    {
      return false; // Then we are not in the script
    }
    else
    {
      return true;
    }
  }

  private boolean checkEmpty(VbzuDiffCollection dc)
  {
    return dc == null || dc.isEmpty();
  }

  /**
   * @param ignoreTablespace The ignoreTablespace to set.
   */
  void setIgnoreTablespace(boolean ignoreTablespace)
  {
    m_ignoreTablespace = ignoreTablespace;
  }

  /**
   * @param wasExemplar The wasExemplar to set.
   */
  void setWasExemplar(boolean wasExemplar)
  {
    m_wasExemplar = wasExemplar;
  }


  /**
   * Returns true if FailurePrediction is enabled.
   */
  protected boolean isFP()
  {
    // Without a translator, failure prediction counts as off.
    if (m_wist != null)
    {
      return m_wist.getFailurePrediction();
    }
    else
    {
      return false;
    }
  }

  void incrInPlan()
  {
    // Each counter lives on the object from getWorkItemStats, so items returning the same object
    // add to one total.
    getWorkItemStats().totalInPlan++;
  }

  void incrNumCreated()
  {
    getWorkItemStats().totalCreated++;
  }

  void incrNumAltered()
  {
    getWorkItemStats().totalAltered++;
  }

  void incrNumDropped()
  {
    getWorkItemStats().totalDropped++;
  }

  void incrNumDropCreated()
  {
    getWorkItemStats().totalDropCreated++;
  }

  void incrNumAlterMoved()
  {
    // Alter-moves are counted in totalAltered, not in a separate total.
    getWorkItemStats().totalAltered++;
  }

  void setVboDBObjectImpl(VboDBObjectImpl obj)
  {
    m_vboDBObjectImpl = obj;
  }

  void init(int workItemType, VdbAutoCommitSession session)
      throws VboInitFailureException
  {
    // initialize contained object data
    init(workItemType);
    // Needs setWist first for the locale; the impl is replaced on every call and loaded from
    // session under the entry key with the flags from reducedCMInitFlags(-1).
    m_vboDBObjectImpl = getNewDBObjectImpl();
    m_vboDBObjectImpl.initExisting(m_wist.getLocale(), session,
                                   getEntryKey(),
                                   m_vboDBObjectImpl.
                                   reducedCMInitFlags( -1));
  }

  // Sets work item type.
  void init(int workItemType)
  {
    // Resets the inherited node state before recording the type.
    super.init();
    setType(workItemType);
  }

  /**
   * Gets the object name of this object in the right database.
   */
  protected String getNewObjectName(VbzuDiffAttribute da)
  {
    // Example: with a right-side NAME diff holding NEWEMP the result is NEWEMP; without one the
    // current object name is returned. The value must be a VbzuStringDiffValue.
    VbzuDiffValue dv =
        VbzuDiffCollection.getScalarAttribute(getRightDiffs(), da);
    if (dv == null)
    {
      return getObjectName();
    }
    return ( (VbzuStringDiffValue) dv).stringValue();
  }

  // --- Plan creation methods ---

  protected void createDependencyCheck(VbztTranslator wist)
  {

  }

  /**
   * Gets the work item type (UNKNOWN, EXEMPLAR or DIRECTIVE).
   */
  protected int getType()
  {
    return m_type;
  }

  /**
   * Sets the work item type (UNKNOWN, EXEMPLAR or DIRECTIVE).
   */
  void setType(int type)
  {
    m_type = type;
  }

  /**
   * Gets whether this object type is alterable, per the currently applied
   * planning rule. Objects with a delete directive are never alterable.
   */
  boolean isAlterable()
  {
    // A delete directive overrides any rule result and also writes false into m_alterable, which
    // stays false until setAlterable is called.
    if (getDeleteDirective())
    {
      m_alterable = false;
    }
    return m_alterable;
  }

  /**
   * Sets whether this object type is alterable, per the currently applied
   * planning rule.
   */
  void setAlterable(boolean alterable)
  {
    m_alterable = alterable;
  }

  void processItem(VbztTranslator wist)
  {
    // Guards against handling an item twice; addToDependencyTree also marks items processed, so an
    // item already pulled into the tree only logs a line here.
    if (m_processed)
    {
      wist.writeLogLine(new VbztComment("3204", getEntryKey()));
      return;
    }
    setProcessed(true);
    // State 2 without a delete directive checks dependencies and enters the tree with a cascade,
    // and other states besides 3 without a directive need nothing; state 3 or a directive goes to
    // the tree when not alterable, otherwise to cascadeAlter.
    if (getState() != 3 && !getDeleteDirective())
    {
      if (getState() == 2)
      {
        createDependencyCheck(wist);
        addToDependencyTree(null, null, wist, true);
      }
      // other states without a delete directive need no processing
    }
    else if (!isAlterable())
    {
      // Items with a delete directive always land here, since isAlterable returns false for them.
      addToDependencyTree(null, null, wist, true);
    }
    else
    {
      cascadeAlter(wist);
    }
  }

  private void setProcessed(boolean processed)
  {
    m_processed = processed;
  }

  private void canAlterAndValidate(VbzuDiffEntry de)
      throws IllegalArgumentException
  {
    // Once an alter rule returns false, isAlterable stays false and later entries skip the alter
    // lookup; the validity lookup runs for every entry and the last rule fired sets m_valid.
    VbztDiffRule dr = null;
    if (isAlterable())
    {
      dr = (VbztDiffRule) getAlterHash().get(de.getAttributeType());
      if (dr == null)
      {
        // An attribute with no alter rule is logged but leaves m_alterable unchanged.
        m_wist.logImpact("0009", "0002", new VbztComment("2105", de.toString()),
                         new VbztComment("1019"), getVxxObjectType(),
                         getEntryKey());
      }
      else
      {
        m_alterable = dr.fire(de, this);
      }
    }

    // do validity hash.
    dr = (VbztDiffRule) getValidityHash().get(de.getAttributeType());
    if (dr != null)
    {
      if (dr == null)
      {
        m_wist.logImpact("0009", "0002", new VbztComment("2106", de.toString()),
                         new VbztComment("1019"), getVxxObjectType(),
                         getEntryKey());
      }
      else
      {
        m_valid = dr.fire(de, this);
      }
    }
  }

  /*
    Overridable method for dependency messages generated for dependants
   */
  protected void doAlterDependencyMessages()
  {
  }

  /*
    Overridable method to cascade alter operations onto related attributes
  */
  protected void cascadeAlter(VbztTranslator wist)
  {
  }

  /**
   * Logs the impact of dropping this object.
   */
  protected void cascadeDrop(Vector children, VbztTranslator wist)
  {
    // Logs one impact when the object has an impl; children is not used at this level.
    VboDBObjectImpl oi = getVboDBObjectImpl();
    if (oi != null)
    {
      wist.logImpact("0010",
                     "0003",
                     new VbztComment("2224"),
                     new VbztComment("2225"),
                     getVxxObjectType(),
                     getEntryKey());
    }
  }

  void addToGrantList(VbztGrant grant)
  {
    // Recreates the container if it is null so insertion never fails on a missing container.
    if (m_grants == null)
    {
      m_grants = new VbzuGrants(0);
    }
    m_grants.insertElement(grant);
  }

  protected void addToDependencyTree(VbztWorkItem parent, Vector children,
                                     VbztTranslator wist, boolean cascadeDropCreate)
  {
    // Without a dependency row the state is chosen from the delete directive alone, not through
    // setState(int, VboxDependRow, VbztWorkItem).
    this.addToDependencyTree(parent, children, wist, cascadeDropCreate, null);
  }

  protected void addToDependencyTree(VbztWorkItem parent, Vector children,
                                     VbztTranslator wist, boolean cascadeDropCreate, VboxDependRow dr)
  {
    // Each parent is recorded once; a repeat visit from the same parent neither logs nor
    // duplicates the link.
    if (parent != null && !getParents().contains(parent))
    {
      wist.writeLogLine(new VbztComment("3205", getEntryKey(),
                                        parent.getEntryKey()));
      getParents().addElement(parent);
    }
    if (cascadeDropCreate) // If cascadeDropCreate...
    {
      wist.writeLogLine(new VbztComment("3206", getEntryKey()));
      wist.incrLogIndent();
      // Marking processed here makes a later processItem call only log and return.
      setProcessed(true);
      // Items in state 1 or with a delete directive log their drop impact before any state change
      // below.
      if (getState() == 1 || getDeleteDirective())
      {
        cascadeDrop(this.getChildren(), wist);
      }
      boolean dcToChildren = true;
      // State 2 items keep their state but still cascade to their children.
      if (getState() != 2)
      {
        if (dr != null)
        {
          // dr is only passed by cascadeDropCreate, which supplies this as the parent, so parent
          // is non-null here; a parent with a delete directive passes it down with state 1,
          // otherwise the item moves to state 4, and the three-argument setState may stop the
          // cascade by returning false.
          if (parent.getDeleteDirective())
          {
            setDeleteDirective();
            dcToChildren = setState(1, dr, parent);
          }
          else if (isAlterable())
          {
            dcToChildren = setState(4, dr, parent);
          }
          else
          {
            // Non-alterable dependents skip the setState hook and always cascade.
            setState(4);
            dcToChildren = true;
          }
        }
        else
        {
          // Root call from processItem: the directive alone picks state 1 or state 4.
          if (getDeleteDirective())
          {
            setState(1);
          }
          else
          {
            setState(4);
          }
        }
      }
      if (dcToChildren)
      {
        // Recurses through cascadeDropCreate, which calls addToDependencyTree on each dependent
        // with this item as parent; the log indent grows one level per tree level.
        cascadeDropCreate(this.getChildren(), wist);
      }
      wist.decrLogIndent();
    }
    // children collects each visited item once; processItem passes null, so nothing is collected
    // for a root call.
    if (children != null && !children.contains(this))
    {
      children.addElement(this);
    }
  }

  protected boolean setState(int state, VboxDependRow dr, VbztWorkItem parentWI)
  {
    // Default accepts every state change and always continues the cascade; an override returning
    // false stops the cascade below this item.
    setState(state);
    return true;
  }

  protected void indexBeingDroppedMsg(String name,
                                      String reason,
                                      boolean doCommentsAlso,
                                      VbztTranslator wist)
  {
    // Each message helper logs one impact against this object's type and entry key; the comment id
    // picks the text and the listed arguments fill it.
    wist.logImpact("0009",
                   "0002",
                   new VbztComment("2042", reason, name),
                   new VbztComment("1017"),
                   getVxxObjectType(), getEntryKey());
  }

  protected void renameMsg(VbzuDBObjectId oldName,
                           VbzuDBObjectId newName,
                           String reason,
                           String constraint,
                           VbztTranslator wist)
  {
    // Writes both a log line and an impact, so the rename shows in both outputs.
    wist.writeLogLine(new VbztComment("3201", getEntryKey(), oldName.toString(), newName.toString()));
    wist.logImpact("0009",
                   "0002",
                   new VbztComment("2002", oldName.toString(), newName.toString()),
                   new VbztComment("1017"),
                   getVxxObjectType(),
                   getEntryKey());
  }

  protected void dropMsg(String name,
                         String reason,
                         VbztTranslator wist)
  {
    wist.logImpact("0009",
                   "0002",
                   new VbztComment("2043", reason, name),
                   new VbztComment("1017"),
                   getVxxObjectType(),
                   getEntryKey());
  }

  protected void dropCreateFKMsg(String name,
                                 String reason,
                                 boolean recreate,
                                 VbztTranslator wist)
  {

    wist.logImpact("0009",
                   "0002",
                   new VbztComment("2044", reason, name),
                   new VbztComment("1017"),
                   getVxxObjectType(),
                   getEntryKey());
  }

  protected void renameColumnMsg(String oldName,
                                 String newName,
                                 String constraint,
                                 String reason,
                                 VbztTranslator wist)
  {

    wist.logImpact("0009", "0002",
                   new VbztComment("2045", reason, oldName, newName),
                   new VbztComment("1017"),
                   getVxxObjectType(),
                   getEntryKey());
  }

  protected void dropColumnMsg(String name,
                               String constraint,
                               String reason,
                               VbztTranslator wist)
  {
    wist.logImpact("0009",
                   "0002",
                   new VbztComment("2046", reason, name),
                   new VbztComment("1017"),
                   getVxxObjectType(),
                   getEntryKey());
  }

  protected void addColumnMsg(String name,
                              String reason,
                              VbztTranslator wist)
  {
    wist.logImpact("0009", "0002",
                   new VbztComment("2047", reason, name),
                   new VbztComment("1017"),
                   getVxxObjectType(),
                   getEntryKey());
  }

  protected void changeColumnPositionMsg(String name,
                                         int newPos,
                                         String reason,

                                         VbztTranslator wist)
  {
    wist.logImpact("0009", "0002",
                   new VbztComment("2048", reason, name,
                                   Integer.toString(newPos)),
                   new VbztComment("1017"),
                   getVxxObjectType(),
                   getEntryKey());
  }

  protected void changeColumnDatatypeMsg(String name,
                                         String datatype,
                                         String reason,
                                         VbztTranslator wist)
  {
    wist.logImpact("0009", "0002",
                   new VbztComment("2024", name),
                   new VbztComment("1017"),

                   getVxxObjectType(),
                   getEntryKey());
  }

  protected void snapshotRefGroupMsg(String ssSchema,
                                     String ssName,
                                     boolean isPresent,
                                     String reason,
                                     VbztTranslator wist)
  {
    wist.logImpact("0009", "0002",
                   new VbztComment("2154",
                                   ssSchema + "." + ssName),
                   new VbztComment("1017"),
                   getVxxObjectType(), getEntryKey());
  }

  protected void dropCreateTSMsg(String name,
                                 String reason,
                                 String subobject,
                                 VbztTranslator wist)
  {
    wist.logImpact("0009", "0002",
                   new VbztComment("2168", name),
                   new VbztComment("1017"),
                   getVxxObjectType(),
                   getEntryKey());
  }

  /**
   * This and the message hooks below log nothing unless overridden.
   */
  protected void indexClusterToHashMsg(String clusSchema,
                                       String clusName,
                                       String reason,
                                       VbztTranslator wist)
  {
  }

  protected void dropUKMsg(String constraintName,
                           boolean recreate,
                           String reason,
                           VbztTranslator wist)
  {
  }

  protected void repairRowsMsg(String schema,
                               String name,
                               String reason,
                               boolean doCommentsAlso,
                               VbztTranslator wist)
  {
  }

  protected void alterMoveMsg(int position, VbztTranslator wist)
  {
  }

  protected void dropPartitionMsg(String pName, int pPosition, String reason, VbztTranslator wist)
  {
  }

  protected void constraintDeferrableMsg(String constraintName,
                                         boolean deferrable,
                                         String reason,
                                         VbztTranslator wist)
  {
  }

  protected void addPartitionMsg(String pName, String reason, VbztTranslator wist)
  {
  }


  // --- Bugcheck support ---

  public void dump(String indent)
  {
    try
    {
      // Trace-only output; any Exception while dumping is traced and swallowed so the rest of the
      // report can still print.
      VxxtTRACE.out(indent + getObjectType());
      VxxtTRACE.out(indent + "\tName:  " + getEntryKey());
      VxxtTRACE.out(indent + "\tState: " + getStateString(getState()));
      VxxtTRACE.out(indent + "\tType:  " + getTypeString(m_type));

      String nextIndent = indent + "\t\t";
      if (hasParents() == false)
      {
        VxxtTRACE.out(indent + "\tThis is a ROOT node.");
      }
      else
      {
        VxxtTRACE.out(indent + "\tParents...");
        Enumeration e = getParents().elements();
        while (e.hasMoreElements())
        {
          VxxtTRACE.out(nextIndent + ( (VbztDepTreeNode) e.nextElement()).
                        getEntryKey());
        }
      }

      VbzuDiffEntryEnum dee = null;
      VbzuDiffEntry de = null;

      // The diff collections print in prelude, right, wrapup order, skipping null ones; the left
      // diffs are not printed.
      if (getFKPreludeDiffs() != null)
      {
        dee = getFKPreludeDiffs().elements();
        VxxtTRACE.out(indent + "\tFKPrelude..." );
        de = dee.nextEntry();
        while (de != null)
        {
          de.dump(nextIndent);
          de = dee.nextEntry();
        }
      }

      if (getUKPreludeDiffs() != null)
      {
        dee = getUKPreludeDiffs().elements();
        VxxtTRACE.out(indent + "\tUKPrelude..." );
        de = dee.nextEntry();
        while (de != null)
        {
          de.dump(nextIndent);
          de = dee.nextEntry();
        }
      }

      if (getRightDiffs() != null)
      {
        dee = getRightDiffs().elements();
        VxxtTRACE.out(indent + "\tRight..." );
        de = dee.nextEntry();
        while (de != null)
        {
          de.dump(nextIndent);
          de = dee.nextEntry();
        }
      }

      if (getUKWrapupDiffs() != null)
      {
        dee = getUKWrapupDiffs().elements();
        VxxtTRACE.out(indent + "\tUKWrapup..." );
        de = dee.nextEntry();
        while (de != null)
        {
          de.dump(nextIndent);
          de = dee.nextEntry();
        }
      }

      if (getFKWrapupDiffs() != null)
      {
        dee = getFKWrapupDiffs().elements();
        VxxtTRACE.out(indent + "\tFKWrapup..." );
        de = dee.nextEntry();
        while (de != null)
        {
          de.dump(nextIndent);
          de = dee.nextEntry();
        }
      }

      // Children dump recursively with two more tabs, so each tree level prints one nested block.
      if (hasChildren() == true)
      {
        VxxtTRACE.out(indent + "\tChildren...");
        Enumeration e = getChildren().elements();

        while (e.hasMoreElements())
        {
          ( (VbztDepTreeNode) e.nextElement()).dump(indent + "\t\t");
        }
      }

    }
    catch (Exception e)
    {
      VxxtTRACE.stackTrace(e);
    }
  }

  // Script-specific methods.

  void handleGrantCollection(VbztTranslator wist, VbzuGrants grants)

  {
    Enumeration enumeration = grants.elements();
    while (enumeration.hasMoreElements())
    {
      VbzuGrant grant = (VbzuGrant) enumeration.nextElement();
      // A grant is flagged for the plan when the item is in state 4 and either was not an exemplar
      // or grants are preserved, or when it is in state 3 and was not an exemplar.
      if (getState() == 4
          &&
          (!getWasExemplar() || wist.getPreserveGrants()))
      {
        grant.setPlanGrantFlag(true);
      }
      if (getState() == 3 && !getWasExemplar())
      {
        grant.setPlanGrantFlag(true);
      }

      // when grants are preserved, a former exemplar only recreates flagged grants
      if (getWasExemplar() && wist.getPreserveGrants())
      {
        // Unflagged grants of a former exemplar are skipped before any VbztGrant is built for
        // them.
        if (!grant.getPlanGrantFlag())
        {
          continue;
        }
      }

      try
      {
        // The VbztGrant is built with the translator and not kept here; a bug check only traces
        // and moves to the next grant.
        new VbztGrant(grant, false, wist);
      }
      catch (VxxBugCheckException e)
      {
        VxxtTRACE.stackTrace(e);
      }
    }
  }

  /*
   *
   *
   * Methods dealing with dependencies
   */

  protected void addDependentElement(String dependentType,
                                     String dependentSchema,
                                     String dependentName,
                                     String depRowTypeString,
                                     String schemaName,
                                     String objectName,
                                     boolean hard,
                                     String fkName,
                                     String reason,
                                     VbztTranslator wist)
  {
    // Severity defaults to "0002" for both the lookup and the not-found impact.
    addDependentElement(dependentType, dependentSchema, dependentName, depRowTypeString, schemaName, objectName,
        hard, fkName, reason, wist, "0002");
  }

  protected void addDependentElement(String dependentType,
                                     String dependentSchema,
                                     String dependentName,
                                     String depRowTypeString,
                                     String schemaName,
                                     String objectName,
                                     boolean hard,
                                     String fkName,
                                     String reason,
                                     VbztTranslator wist, String severity)
  {
    VbztWorkItem wi = null;

    // skip storage dependencies on tablespaces without a name
    if (dependentType.equals(TABLESPACE) &&
        (dependentName == null || dependentName.trim().equals("")) &&
        reason != null && reason.equals("STORAGE"))
      return;

    try
    {
      // Finds the item named by dependentType, dependentSchema and dependentName; a null result
      // logs nothing, while a thrown exception falls to the catch and logs a not-found impact.
      wi = wist.findWorkItem(!wist.isBaseline(),
                             dependentType,
                             dependentSchema,
                             dependentName,
                             severity,
                             1,
                             getVxxObjectType(),
                             getEntryKey());

      if (wi != null)
      { // no exception thrown...
        // The row is appended before the impl check, so an item that is then reported as not found
        // still keeps the row among its dependents.
        wi.getDependents().addElement(new VboxDependRow(depRowTypeString,
                                                        schemaName,
                                                        objectName,
                                                        hard,
                                                        fkName,
                                                        reason));

        // a work item without an object impl is treated as not found
        if (wi.getVboDBObjectImpl() == null)
        {
            // Sends an item with no impl down the same not-found path as a failed lookup.
            throw new Exception();
        }
      }

    }
    catch (Exception e)
    {
      // Example: schema APP and name T give the key APP.T; a null schema gives just T.
      String dependentKey = null;

      if (dependentSchema == null)
        dependentKey = dependentName;
      else
        dependentKey = dependentSchema + "." + dependentName;

      // no message for a PUBLIC user or role
      if (!(dependentType.equals(USER)    ||
            dependentType.equals(ROLE))   ||
          !dependentKey.equals("PUBLIC"))
      {
        // Reached unless the type is USER or ROLE and the key is exactly PUBLIC; a
        // schema-qualified PUBLIC still logs.
        wist.logImpact("0010", severity,
          new VbztComment("2049",
            VbztWorkItem.classStringToObjectString(dependentType) + " " +
                dependentKey, reason),
          new VbztComment("1017"), getVxxObjectType(),
          getEntryKey());
      }
    }
  }

  protected boolean checkAndAddDependency(VbztTranslator wist, VbzuDiffEntry de)
  {
    // Base items add no dependency from a diff entry, so handleNewDependencies runs
    // canAlterAndValidate on every entry.
    return false;
  }

  protected void checkAndAddDependency(VbztTranslator wist)
  {
  }

  void handleNewDependencies(VbztTranslator wist)
  {
    wist.writeLogLine(new VbztComment("3207", getEntryKey()));
    wist.incrLogIndent();
    // Exemplar items check dependencies once for the whole object; other items check each
    // right-side diff entry in turn.
    if (getType() == EXEMPLAR)
    {
      checkAndAddDependency(wist);
      VboDBObjectImpl oi = getVboDBObjectImpl();
      if (oi != null)
      {
        // switch to the old stuff because we want the new dependencies from above
        oi.switchOriginalAndCurrent();
        oi.revert();
      }
    }
    else // if I'm in both, remove all the things I depend on that are different, from my right entry too.
    {
      VbzuDiffEntry de = null;
      VbzuDiffEntryEnum e = null;
      if (getRightDiffs() != null)
      {
        e = getRightDiffs().elements();
        while ( (de = e.nextEntry()) != null)
        {
          if (!checkAndAddDependency(wist, de)) // if we added the dependency, no need to check "alterable" status
            canAlterAndValidate(de);
        }
        // Called after the loop has visited every entry, so the alter and validity rules see the
        // full set first.
        deleteDiffsFrom(getRightDiffs());
      }
    }
    wist.decrLogIndent();
  }

  protected void sendDependencyMsgs(VbztWorkItem wi, VboxDependRow dr)
  {
    // Each queued message goes to wi with the row, and wi records one dependency entry naming this
    // object per message; duplicates collapse in addDependencyEntry, and with no messages nothing
    // is recorded.
    Enumeration enumeration = getDependencyMsgs().elements();
    while (enumeration.hasMoreElements())
    {
      VbztDependencyMsg dm = (VbztDependencyMsg) enumeration.nextElement();
      dm.sendMessage(wi, dr);
      wi.addDependencyEntry(getTypeName(), getEntryKey(), dr.getReason(),dr.getFKName());
    }
  }

  // notes on which objects this object depends
  protected void addDependencyEntry(String typeName, String objectName,
                                    String depReason, String fkName)
  {
    // if vector of dependency info doesn't yet exist, create it
    if (m_dependencyEntries == null)
      m_dependencyEntries = new Vector();

    // if I already have this dependency...forget it
    for (int i = 0; i < m_dependencyEntries.size(); i++)
      if ( ( (VbztDependencyEntry) m_dependencyEntries.elementAt(i)).sameAs(
          typeName, objectName, depReason, fkName))
        return;

    // add the new dependency info to my vector
    m_dependencyEntries.addElement(new VbztDependencyEntry(typeName, objectName,
        depReason, fkName));
  }

  // creates a human-readable list of the dependency entries
  // (if they exist) and returns this vector of Strings
  public Vector getDependencyDescriptions()
  {
    // Returns null, not an empty vector, when no entry was ever recorded.
    Vector v = null;
    Vector dEnts = getDependencyEntries();
    if (dEnts != null)
    {
      v = new Vector();
      for (int i = 0; i < dEnts.size(); i++)
      {
        VbztDependencyEntry de = (VbztDependencyEntry) dEnts.elementAt(i);
        v.addElement(formatDependencyEntry(de));
      }
    }
    return v;
  }

  private String formatDependencyEntry(VbztDependencyEntry de)
  {
    // A null reason gives the fixed marker "***ERROR***" instead of a description.
    String reason = de.getReason(), dep, s;
    if (reason == null)
      return "***ERROR***";

    // Example: type USER, name APP and reason OWNER give message 3484's text then " USER APP";
    // FK_REF_OBJECT, PARTITION_STORAGE and LOB_STORAGE insert the foreign key value between two
    // messages, and an unknown reason is printed raw before dep.
    dep = de.getDepType() + " " + de.getDepName();
    s = null;

    if (reason.equals("OWNER"))
      s = m_msgBundle.getMessage("3484",false) + " " + dep;
    else if (reason.equals("ON_OBJECT"))
      s = m_msgBundle.getMessage("3485",false) + " " + dep;
    else if (reason.equals("FK_REF_OBJECT"))
      s = m_msgBundle.getMessage("3486",false) + " " + de.getDepForeignKey() + " " + m_msgBundle.getMessage("3487",false) + " " + dep;
    else if (reason.equals("REFERENCED"))
      s = m_msgBundle.getMessage("3488",false) + " " + dep;
    else if (reason.equals("DEF_TABLESPACE"))
      s = m_msgBundle.getMessage("3489",false) + " " + dep;
    else if (reason.equals("TEMP_TABLESPACE"))
      s = m_msgBundle.getMessage("3490",false) + " " + dep;
    else if (reason.equals("DEF_AND_TEMP_TABLESPACE"))
      s = m_msgBundle.getMessage("3491",false) + " " + dep;
    else if (reason.equals("STORAGE"))
      s = m_msgBundle.getMessage("3492",false) + " " + dep;
    else if (reason.equals("CLUSTER"))
      s = m_msgBundle.getMessage("3493",false) + " " + dep;
    else if (reason.equals("SNAPSHOT"))
      s = m_msgBundle.getMessage("3494",false) + " " + dep;
    else if (reason.equals("SNAPSHOT_LOG"))
      s = m_msgBundle.getMessage("3495",false) + " " + dep;
    else if (reason.equals("PARTITION_STORAGE"))
      s = m_msgBundle.getMessage("3496",false) + " " + de.getDepForeignKey() + " " + m_msgBundle.getMessage("3497",false) + " " + dep;
    else if (reason.equals("LOB_STORAGE"))
      s = m_msgBundle.getMessage("3498",false) + " " + de.getDepForeignKey() + " " + m_msgBundle.getMessage("3497",false) + " " + dep;
    else if (reason.equals("LOB_INDEX_STORAGE"))
      s = m_msgBundle.getMessage("3499",false) + " " + dep;
    else if (reason.equals("IOT_OVERFLOW_STORAGE"))
      s = m_msgBundle.getMessage("3500",false) + " " + dep;
    else
      s = reason + " " + dep;

    return s;
  }

  private boolean sameObject(String schema, String name, int type)
  {
    // Items that are not VbztSchemaWorkItem compare with an empty schema, so a null or non-empty
    // schema never matches them; the type codes must also agree.
    String thisSchema = "";
    if (this instanceof VbztSchemaWorkItem)
      thisSchema = ((VbztSchemaWorkItem)this).getSchemaName();
    return thisSchema.equals(schema) && getObjectName().equals(name) &&
           getVxxObjectType() == type;
  }

  protected void cascadeDropCreate(Vector children, VbztTranslator wist)
  {
    wist.writeLogLine(new VbztComment("3214", getEntryKey()));
    wist.incrLogIndent();
    try
    {
      // Rename messages are queued before the walk so every dependent found below receives them.
      doDependencyMessages();
      Vector depVector = getDependents();

      // Outside baseline mode, rows from queryDependents are merged into the dependents vector
      // before it is walked.
      if (!wist.isBaseline())
      {
        VboxDependQuery udp = queryDependents(wist);
        VboxDependRow.addToDependVector(depVector, udp);
      }
      Enumeration depEnum = depVector.elements();
      while (depEnum.hasMoreElements())
      {
        VboxDependRow dr = (VboxDependRow) depEnum.nextElement();
        int depType = VxxTypeConstants.typeNameToIndex(dr.getType());
        String depSchema = dr.getSchema();
        String depName = dr.getName();
        boolean depHard = dr.isHard();
        String depReason = dr.getReason();
        String depFKName = dr.getFKName();
        VbztWorkItem wi = null;
        String wiClassName = vxxObjTypeToWorkItemString(depType);
        // The reference comparison holds because vxxObjTypeToWorkItemString returns the
        // UNKNOWN_CLASS constant itself.
        if (wiClassName != UNKNOWN_CLASS)
        {
          // A row naming this very object only gets the messages and is not added to the tree.
          if (sameObject(depSchema, depName, depType))
          {
            sendDependencyMsgs(this, dr);
          }
          else if ( (wi = wist.findWorkItem(!wist.isBaseline(),
                                            wiClassName,
                                            depSchema,
                                            depName,
                                            getVxxObjectType(),
                                            getEntryKey())) != null)
          {
            // Messages go to every found dependent; dropCreateHierarchy only decides whether it
            // joins the tree and cascades further.
            sendDependencyMsgs(wi, dr);
            if (dropCreateHierarchy(dr, wi))
            {
              wi.addToDependencyTree(this, children, wist, true, dr);
            }
          }
        }
        else
        {
          // dependents of type 78 on a table are logged with severity 0003
          if ( (depType == 78) &&
              (getVxxObjectType() == 13))
          {
            wist.logImpact("0010",
                           "0003",
                           new VbztComment("2001",
                                           VxxTypeConstants.typeIndextoName(
                                               depType) +
                                           "." + depSchema + "." + depName),
                           new VbztComment("1005"),
                           getVxxObjectType(),
                           getEntryKey());
          }
          else
          {
            // Other unmapped dependents are logged with severity "0002"; neither case stops the
            // walk.
            wist.logImpact("0009",
                           "0002",
                           new VbztComment("2001",
                                           VxxTypeConstants.typeIndextoName(
                                               depType) +
                                           "." + depSchema + "." + depName),
                           new VbztComment("1005"),
                           getVxxObjectType(),
                           getEntryKey());
          }
        }
      }
    }
    catch (Exception e)
    {
      // Any exception ends the walk for this item; it is logged and traced, and the indent is
      // still restored below.
      wist.logImpact("0009",
                     "0002",
                     new VbztComment("0008", e.toString()),
                     new VbztComment("1005"),
                     getVxxObjectType(),
                     getEntryKey());
      VxxtTRACE.stackTrace(e);
    }
    wist.decrLogIndent();
  }

  // use this message to send any dependency notification messages that we need to.
  private void doDependencyMessages()
    throws VdbLostConnectionException,
           VdbSQLException
  {
    VbzuDBObjectId oldName, newName;

    oldName = getOldDBObjectId();
    newName = getNewDBObjectId();
    // A non-zero compareTo between the old and new ids marks a rename.
    boolean nameChange = (oldName.compareTo(newName) != 0);

    if (nameChange)
    {
      VbztDependencyMsg dm = VbztDependencyMsg.createRenameMsg(oldName, newName);
      getDependencyMsgs().addElement(dm);
    }

    doObjectSpecific(oldName, newName);
  }

  private boolean grantNotRevokedBefore(VbztGrant grant)
  {
    // The key joins grant type, name, grantee, grantor and object with no separators; the hash
    // lives on the translator, so the first item to ask gets true and later items get false.
    VbzuGrantId gid = grant.getGrantId();
    String hashString = String.valueOf(gid.getGrantType()) + gid.getGrantName() + gid.getGrantee() +
                        gid.getGrantor() + gid.getObject();
    if (m_wist.getRevokedBeforeHash().get(hashString) == null)
    {
      m_wist.getRevokedBeforeHash().put(hashString, "");
      return true;
    }
    else
    {
      return false;
    }
  }

  private boolean grantNotRevokedAfter(VbztGrant grant)
  {
    // Same key as grantNotRevokedBefore but in the separate after hash, so a grant can pass once
    // in each pass.
    VbzuGrantId gid = grant.getGrantId();
    String hashString = String.valueOf(gid.getGrantType()) + gid.getGrantName() + gid.getGrantee() +
                        gid.getGrantor() + gid.getObject();
    if (m_wist.getRevokedAfterHash().get(hashString) == null)
    {
      m_wist.getRevokedAfterHash().put(hashString, "");
      return true;
    }
    else
    {
      return false;
    }
  }

  protected void genGrantsBefore(VbztScript script,
                                 VbztTranslator wist)
      throws VdbLostConnectionException,
             VdbSQLException
  {
    // A null grant container produces no steps.
    if (m_grants == null)
    {
      return;
    }

    // Revokes are considered only for items in states 4, 1 or 3.
    if (getState() == 4
        || getState() == 1
        || getState() == 3)
    {
      Enumeration enumeration = m_grants.elements();
      while (enumeration.hasMoreElements())
      {
        VbztGrant grant = (VbztGrant) enumeration.nextElement();
        VbozGrantInfo gi = VbozExemplarImpl.getGrantInfo(grant);
        // Grants already revoked or newly created are skipped; grant info state 2 qualifies only
        // when this item is in state 4, and the flag is set first so the same grant isn't revoked
        // again through another participant.
        if (!grant.getRevokeProcessed()
            && !grant.getNewGrant()
            &&
            (gi.state == 1
             || gi.state == 3
             ||
             (gi.state == 2 &&
              getState() == 4)))
        {
          grant.setRevokeProcessed(true);
          String grantorName = grant.getGrantorName(false, wist);

          VbzuGrantId gid = grant.getGrantId();

          // With a grantor name the step carries PROCESS_GRANT_FLAG in PL/SQL scripts and
          // CHANGE_USER_STEP_FLAG otherwise; no grantor leaves flags at 0.
          int flags = 0;
          if (grantorName != null)
          {
            if (script.getPLSQL())
            {
              flags = VbztScript.PROCESS_GRANT_FLAG;
            }
            else
            {
              flags = VbztScript.CHANGE_USER_STEP_FLAG;
            }
          }

          // Type 2 grants whose grantee equals the grantor get no step; a null grantor never
          // matches.
          if (! (gid.getGrantType() == 2 && grant.
                 getGranteeName(false, wist).equals(grantorName)))
          {
            String revokeBeforeString = "";
            String stepType = VbztScript.NO_OP;

            // If another item already revoked this grant, the step is still written but as a NO_OP
            // with empty text.
            if (grantNotRevokedBefore(grant))
            {
              revokeBeforeString = grant.getSQL(false, false, wist, true);
              stepType = VbztScript.SQL;
            }

            grant.genBeforeGrantStep(script,
                                     wist,
                                     getGrantAfterComments(),
                                     stepType,
                                     revokeBeforeString,
                                     flags,
                                     grantorName);
          }
        }
        // Every grant is touched whether or not it was revoked, so the unTouchParticipant calls in
        // doGrants are matched for each participant.
        grant.touchParticipant(this);
      }
    }
  }

  protected void genGrantsAfter(VbztScript script,
                                VbztTranslator wist)
      throws VdbLostConnectionException,
             VdbSQLException
  {
    if (m_grants == null)
    {
      return;
    }

    // no grants are generated for objects that are only dropped
    if (getState() != 1)
    {
      doGrants(script, wist);
    }
  }

  private void doGrants(VbztScript script,
                        VbztTranslator wist)
      throws VdbLostConnectionException,
             VdbSQLException
  {
    // go backwards! so we get the dependency ordering correct.
    for (int i = m_grants.size() - 1; i >= 0; i--)
    {
      // Runs from the last grant down; this item is untouched first, and the step is only
      // generated when allTouched then reports true.
      VbztGrant grant = (VbztGrant) m_grants.elementAt(i);
      grant.unTouchParticipant(this);
      if (grant.allTouched())
      {
        VbozGrantInfo gi = VbozExemplarImpl.getGrantInfo(grant);
        // Grant info states 4 and 3 always qualify; state 2 qualifies only when some participant
        // was drop-created.
        if (gi.state == 4
            || gi.state == 3
            ||
            (gi.state == 2 && grant.someDropCreated()))
        {
          // Names are resolved with true here, where genGrantsBefore passes false.
          String grantorName = grant.getGrantorName(true, wist);

          VbzuGrantId gid = grant.getGrantId();

          int flags = 0;
          if (grantorName != null)
          {
            if (script.getPLSQL())
            {
              flags = VbztScript.PROCESS_GRANT_FLAG;
            }
            else
            {
              flags = VbztScript.CHANGE_USER_STEP_FLAG;
            }
          }

          if (! (gid.getGrantType() == 2 && grant.
                 getGranteeName(true, wist).equals(grantorName)))
          {
            String revokedAfterString = "";
            String stepType = VbztScript.NO_OP;
            // As in the before pass, a grant already emitted by another item yields a NO_OP step
            // with empty text.
            if (grantNotRevokedAfter(grant))
            {
              revokedAfterString = grant.getSQL(true, false, wist, false);
              stepType = VbztScript.SQL;
            }

            grant.genGrantStep(script,
                               wist,
                               getGrantAfterComments(),
                               stepType,
                               revokedAfterString,
                               flags,
                               grantorName);
          }
        } // grant on appropriate object, etc.
      } // if all touched.
    } // for loop, decreasing from max grants to 0...
  } // method, doGrants

  /**
   * Finds the dependents of each grant of type 2 among this object's grants.
   *
   * @param wist The translator
   */
  public void orderGrants(VbztTranslator wist)
  {
    // Dependents are searched among this object's own grants only; a null container does nothing.
    VbzuGrants grants = this.getGrants();
    if (grants == null)
    {
      return;
    }
    int numGrants = grants.getSize();
    for (int i = 0; i < numGrants; i++)
    {
      VbztGrant grant = (VbztGrant) grants.elementAt(i);
      if (grant.getGrantId().getGrantType() == 2)
      {
        grant.findDependents(grants);
      }
    }
  }

  /**
   * Sets the replace flag on PL/SQL, view and trigger object impls.
   *
   * @param replace
   */
  private void setReplace(boolean replace)
  {
    // Only PL/SQL, view and trigger impls carry a replace flag; other impls and a missing impl are
    // left unchanged.
    try
    {
      VboDBObjectImpl oi = getVboDBObjectImpl();
      if (oi == null)
        return;
      if (oi instanceof VbosPLSqlObjectImpl)
      {
        ( (VbosPLSqlObjectImpl) oi).setReplace(replace);
      }
      else if (oi instanceof VbosViewImpl)
      {
        ( (VbosViewImpl) oi).setReplace(replace);
      }
      else if (oi instanceof VbosTriggerImpl)
      {
        ( (VbosTriggerImpl) oi).setReplace(replace);
      }
    }
    catch (VboInsufficientInitException e)
    {
      // An init failure is logged as an impact and traced, not rethrown, so generation continues.
      m_wist.logImpact("0009", "0002",
                       new VbztComment("0008", "2123"),
                       new VbztComment("1008"),
                       getVxxObjectType(), getEntryKey());
      VxxtTRACE.stackTrace(e);
    }
  }

  // *********************** MEMBER DATA **********************************
  // work item type - unknown, exemplar, or directive
  private int m_type = UNKNOWN;

  // indicates we have processed this node.
  private boolean m_processed = false;

  /**
   * Numeric id kept through getDbObjId and setDbObjId; nothing here interprets it.
   */
  private int m_dbObjId = 0;

  // indicates whether the object exists in the plan.
  // this is used to determine whether the object counts in the plan total
  private boolean m_inPlan = false;

  // dependency messages sent to dependents
  private Vector m_dependencyMsgs = null;

  // indicates whether this object is an original or replacement exemplar.
  protected boolean m_wasExemplar = false;

  // indicates whether this object type is alterable, per the currently applied rule.
  private boolean m_alterable = true;

  // indicates whether this object type is valid, per the valid hash rule.
  private boolean m_valid = true;

  // grant container
  protected VbzuGrants m_grants;

  // Vector of VboxDependRows.
  private Vector m_dependents;

  /**
   * VbztDependencyEntry records of the objects this item depends on, kept unique with sameAs; null
   * until the first entry.
   */
  private Vector m_dependencyEntries;

  /**
   * Holds the object's definition and SQL; most methods here return null or skip their work while
   * it is null.
   */
  private VboDBObjectImpl m_vboDBObjectImpl;

  // Recovery name suffix.
  private static final String ASM_RECOVERY = "$$OCMrecovery";

  /**
   * Copy of the plan's ignore-tablespace setting, set in doExemplarSpecificInit.
   */
  protected boolean m_ignoreTablespace = false;

  /**
   * Set and returned through setStoredDependencies and getStoredDependencies; nothing here reads
   * its contents.
   */
  private Vector m_storedDependencies = null;

}
