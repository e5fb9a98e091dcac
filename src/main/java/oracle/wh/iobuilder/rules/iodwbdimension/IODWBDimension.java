/*
 * Builds query folders, folder items, joins and drill paths for one dimensional object given in a
 * parameter table, and repoints the joins of cube folders that reference it.
 * deriveQueryObjectFromWBDimension reads and checks the parameters. deriveQueryObject then
 * classifies the hierarchies, opens a storage context, pre-derives each bound table once and maps
 * level attributes and columns to the resulting table folder items. Next it builds level folders
 * with their relationship joins, the dimension folder with its items and join usages, and drill
 * paths for the dimension and each role. It then reconnects cube joins and closes the context.
 * Each step reads and overwrites hashtables keyed by dimension or role, so the order matters: each
 * later step finds the items an earlier one stored, and the shared parameter arrays must be
 * refilled right before every create-or-merge call.
 */
package oracle.wh.iobuilder.rules.iodwbdimension;

import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.Vector;

import oracle.wh.iobuilder.derivation.derivationFrameworkHandle;
import oracle.wh.iobuilder.iobuilderException;
import oracle.wh.iobuilder.iobuilderService;
import oracle.wh.iobuilder.storage.storageContext;
import oracle.wh.repos.sdk.CMPException;
import oracle.wh.repos.sdk.WBAttribute;
import oracle.wh.repos.sdk.WBDerivationSourceFCO;
import oracle.wh.repos.sdk.WBDerivationSourceSCO;
import oracle.wh.repos.sdk.WBDerivedFCO;
import oracle.wh.repos.sdk.WBDerivedSCO;
import oracle.wh.repos.sdk.WBDrillItem;
import oracle.wh.repos.sdk.WBDrillLevel;
import oracle.wh.repos.sdk.WBDrillPath;
import oracle.wh.repos.sdk.WBDrillPathJoinUsage;
import oracle.wh.repos.sdk.WBDrillPathSegment;
import oracle.wh.repos.sdk.WBElement;
import oracle.wh.repos.sdk.WBEntity;
import oracle.wh.repos.sdk.WBForeignKey;
import oracle.wh.repos.sdk.WBIntelligenceBusinessArea;
import oracle.wh.repos.sdk.WBIntelligenceSchema;
import oracle.wh.repos.sdk.WBJoin;
import oracle.wh.repos.sdk.WBJoinComponent;
import oracle.wh.repos.sdk.WBObjectJoinUsage;
import oracle.wh.repos.sdk.WBProject;
import oracle.wh.repos.sdk.WBQueryExpRef;
import oracle.wh.repos.sdk.WBQueryItem;
import oracle.wh.repos.sdk.WBQueryObject;
import oracle.wh.repos.sdk.dimensional.WBCube;
import oracle.wh.repos.sdk.dimensional.WBCubeDimReference;
import oracle.wh.repos.sdk.dimensional.WBDimension;
import oracle.wh.repos.sdk.dimensional.WBDimensionRole;
import oracle.wh.repos.sdk.dimensional.WBHierarchy;
import oracle.wh.repos.sdk.dimensional.WBHierarchyLevelUsage;
import oracle.wh.repos.sdk.dimensional.WBLevel;
import oracle.wh.repos.sdk.dimensional.WBLevelAttribute;
import oracle.wh.repos.sdk.dimensional.WBSkipLevelRelationship;
import oracle.wh.repos.sdk.exceptions.ComponentDeletedException;
import oracle.wh.repos.sdk.exceptions.LockException;
import oracle.wh.repos.sdk.exceptions.OWBSecurityException;
import oracle.wh.repos.sdk.exceptions.WBLengthException;
import oracle.wh.repos.sdk.exceptions.WBNameSpaceException;

/**
* iobuilder service or rule which creates Folders, items and drill paths
* associated with a given dimensional object.
*
***************************************************************************
* <h4>Description</h4>[iodwbdimension]
* For each dimensional object passed as an argument,
* iodwbdimension uses the query object derived from the table bound to each level
* and its level attributes, generates drill paths from the hierarchies,
* and can create a dimension folder representing
* all the levels, level attributes, level, and hierarchy relationships.
* The names of the folders and items are derived from the names of their
* counterparts in the dimensional object, with an optional level prefix on
* dimension folder items.
*
* <p>Joins of cube folders that reference the dimension are reconnected to
* the resulting folders.</p>
*
* <h4>Input Group Properties</h4>[iodwbdimension]
*
* <li>[WBDimension] sourceObject - The source object (an olap WBDimension).
* <li>[WBIntelligenceSchema] destSchema - The target schema to contain new
*	objects.</li>
*
*	<li>[WBIntelligenceBusinessArea] destBA - single BA to contain newly created
*	objects, used when destBAs is not set.</li>
*	<li>[Vector(WBIntelligenceBusinessArea)] destBAs - vector of BAs to contain newly created objects</li>
*
* <li>[WBProject] sourceProject - The source Project. </li>
*
* <li>[Hashtable] fromMappingTable - The object mapping table. </li>
*
* <li>[Boolean] IOB_ForceBuildDimensionFolder - Set to true if dimension folders
*  need to be created when dimension relationships are too complicated to be
*  joined via dimension folders. By default, IODWBDimension creates dimension
*  folders only when the hierarchies are not complex.
*
* <li>[Boolean] IOB_LevelFolders - Set to true if a level folder
*  needs to be created for each dimension level.
*
* <li>[Boolean] IOB_LevelDrillPaths - Set to true if drill path segments are
*  to be based on the joins between level folders, rather than
*  on the dimension folder. This flag is automatically
*  set if no dimension folder is built or if hierarchies are complex.</li>
*
* <li> [Boolean] IOB_PreserveUserChanges - Set to true if changes made
*  by user to generated folders or items should be preserved.</li>
*
* <li> [Boolean] IOB_PrefixFolderItem - Set to true if you want the item name
*  as it appears in the dimension folder to have a level prefix.
*  The default value is false.</li>
*
* <li> [String] IOB_PrefixChar - A separator used between the prefix and the
*  name of generated objects. The default is an underscore.</li>
*
* <li> [Boolean] IOB_SortDimensionFolderItems - Set to true if the
*  folder items are to be sorted based on their logical names. The default is false.</li>
*
* <li> [Boolean] IOB_SortFolderItems - Set to true if all folder
*  items are to be sorted based on their logical names. The default is false.</li>
*
* <li> [Boolean] IOB_BuildDimRoles - Set to true if dimension roles are to be used
*  to build folders for each role defined within the dimension.
*  The default is false.</li>
*
* <li> [Boolean] IOB_NoCopyMLS - read into m_noCopyMLS.</li>
*
* <li> [int] IOB_InitialCapitals - Sets the appearance of the logical names of the
*  created folders and their items; passed to storageContext.processName.</li>
*
* <li> [Boolean] IOB_ReplaceUScores - passed to storageContext.processName
*  when building the names of the created folders and items.</li>
*
***************************************************************************
*/
public class IODWBDimension extends iobuilderService
{
	/**
	 * created and mapped objects, used to build map.
	 */
    protected Vector m_FCOS = null;
	/**
	 * from&#8594;to object map table.
	 */
    protected Hashtable m_fromMap = null;
	/**
	 * source dimension.
	 */
    protected WBDimension m_srcDim = null;
	/**
	 * new schema to contain newly created query object.
	 */
    protected WBIntelligenceSchema  m_destSchema = null;
	/**
	 * BAs to contain newly created query objects.
	 */
    protected Vector  m_destBAs = null;
	/**
	 * source Project of serialised items.
	 */
    protected WBProject  m_project = null;
    /**
     * Table entities &#8594; Levels that are bound to them.
     */
    protected Hashtable m_tableLevels = new Hashtable();
    /**
     * Table entities &#8594; query objects, and query objects &#8594; table entities.
     */
    protected Hashtable m_tableTFolder = new Hashtable();
    /**
     * Dimension &#8594; (Level Item &#8594; Folder Item).
     */
    protected Hashtable m_dimLevelAttFldrItem = new Hashtable();
    /**
     * Dimension &#8594; (Level &#8594; Level Folder).
     */
    protected Hashtable m_dimLevelLFolder = new Hashtable();
    /**
     * Dimension &#8594; Dimension Folder.
     */
    protected Hashtable m_dimDFolder = new Hashtable();
    /**
     * counter reset for each derived dimension.
     */
    protected int m_unique = 1;
     /**
      * handles for storage routines.
      */
    protected storageContext m_stgeCtxt = null;
	/**
 	 * generate dimension folder even when hierarchies are complex.
 	 */
    protected Boolean m_ForceBuildDimensionFolder = Boolean.FALSE;
 	/**
	 * generate a level folder for each level.
	 */
    protected Boolean m_LevelFolders = Boolean.FALSE;
 	/**
	 * generate drill paths based on level folder relationships rather than
	 * on the dimension folder
	 */
    protected Boolean m_LevelDrillPaths = Boolean.FALSE;
 	/**
	 *	set to true if you want the item name as it appears in the dimension folder
	 *	to have a level prefix.  The default value is false.
	 */
    protected Boolean m_PrefixFolderItem = Boolean.FALSE;
 	/**
	 * a separator used between prefixes and names of generated objects.
	 */
    protected String m_PrefixChar = UNDERSCORE;
 	/**
	 * true if items of the dimension folder are to be sorted.
	 */
    protected Boolean m_SortDimensionFolderItems = Boolean.TRUE;
 	/**
	 * true if all folder items are to be sorted.
	 */
    protected Boolean m_SortFolderItems = Boolean.TRUE;
 	/**
	 * handle to framework.
	 */
    protected derivationFrameworkHandle m_framework = null;
 	/**
	 * handle to dimension folder.
	 */
    protected WBQueryObject m_dimFolder = null;
 	/**
	 * Integer one.
	 */
    protected Integer m_one = new Integer(1);
 	/**
	 * parameter array of size 1, so no recreate.
	 */
    protected Object[] m_params1 = new Object[1];
 	/**
	 * parameter array of size 2, so no recreate.
	 */
    protected Object[] m_params2 = new Object[2];
 	/**
	 * parameter array of size 5, so no recreate.
	 */
    protected Object[] m_params5 = new Object[5];
 	/**
	 * set this to true to preserve Users Changes (default false)
	 */
    protected boolean m_presUserChgs = false;
 	/**
	 * set this to true to build folders based on dimension roles (default false)
	 */
    protected boolean m_buildDimRoles = false;
 	/**
	 * value of the IOB_NoCopyMLS parameter.
	 */
    protected boolean m_noCopyMLS = false;
 	/**
	 * How to set initial capitals of generated folder names and their items
	 */
    protected int m_capitalise = 0;
    
    /**
	 * passed to storageContext.processName when building names of generated objects.
	 */
    protected boolean m_changeUScore = false;

	
	/**
	 * The full parameter table of the current call, kept so deriveQueryObject can hand it to
	 * storageContext.newStorageContext; it is replaced on every call of
	 * deriveQueryObjectFromWBDimension.
	 */
	protected Map m_params = null;

	/**
	 * Upper bound used by the two-argument setLogicalName; a longer requested name is cut to this
	 * many characters before it is applied.
	 */
	public static final int MAX_LOGICAL_NAME_LENGTH = 200;
	/**
	 * Default bound of the two-argument setPhysicalName; the name-building code also cuts compound
	 * physical names to 30 characters by hand before they reach it.
	 */
	public static final int MAX_PHYSICAL_NAME_LENGTH = 30;

	/**
	 * Separator placed between the parts of generated physical names; logical names use
	 * m_PrefixChar instead, so a custom separator never reaches physical names.
	 */
	static final String UNDERSCORE = "_";

	// parameter values
	public static final String PARAM_FCOS = "FCOS";
	/**
	 * Keys of caller-owned collections that this service fills in place: the vector receives each
	 * folder and drill path built, and the hashtable receives source-to-target pairs through
	 * addFromMap and is read back by findFCO and findSCO.
	 */
	public static final String PARAM_fromMappingTable = "fromMappingTable";

	/**
	 * Keys of the input objects; destBA is read only when destBAs is absent or is not a Vector.
	 */
	public static final String PARAM_sourceObject = "sourceObject";
	public static final String PARAM_destSchema = "destSchema";
	public static final String PARAM_destBA = "destBA";
	public static final String PARAM_destBAs = "destBAs";
	public static final String PARAM_sourceProject = "sourceProject";

	// parameter values for preferences
	public static final String PARAM_ForceBuildDimensionFolder = "IOB_ForceBuildDimensionFolder";
	/**
	 * Keys of the preference values; all but the prefix character and the capitalisation setting
	 * are turned into Booleans by makeBoolean, so an absent key reads as false.
	 */
	public static final String PARAM_LevelFolders = "IOB_LevelFolders" ;
	public static final String PARAM_LevelDrillPaths = "IOB_LevelDrillPaths";
	public static final String PARAM_PrefixFolderItem = "IOB_PrefixFolderItem";
	public static final String PARAM_PrefixChar = "IOB_PrefixChar";
	public static final String PARAM_SortDimensionFolderItems = "IOB_SortDimensionFolderItems";
	public static final String PARAM_SortFolderItems = "IOB_SortFolderItems";
	
	public static final String PARAM_PreserveUserChanges = "IOB_PreserveUserChanges";
	public static final String PARAM_BuildDimRoles = "IOB_BuildDimRoles";
	public static final String PARAM_NoCopyMLS = "IOB_NoCopyMLS";
	public static final String PARAM_InitialCapitals = "IOB_InitialCapitals";
	public static final String PARAM_ReplaceUScores = "IOB_ReplaceUScores";

	/**
	 * Scratch list reused by isDiamond for the levels of the first hierarchy of the pair being
	 * compared; it is cleared at the start of each comparison.
	 */
	Vector m_levels = new Vector();

	// lazily loaded class objects
	static Class vectorClass;
    /**
     * Each of these class handles starts null and is set by loadClass the first time an expression
     * of the form x == null ? (x = loadClass(...)) : x runs, then reused by later calls and by
     * other instances.
     */
    static Class hashtableClass;
    static Class wbDimensionClass;
    static Class wbIntelligenceSchemaClass;
    static Class wbProjectClass;
    static Class wbIntelligenceBusinessAreaClass;
    static Class wbQueryObjectClass;
    static Class wbQueryItemClass;
    static Class wbQueryExpRefClass;
    static Class wbJoinClass;
    static Class wbJoinComponentClass;
    static Class wbObjectJoinUsageClass;
    static Class wbDrillPathClass;
    static Class wbDrillLevelClass;
    static Class wbDrillPathSegmentClass;
    static Class wbDrillPathJoinUsageClass;
    static Class wbDrillItemClass;


	/**
	* Derives folders, items and drill paths from a WBDimension.
	*
	* @param  fHandle Handle to derivation framework.
	* @param params the derivation parameters
	* @return 0 on success or 1 when called with null params
	*/
	public int deriveQueryObjectFromWBDimension (derivationFrameworkHandle fHandle, Hashtable params)
										throws iobuilderException
	{
		message(0,"deriveQueryObjectFromWBDimension invoked");

		// A null table is reported and answered with 1 before any field is touched, so the state
		// left by a previous call stays as it was.
		if (params == null) {
			message(3, "deriveQueryObjectFromWBDimension invoked with null params");
			return 1;
		}

		// pick up the parameters
		m_framework = fHandle;
		// Kept for newStorageContext, which receives the whole table rather than the values
		// extracted below.
		m_params = params;

		// checkClass returns null both for a missing key and for a value of the wrong type, so a
		// mistyped FCOS or fromMappingTable simply turns addFCO and addFromMap into no-ops and
		// leaves findFCO and findSCO with only the schema search.
		m_FCOS = (Vector)checkClass(params.get(PARAM_FCOS),
										vectorClass == null ? ( vectorClass = loadClass("java.util.Vector")) : vectorClass);
		m_fromMap = (Hashtable)checkClass(params.get(PARAM_fromMappingTable),
										hashtableClass == null ? ( hashtableClass = loadClass("java.util.Hashtable")) : hashtableClass);

		// A value that is not a WBDimension becomes null here and is rejected further down with
		// the sourceObject key.
		m_srcDim = (WBDimension)checkClass(params.get(PARAM_sourceObject),
										wbDimensionClass == null ? ( wbDimensionClass = loadClass("oracle.wh.repos.sdk.dimensional.WBDimension")) : wbDimensionClass);
		m_destSchema = (WBIntelligenceSchema)checkClass(params.get(PARAM_destSchema),
										wbIntelligenceSchemaClass == null ? ( wbIntelligenceSchemaClass = loadClass("oracle.wh.repos.sdk.WBIntelligenceSchema")) : wbIntelligenceSchemaClass);
		// The vector form wins; a single destBA is consulted below only when this yields null.
		m_destBAs = (Vector)checkClass(params.get(PARAM_destBAs),
										vectorClass == null ? ( vectorClass = loadClass("java.util.Vector")) : vectorClass);
		m_project = (WBProject)checkClass(params.get(PARAM_sourceProject),
										wbProjectClass == null ? ( wbProjectClass = loadClass("oracle.wh.repos.sdk.WBProject")) : wbProjectClass);
		// pick up any user preferences set
		m_ForceBuildDimensionFolder = makeBoolean(params.get(PARAM_ForceBuildDimensionFolder));
		m_LevelFolders = makeBoolean(params.get(PARAM_LevelFolders));
		m_LevelDrillPaths = makeBoolean(params.get(PARAM_LevelDrillPaths));
		m_PrefixFolderItem = makeBoolean(params.get(PARAM_PrefixFolderItem));
		// An absent separator falls back to an underscore; any non-String value is turned into
		// text with toString, so a Character '-' gives "-".
		m_PrefixChar = makeString(params.get(PARAM_PrefixChar)==null ? UNDERSCORE : params.get(PARAM_PrefixChar));
		// These assignments replace the TRUE initial values of the two sort flags, so when both
		// keys are absent both become FALSE and sortFolderItems leaves item positions as they were
		// assigned.
		m_SortDimensionFolderItems = makeBoolean(params.get(PARAM_SortDimensionFolderItems));
		m_SortFolderItems = makeBoolean(params.get(PARAM_SortFolderItems));

		// makeBoolean yields a Boolean that is unboxed into these primitive fields; a String value
		// counts as true only when it reads "true" in any letter case.
		m_presUserChgs = makeBoolean(params.get(PARAM_PreserveUserChanges));
		m_buildDimRoles = makeBoolean(params.get(PARAM_BuildDimRoles));
		m_noCopyMLS = makeBoolean(params.get(PARAM_NoCopyMLS));
		// makeInteger returns a Number and intValue truncates it, so 2.7 gives 2 and a string such
		// as "abc" gives 0; the result is passed to every storageContext.processName call.
		m_capitalise = params.get(PARAM_InitialCapitals) == null ? 0 : makeInteger(params.get(PARAM_InitialCapitals)).intValue();
		m_changeUScore = makeBoolean(params.get(PARAM_ReplaceUScores));
		
		// quick checks..
		if (m_destSchema == null) {
		    // The destination schema is checked before the business areas and the source
		    // dimension, so when several inputs are absent only this one is reported.
		    throw new iobuilderException("NLS_INVALIDPARAM", PARAM_destSchema);
		}
		// Fallback for callers that pass one business area: it is wrapped in a new one-element
		// Vector. When neither key yields a value, m_destBAs stays null and is passed on as such.
		if (m_destBAs == null) {
		    	WBIntelligenceBusinessArea BA = (WBIntelligenceBusinessArea)checkClass(params.get(PARAM_destBA),
										wbIntelligenceBusinessAreaClass == null ? ( wbIntelligenceBusinessAreaClass = loadClass("oracle.wh.repos.sdk.WBIntelligenceBusinessArea")) : wbIntelligenceBusinessAreaClass);
			if (BA != null)
			{
				m_destBAs = new Vector();
				m_destBAs.add(BA) ;
			}
		}
		if (m_srcDim == null) {
		    // Thrown after the business-area fallback; everything read so far stays in the fields.
		    throw new iobuilderException("NLS_INVALIDPARAM", PARAM_sourceObject);
		}

		// Expected failures inside deriveQueryObject are reported there and not rethrown, so 0 is
		// also returned when the dimension was skipped for an unbound level or an expected
		// exception was reported; only unexpected failures reach the caller, wrapped in an
		// iobuilderException.
		deriveQueryObject(m_srcDim) ;

		message(0,"deriveQueryObjectFromWBDimension finished");

		return 0;

	} // deriveQueryObjectFromWBDimension


    /**
     * Main method of the service, delegated to by derive methods.
     */
    private void deriveQueryObject(WBDimension dim)
                                throws iobuilderException {

       // Defaults only; createDimensionFolder, createAllLevelFolders, createLevelDrillPaths and
       // complexHierarchies are recomputed below once every level is known to be bound.
       boolean createDimensionFolder = true ;
       boolean createAllLevelFolders = false ;
       boolean createLevelDrillPaths = false ;
       boolean starDimension = true ;
       boolean unboundDimension = false ;
       boolean snowflakeDimension = false ;
       boolean hybridDimension = false ;
       boolean preJoinedDimension = true ;
       boolean complexHierarchies = false ;

        //tidy up from previous invocation
        Enumeration e = m_dimLevelAttFldrItem.elements() ;
        // The fields still hold maps from a previous dimension; each inner per-dimension or
        // per-role table is emptied before the outer tables are cleared, so maps once shared
        // between a dimension and its roles hold nothing from the last run.
        while(e.hasMoreElements()) {
            Hashtable level = (Hashtable)e.nextElement() ;
            level.clear();
        }
        Enumeration e1 = m_dimLevelLFolder.elements() ;
        while(e1.hasMoreElements()) {
            Hashtable level = (Hashtable)e1.nextElement() ;
            level.clear();
        }

        // The table-to-level and table-to-folder maps are cleared too; preDeriveBoundTables and
        // buildLevelItemBindingTable rebuild them for this dimension.
        m_tableLevels.clear();
        m_dimLevelAttFldrItem.clear() ;
        m_dimLevelAttFldrItem.clear() ;
        m_tableTFolder.clear();
        m_dimLevelLFolder.clear() ;
        m_dimDFolder.clear() ;

        m_unique = 1 ;

        try {

          // Fetch the levels of this dimension object.
          WBLevel[] levels = dim.getLevels() ;

          // Check all levels are bound.
          if (!checkBoundTables(levels)) {
            // An unbound level stops the whole derivation before any storage context exists: only
            // the message is produced, nothing is created, and the finally block finds no context
            // to close.
            message(3, "NLS_SRCNOTBOUND",
                  dim.getName()) ;
            return ;
          }

          // Decide which folders and drill paths to build.
          // Complex hierarchies (diamonds or level skipping that is not
          // pre-joined) need level folders and level drill paths.

            complexHierarchies = containsComplicatedLevelSkipping(dim) || containsDiamondHierarchyPaths(dim) ;
            // Level folders are needed when asked for, when hierarchies are complex, or when
            // levels share tables without forming a pre-joined star. Example: levels A and B on
            // table T1 and C on T2 give two tables for three levels, so singleTablePerLevel is
            // false, and isPrejoinedPureStarDimension is false because the tables differ, so level
            // folders are built. A pure snowflake with one table per level and a pre-joined star
            // both make the last clause false.
            createAllLevelFolders = m_LevelFolders || m_LevelDrillPaths || complexHierarchies ||
                                    (!singleTablePerLevel(dim) && !isPrejoinedPureStarDimension(dim)) ;
            // A dimension folder is left out only for complex hierarchies, and
            // IOB_ForceBuildDimensionFolder brings it back even then.
            createDimensionFolder = m_ForceBuildDimensionFolder || !complexHierarchies ;
            // Level drill paths follow from the preference, from complex hierarchies, or from
            // having no dimension folder, which itself requires complex hierarchies; so whenever
            // this is true createAllLevelFolders is true as well, and level folders exist for the
            // drill segments to join.
            createLevelDrillPaths = m_LevelDrillPaths || !createDimensionFolder || complexHierarchies ;
            
          //setup for this dimension
            Hashtable attFldrItemMap = new Hashtable() ;
            // Fresh maps for this dimension: attribute or column to folder item, and level to
            // folder. The same instances are reached through the dimension, through the dimension
            // folder and, for the level map, through each role until buildLevelFolders gives roles
            // their own.
            Hashtable levelLFolder = new Hashtable() ;

            m_dimLevelAttFldrItem.put(dim, attFldrItemMap) ;
            m_dimLevelLFolder.put(dim, levelLFolder) ;

          // The storage root is the dimension folder only when one is built.
            if (createDimensionFolder) {
              // With a dimension folder the storage context is rooted on a query object derived
              // from the dimension, and that root is the parent under which later steps place
              // level folders, role folders and drill paths.
              m_stgeCtxt = storageContext.newStorageContext(
                  null,
                  m_destSchema, m_destBAs, dim, wbQueryObjectClass == null ? ( wbQueryObjectClass = loadClass("oracle.wh.repos.sdk.WBQueryObject")) : wbQueryObjectClass, m_params);

              m_dimFolder = (WBQueryObject)m_stgeCtxt.getRoot() ;
              m_dimDFolder.put(dim, m_dimFolder) ;
              // The dimension folder is keyed to the same attribute map instance as the dimension,
              // so items stored through either key are seen through both.
              m_dimLevelAttFldrItem.put(m_dimFolder, attFldrItemMap) ;

              // Recorded in the caller's FCOS vector; addFCO does nothing when no vector was
              // passed.
              addFCO(m_dimFolder);
            } else {
              // Without a dimension folder the context gets no root class and m_dimDFolder gets no
              // entry, so later lookups of the dimension folder return null, and that null is what
              // generateLevelFolder and generateDrillPaths pass as the parent.
              m_stgeCtxt = storageContext.newStorageContext(
                  null,
                  m_destSchema, m_destBAs, dim, (Class)null, m_params);
            }

            //pre-derive the table objects

          preDeriveBoundTables(levels);

          // Now as all pre-derivation of tables is done build the
          //  Map of new table folders.
            buildLevelItemBindingTable();

          // If using Dimension Roles, setup folder
            WBDimensionRole[] dimRoles = dim.getDimensionRoles();

            // Role structures are set up here, after buildLevelItemBindingTable, so each role
            // starts from a copy of the dimension's attribute map that already holds the table
            // folder items.
            if (m_buildDimRoles) {
              for (int i = 0 ; dimRoles != null && i < dimRoles.length ; i++) {
                Hashtable attFldrItemMapCopy = new Hashtable() ;

                // Hashtable.clone copies the entries but not the keys or values, so the role
                // shares the same folder item objects while later puts of role-specific level
                // folder items stay out of the dimension's map.
                attFldrItemMapCopy = (Hashtable)attFldrItemMap.clone() ;
                m_dimLevelAttFldrItem.put(dimRoles[i], attFldrItemMapCopy) ;
                // The level-to-folder map is still shared with the dimension here;
                // buildLevelFolders replaces it per role, and when no level folders are built
                // every role keeps the dimension's table folders.
                m_dimLevelLFolder.put(dimRoles[i], levelLFolder) ;

                if (createDimensionFolder) {
                  // Each role folder is created or merged under the dimension folder with the role
                  // as its source, and its copied attribute map is also stored under the role
                  // folder's key.
                  WBQueryObject dimRFldr = (WBQueryObject)m_stgeCtxt.createOrMergeFCO(
                      dimRoles[i], m_dimFolder, wbQueryObjectClass == null ? ( wbQueryObjectClass = loadClass("oracle.wh.repos.sdk.WBQueryObject")) : wbQueryObjectClass) ;

                  m_dimDFolder.put(dimRoles[i], dimRFldr) ;
                  m_dimLevelAttFldrItem.put(dimRFldr, attFldrItemMapCopy) ;
                  addFCO(dimRFldr) ;
                }
              }
            }

          // Level folders must be built before any
          //  dimension items and drill paths.
          //  Produces folders for each dimension or role.
            if (createAllLevelFolders)
              buildLevelFolders() ;

          // Construct dimension folders and drill paths.

            if (createDimensionFolder)
              generateDimensionFolders(createAllLevelFolders, createLevelDrillPaths, complexHierarchies) ;

            // Drill paths for the dimension come first and use the dimension's maps; each role's
            // drill paths follow using that role's maps, which generateDimensionFolder may already
            // have repointed to the role folder's items.
            generateDrillPaths(m_srcDim, null, createLevelDrillPaths) ;  // dimension first

            if (m_buildDimRoles)
              for (int i = 0 ; dimRoles != null && i < dimRoles.length ; i++)
                generateDrillPaths(m_srcDim, dimRoles[i], createLevelDrillPaths) ; // dim role next

          // Reconnect cube objects associated with this dimension
            reconnect(m_srcDim, createLevelDrillPaths) ;

        } catch (Throwable t) {
            // These three exception types are expected: the failure is reported with the dimension
            // name and the method returns normally, leaving whatever was created before the
            // failure.
            if (t instanceof iobuilderException ||
                t instanceof OWBSecurityException ||
                t instanceof LockException) {
                // Expected failures - report and carry on
                String dimensionName = "" ;
                
                try {
                    // Reading the name can itself fail; the empty default is then used so the
                    // report is still produced.
                    dimensionName = dim.getName();
                } catch (Exception exc) {}

                Throwable initialException = null;

                // An iobuilderException may carry the exception it wrapped; that one's message is
                // reported when present.
                if (t instanceof iobuilderException)
                    initialException = ((iobuilderException)t).getCaughtException();

                if (initialException == null)
                    initialException = t;

                message(3, "NLS_DIMDERIVEFAIL", dimensionName, initialException.getMessage());
            } else {
                // Unexpected failure
                t.printStackTrace();
                // Any other throwable, including the NoClassDefFoundError from loadClass, is
                // reported and rethrown wrapped, after the finally block has closed the context.
                message(3,"IOB-00001",
                      t.getMessage());
                throw new iobuilderException("IOB-00001", t);
            }
        } finally {
            // The field is set to null before close so it is already cleared if close throws;
            // findFCO and findSCO then skip the schema search until the next call creates a new
            // context.
            if (m_stgeCtxt != null) {
                storageContext tmp = m_stgeCtxt;
                m_stgeCtxt = null;
                tmp.close();
            }
        }
    }

    /**
     * Returns false at the first level without a binding entity, and true when every level is
     * bound, including for an empty level array.
     */
    boolean checkBoundTables(WBLevel[] levels) throws Exception {
        for (int i = 0 ; i < levels.length ; i++) {
            WBEntity boundEnt = levels[i].getBindingEntity() ;

            if (boundEnt == null) {
                return false ;
            }

            // The result is discarded; an exception raised while reading the entity propagates to
            // the catch in deriveQueryObject.
            boundEnt.getDescription() ;
        }

        return true ;
    }

    /**
     * Records the levels bound to each table and pre-derives each bound
     * table once through the framework.
     */
    void preDeriveBoundTables(WBLevel[] levels) throws Exception {
      for (int i = 0 ; i < levels.length ; i++) {
        WBEntity boundEnt = levels[i].getBindingEntity() ;

       // a table bound to several levels maps to a vector of those levels
       // See also buildLevelItemBindingTable
        if((boundEnt != null) && (boundEnt instanceof WBDerivationSourceFCO)) {
          // m_tableLevels holds a single level per table until a second level shares it, then a
          // Vector. Example: levels L1, L2 and L3 all bound to table T leave T mapped to L1, then
          // to the vector [L1, L2], then to [L1, L2, L3].
          Object bndEntLevel = m_tableLevels.get(boundEnt);

          if(bndEntLevel == null) {
            m_tableLevels.put(boundEnt, levels[i]) ;
            // The framework pre-derives a table only for its first level, so a table shared by
            // several levels is derived once; entities that are not WBDerivationSourceFCO are
            // skipped, and their levels get no table folder.
            m_framework.preDeriveInline((WBDerivationSourceFCO)boundEnt) ;
          }
          // table already bound to 2 or more levels
          else if(bndEntLevel instanceof Vector) {
            ((Vector)bndEntLevel).add(levels[i]);
          }
          else {
            // second level bound to the table, switch to a vector
            Vector v = new Vector();
            v.add(bndEntLevel);
            v.add(levels[i]);
            m_tableLevels.put(boundEnt, v) ;
          }

        }
      }

    }

    /**
     * Construct a binding table between the source level attributes, table columns,
     * and the table folder items to which they are mapped.
     * Fills the level &#8594; folder map and the attribute/column &#8594; folder item map
     * of the source dimension.
     */
    void buildLevelItemBindingTable() throws CMPException, iobuilderException {
      // Fills only the dimension's maps; role maps are cloned from them afterwards in
      // deriveQueryObject, so this must run before the role setup.
      Hashtable levelAttFldrItem = (Hashtable)m_dimLevelAttFldrItem.get(m_srcDim) ;
      Hashtable levelLFolder = (Hashtable)m_dimLevelLFolder.get(m_srcDim) ;

      for(Enumeration e1 = m_tableLevels.keys() ; e1.hasMoreElements() ;) {
        WBDerivationSourceFCO srcTab = (WBDerivationSourceFCO)e1.nextElement() ;
        // findFCO checks the from-map first and then the destination schema, which is where the
        // folders pre-derived just before are found.
        WBQueryObject tblFldr = (WBQueryObject)findFCO(
                            srcTab, wbQueryObjectClass == null ? ( wbQueryObjectClass = loadClass("oracle.wh.repos.sdk.WBQueryObject")) : wbQueryObjectClass) ;

        // If no folder exists for the table, disregard.
         if(tblFldr == null)
          continue ;

        // Stored both ways, so a folder can be traced back to its table and a table forward to its
        // folder.
        m_tableTFolder.put(srcTab, tblFldr) ;
        m_tableTFolder.put(tblFldr, srcTab) ;

        // For each table get its vector/single level
        Object levObj = m_tableLevels.get(srcTab) ;

        // The Vector branch and the single-level branch do the same work for each level bound to
        // the table.
        if(levObj instanceof Vector) {

                for(Enumeration e2 = ((Vector)levObj).elements() ; e2.hasMoreElements() ;) {
                        WBLevel srcLev = (WBLevel)e2.nextElement() ;
                        WBLevelAttribute[] lAtts = srcLev.getLevelAttributes() ;

                        // Until buildLevelFolders clears it, each level maps to the table folder
                        // it is bound to; the join-usage search in generateDimensionFolder relies
                        // on this mapping when no level folders are built.
                        levelLFolder.put(srcLev, tblFldr) ;

                        for (int i = 0; i < lAtts.length; i++) {
                          WBLevelAttribute lAtt = lAtts[i] ;
                          WBAttribute tCol = lAtt.getBindingAttribute() ;

                          if (tCol == null) {
                            continue ;

                          } else {
                            WBDerivedSCO fldrItem = findSCO(tblFldr, (WBDerivationSourceSCO)tCol, wbQueryItemClass == null ? ( wbQueryItemClass = loadClass("oracle.wh.repos.sdk.WBQueryItem")) : wbQueryItemClass);

                            if (fldrItem != null) {
                              // Stored under both the level attribute and its column. The column
                              // key keeps pointing at the table folder item, while the attribute
                              // key is later repointed to level folder or dimension folder items;
                              // generateLevelFolder and generateDimensionFolder reach the table
                              // item through getBindingAttribute and the column key.
                              levelAttFldrItem.put(lAtt, fldrItem) ;
                              levelAttFldrItem.put(tCol, fldrItem) ;
                            }
                          }
                        }
                 }

        } else {
                        WBLevel srcLev = (WBLevel)levObj ;
                          WBLevelAttribute[] lAtts = srcLev.getLevelAttributes() ;

                        levelLFolder.put(srcLev, tblFldr) ;

                        for (int i = 0; i < lAtts.length; i++) {
                          WBLevelAttribute lAtt = lAtts[i] ;
                          WBAttribute tCol = lAtt.getBindingAttribute() ;

                          if (tCol == null) {
                            continue ;
                          } else {
                            WBDerivedSCO fldrItem = findSCO(tblFldr, (WBDerivationSourceSCO)tCol, wbQueryItemClass == null ? ( wbQueryItemClass = loadClass("oracle.wh.repos.sdk.WBQueryItem")) : wbQueryItemClass);

                            if (fldrItem != null) {
                              levelAttFldrItem.put(lAtt, fldrItem) ;
                              levelAttFldrItem.put(tCol, fldrItem) ;
                            }
                          }
                        }
        }
      }
    }

  // test if all the levels bind to the same table
  // and all hierarchies are pre-joined

    boolean isPrejoinedPureStarDimension(WBDimension dim) throws CMPException {
      // A null dimension is not a pure star.
      if (dim == null)
        return false ;

      WBEntity boundEntity = null ;
      WBLevel[] levels = dim.getLevels() ;

      for(int i = 0 ; levels != null && i < levels.length ; i++) {
        WBLevel level = levels[i] ;

        // The first level's entity is the reference every other level must equal; a null binding
        // anywhere ends the test with false.
        if (i == 0) {
          boundEntity = level.getBindingEntity() ;

          if (boundEntity == null)
            return false ;
        } else {
          WBEntity nextBoundEntity = level.getBindingEntity() ;

          if (nextBoundEntity == null || !boundEntity.equals(nextBoundEntity))
            return false ;
        }
      }

      // A dimension with one level is a pure star with nothing to join, so its hierarchies are not
      // checked.
      if (levels.length == 1)
        return true ;

      // Otherwise every hierarchy must pass isPreJoined(WBHierarchy); a dimension with no
      // hierarchies passes.
      WBHierarchy[] hiers = dim.getHierarchies() ;

      for (int i = 0 ; hiers != null && i < hiers.length ; i++)
        if (!isPreJoined(hiers[i]))
          return false ;

      return true ;
    }

  // get the level attribute flagged as surrogate id, or null

    public static WBLevelAttribute getSurrogateID(WBLevel level) throws CMPException {
      // Returns the first attribute flagged as surrogate id, in attribute order, or null when none
      // is flagged or the level has no attributes.
      WBLevelAttribute[] levAtts = level.getLevelAttributes() ;

      for(int k = 0 ; levAtts != null && k < levAtts.length ; k++)
        if (levAtts[k].isSurrogateID())
          return levAtts[k] ;

      return null ;
    }

    // return true if every level is bound to a table of its own
    boolean singleTablePerLevel(WBDimension dim) throws CMPException {
      WBLevel[] levels = dim.getLevels() ;
      // The hashtable keeps one entry per distinct entity, so its size equals the level count only
      // when no two levels share a table. Example: levels on A, B and C give 3 entries for 3
      // levels and true; levels on A, A and B give 2 entries for 3 levels and false. An unbound
      // level or an empty level array gives false.
      Hashtable bndLev = new Hashtable() ;

      for(int i = 0 ; i < levels.length ; i++) {
        WBLevel level = levels[i] ;
        WBEntity boundEnt = level.getBindingEntity() ;

        if(boundEnt == null)
          return false ;

        bndLev.put(boundEnt, level) ;
      }
      if(bndLev.size() == levels.length && levels.length != 0)
        return true ;
      else
        return false ;
    }

  // test binding table and return true if diamond hierarchy detected

    boolean containsDiamondHierarchyPaths(WBDimension dim) throws CMPException {
      if (dim == null)
        return false ;

      WBHierarchy[] hiers = dim.getHierarchies() ;

      // Each unordered pair of hierarchies is compared once, i against every later j; with fewer
      // than two hierarchies the loop does not run and the answer is false.
      for (int i = 0 ; hiers != null && i + 1 < hiers.length ; i++) {
            // check each hierarchy path against the rest
        WBHierarchy baseHier = hiers[i] ;

        WBLevel[] baseLevels = baseHier.getLevels() ;

        if (baseLevels != null) {
          for(int j = i + 1 ; j < hiers.length ; j++) {
            WBHierarchy curHier = hiers[j] ;
            WBLevel[] curLevels = curHier.getLevels() ;

            if (isDiamond(baseLevels, curLevels, baseHier, curHier))
              return true ;
          }
        }
      }

      return false ;
    }

    /**
     * Two hierarchies form a diamond when they share two levels that are not direct parent and
     * child in both, or that are adjacent in both but are bound through different relationship
     * columns.
     */
    boolean isDiamond(WBLevel[] levels1, WBLevel[] levels2, WBHierarchy hier1, WBHierarchy hier2) throws CMPException {
      if(levels1 == null  || levels2 == null)
        return false ;
      // add levels from first hier into a vector and check if levels from second hier present in the vector

      m_levels.clear();

      for(int i = 0 ; i < levels1.length ; i++)
        m_levels.add(levels1[i]) ;

      for (int i = 0 ; i < levels2.length ; i++) {
        int baseFirstIndex = 0 ;
        int baseLastIndex = 0 ;

        // For each level of the second hierarchy also found in the first, the next later level of
        // the second that is also in the first decides: unless the two are consecutive in both
        // hierarchies, in the same order, it is a diamond. Example: [Year, Quarter, Month, Day]
        // against [Year, Week, Day]: Year is at 0, Week is absent, Day is at 3 in the first but
        // two places after Year in the second, so true.
        if((baseFirstIndex = m_levels.indexOf(levels2[i])) >= 0) {
            for(int j = i + 1 ; j < levels2.length ; j++) {
              if((baseLastIndex = m_levels.indexOf(levels2[j])) >= 0) {
                // Only an adjacent segment in both hierarchies with the same
                // binding column from child level to parent is not a diamond
                if( !((j - i) == 1 && (baseLastIndex - baseFirstIndex) == 1) ) {
                  return true ;
                } else {
                  // Consecutive in both hierarchies: the child level's relationship column must be
                  // the same in both, and the search then moves to the next level of the second
                  // hierarchy. Example: [A, B, C] against [A, B, D] compares B's column in each
                  // hierarchy; if equal, B is followed by no shared level and D is not shared, so
                  // the answer is false.
                  WBAttribute hier1Column = levels2[j].getLevelRelationshipBindingColumn(hier1) ;
                  WBAttribute hier2Column = levels2[j].getLevelRelationshipBindingColumn(hier2) ;

                  if(hier1Column != null && hier1Column.equals(hier2Column))
                    break ;
                  else
                    return true ;
                }
              }
            }
        }
      }

      m_levels.clear();
      return false ;
    }

  // return true if any hierarchy has level skipping without being pre-joined

    boolean containsComplicatedLevelSkipping(WBDimension dim) throws CMPException {
      WBHierarchy[] hiers = dim.getHierarchies() ;

      // True as soon as one hierarchy has complicated level skipping; later hierarchies are not
      // examined.
      for(int i = 0 ; i < hiers.length ; i++)
        if(isComplicatedLevelSkipping(hiers[i]))
          return true ;

      return false ;
    }

  // return true when is not prejoined and contains level skipping

    boolean isComplicatedLevelSkipping(WBHierarchy hier) throws CMPException {
      boolean skipLevelExists = false ;

      if (hier == null)
        return false ;

      WBLevel[] levels = hier.getLevels() ;

      if (levels == null || levels.length == 0)
        return false ;

      // One level with a skip-level parent in this hierarchy is enough; a null hierarchy or one
      // without levels gives false before this search.
      for (int i = 0 ; i < levels.length ; i++) {
        if (levels[i].getSkipLevelInHierarchy(hier) != null) {
          skipLevelExists = true ;
          break ;
        }
      }

      // Skipping only counts as complicated when the hierarchy is not pre-joined. Example: Store
      // skipping to Region on a hierarchy whose levels all bind to one table, with each
      // relationship column equal to the parent's surrogate id column, gives false.
      return skipLevelExists && !isPreJoined(hier) ;
    }

    /**
     * Runs after the table folder mapping and before the dimension folder and drill paths: it
     * replaces the dimension's level-to-folder entries with level folders and adds level folder
     * items to the attribute map, which those later steps read.
     */
    void buildLevelFolders() throws Exception {
      WBLevel[] levels = m_srcDim.getLevels() ;
      WBHierarchy[] hiers = m_srcDim.getHierarchies() ;
      Hashtable levelLFolder = (Hashtable)m_dimLevelLFolder.get(m_srcDim) ;

      // Clearing drops the table folders set by buildLevelItemBindingTable, so a level whose
      // generateLevelFolder result is null ends up with no folder at all rather than its table
      // folder.
      levelLFolder.clear() ;

      for(int i = 0 ; i < levels.length ; i++) {
        WBLevel level = levels[i] ;
        WBQueryObject levelFolder = generateLevelFolder(level) ;

        if(levelFolder != null)
          levelLFolder.put(level, levelFolder) ;
      }

      // Joins are generated only after every level folder exists, because each join needs the
      // folders of both the child and the parent level.
      generateLevRelJoins(hiers, (Hashtable)m_dimLevelAttFldrItem.get(m_srcDim), levelLFolder) ;

      if (m_buildDimRoles) {
        WBDimensionRole[] dimRoles = m_srcDim.getDimensionRoles() ;

        for(int j = 0 ; dimRoles != null && j < dimRoles.length ; j++) {
          WBDimensionRole dimRole = dimRoles[j] ;

          // Each role gets a new level-to-folder map, replacing the one shared with the dimension
          // in deriveQueryObject, and its joins are built against the role's own attribute map.
          levelLFolder = new Hashtable() ;
          m_dimLevelLFolder.put(dimRole, levelLFolder) ;

          for(int i = 0 ; i < levels.length ; i++) {
            WBLevel level = levels[i] ;
            WBQueryObject levelFolder = generateLevelFolder(dimRole, level) ;

            if(levelFolder != null)
              levelLFolder.put(level, levelFolder) ;
          }

          generateLevRelJoins(hiers, (Hashtable)m_dimLevelAttFldrItem.get(dimRole), levelLFolder) ;
        }
      }
    }

  /**
   * A level folder is constructed within the dimension folder delegated to
   * generateLevelFolder(WBDimensionRole, WBLevel)
   */
    WBQueryObject generateLevelFolder(WBLevel level) throws Exception {
      // Builds the dimension's own level folder; a null role selects the dimension's maps and
      // folder.
      return generateLevelFolder(null, level) ;
    }

  /**
   * A level folder is constructed within the dimension folder.
   * Each level attribute gets a query item that references the
   * table folder item of its bound column.
   */
    WBQueryObject generateLevelFolder(WBDimensionRole dimRole, WBLevel level) throws Exception {
      WBElement dimOrRole = m_srcDim;

      if (dimRole != null)
        dimOrRole = dimRole ;

      // For the dimension this is the shared attribute map, for a role its clone, so the items
      // stored below stay within the dimension or role being built.
      Hashtable levelAttFldrItem = (Hashtable)m_dimLevelAttFldrItem.get(dimOrRole) ;
      // Null when no dimension folder is built; the level folder is then created with a null
      // parent.
      WBQueryObject dimFolder = (WBQueryObject)m_dimDFolder.get(dimOrRole) ;
      String physicalPrefix = dimOrRole.getPhysicalName() ;

      // The prefix is cut to 20 characters, and to 19 when the 20th is an underscore, so the
      // joined name never carries a doubled separator at the cut.
      if (physicalPrefix.length() > 20) {
          physicalPrefix = physicalPrefix.substring(0, 20) ;

          if (physicalPrefix.endsWith(UNDERSCORE))
              physicalPrefix = physicalPrefix.substring(0, 19) ;
      }

      String physicalName = physicalPrefix + UNDERSCORE + level.getPhysicalName() ;

      // Example: a 19-character prefix plus "_" plus the level STORE_REGION gives 32 characters,
      // cut to 30, which keeps STORE_REGI and does not end in an underscore.
      if (physicalName.length() > 30) {
          physicalName = physicalName.substring(0, 30) ;

          if (physicalName.endsWith(UNDERSCORE))
              physicalName = physicalName.substring(0, 29) ;
      }

	  // The shared one-element array carries the physical name into createOrMergeFCO; every caller
	  // overwrites it just before its own create call, so its content must not be relied on
	  // afterwards.
	  m_params1[0] = physicalName;

      WBQueryObject levelFolder = (WBQueryObject)m_stgeCtxt.createOrMergeFCO(
            level, dimFolder, wbQueryObjectClass == null ? ( wbQueryObjectClass = loadClass("oracle.wh.repos.sdk.WBQueryObject")) : wbQueryObjectClass, m_params1, true, dimRole) ;

      int attPos = 1 ;
      addFCO(levelFolder);

      // Names, description and translations are written for a new folder, or every time when user
      // changes are not preserved; with preservation an existing folder keeps what the user set,
      // while the settings after this block are applied on every run.
      if (!m_presUserChgs || !m_stgeCtxt.isExistingFCO(levelFolder)) {
		// name already processed - call low level setLogicalName and setPhysicalName API's
	      setLogicalName(levelFolder,
                    storageContext.processName(dimOrRole.getLogicalName() +
                                              m_PrefixChar + level.getLogicalName(),
                                              m_capitalise, m_changeUScore));
	      // The logical name joins the dimension or role name and the level name with m_PrefixChar
	      // before processing, so Products, "_" and Brand give Products_Brand before
	      // capitalisation and underscore handling.
	      setPhysicalName(levelFolder, physicalName);

		  String srcDescription = level.getDescription();
		  if (srcDescription != null) 
			  levelFolder.setDescription(srcDescription);

          // Translations get the same prefix treatment as the logical name, taken from the
          // dimension or role.
          m_stgeCtxt.copyMLSWithPrefix(level, levelFolder, dimOrRole, m_PrefixChar) ;
      }

      // These properties and relations are reset on every run, preserved folders included.
      levelFolder.setHidden(false);
      levelFolder.setObjectType("complex") ;
      levelFolder.setRelatedDesignFCO(m_srcDim) ;
      levelFolder.setRelatedDimensionRole(dimRole) ;
      levelFolder.setRelatedLevel(level) ;

      // Each level attribute is associated with a table column that is held in
      // a table FolderItem.
      WBLevelAttribute[] lAtts = level.getLevelAttributes() ;

      // Items are numbered 1, 2, 3 in attribute order; sortFolderItems may renumber them
      // afterwards by logical name.
      for(int k = 0 ; lAtts != null && k < lAtts.length ; k++) {
        WBLevelAttribute levAtt = lAtts[k] ;
        WBAttribute tCol = levAtt.getBindingAttribute() ;
        WBQueryItem cItem = null ;
		WBQueryExpRef ref = null;

        // Create or merge each levelFolderItem
        WBQueryItem qi = (WBQueryItem)m_stgeCtxt.createOrMergeSCO(
                levAtt, levelFolder, wbQueryItemClass == null ? ( wbQueryItemClass = loadClass("oracle.wh.repos.sdk.WBQueryItem")) : wbQueryItemClass);

        // Only surrogate id items are explicitly made visible; other items keep whatever hidden
        // state they were created or merged with.
        if (levAtt.isSurrogateID())
          qi.setHidden(false) ;

        // table folder item of the bound column, if any
        if (tCol != null)
          cItem = (WBQueryItem)levelAttFldrItem.get(tCol) ;

        qi.setAttributePosition(attPos++) ;
        qi.setColumnItem(false) ;

        // Same preservation rule as for the folder: an existing item keeps its user-set names,
        // description and placement.
        boolean preserveItem = m_presUserChgs && m_stgeCtxt.isExistingSCO(qi) ;

        if (!preserveItem) {
		  // name already processed - call low level setLogicalName and setPhysicalName API's
          setLogicalName(qi, storageContext.processName(
            levAtt.getLogicalName(), m_capitalise, m_changeUScore));
          setPhysicalName(qi, levAtt.getPhysicalName());

    	  String srcDescription = levAtt.getDescription();
    	  if (srcDescription != null) 
			  qi.setDescription(srcDescription);

		  m_stgeCtxt.copyMLS(levAtt, qi);

          qi.setDefaultPlacement("axis");
        }
	// create expression reference to the table folder item
        if(cItem != null) {

            // The two-element array holds 1 and the table folder item for createOrMergeSCO, which
            // keys the reference by the bound column inside this item.
            m_params2[0] = m_one;
            m_params2[1] = cItem;

            ref = (WBQueryExpRef)m_stgeCtxt.createOrMergeSCO(
                (WBDerivationSourceSCO)tCol, qi,
                wbQueryExpRefClass == null ? ( wbQueryExpRefClass = loadClass("oracle.wh.repos.sdk.WBQueryExpRef")) : wbQueryExpRefClass, m_params2) ;

			// The expression text "&1" matches the tag 1 set on this reference, the same pairing
			// used for every item expression built in this class.
			ref.setTag(1) ;
            ref.setReferencedObject(cItem) ;

            qi.setExpressionText("&1") ;
            qi.setDataType(cItem.getDataType()) ;

            // A non-positive width on the table item is not copied, leaving this item's width
            // unchanged.
            int maxDataWidth = cItem.getMaxDataWidth();

            if (maxDataWidth > 0) {
              qi.setMaxDataWidth(maxDataWidth);
            }
        }
        // addFromMap skips the pair when this item is already a target in the map, so a re-run
        // does not record a second source for it.
        addFromMap(levAtt, qi);

        // Repoints the attribute key from the table folder item to this level folder item, so the
        // joins, dimension folder items and drill items built later reference the level folder;
        // the item is also stored under its physical name.
        levelAttFldrItem.put(levAtt, qi);
        levelAttFldrItem.put((String)qi.getPhysicalName(), qi);
      }

      // Sort all the items (not just dimension items)
      sortFolderItems(levelFolder);
      return levelFolder ;
    }

  // Create joins between the level folders.
  // Join the level relationship item of a level to its parent surrogate id item.

   void generateLevRelJoins(WBHierarchy[] hiers,Hashtable levelAttFldrItem,
                  Hashtable levelLFolder) throws Exception {

    // Level usages are ordered from the top, so each usage from the second on is joined to the one
    // before it. Example: usages Year, Quarter, Month give the joins Quarter to Year and Month to
    // Quarter.
    for(int i = 0 ; hiers != null && i < hiers.length ; i++) {
       WBHierarchy hier = hiers[i] ;
       // Usages without a referenced level are dropped first, so the parent is the nearest earlier
       // usage that has a level.
       WBHierarchyLevelUsage[] levUsages = getValidHierarchyLevelUsages(hier);

       for(int j = 1 ; j < levUsages.length ; j++) {
        WBHierarchyLevelUsage levUsage = levUsages[j] ;
        WBLevel owningLevel = levUsage.getReferencedLevel() ;
        WBLevel parentLevel = levUsages[j - 1].getReferencedLevel() ;
        WBAttribute boundAtt = owningLevel.getLevelRelationshipBindingColumn(hier) ;

        // Generate regular, not skipped level relationship
        generateLevRelJoin(levUsage, owningLevel, parentLevel, boundAtt, levelAttFldrItem, levelLFolder) ;

        // Generate skip-level relationships, if any
        WBSkipLevelRelationship skipLevelRel = owningLevel.getSkipLevelRelationship(hier) ;

        // A skip-level relationship adds a second join from the same level to its skip parent,
        // keyed by the relationship rather than the usage, so it is a separate object from the
        // regular join; a null parent or one with the level's own element id is ignored.
        if (skipLevelRel != null) {
        	// only when the skip parent is a level other than the owning level
            parentLevel = skipLevelRel.getParentLevel() ;
            if (parentLevel != null && parentLevel.getElementId() != owningLevel.getElementId()) {
                boundAtt = owningLevel.getSkipLevelRelationshipBindingColumn(hier) ;
                generateLevRelJoin(skipLevelRel, owningLevel, parentLevel, boundAtt, levelAttFldrItem, levelLFolder) ;
            }
        }
       }
    }
  }

/**
   * Generates the join from the owning level folder to the parent level folder.
   *
   * <p>A hidden relationship item is created in the owning level folder that
   * references the folder item of the bound attribute, and a join whose
   * component compares that item with the parent's surrogate id item.</p>
   */

    void generateLevRelJoin(WBDerivationSourceSCO srcSCO, WBLevel owningLevel, WBLevel parentLevel, WBAttribute boundAtt,
                Hashtable levelAttFldrItem, Hashtable levelLFolder) throws Exception {
        WBQueryObject owningLFldr = null ;
        WBQueryObject parentLFldr = null ;
	WBQueryExpRef ref = null;

		// Given owning and parent levels, retrieve previously created query objects
        if (owningLevel != null)
                owningLFldr = (WBQueryObject)levelLFolder.get(owningLevel) ;

        if (parentLevel != null)
                parentLFldr = (WBQueryObject)levelLFolder.get(parentLevel) ;

        // Nothing is created unless both levels have folders in the given map.
        if (owningLFldr == null || parentLFldr == null)
                return ;

        WBQueryItem boundItem = null ;
        WBQueryItem levRelItem = null ; // a relationship item to the relationship attribute

                // first create relationship attribute as an item,
                // named after the parent level
        String pName = parentLevel.getPhysicalName() ;

        // The hidden relationship item is named after the parent level, placed in the owning
        // level's folder, and keyed by the usage or skip relationship passed as srcSCO.
        m_params1[0] = pName ;

        levRelItem = (WBQueryItem)m_stgeCtxt.createOrMergeSCO(
           (WBDerivationSourceSCO)srcSCO, owningLFldr, wbQueryItemClass == null ? ( wbQueryItemClass = loadClass("oracle.wh.repos.sdk.WBQueryItem")) : wbQueryItemClass, m_params1) ;

        // An existing item keeps its user-set names when preservation is on.
        boolean preserveItem = m_presUserChgs && m_stgeCtxt.isExistingSCO(levRelItem) ;

        if (!preserveItem) {
			// name already processed - call low level setLogicalName and setPhysicalName API's
            setLogicalName(levRelItem, storageContext.processName(
                  parentLevel.getLogicalName(), m_capitalise, m_changeUScore));
            setPhysicalName(levRelItem, pName);

            m_stgeCtxt.copyMLSNamesOnly(parentLevel, levRelItem, null, null) ;
            levRelItem.setDefaultPlacement("axis");
        }

                // always hidden
        levRelItem.setColumnItem(false) ;
        // Column flag, hidden state and related attribute are set on every run, whatever the
        // preservation setting.
        levRelItem.setHidden(true) ;
        levRelItem.setRelatedAttribute(srcSCO) ;

        // Expression to the folder item of the bound attribute, if present.

        if(boundAtt != null) {
                // The table folder of the entity owning the bound column is looked up, then that
                // column's item in it; only when both are found does the relationship item get an
                // expression, and otherwise it has none.
                WBQueryObject boundFolder = (WBQueryObject)findFCO(
                        (WBDerivationSourceFCO)boundAtt.getOwningEntity(),
                        wbQueryObjectClass == null ? ( wbQueryObjectClass = loadClass("oracle.wh.repos.sdk.WBQueryObject")) : wbQueryObjectClass) ;

                if(boundFolder != null) {
                        boundItem = (WBQueryItem)findSCO(boundFolder, (WBDerivationSourceSCO)boundAtt, wbQueryItemClass == null ? ( wbQueryItemClass = loadClass("oracle.wh.repos.sdk.WBQueryItem")) : wbQueryItemClass) ;

                        if(boundItem != null) {
                                                   m_params2[0] = m_one;
                                                   m_params2[1] = boundItem;

                                        // Same reference pattern as a level folder item: tag 1,
                                        // expression "&1", and the data type and positive width of
                                        // the referenced table folder item.
                                        ref = (WBQueryExpRef)m_stgeCtxt.createOrMergeSCO(
                                                        (WBDerivationSourceSCO)boundAtt, levRelItem, wbQueryExpRefClass == null ? ( wbQueryExpRefClass = loadClass("oracle.wh.repos.sdk.WBQueryExpRef")) : wbQueryExpRefClass, m_params2);
                                ref.setTag(1) ;
                                ref.setReferencedObject(boundItem);
                                levRelItem.setExpressionText("&1") ;
                                levRelItem.setDataType(boundItem.getDataType()) ;

                    int maxDataWidth = boundItem.getMaxDataWidth();

                                if (maxDataWidth > 0) {
                                    levRelItem.setMaxDataWidth(maxDataWidth);
                                }
                        }
                }
        }

        // Associate join with owning level. The localItem is the
        //  levelrelationship item in the owning level, while
        //  the remoteitem is the levelitem with the surrogateid

        WBJoin join = null ;

                // generate join name.
        pName = parentLevel.getPhysicalName() + "_" + owningLevel.getPhysicalName();

        // Example: parent FISCAL_QUARTER_LEVEL and child FISCAL_MONTH_LEVEL give 39 characters,
        // cut to FISCAL_QUARTER_LEVEL_FISCAL_MO; a cut that ends in an underscore loses it.
        if (pName.length() > 30) {
            pName = pName.substring(0, 30) ;

            if (pName.endsWith(UNDERSCORE))
                pName = pName.substring(0, 29) ;
        }

        // The shared array is refilled with the join name; it last held the parent name for the
        // relationship item.
        m_params1[0] = pName ;

                // The join is keyed by the same srcSCO as the relationship item but with the
                // WBJoin class, and it points at the parent level folder on every run.
                join = (WBJoin)m_stgeCtxt.createOrMergeSCO(
           (WBDerivationSourceSCO)srcSCO, owningLFldr, wbJoinClass == null ? ( wbJoinClass = loadClass("oracle.wh.repos.sdk.WBJoin")) : wbJoinClass, m_params1) ;

                join.setReferencedWBQueryObject(parentLFldr);

        preserveItem = m_presUserChgs && m_stgeCtxt.isExistingSCO(join) ;

                if (!preserveItem) {
			// name already processed - call low level setLogicalName and setPhysicalName API's
                    setLogicalName(join, storageContext.processName(
                          parentLevel.getLogicalName() + "->" + owningLevel.getLogicalName(), m_capitalise, m_changeUScore));
                    // The logical name reads parent->child, and copyMLSNamesOnly gives the
                    // translations the same arrow between the two level names.
                    setPhysicalName(join, pName, 30) ;

                    m_stgeCtxt.copyMLSNamesOnly(owningLevel, join, parentLevel, "->") ;
        }

        // Join expression is between the levelrelationship item in the
        // owning level and the surrogateid levelfolderitem in the parent level
        // Hence pIdentAtt from levelAttFldrItem maps a parentlevel surrogateid
        //  to its corresponding levelfolderitem

        WBLevelAttribute pIdentAtt = getSurrogateID(parentLevel) ;

        // Without a parent surrogate id the join is left with no component.
        if(pIdentAtt == null)
          return ;

        // For the dimension this returns the parent's level folder item stored by
        // generateLevelFolder, since all level folders exist before joins are made; it is null
        // when the surrogate id got no item.
        WBQueryItem pIdentQi = (WBQueryItem)levelAttFldrItem.get(pIdentAtt) ;

        // create joincomponent
        WBJoinComponent jc = null ;

        // The five values are the component name taken from the relationship item, the sequence 1,
        // the local item, the operator and the remote item.
        m_params5[0] = (levRelItem == null ? "JoinComp" : levRelItem.getName()) ;
        m_params5[1] = m_one ;
        m_params5[2] = levRelItem ;
        m_params5[3] = "=" ;
        m_params5[4] = pIdentQi ;

                jc = (WBJoinComponent)m_stgeCtxt.createOrMergeSCO(
           (WBDerivationSourceSCO)srcSCO, join, wbJoinComponentClass == null ? ( wbJoinComponentClass = loadClass("oracle.wh.repos.sdk.WBJoinComponent")) : wbJoinComponentClass, m_params5) ;

        // always update since SCO may be reused.
            jc.setSequence(1);
            jc.setLocalWBQueryItem(levRelItem);
            jc.setOperator ("=");
            jc.setRemoteWBQueryItem(pIdentQi) ;
    }

 /**
  * Generates the dimension folder, and one per dimension role when
  * dimension roles are built.
  */

    void generateDimensionFolders(boolean createAllLevelFolders, boolean createLevelDrillPaths, boolean complexHierarchies)
                            throws Exception {

      // Called only when a dimension folder is built; role folders exist only in that case too,
      // created in deriveQueryObject.
      generateDimensionFolder(m_srcDim, null,
                createAllLevelFolders, createLevelDrillPaths, complexHierarchies) ;

      WBDimensionRole[] dimRoles = m_srcDim.getDimensionRoles() ;

      if (m_buildDimRoles)
        for (int j = 0 ; dimRoles != null && j < dimRoles.length ; j++)
          generateDimensionFolder(m_srcDim, dimRoles[j],
                createAllLevelFolders, createLevelDrillPaths, complexHierarchies) ;
    }

  /*
   * Create the dimension folder.
   * For each level and level attribute, create a folder item whose expression
   * references the level folder item or the table folder item.
   * Then add join usages for the level relationships of the default hierarchy.
   */

    void generateDimensionFolder(WBDimension dim, WBDimensionRole dimRole, boolean linkToLevFldrItems,
                boolean linkDrillPathItemsToLevFldrItems, boolean complexHierarchies) throws Exception {
      // One counter runs across all levels, so items are numbered continuously in level order and
      // then attribute order before sortFolderItems runs.
      int itemPos = 1 ;
      WBElement dimOrRole = dim ;

      if (dimRole != null)
        dimOrRole = dimRole ;

      Hashtable levelAttFldrItem = (Hashtable)m_dimLevelAttFldrItem.get(dimOrRole) ;
      Hashtable levelLFolder = (Hashtable)m_dimLevelLFolder.get(dimOrRole) ;
      WBQueryObject dimFolder = (WBQueryObject)m_dimDFolder.get(dimOrRole) ;

      // As for level folders: a new folder, or any folder when preservation is off, gets its
      // names, description and translations from the dimension or role.
      if (!m_presUserChgs || !m_stgeCtxt.isExistingFCO(dimFolder)) {
		// name already processed - call low level setLogicalName and setPhysicalName API's
	      setLogicalName(dimFolder,
                    storageContext.processName(dimOrRole.getLogicalName(),
                                               m_capitalise, m_changeUScore));
	      setPhysicalName(dimFolder, dimOrRole.getPhysicalName());

		  String srcDescription = dimOrRole.getDescription();
		  if (srcDescription != null) 
			  dimFolder.setDescription(srcDescription);

          m_stgeCtxt.copyMLS(dimOrRole, dimFolder) ;
      }

      dimFolder.setObjectType("complex") ;
      // The hidden flag follows the dimension's visibility, for role folders as well.
      dimFolder.setHidden(!dim.isOLAPUserVisible());
      dimFolder.setRelatedDesignFCO(dim) ;

      if (dimRole != null)
        dimFolder.setRelatedDimensionRole(dimRole) ;

      // create folder items within dimension folder

      WBLevel[] levels = dim.getLevels() ;

      for (int i = 0; i < levels.length ; i++) {
        WBLevel level = levels[i];
        WBLevelAttribute[] lAtts = level.getLevelAttributes();
	    String levPrefix = level.getPhysicalName() ;

        // Level prefixes are cut to 15 characters, and to 14 when the cut ends in an underscore.
        // Example: SALES_REP_TEAM_LEAD gives SALES_REP_TEAM_ and then SALES_REP_TEAM.
        if (levPrefix.length() > 15) {
            levPrefix = levPrefix.substring(0, 15) ;

            if (levPrefix.endsWith(UNDERSCORE))
                levPrefix = levPrefix.substring(0, 14) ;
        }

        // Figure out appropriate folder and item names.
        for (int k = 0; lAtts != null && k < lAtts.length ; k++) {
          WBLevelAttribute levAtt = lAtts[k];
          WBAttribute tCol = levAtt.getBindingAttribute() ;

          // the level folder item (or table folder item) of the level attribute
          WBQueryItem levItem = (WBQueryItem)levelAttFldrItem.get(levAtt) ;

          // Create new item in the dimension folder
          WBQueryItem qi = null;
		  WBQueryItem tabItem = null;
		  WBQueryItem expItem = null;
		  WBQueryExpRef ref = null;

	      // With IOB_PrefixFolderItem the physical name is the level prefix, an underscore and the
	      // attribute name, such as SALES_REP_TEAM_NAME; otherwise only the attribute name, which
	      // can repeat across levels, and any clash setPhysicalName meets is resolved with a
	      // numeric suffix.
	      String physicalName = (m_PrefixFolderItem.booleanValue()?
                                    (levPrefix + "_") : "") +
								    levAtt.getPhysicalName();

		  if (physicalName.length() > 30) {
		      physicalName = physicalName.substring(0, 30) ;

		      if (physicalName.endsWith("_"))
		          physicalName = physicalName.substring(0, 29) ;
		  }

		  m_params1[0] = physicalName;

          // Keyed by the level attribute inside this dimension or role folder.
          qi = (WBQueryItem)m_stgeCtxt.createOrMergeSCO(
                levAtt, dimFolder, wbQueryItemClass == null ? ( wbQueryItemClass = loadClass("oracle.wh.repos.sdk.WBQueryItem")) : wbQueryItemClass, m_params1);

          // An attribute whose create-or-merge gives null is skipped and uses no position.
          if (qi != null) {
            boolean preserveItem = m_presUserChgs && m_stgeCtxt.isExistingSCO(qi) ;

	        if (!preserveItem) {
			  // name already processed - call low level setLogicalName and setPhysicalName API's
	          setLogicalName(qi,
    	                    storageContext.processName(
                                ((m_PrefixFolderItem.booleanValue()) ?
                                    (level.getLogicalName() + m_PrefixChar) : "") +
								levAtt.getLogicalName(),
        	                    m_capitalise, m_changeUScore));

	          setPhysicalName(qi, physicalName);

			  String srcDescription = levAtt.getDescription();
			  if (srcDescription != null) 
				  qi.setDescription(srcDescription);

                          // Translations follow the same prefix choice as the logical name.
                          if (m_PrefixFolderItem.booleanValue()) {
                                m_stgeCtxt.copyMLSWithPrefix(levAtt, qi, level, m_PrefixChar);
                          } else {
                                m_stgeCtxt.copyMLS(levAtt, qi);
                          } // m_PrefixFolderItem

	          qi.setDefaultPlacement("axis");
	        }

            if (levAtt.isSurrogateID())
              qi.setHidden(false) ;

            // The column key still holds the table folder item from buildLevelItemBindingTable,
            // even after the attribute key was repointed to a level folder item.
            if (tCol != null)
              tabItem = (WBQueryItem)levelAttFldrItem.get(tCol) ;

            // Reference the level folder item when level folders are used,
            // otherwise the table folder item.
            expItem = (linkToLevFldrItems ? levItem : tabItem) ;

            // With level folders the item references the level folder item stored under the
            // attribute key; without them it references the table folder item. When the chosen one
            // is null the item gets no expression.
            if (expItem != null) {
                m_params2[0] = m_one;
                m_params2[1] = expItem;

                ref = (WBQueryExpRef)m_stgeCtxt.createOrMergeSCO(
                (WBDerivationSourceSCO)levAtt, qi, wbQueryExpRefClass == null ? ( wbQueryExpRefClass = loadClass("oracle.wh.repos.sdk.WBQueryExpRef")) : wbQueryExpRefClass, m_params2) ;

				ref.setTag(1) ;
            	ref.setReferencedObject(expItem) ;

        	    qi.setExpressionText("&1") ;
	            qi.setDataType(expItem.getDataType()) ;

				int maxDataWidth = expItem.getMaxDataWidth();
				if (maxDataWidth > 0) {
					qi.setMaxDataWidth(maxDataWidth);
				}
            } // expItem != null

            addFromMap(levAtt, qi);

            qi.setAttributePosition(itemPos++) ;
            qi.setColumnItem(false) ;

		    // Levelattribute&#8594;dimension folder item, used by drill paths
		    //  that are not based on level folders.
            if(!linkDrillPathItemsToLevFldrItems) {
                // When drill paths are not based on level folders, the attribute key is repointed
                // to this dimension folder item, so generateDrillLevel and reconnect then use
                // dimension folder items; otherwise they keep the level folder items.
                levelAttFldrItem.put(levAtt, qi);
                levelAttFldrItem.put((String)qi.getPhysicalName(), qi);
            }
          } // qi != null
        }// levelattributes
      } //for each level

      // Sort all the items first (not just dimension items)
      sortFolderItems(dimFolder);

      // Add join usages for the joins between the level folders.
      WBHierarchy[] hiers = dim.getHierarchies() ;

      if (hiers == null)
        return ;

    for ( int i = 0 ; i < hiers.length ; i++) {
     WBHierarchy hier = hiers[i] ;

     if (hier == null)
      continue ;

     // Process any multiple hierarchies, but skip ones without defaultdisplay set on
     // if more than one
     if (hiers.length <= 1 || hier.isDefaultDisplay() == true) {

      // With several hierarchies only those flagged default display get join usages; a single
      // hierarchy is used whatever its flag.
      WBHierarchyLevelUsage[] levUsages = getValidHierarchyLevelUsages(hier);

      // Each adjacent pair is taken with the lower usage as owner, matching the joins that
      // generateLevRelJoins keyed by that usage.
      for(int k = 0 ; k < levUsages.length - 1 ; k++) {
       WBHierarchyLevelUsage levUsage = levUsages[k + 1] ;
       WBLevel currentLevel = levUsages[k].getReferencedLevel() ;
       WBLevel owningLevel = levUsages[k + 1].getReferencedLevel() ;
       WBObjectJoinUsage oju = null ;
       WBDerivationSourceSCO srcSCO = null ;

       WBJoin join = null ;
       // This is the owning level's level folder, or its table folder when no level folders were
       // built, since the map then still holds the table folders.
       WBQueryObject fldr = (WBQueryObject)levelLFolder.get(owningLevel) ;

       if(fldr != null) {
         // Looks first for the join keyed by the usage, as generateLevRelJoin creates it, then for
         // one found under the owning level's relationship foreign key.
         join = (WBJoin)findSCO(fldr, levUsage, wbJoinClass == null ? ( wbJoinClass = loadClass("oracle.wh.repos.sdk.WBJoin")) : wbJoinClass) ;

        // If we cannot find a join, then look for a join by the
        // level relationship foreign key of the owning level
        srcSCO = levUsage ;

        if (join == null) {
          WBDerivationSourceSCO srcJoin = owningLevel.getLevelRelationshipBindingForeignKey(hier) ;

          if(srcJoin != null)
            join = (WBJoin)findSCO(fldr, srcJoin, wbJoinClass == null ? ( wbJoinClass = loadClass("oracle.wh.repos.sdk.WBJoin")) : wbJoinClass) ;
        }

        if(join == null) {
          WBForeignKey fKey = null ;

          if (fKey != null) {
            WBQueryObject impTab = (WBQueryObject)findFCO(
                        (WBDerivationSourceFCO)fKey.getOwningEntity(),
                         wbQueryObjectClass == null ? ( wbQueryObjectClass = loadClass("oracle.wh.repos.sdk.WBQueryObject")) : wbQueryObjectClass) ;

            join = (WBJoin)findSCO(impTab, fKey, wbJoinClass == null ? ( wbJoinClass = loadClass("oracle.wh.repos.sdk.WBJoin")) : wbJoinClass) ;
            srcSCO = fKey ;
          }
        }
       }

       // A join usage for the found join is created or merged in the dimension folder, keyed by
       // the source under which the join was found; a fresh one-element array is used here rather
       // than m_params1.
       if(join != null) {
        Object[] param = new Object[1] ;
        param[0] = join ;

        oju = (WBObjectJoinUsage)m_stgeCtxt.createOrMergeSCO(
              srcSCO, dimFolder, wbObjectJoinUsageClass == null ? ( wbObjectJoinUsageClass = loadClass("oracle.wh.repos.sdk.WBObjectJoinUsage")) : wbObjectJoinUsageClass, param) ;

             oju.setJoin(join);
        }
       }
      }
     }
    }

 /**
  * Generate one drill path per hierarchy plus one per skip-level relationship,
  * and generate the drill levels and drill items of each.
  */
    void generateDrillPaths(WBDimension dim, WBDimensionRole dimRole, boolean levelDrillPaths)
                        throws Exception {
      WBElement dimOrRole = dim ;

      if (dimRole != null)
        dimOrRole = dimRole ;

      // The logical prefix is used whole; only the physical prefix is cut to 20 characters, or 19
      // when the cut ends in an underscore.
      String logicalPrefix = dimOrRole.getLogicalName();
      String physicalPrefix = dimOrRole.getPhysicalName();
      if (physicalPrefix.length() > 20) {
	      physicalPrefix = physicalPrefix.substring(0, 20) ;

	      if (physicalPrefix.endsWith(UNDERSCORE))
	          physicalPrefix = physicalPrefix.substring(0, 19) ;
      }

      Hashtable levelAttFldrItem = (Hashtable)m_dimLevelAttFldrItem.get(dimOrRole) ;
      Hashtable levelLFolder = (Hashtable)m_dimLevelLFolder.get(dimOrRole) ;
      // Null when no dimension folder was built; the drill paths are then created with a null
      // parent.
      WBQueryObject dimFolder = (WBQueryObject)m_dimDFolder.get(dimOrRole) ;

      WBHierarchy[] hiers = dim.getHierarchies() ;

      if (hiers == null)
        return ;

      for ( int i = 0 ; i < hiers.length ; i++) {
        WBHierarchy hier = hiers[i] ;

        if (hier == null)
          continue ;

        WBHierarchyLevelUsage[] levUsages = getValidHierarchyLevelUsages(hier);

        // A hierarchy with no usable level usages gets no drill path.
        if (levUsages.length == 0)
          continue ;

        // levels and levUsages are parallel arrays indexed alike.
        WBLevel[] levels = new WBLevel[levUsages.length] ;
        for(int j = 0 ; j < levUsages.length ; j++)
          levels[j] = levUsages[j].getReferencedLevel() ;

        // For each hierarchy create a drillpath
        String physName = physicalPrefix + "_" + hier.getPhysicalName() ;
        if (physName.length() > 30) {
            physName = physName.substring(0, 30) ;

            if (physName.endsWith(UNDERSCORE))
                physName = physName.substring(0, 29) ;
        }

        m_params1[0] = physName;

        // Keyed by the hierarchy and the role, so the dimension and each role get their own drill
        // path for the same hierarchy.
        WBDrillPath drillPath = (WBDrillPath)m_stgeCtxt.createOrMergeFCO(
          hier, dimFolder, wbDrillPathClass == null ? ( wbDrillPathClass = loadClass("oracle.wh.repos.sdk.WBDrillPath")) : wbDrillPathClass, m_params1, true, dimRole) ;

        addFCO(drillPath);

        if (!m_presUserChgs || !m_stgeCtxt.isExistingFCO(drillPath)) {
		  // name already processed - call low level setLogicalName and setPhysicalName API's
	        setLogicalName(drillPath,
                    storageContext.processName(logicalPrefix + m_PrefixChar +
                                                hier.getLogicalName(),
                                               m_capitalise, m_changeUScore));

	        setPhysicalName(drillPath, physName);

		    String srcDescription = hier.getDescription();
		    if (srcDescription != null) 
			    drillPath.setDescription(srcDescription);

            // Translations take the dimension or role name as prefix, as the logical name does.
            m_stgeCtxt.copyMLSWithPrefix(hier, drillPath, dimOrRole, m_PrefixChar);
        }

        drillPath.setRelatedDimension(dim);
        drillPath.setRelatedDimensionRole(dimRole);
        drillPath.setRelatedHierarchy(hier);

        // setup drill levels and drill items at each level.
        WBDrillLevel parentDrillLevel = null;

        // Drill levels are chained from the top: the first has no parent, and each call's result
        // becomes the parent of the next, which creates the segment between them.
        for(int k = 0 ; k < levels.length ; k++)
          parentDrillLevel = generateDrillLevel(levels[k], levUsages[k], drillPath, parentDrillLevel,
                            levelDrillPaths, levelLFolder, levelAttFldrItem) ;

        // Generate skip-level relationships drill paths, if any
        WBSkipLevelRelationship[] skipLevelRels = hier.getSkipLevelRelationships() ;

        for (int j = 0 ; j < skipLevelRels.length ; j++) {
          WBSkipLevelRelationship skipLevelRel = skipLevelRels[j] ;
          WBLevel skipParentLevel = skipLevelRel.getParentLevel() ;
          WBLevel skipChildLevel = skipLevelRel.getChildLevel() ;
          int skipParentLevNo = -1 ;
          int skipChildLevNo = -1 ;

          // Positions are found by element id among this hierarchy's levels; a level not in it
          // leaves -1.
          if (skipParentLevel != null && skipChildLevel != null) {
            int skipParentId = skipParentLevel.getElementId() ;
            int skipChildId = skipChildLevel.getElementId() ;

            for (int k = 0 ; k < levels.length ; k++) {
              int levelId = levels[k].getElementId() ;

              if (skipParentId == levelId)
                skipParentLevNo = k ;

              if (skipChildId == levelId)
                skipChildLevNo = k ;
            }
          }

          // A skip drill path is built only when the child lies at least two places below the
          // parent, so that at least one level is skipped. Example: levels Total, Region,
          // District, Store with Region skipping to Store give positions 1 and 3 and the path
          // Total, Region, Store.
          if (skipParentLevNo >= 0 && skipChildLevNo >= skipParentLevNo + 2) {
                // For each skipped hierarchy segment create a drillpath
                // compound name, shortened part by part if too long.
                String physicalName = physicalPrefix + "_" + hier.getPhysicalName()
                                                     + "_" + skipParentLevel.getPhysicalName()
                                                     + "_" + skipChildLevel.getPhysicalName() ;

                // A long compound name is rebuilt part by part within running limits of 9, 17, 24
                // and 30 characters. Example: SALES_DIMENSION, STANDARD, REGION and STORE give 37
                // characters; the prefix becomes SALES_DIM, adding _STANDARD is cut to
                // SALES_DIM_STANDAR, adding _REGION reaches 24, and adding _STORE reaches exactly
                // 30.
                if (physicalName.length() > 30) {
                    physicalName = physicalPrefix ;

                    if (physicalName.length() > 9) {
                        physicalName = physicalName.substring(0, 9) ;

                        if (physicalName.endsWith(UNDERSCORE))
                        physicalName = physicalName.substring(0, 8) ;
                    }

                    physicalName += "_" + hier.getPhysicalName() ;

                    if (physicalName.length() > 17) {
                        physicalName = physicalName.substring(0, 17) ;

                        if (physicalName.endsWith(UNDERSCORE))
                        physicalName = physicalName.substring(0, 16) ;
                    }

                    physicalName += "_" + skipParentLevel.getPhysicalName() ;

                    if (physicalName.length() > 24) {
                        physicalName = physicalName.substring(0, 24) ;

                        if (physicalName.endsWith(UNDERSCORE))
                        physicalName = physicalName.substring(0, 23) ;
                    }

                    physicalName += "_" + skipChildLevel.getPhysicalName() ;

                    if (physicalName.length() > 30) {
                        physicalName = physicalName.substring(0, 30) ;

                        if (physicalName.endsWith(UNDERSCORE))
                        physicalName = physicalName.substring(0, 29) ;
                    }
                }

                  m_params1[0] = physicalName ;

                // Keyed by the skip relationship, so it does not merge with the hierarchy's
                // regular drill path.
                drillPath = (WBDrillPath)m_stgeCtxt.createOrMergeFCO(
                    skipLevelRel, dimFolder, wbDrillPathClass == null ? ( wbDrillPathClass = loadClass("oracle.wh.repos.sdk.WBDrillPath")) : wbDrillPathClass, m_params1, true, dimRole) ;

                addFCO(drillPath);

                // Only names are set for a skip drill path; no description or translations are
                // copied.
                if (!m_presUserChgs || !m_stgeCtxt.isExistingFCO(drillPath)) {
					// name already processed - call low level setLogicalName and setPhysicalName API's
                    setLogicalName(drillPath,
                        storageContext.processName(logicalPrefix + m_PrefixChar +
                                                  hier.getLogicalName() + m_PrefixChar +
                                                  skipParentLevel.getLogicalName() +
                                                  m_PrefixChar + skipChildLevel.getLogicalName(),
                                                  m_capitalise, m_changeUScore));

                    setPhysicalName(drillPath, physicalName);
                }

                drillPath.setRelatedDimension(dim);
                drillPath.setRelatedDimensionRole(dimRole);
                drillPath.setRelatedHierarchy(hier);

              // drill levels down to the skip parent, then the skip child
              // and the levels below it.
              parentDrillLevel = null;

              // Levels from the top down to the skip parent, then the skip child, then the levels
              // below it; the levels between parent and child are left out.
              for(int k = 0 ; k <= skipParentLevNo ; k++)
                parentDrillLevel = generateDrillLevel(levels[k], levUsages[k], drillPath, parentDrillLevel,
                                            levelDrillPaths, levelLFolder, levelAttFldrItem) ;

              // The skip relationship is passed as the usage, so the segment to the child and its
              // level-folder join are keyed by the same relationship that generateLevRelJoins used
              // for the skip join.
              parentDrillLevel = generateDrillLevel(skipChildLevel, skipLevelRel, drillPath, parentDrillLevel,
                                        levelDrillPaths, levelLFolder, levelAttFldrItem) ;

              for(int k = skipChildLevNo + 1 ; k < levels.length ; k++)
                parentDrillLevel = generateDrillLevel(levels[k], levUsages[k], drillPath, parentDrillLevel,
                                            levelDrillPaths, levelLFolder, levelAttFldrItem) ;
          }
        }
      }
    }

  /**
   * Constructs a new drill level and references the current level. When
   * generating level drill paths, the drill path segment uses the join of
   * the level folder.
   */
    WBDrillLevel generateDrillLevel(WBLevel currentLevel, WBDerivationSourceSCO levUsage,
                        WBDrillPath drillPath, WBDrillLevel parentDrillLevel, boolean levelDrillPaths, Hashtable levelLFolder, Hashtable levelAttFldrItem) throws Exception {
      // Keyed by the level within the given drill path, so each path has its own drill levels.
      WBDrillLevel drillLevel = (WBDrillLevel)m_stgeCtxt.createOrMergeSCO(
                            currentLevel, drillPath, wbDrillLevelClass == null ? ( wbDrillLevelClass = loadClass("oracle.wh.repos.sdk.WBDrillLevel")) : wbDrillLevelClass);

      if (!m_presUserChgs || !m_stgeCtxt.isExistingSCO(drillLevel)) {
		// name already processed - call low level setLogicalName and setPhysicalName API's
	      setLogicalName(drillLevel,
                    storageContext.processName(currentLevel.getLogicalName(),
                                               m_capitalise, m_changeUScore));
	      setPhysicalName(drillLevel, currentLevel.getPhysicalName());

	      String srcDescription = currentLevel.getDescription();
		  if (srcDescription != null) 
			  drillLevel.setDescription(srcDescription);

          m_stgeCtxt.copyMLS(currentLevel, drillLevel) ;
      }

      drillLevel.setRelatedLevel(currentLevel) ;

      // Create the drill path segment from the parent drill level to this one.

      if (parentDrillLevel != null) {
        // The segment is named after the child level and keyed by the usage or skip relationship.
        m_params1[0] = currentLevel.getPhysicalName() ;

        WBDrillPathSegment dPathSeg = (WBDrillPathSegment)m_stgeCtxt.createOrMergeSCO(
                                    levUsage, drillPath, wbDrillPathSegmentClass == null ? ( wbDrillPathSegmentClass = loadClass("oracle.wh.repos.sdk.WBDrillPathSegment")) : wbDrillPathSegmentClass, m_params1);

        // The join is sought in the child level's folder under the same key generateLevRelJoin
        // used, so the segment reuses the level-to-level join; with dimension-folder drill paths
        // no join usage is made.
        if (levelDrillPaths) {
            WBQueryObject levFldr = (WBQueryObject)levelLFolder.get(
                                    currentLevel);

            // Find the levelfolder to levelfolder join
            WBJoin join = null;

            if (levFldr != null)
                join = (WBJoin)findSCO(levFldr, levUsage,
                                 wbJoinClass == null ? ( wbJoinClass = loadClass("oracle.wh.repos.sdk.WBJoin")) : wbJoinClass);

            if (join == null) {
                WBForeignKey fKey = null ;

                if (fKey != null) {
                    WBQueryObject impTab = (WBQueryObject)findFCO(
                                    (WBDerivationSourceFCO)fKey.getOwningEntity(),
                                     wbQueryObjectClass == null ? ( wbQueryObjectClass = loadClass("oracle.wh.repos.sdk.WBQueryObject")) : wbQueryObjectClass) ;

                    join = (WBJoin)findSCO(impTab, fKey,
                                 wbJoinClass == null ? ( wbJoinClass = loadClass("oracle.wh.repos.sdk.WBJoin")) : wbJoinClass) ;
                }
            }

            if (join != null) {
                Object[] param = new Object[1] ;
                param[0] = join ;
                WBDrillPathJoinUsage joinUsage = (WBDrillPathJoinUsage)m_stgeCtxt.createOrMergeSCO(
                                        levUsage, dPathSeg, wbDrillPathJoinUsageClass == null ? ( wbDrillPathJoinUsageClass = loadClass("oracle.wh.repos.sdk.WBDrillPathJoinUsage")) : wbDrillPathJoinUsageClass, param);

                joinUsage.setJoin(join);
            }
        } // leveldrillpaths

        // Parent and child drill levels are set on every run, including on a merged segment.
        dPathSeg.setParentWBDrillLevel(parentDrillLevel);
        dPathSeg.setChildWBDrillLevel(drillLevel);
      }

      // Drill items: short descriptions, else natural ids, else
      // surrogate ids, else the first level attribute.

      WBLevelAttribute[] lAtts = currentLevel.getLevelAttributes();
      Vector levelAttVec = new Vector() ;

      for (int j = 0 ; lAtts != null && j < lAtts.length; j++) {
        WBLevelAttribute lAtt = lAtts[j] ;
        // Drill items are chosen by priority: every short-description attribute; if none, every
        // natural id; if none, every surrogate id; if none, the first attribute. Example: ID as
        // surrogate id, CODE as natural id and NAME as short description give only NAME.
        String OLAPType = lAtt.getDimensionAttribute().getOLAPDimensionAttributeType() ;

        if (OLAPType != null && OLAPType.equals("SHORT_DESCRIPTION"))
          levelAttVec.add(lAtt) ;
      }

      if (levelAttVec.isEmpty()) {
        for (int j = 0 ; lAtts != null && j < lAtts.length; j++) {
          WBLevelAttribute lAtt = lAtts[j] ;

          if (lAtt.isNaturalID())
                levelAttVec.add(lAtt) ;
        }
      }

      if (levelAttVec.isEmpty()) {
        for (int j = 0 ; lAtts != null && j < lAtts.length; j++) {
          WBLevelAttribute lAtt = lAtts[j] ;

          if (lAtt.isSurrogateID())
                levelAttVec.add(lAtt) ;
        }
      }

      if (levelAttVec.isEmpty() && lAtts.length > 0)
        levelAttVec.add(lAtts[0]) ;

      if (!levelAttVec.isEmpty()) {
        for(int j = 0 ; j < levelAttVec.size() ; j++) {
                WBLevelAttribute drillableItem = (WBLevelAttribute)levelAttVec.elementAt(j) ;

          // Keyed by the attribute within the drill level.
          WBDrillItem hItem = (WBDrillItem)m_stgeCtxt.createOrMergeSCO(
                  drillableItem, drillLevel, wbDrillItemClass == null ? ( wbDrillItemClass = loadClass("oracle.wh.repos.sdk.WBDrillItem")) : wbDrillItemClass);

          if (!m_presUserChgs || !m_stgeCtxt.isExistingSCO(hItem)) {

			  // name already processed - call low level setLogicalName and setPhysicalName API's
              setLogicalName(hItem, storageContext.processName(
                        drillableItem.getLogicalName() ,m_capitalise, m_changeUScore));

              setPhysicalName(hItem, drillableItem.getPhysicalName());

          }

          // Associate the drill item with the folder item of the level attribute.
            WBQueryItem qi = (WBQueryItem)levelAttFldrItem.get(
                        drillableItem);
            if(qi != null)
                hItem.setWBQueryItem(qi);
        }
      }

      return drillLevel ;
    }

    /**
     * Reconnects the joins of the cube folders referencing the dimension to the
     * newly formed dimension or level folders and their surrogate id items.
     * @param dim the olap model dimension whose parent cubes should be reconnected.
     * @param linkToLevFldrItems true, joins go to level folders rather than dimension folders.
     */
	void reconnect(WBDimension dim, boolean linkToLevFldrItems) throws Exception {

		Hashtable levelAttFldrItem = null;
		WBQueryObject dimFolder = null;
		Hashtable levelLFolder = null;
		WBCubeDimReference[] cRefs = null;

        // A NullPointerException from the lookup is treated as having no cube references.
        try {
                cRefs = dim.getCubeDimReferences();
        } catch(NullPointerException npe) {
                cRefs = null;
        }

		for (int i = 0; cRefs != null && i < cRefs.length; i++) {
			WBCubeDimReference cRef = cRefs[i];
			WBCube cube = cRef.getCube();
			// Only cubes with a derived folder, found through the from-map or the destination
			// schema, are reconnected.
			WBQueryObject cubeFolder = (WBQueryObject) findFCO(cube,
					wbQueryObjectClass == null ? (wbQueryObjectClass = loadClass("oracle.wh.repos.sdk.WBQueryObject"))
							: wbQueryObjectClass);

			if (cubeFolder != null) {
				WBLevel level = cRef.getLevel();
				WBDimensionRole roleUsed = cRef.getDimensionRole();
				WBQueryObject localFolder = null;

				//  dimension or role specific structures.

				if (roleUsed == null) {
					levelAttFldrItem = (Hashtable) m_dimLevelAttFldrItem
							.get(dim);
					dimFolder = (WBQueryObject) m_dimDFolder.get(dim);
					levelLFolder = (Hashtable) m_dimLevelLFolder.get(dim);
				} else {
					levelAttFldrItem = (Hashtable) m_dimLevelAttFldrItem
							.get(roleUsed);
					dimFolder = (WBQueryObject) m_dimDFolder.get(roleUsed);
					levelLFolder = (Hashtable) m_dimLevelLFolder.get(roleUsed);
				}

				// the folder the cube join should reference
				if (linkToLevFldrItems) {
					if (levelLFolder != null) {
						localFolder = (WBQueryObject) levelLFolder.get(level);
					}
				} else {
					localFolder = dimFolder;
				}

				// The cube join and its component are both looked up under the cube dimension
				// reference.
				WBJoin join = (WBJoin) findSCO(cubeFolder, cRef,
						wbJoinClass == null ? (wbJoinClass = loadClass("oracle.wh.repos.sdk.WBJoin"))
								: wbJoinClass);

				if (join != null) {
					try {
						boolean writeLockSet = false;
						// reset joinfolder if necessary
						WBQueryObject currentJoinRef = join.getReferencedWBQueryObject();

						// The write lock is taken only when something differs, and at most once
						// per join across both updates. Example: a join already pointing at the
						// new folder and holding the right remote item is left untouched and
						// unlocked.
						if (( localFolder != null && !localFolder.equals(currentJoinRef) ) ||
							( localFolder == null && currentJoinRef != null ) ) {
							m_stgeCtxt.writeLock(cubeFolder);
							writeLockSet = true;

							// update related folder
							join.setReferencedWBQueryObject(localFolder);
						}

						WBQueryItem localItem = null;

						// associate to the surrogate id item of the level
						if (level != null && levelAttFldrItem != null) {
							// The surrogate id item comes from the map chosen above, so it matches
							// the target folder: a dimension folder item when
							// generateDimensionFolder repointed the attribute key, a level folder
							// item otherwise.
							WBLevelAttribute identAtt = getSurrogateID(level);

							if (identAtt != null)
								localItem = (WBQueryItem) levelAttFldrItem
										.get(identAtt);
						}

						WBJoinComponent joinComp = (WBJoinComponent) findSCO(
								cubeFolder,
								cRef,
								wbJoinComponentClass == null ? (wbJoinComponentClass = loadClass("oracle.wh.repos.sdk.WBJoinComponent"))
										: wbJoinComponentClass
								);

						// only if joincomp non-null cos may not be any for the cubefolder
						if (joinComp != null) {
							WBQueryItem currentJoinItem = joinComp.getRemoteWBQueryItem();

							// update on any discrepancy
							if (( localItem != null && !localItem.equals(currentJoinItem) ) ||
								( localItem == null && currentJoinItem != null ) ) {
								if (!writeLockSet) {
									m_stgeCtxt.writeLock(cubeFolder);
									writeLockSet = true;
								}

								joinComp.setRemoteWBQueryItem(localItem);
							}
						}
					} catch (LockException le) {
						// Lock and privilege failures abandon this join, with a report when a
						// target folder is known and silently otherwise, and the loop goes on with
						// the next reference; a deleted component is skipped the same way without
						// a report.
						if (localFolder != null) {
							message(2, "NLS_LOCKREFFAIL",
								cubeFolder.getName(), localFolder.getName());
						}
					} catch (OWBSecurityException ose) {
						if (localFolder != null) {
							message(2, "NLS_PRIVREFFAIL",
								cubeFolder.getName(), localFolder.getName());
						}
					}
					catch (ComponentDeletedException cde) {
					}
				}
			}
		}
	}

    /**
     * Returns all WBHierarchyLevelUsages which have level references.
     */
    public WBHierarchyLevelUsage[] getValidHierarchyLevelUsages (WBHierarchy hier)
        throws CMPException {
        // The result keeps the original order and may be empty; callers index it as a top-down
        // list.
        WBHierarchyLevelUsage[] hlus = hier.getHierarchyLevelUsages();
        Vector hluVector = new Vector(hlus.length);
        for (int i = 0; i < hlus.length; i++) {
            if (hlus[i].getReferencedLevel() != null) {
                hluVector.add(hlus[i]);
            }
        }

        WBHierarchyLevelUsage[] validHLUs = new WBHierarchyLevelUsage[hluVector.size()];
        hluVector.copyInto(validHLUs);

        return validHLUs;
    }

    /**
     * Return true if all hierarchies of the dimension are pre-joined.
     */
    public boolean isPreJoined (WBDimension dim) throws CMPException {
            if (dim == null)
                    return false ;

            // A null dimension gives false, and one with no hierarchies gives true.
            WBHierarchy[] hiers = dim.getHierarchies() ;

            for(int i = 0 ; hiers != null && i < hiers.length ; i++)
                    if (!isPreJoined(hiers[i]))
                            return false ;

            return true ;
    }

    /**
     * Return true if all levels of the hierarchy bind to the same entity and
     * each level relationship binds to the column bound to the parent's surrogate id.
     */
    public boolean isPreJoined( WBHierarchy hier ) throws CMPException {
            // test all levels bind to the same entity
            if (hier == null) {
                    return false ;
            }

            // Same entity test as isPrejoinedPureStarDimension, but over this hierarchy's levels
            // only.
            WBEntity boundEntity = null ;
            WBLevel[] levels = hier.getLevels() ;

            for (int i = 0 ; levels != null && i < levels.length ; i++) {
                    WBLevel level = levels[i] ;

                    if (i == 0) {
                            boundEntity = level.getBindingEntity() ;

                            if (boundEntity == null)
                                    return false ;
                    } else {
                            WBEntity nextBoundEntity = level.getBindingEntity() ;

                            if (nextBoundEntity == null || !boundEntity.equals(nextBoundEntity))
                                    return false ;
                    }
            }

            // check the relationship binding to previous levels
            for (int i = 1 ; levels != null && i < levels.length ; i++) {
                    WBLevel level = levels[i] ;
                    WBLevel parent = levels[i - 1] ;

                    // Each level's relationship column must equal the column bound to its parent's
                    // surrogate id. Example: Year and Month both on TIME, with Year's surrogate id
                    // bound to YEAR_ID and Month's relationship column YEAR_ID, give true; a
                    // missing surrogate id or binding gives false.
                    WBLevelAttribute parentID = getSurrogateID(parent) ;
                    WBAttribute parentBndAtt = null ;

                    if (parentID != null)
                            parentBndAtt = parentID.getBindingAttribute() ;

                    WBAttribute levRelBndAtt = level.getLevelRelationshipBindingColumn(hier) ;

                 if (parentBndAtt == null || levRelBndAtt == null || !parentBndAtt.equals(levRelBndAtt))
                            return false ;
            }

            // A hierarchy with no levels, or null levels, passes both loops and counts as
            // pre-joined.
            return true ;
    }

    /**
     *  Convert String or Boolean values to Boolean, FALSE otherwise
     */
    private Boolean makeBoolean (Object o){
            if(o == null) return Boolean.FALSE;
            if(o instanceof Boolean) return (Boolean)o;
            // new Boolean(String) is true only for "true" in any letter case; any other type, such
            // as Integer 1, gives FALSE.
            if(o instanceof String) return new Boolean((String)o);
            return Boolean.FALSE;
    }

    /**
     *  Convert Number or String to Number; null for null, 0 if not convertible
     */
    private Number makeInteger (Object o){
            if(o == null) return null;
		  // Any Number is returned as it is, so a Double 2.5 later yields 2 through intValue.
		  if(o instanceof Number) return (Number)o;
		  try {
			  if(o instanceof String) return new Integer((String)o);
		  }
		  catch (NumberFormatException ne) {
		  }
            // A String that does not parse as an int gives 0, as does any other type.
            return new Integer(0); 
    }

    /**
     *  convert non null values to strings
     */

    private String makeString (Object o){
		if(o == null) return null;
		if(o instanceof String) return (String)o;
		// Non-String values become text through toString.
		return o.toString();
    }

    /**
        *  Add a new object to the collection of track objects.
        */
    public void addFCO(WBElement FCO){
		// Duplicates are not added, and nothing is recorded when no FCOS vector was passed.
		if(m_FCOS != null && !m_FCOS.contains(FCO)) {
			m_FCOS.add(FCO);
		}
	}

    /**
        *  Add a new object pair to the mapping table unless the target is already mapped.
        */
    public void addFromMap(WBElement from, WBElement to){
		// Hashtable.contains tests values, not keys: when to is already the target of any source
		// the pair is dropped, while a new target for an existing source replaces the old one.
		if(m_fromMap != null&& !m_fromMap.contains(to)) {
			m_fromMap.put(from, to);
		}
	}

    /**
        *  Find the equivalent target FCO based on the source FCO passed in.
        */
	public WBDerivedFCO findFCO(WBDerivationSourceFCO src, Class FCOClass)
							throws iobuilderException
	{
	  Object o	= null;

      if(m_fromMap != null)  {
    	  // find mapped objects in current map.
        o = m_fromMap.get(src);
      }
	  // A map hit is used only when it is of the requested class and a derived FCO; otherwise the
	  // destination schema is searched through the open storage context.
	  if(o != null && FCOClass.isAssignableFrom(o.getClass()) &&
	  					o instanceof WBDerivedFCO) {
	  	  // found a result and it's the right type
		  return (WBDerivedFCO)o;
	  }
      if(m_stgeCtxt != null) {
	  // search the destination schema
    	   return m_stgeCtxt.findTgtInSchema(src, FCOClass);
      }

	  // Reached only when no storage context is open, that is outside the try block of
	  // deriveQueryObject.
	  return null;
	}

 /**
        *  Find the equivalent target FCO based on the source SCO passed in.
        */
	public WBDerivedFCO findFCO(WBDerivationSourceSCO src, Class FCOClass)
							throws iobuilderException
	{
	  Object o	= null;

      if(m_fromMap != null)  {
    	  // find mapped objects in current map.
        o = m_fromMap.get(src);
      }
	  // Same lookup as the overload above, for a source that is a second-class object.
	  if(o != null && FCOClass.isAssignableFrom(o.getClass()) &&
	  					o instanceof WBDerivedFCO) {
	  	  // found a result and it's the right type
		  return (WBDerivedFCO)o;
	  }
      if(m_stgeCtxt != null) {
	  // search the destination schema
    	   return m_stgeCtxt.findTgtInSchema(src, FCOClass);
      }

	  return null;
	}

 /**
        *  Find the equivalent target SCO based on the source SCO and parent passed in.
        */
	public WBDerivedSCO findSCO(WBDerivedFCO parent, WBDerivationSourceSCO src, Class SCOClass)
							throws iobuilderException
	{
	  Object o	= null;

      if(m_fromMap != null)  {
    	  // find mapped objects in current map.
        o = m_fromMap.get(src);
      }
	  if(o != null && SCOClass.isAssignableFrom(o.getClass()) &&
	  				o instanceof WBDerivedFCO) {
	  	  // found a result and it's the right type
		  return (WBDerivedSCO)o;
	  }
      // The schema search goes through the static storageContext.findTgtInSchema with the parent
      // folder, but only while a context is open; without one the answer is null.
      if(m_stgeCtxt != null) {
   	  // search the destination schema
   	   return storageContext.findTgtInSchema(parent, src, SCOClass);
      }
	  return null;
	}

	/**
	* Check if an object belongs to a particular class.
	* @param obj the object to check.
	* @param cls the class to check against.
	*/
	public Object checkClass( Object obj, Class cls ){
		if(obj == null) return null;
		// A null class accepts any object; a mismatch gives null, not an exception.
		if(cls != null && !cls.isAssignableFrom(obj.getClass())) return null;
		return obj;
	}

	/**
	* Sets the physicalName of an object handling name conflict if necessary.
	* @param obj the object to set.
	* @param name the physical name of the object.
	*/
	static int setPhysicalName(WBElement obj, String name) throws CMPException {
	  return setPhysicalName(obj, name, MAX_PHYSICAL_NAME_LENGTH);
	}


	/**
	* Sets the physicalName of an object handling name conflict if necessary.
	* @param obj the object to set.
	* @param requestedName the physical name of the object.
	* @param maxLen the maximum name length, no limit if not positive.
	*/
	static int setPhysicalName(WBElement obj, String requestedName, int maxLen) throws CMPException {
		// Tries the name, and on a namespace clash appends 1, 2, 3 and so on, cutting the base so
		// the result fits maxLen. Example: a clash on a 30-character name gives its first 29
		// characters followed by 1, then by 2. A length error drops the last character of the base
		// and restarts the numbering.
		String oldName = obj.getPhysicalName();
		boolean nameDone = false;
		int uniqueID = 1;
		String name = requestedName;

		if(maxLen > 0 && name.length() > maxLen ) name = name.substring(0,maxLen);
		String newName = name;
		while(!nameDone){
			try {
				// avoid WBNameSpaceException if not changing name
				if(!newName.equals(oldName))
					obj.setPhysicalName(newName);

				nameDone = true;
			}
			catch(WBNameSpaceException nse){
				// max name length permitting, append a number to the name to prevent 
				// naming conflict
				String suffix = String.valueOf(uniqueID++);
				if(maxLen > 0 && suffix.length() + name.length() > maxLen) {
					newName = name.substring(0,maxLen - suffix.length()) + suffix;
				}
				else {
					newName = name + suffix;
				}
				continue;
			}
			catch(WBLengthException le) {
				name = name.substring(0, name.length() - 1);
				newName = name;
				uniqueID = 1;
				continue;
			}
		}
		// Returns 1 when the first try succeeds, otherwise one more than the last suffix tried;
		// the callers in this class ignore it.
		return uniqueID;
	}


	/**
	* Sets the logicalName of an object handling name conflict if necessary.
	* @param obj the object to set.
	* @param name the logical name of the object.
	*/
	static int setLogicalName(WBElement obj, String name) throws CMPException {
	  return setLogicalName(obj, name, MAX_LOGICAL_NAME_LENGTH);
	}

	/**
	* Sets the logicalName of an object handling name conflict if necessary.
	* @param obj the object to set.
	* @param requestedName the logical name of the object.
	* @param maxLen the maximum name length, no limit if not positive.
	*/
	static int setLogicalName(WBElement obj, String requestedName, int maxLen) throws CMPException {
		// Same retry scheme as setPhysicalName, applied to the logical name; the two-argument form
		// uses the 200-character default.
		String oldName = obj.getLogicalName();
		boolean nameDone = false;
		int uniqueID = 1;
		String name = requestedName;

		if(maxLen > 0 && name.length() > maxLen ) name = name.substring(0,maxLen);
		String newName = name;

		while(!nameDone){
			try {
				// avoid WBNameSpaceException if not changing name
				if(!newName.equals(oldName))
					obj.setLogicalName(newName);

				nameDone = true;
			}
			catch(WBNameSpaceException nse){
				// max name length permitting, append a number to the name to prevent 
				// naming conflict
				String suffix = String.valueOf(uniqueID++);
				if(maxLen > 0 && suffix.length() + name.length() > maxLen) {
					newName = name.substring(0,maxLen - suffix.length()) + suffix;
				}
				else {
					newName = name + suffix;
				}
				continue;
			}
			catch(WBLengthException le) {
				name = name.substring(0, name.length() - 1);
				newName = name;
				uniqueID = 1;
				continue;
			}
		}
		return uniqueID;
	}



	// Renumber the attribute positions of the folder items in logical name order.

    void sortFolderItems(WBQueryObject folder) throws CMPException {
        // Either sort preference enables renumbering of every folder passed in, dimension and
        // level folders alike.
        if (m_SortFolderItems || m_SortDimensionFolderItems) {
            SortedMap sortedMap = new TreeMap() ;
            WBQueryItem[] items = folder.getWBQueryItems() ;

            for (int i = 0; i < items.length; i++) {
                // The TreeMap orders by String comparison of logical names, so uppercase letters
                // sort before lowercase; two items with the same logical name keep only the later
                // one in the map, and the other keeps its previous position.
                sortedMap.put(items[i].getLogicalName(), items[i]) ;
            }

            Collection c = sortedMap.values() ;
            int itemPos = 1 ;

            for (Iterator iter = c.iterator() ; iter.hasNext();) {
                WBQueryItem dimItem = (WBQueryItem)iter.next() ;

                // Example: items named Region, City and Address get positions 3, 2 and 1.
                dimItem.setAttributePosition(itemPos++) ;
            }

            sortedMap.clear() ;
        }

      return ;
    }

	/**
	* Loads a class and catches possible exception, handy for initialisation methods
	* @param className the class name
	*/
	static Class loadClass( String className ) {
	  try {
		  // A missing class becomes NoClassDefFoundError, an Error rather than a checked
		  // exception; inside deriveQueryObject it falls into the unexpected branch and is
		  // rethrown as an iobuilderException.
		  return Class.forName(className);
	  } catch (ClassNotFoundException notFound ) {
		  throw new NoClassDefFoundError (notFound.getMessage());
	  }
	}

} // iodwbdimension
