/*
 * Builds the business-intelligence view of a warehouse cube: a query folder in the destination
 * intelligence schema, one query item per cube measure, and one query item plus one join for each
 * cube dimension reference. deriveQueryObjectFromWBCube copies the caller's parameter table into
 * fields, applies defaults and then runs deriveQueryObject. That method opens a storageContext,
 * fills in the folder, derives the cube's bound table first so its columns can be referenced, and
 * links each item to its column through an expression reference. It then joins each dimension
 * reference to a dimension or level folder and closes the context. The lookup helpers consult the
 * shared from-map before asking the storage context, and the naming helpers retry with numeric
 * suffixes when a name clashes.
 */
package oracle.wh.iobuilder.rules.iodwbfact;

import java.util.Collection;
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
import oracle.wh.iobuilder.storage.storageException;
import oracle.wh.repos.sdk.CMPException;
import oracle.wh.repos.sdk.WBAttribute;
import oracle.wh.repos.sdk.WBContext;
import oracle.wh.repos.sdk.WBDerivationSourceFCO;
import oracle.wh.repos.sdk.WBDerivationSourceSCO;
import oracle.wh.repos.sdk.WBDerivedFCO;
import oracle.wh.repos.sdk.WBDerivedSCO;
import oracle.wh.repos.sdk.WBElement;
import oracle.wh.repos.sdk.WBEntity;
import oracle.wh.repos.sdk.WBIntelligenceBusinessArea;
import oracle.wh.repos.sdk.WBIntelligenceSchema;
import oracle.wh.repos.sdk.WBJoin;
import oracle.wh.repos.sdk.WBJoinComponent;
import oracle.wh.repos.sdk.WBProject;
import oracle.wh.repos.sdk.WBQueryExpRef;
import oracle.wh.repos.sdk.WBQueryItem;
import oracle.wh.repos.sdk.WBQueryObject;
import oracle.wh.repos.sdk.dimensional.WBCube;
import oracle.wh.repos.sdk.dimensional.WBCubeDimReference;
import oracle.wh.repos.sdk.dimensional.WBCubeMeasure;
import oracle.wh.repos.sdk.dimensional.WBDimension;
import oracle.wh.repos.sdk.dimensional.WBDimensionRole;
import oracle.wh.repos.sdk.dimensional.WBLevel;
import oracle.wh.repos.sdk.dimensional.WBLevelAttribute;
import oracle.wh.repos.sdk.exceptions.LockException;
import oracle.wh.repos.sdk.exceptions.OWBSecurityException;
import oracle.wh.repos.sdk.exceptions.WBLengthException;
import oracle.wh.repos.sdk.exceptions.WBNameSpaceException;

public class IODWBFact extends iobuilderService {
   /**
    * Separator between the dimension and cube physical names in a join name, and also trimmed from
    * the end of a truncated join name.
    */
   static final String UNDERSCORE = "_";


   // pointers to various "special" user-supplied objects
   protected Vector m_FCOS = null;
   /**
    * Source element to derived element, supplied by the caller; findFCO and findSCO check it
    * before any storage lookup, and addFromMap only adds a pair whose target is not already a
    * value in it.
    */
   protected Hashtable m_fromMap = null;

   // holds the derivation target information passed by
   // the user
   protected WBCube m_srcFact = null;
   /**
    * Required; deriveQueryObjectFromWBCube throws when it is missing, and findLevelFolder accepts
    * only level folders whose application equals this schema.
    */
   protected WBIntelligenceSchema m_destSchema = null;
   /**
    * Stays null when the caller gives neither a "destBAs" Vector nor a "destBA" business area; it
    * is passed as it stands to the storage context.
    */
   protected Vector m_destBAs = null;
   protected WBProject m_project = null;
   // unique-name counter, reset at the start of each derivation
   protected int m_unique = 1;

   // maps each source cube measure to its derived query item
   protected Hashtable m_attsItems = new Hashtable();

   /**
    * Live only during deriveQueryObject: it is opened there and nulled before it is closed in the
    * finally block, so afterwards findFCO and findSCO fall back to the from-map alone.
    */
   protected storageContext m_stgeCtxt    = null;
   /**
    * Set only by preDeriveBoundTable; it is the folder derived from the cube's bound table and is
    * searched for the column behind each measure and dimension reference.
    */
   protected WBQueryObject  m_tableFolder = null;
   protected WBQueryObject  m_cubeFolder  = null;
   /**
    * Handle through which the bound table is derived inline before its columns are looked up.
    */
   protected derivationFrameworkHandle m_framework = null;

   // reusable argument arrays for createOrMergeSCO
   private Integer  m_one     = new Integer(1);
   /**
    * These arrays are overwritten just before each createOrMergeSCO call, so every call sees only
    * the values set for it; m_params1 carries a name, m_params2 a tag and target item, and
    * m_params5 a join component's name, sequence, local item, operator and remote item.
    */
   private Object[] m_params1 = new Object[1];
   private Object[] m_params2 = new Object[2];
   private Object[] m_params5 = new Object[5];

   // support flag variables to determine what processing
   // will be done when deriving organization
   private Boolean m_presUserChgs = Boolean.FALSE;
   /**
    * Capitalisation scheme passed to storageContext.processName for every logical name; 0 when the
    * caller gives none.
    */
   protected Integer m_capitalise = new Integer(0);
   protected Boolean m_changeUScore = Boolean.FALSE;
   /**
    * Unboxed directly in sortFolderItems, so the entry point replaces a null value with TRUE
    * before any derivation runs.
    */
   protected Boolean m_sortFolderItems = Boolean.TRUE;
   /**
    * The whole parameter table, passed unchanged to storageContext.newStorageContext.
    */
   private Map m_params = null;

   // Entry point called by the derivation framework.
   //
   // the "params" table contains
   //
   // "FCOS"          : The vector collecting the derived FCOs
   // "fromMappingTable": The from-> To object mapping table
   // "sourceObject"  : The cube to derive from
   // "destSchema"    : The intelligence schema in which the derived
   //                   objects are created
   // "sourceProject" : The SourceObject's project in which the SourceObject
   //                    was selected
   // "destBAs"       : The BA(s) under which the derived
   //                   objects will be created
   // "destBA"        : A single BA, used when "destBAs" is not given
   // "IOB_PreserveUserChanges" : Boolean value specifying whether modifications made
   //                   by the user in the Library are to be kept rather than
   //                   overwritten with new derivation information
   // "IOB_InitialCapitals" : Integer value specifying what type of initial
   //                   capitalisation scheme is to be put in place
   // "IOB_ReplaceUScores" : Boolean value specifying whether to replace
   //                   underscores in names with spaces
   // "IOB_SortFolderItems" : Boolean value specifying whether to sort the
   //                   folder items by name
   //
   public int deriveQueryObjectFromWBCube(derivationFrameworkHandle fHandle, Hashtable params) throws iobuilderException {
      message(0, "deriveQueryObjectFromWBCube invoked");
      // A null table returns 1 before any field is touched; every other path that returns a value
      // returns 0, including a derivation that logged a failure and stopped early.
      if (params == null) {
         message(3, "deriveQueryObjectFromWBCube invoked with null params");
         return 1;
      }
      m_framework = fHandle;
      m_params = params;
      // checkClass turns a missing or wrongly typed value into null. For example,
      // "IOB_InitialCapitals" given as a String becomes null here and then defaults to 0 below.
      m_FCOS      = (Vector) checkClass(params.get("FCOS"), Vector.class);
      m_fromMap   = (Hashtable) checkClass(params.get("fromMappingTable"), Hashtable.class);
      m_srcFact   = (WBCube) checkClass(params.get("sourceObject"), WBCube.class);
      m_destSchema = (WBIntelligenceSchema) checkClass(params.get("destSchema"), 
                                               WBIntelligenceSchema.class);
      m_project   = (WBProject) checkClass(params.get("sourceProject"), WBProject.class);
      // Not defaulted; every later test checks for null first, so a missing flag behaves as false
      // and existing objects are overwritten.
      m_presUserChgs = (Boolean) checkClass(params.get("IOB_PreserveUserChanges"), 
                                            Boolean.class);
      m_capitalise = (Integer) checkClass(params.get("IOB_InitialCapitals"), Integer.class);
      m_changeUScore = (Boolean) checkClass(params.get("IOB_ReplaceUScores"), Boolean.class);
      m_sortFolderItems = (Boolean) checkClass(params.get("IOB_SortFolderItems"), Boolean.class);
      m_destBAs = (Vector) checkClass(params.get("destBAs"), Vector.class);

      // "destBAs" takes precedence; the single "destBA" is wrapped in a new Vector only when
      // "destBAs" is absent or not a Vector.
      if (m_destBAs==null) {
         // Fall back to a single BA
         WBIntelligenceBusinessArea BA = (WBIntelligenceBusinessArea) checkClass(params.get("destBA"), WBIntelligenceBusinessArea.class);
         if (BA!=null) {
            m_destBAs = new Vector();
            m_destBAs.add(BA);
         }
      }

      // Defaults are applied here so that deriveQueryObject can call intValue and booleanValue on
      // these fields without null checks.
      if (m_capitalise == null)
         m_capitalise = new Integer(0);
      if (m_changeUScore == null)
         m_changeUScore = Boolean.FALSE;
      if (m_sortFolderItems == null)
         m_sortFolderItems = Boolean.TRUE;

      // These checks run after all fields have been assigned, so a throw here leaves the fields
      // holding this call's values.
      if (m_destSchema == null)
         throw new iobuilderException("NLS_INVALIDPARAM", "destSchema");
      if (m_srcFact == null)
         throw new iobuilderException("NLS_INVALIDPARAM", "sourceObject");

      // now do the derivation
      deriveQueryObject(m_srcFact);

      message(0, "deriveQueryObjectFromWBCube finished");
      return 0;
   }

   private void deriveQueryObject(WBCube cube) throws iobuilderException {
      // itemPos is shared by both loops. With 3 measures and 2 dimension references, the measures
      // take positions 1 to 3 and the reference items 4 and 5, before any sorting.
      m_unique = 1;
      int itemPos = 1;
      try {
         // make sure there is a binding table
         if (cube.getBindingEntity() == null) {
            message(3, "NLS_SRCNOTBOUND", cube.getName());
            return;
         }
         cube.getBindingEntity().getDescription();

         // The context's root is the query folder that stands for the cube in the destination
         // schema, and the derived objects below are created or merged under it.
         m_stgeCtxt = storageContext.newStorageContext( null, m_destSchema, m_destBAs, cube, WBQueryObject.class, m_params);
         WBQueryObject cubeFolder = (WBQueryObject)m_stgeCtxt.getRoot();

         //==========================================================
         // Query Folder for the cube
         //==========================================================

        if ( m_presUserChgs != null &&
             m_presUserChgs.booleanValue() &&
             m_stgeCtxt.isExistingFCO( cubeFolder ) )
        {
           // Keep the user's changes to the existing folder
        }
        else
        {
           // Names, description and multilingual text are copied only when the folder is new or
           // preservation is off. The logical name goes through processName, and setLogicalName
           // and setPhysicalName add suffixes on clashes.
           setLogicalName(cubeFolder, storageContext.processName(cube.getLogicalName(), m_capitalise.intValue(), m_changeUScore.booleanValue()));
           setPhysicalName(cubeFolder, cube.getPhysicalName());
           String srcDescription = cube.getDescription();
           if (srcDescription != null)
              cubeFolder.setDescription(srcDescription);
           m_stgeCtxt.copyMLS(cube, cubeFolder);
        }
        // The object type, the design link and registration are applied even to a preserved
        // folder.
        cubeFolder.setObjectType("complex");
        cubeFolder.setRelatedDesignFCO(cube);
        // Must run before the measure loop because it sets m_tableFolder, which findSCO searches
        // for each bound column.
        preDeriveBoundTable(cube);        // make sure the bound table has been derived
        // Registering the folder in the FCO list and the from-map lets later findFCO calls resolve
        // the cube to this folder without a storage lookup.
        addFCO(cubeFolder);
        addFromMap(cube, cubeFolder);

        message(0, "NLS_FCOCREATED", cubeFolder.getLogicalName(), cubeFolder.getClass().getName());

        //==========================================================
        // Loop through the cube measures
        //    Create a query item for each measure

        WBCubeMeasure[] atts = cube.getCubeMeasures();
        // A null measure array skips the loop; an empty one does the same.
        for (int i = 0; (atts != null) && (i < atts.length); i++) {
	    WBCubeMeasure cubeMeasure = atts[i];
            WBAttribute boundAtt = cubeMeasure.getBindingAttribute();
            WBQueryExpRef expRef = null;
            WBQueryItem expItem = null;
            boolean preserveItem = false;

            // Create the Derived Cube Data Attribute
            WBQueryItem cubeMeasureItem =
                  (WBQueryItem) m_stgeCtxt.createOrMergeSCO(cubeMeasure, cubeFolder, WBQueryItem.class);
            // Each measure is mapped to its item so that later lookups by measure resolve to this
            // item.
            addFromMap(cubeMeasure, cubeMeasureItem);

            // Preservation needs the flag to be true and the item to have existed before this
            // derivation; a newly created item always gets its names set.
            preserveItem = ( m_presUserChgs != null &&
                       m_presUserChgs.booleanValue() &&
                       m_stgeCtxt.isExistingSCO(cubeMeasureItem) );

            // Names, description, multilingual text and placement are left as they are for a
            // preserved item.
            if (!preserveItem)
            {
              // Set the logical and physical name of the destination.
              // The physical name may be modified by WBNS triggers
               setLogicalName(cubeMeasureItem, storageContext.processName(cubeMeasure.getLogicalName(), m_capitalise.intValue(), m_changeUScore.booleanValue()));
               setPhysicalName(cubeMeasureItem, cubeMeasure.getPhysicalName());
               String srcDescription = cubeMeasure.getDescription();
               if (srcDescription != null)
                  cubeMeasureItem.setDescription(srcDescription);

               m_stgeCtxt.copyMLS(cubeMeasure, cubeMeasureItem);
               // Every Cube Measure is a measure
               cubeMeasureItem.setDefaultPlacement("measure");
            }
   	    // Set on every item, preserved or not.
   	    cubeMeasureItem.setColumnItem(false);
            // A measure without a binding attribute gets no expression, data type or width from a
            // column.
            if (boundAtt != null) {
               //search for the boundAtt in the table
               expItem = (WBQueryItem) findSCO(m_tableFolder, (WBDerivationSourceSCO) boundAtt, WBQueryItem.class);
               if (expItem != null) {
                  //create a new expRef under derivedatt, point to expItem
                  m_params2[0] = m_one;
                  // The tag 1 in this argument array matches expRef.setTag(1) and the "&1"
                  // expression text below.
                  m_params2[1] = expItem;
                  expRef = (WBQueryExpRef) m_stgeCtxt.createOrMergeSCO(
                      cubeMeasure, cubeMeasureItem, WBQueryExpRef.class, m_params2);
                  expRef.setTag(1);
                  expRef.setReferencedObject(expItem);
                  // "&1" refers to the expression reference with tag 1, which points at the bound
                  // column's item in the table folder.
                  cubeMeasureItem.setExpressionText("&1"); // Add the expression text
                  // The data type and a positive width are always refreshed from the column; the
                  // default rollup function is copied only when the item is not preserved and the
                  // column has one.
                  cubeMeasureItem.setDataType(expItem.getDataType());
                  int maxDataWidth = expItem.getMaxDataWidth();
                  if (maxDataWidth > 0)
                     cubeMeasureItem.setMaxDataWidth(maxDataWidth);
                  if (!preserveItem) {
                     String defAggregate = expItem.getDefaultRollupFunction();
                     if (defAggregate != null)
                        cubeMeasureItem.setDefaultRollupFunction(defAggregate);
                  }
               }
            }
            // Positions are rewritten on every run, even for preserved items, and sortFolderItems
            // may renumber them afterwards.
            cubeMeasureItem.setAttributePosition(itemPos++);
            // save the mapping of the src->new/updated attribute
            m_attsItems.put(cubeMeasure, cubeMeasureItem);
         }

         //==========================================================
         // Loop through the cube dimension references
         //    Create a query item
         //    Create the Join, join component

         WBCubeDimReference[] cdrs = cube.getCubeDimReferences();

         // Each dimension reference produces one query item, one join and one join component.
         for (int i = 0; i < cdrs.length; i++)
         {
            WBCubeDimReference cdr = cdrs[i];
            WBDimension dim = cdr.getDimension();
            WBLevel lev = cdr.getLevel();
            WBDimensionRole dRole = cdr.getDimensionRole();
            WBAttribute att = cdr.getBindingAttribute();

             WBQueryObject expFldr = null;
             WBQueryExpRef expRef = null;
             WBQueryItem expItem = null;

            // Create the Query Item
	    Object source;

	    // The item is named after the most specific object available: the dimension role if there
	    // is one, else the dimension, else the reference itself. For example, a reference with
	    // role SHIP_DATE on dimension DATES takes its names from SHIP_DATE.
	    if (dRole != null) {
               source = dRole;
            }
            else if (dim != null) {
               source = dim;
            }
            else {
               source = cdr;
            }

            String lName = ((WBElement) source).getLogicalName();
            String pName = ((WBElement) source).getPhysicalName();

	    // search for the dim attribute in the table
            if (m_tableFolder!=null) {
               // Without a derived table folder no column item is found, so the reference item
               // gets no expression.
               expItem = (WBQueryItem) findSCO(m_tableFolder, (WBDerivationSourceSCO) att, WBQueryItem.class);
            }

            // The physical name of the chosen source is passed along when the reference item is
            // created or merged.
            m_params1[0] = pName;
            // try and find existing
            WBQueryItem cdrItem = (WBQueryItem)m_stgeCtxt.createOrMergeSCO( cdr, cubeFolder, WBQueryItem.class, m_params1 );
            boolean preserveItem =
                 ( m_presUserChgs != null &&
                   m_presUserChgs.booleanValue() &&
                   m_stgeCtxt.isExistingSCO(cdrItem) );

            if (!preserveItem)
            {
               setLogicalName(cdrItem, storageContext.processName(lName, m_capitalise.intValue(), m_changeUScore.booleanValue()));
               // The physical name is capped at MAX_PHYSICAL_NAME_LENGTH, and setPhysicalName
               // handles clashes with numeric suffixes.
               setPhysicalName(cdrItem, pName, MAX_PHYSICAL_NAME_LENGTH);
               String srcDescription = cdr.getDescription();
               if (srcDescription != null)
                  cdrItem.setDescription(srcDescription);

               m_stgeCtxt.copyMLS(cdr, cdrItem);
               // Dimension reference items are also placed as measures
               cdrItem.setDefaultPlacement("measure");
            }
            cdrItem.setColumnItem(false);
	    // Mirrors the measure case: tag 1 and "&1" tie the item to its column, and the rollup
	    // function is copied only for an item that is not preserved.
	    if (expItem != null) {
               //create a new expRef under derivedatt, point to expItem
               m_params2[0] = m_one;
               m_params2[1] = expItem;
               expRef = (WBQueryExpRef) m_stgeCtxt.createOrMergeSCO(
                 cdr, cdrItem, WBQueryExpRef.class, m_params2);
               expRef.setTag(1);
               expRef.setReferencedObject(expItem);
               cdrItem.setExpressionText("&1"); // Add the expression text
               cdrItem.setDataType(expItem.getDataType());
               int maxDataWidth = expItem.getMaxDataWidth();
               if (maxDataWidth > 0) {
                  cdrItem.setMaxDataWidth(maxDataWidth);
               }
               if (!preserveItem) {
                  String defAggregate = expItem.getDefaultRollupFunction();
                  if (defAggregate != null)
                     cdrItem.setDefaultRollupFunction(defAggregate);
               }
            }

            // Continues the numbering after the measures.
            cdrItem.setAttributePosition(itemPos++);

            //==========================================================
            // Create a Join for this cube dimension reference
            //==========================================================

	    String joinPhysName = pName + UNDERSCORE + cube.getPhysicalName();

            // Join physical names are limited to 30 characters
            if (joinPhysName.length() > 30)
            {
                // Worked example: "CUSTOMER_DIMENSION_ROLE" + "_" + "SALES_FACT_TABLE" is 40
                // characters. The first 30 are "CUSTOMER_DIMENSION_ROLE_SALES_", which ends in an
                // underscore, so it becomes the 29-character "CUSTOMER_DIMENSION_ROLE_SALES".
                joinPhysName = joinPhysName.substring(0, 30);
                // parse off any trailing _ character
                if (joinPhysName.endsWith(UNDERSCORE))
                   joinPhysName = joinPhysName.substring(0, 29);
            }

            m_params1[0] = joinPhysName;
            // The join is created or merged under the cube folder, keyed by the dimension
            // reference and proposed with the truncated physical name.
            WBJoin join = (WBJoin)m_stgeCtxt.createOrMergeSCO( cdr, cubeFolder, WBJoin.class, m_params1 );
            // This is the inverse of the preservation test: the names are written unless
            // preservation is on and the join already existed.
            if ( m_presUserChgs == null ||
                 !m_presUserChgs.booleanValue() ||
                 !m_stgeCtxt.isExistingSCO(join) )
            {
               // The logical name reads "dimension->cube", using the same source that named the
               // reference item.
               setLogicalName(join, storageContext.processName( lName + "->" + cube.getLogicalName(), m_capitalise.intValue(), m_changeUScore.booleanValue()));
               setPhysicalName(join, joinPhysName, MAX_PHYSICAL_NAME_LENGTH);
               // The multilingual names are combined in the same way, joining the cube's and the
               // source's names with "->".
               m_stgeCtxt.copyMLSNamesOnly( cube, join, (WBElement)source, "->" );
            }

            WBQueryObject dimFolder = null;
            WBQueryObject levelFolder = null;
            WBQueryObject remoteFolder = null;
            WBQueryItem remoteItem = null;

            if (lev != null)
            {
               // The level folder must lie in the destination schema and match the reference's
               // role, or have no role when the reference has none.
               levelFolder = findLevelFolder(lev, dRole);
               if (levelFolder != null)
               {
                   // Only reuse the level folder if the join already
                   // referenced it
                   WBContext oldRefQueryObjContext =
                      join.getReferencedQueryObjectContext();
                   // The level folder is kept only when the join already pointed to it, compared
                   // by context id against element id. A new join has no referenced context, so it
                   // goes on to the dimension folder search.
                   if (oldRefQueryObjContext != null &&
                       oldRefQueryObjContext.getId() == levelFolder.getElementId())
                      remoteFolder = levelFolder;
               }
            }

            // Otherwise prefer the dimension (role) folder, falling
            // back to the level folder
            if (remoteFolder == null)
            {
               // The role's folder is preferred over the dimension's, matching the source used for
               // naming.
               if (dRole != null)
                  dimFolder = (WBQueryObject) findFCO(dRole, WBQueryObject.class);
               else if(dim != null)
                  dimFolder = (WBQueryObject) findFCO(dim, WBQueryObject.class);

               // When no dimension or role folder exists, the level folder is used, which may
               // itself be null.
               if (dimFolder != null)
                  remoteFolder = dimFolder;
               else
                  remoteFolder = levelFolder;
            }

            // find the item for the level's surrogate key in the remote folder
            if (remoteFolder != null && lev != null)
            {
               // The join's remote side is the item for the level's surrogate key in the chosen
               // folder; it stays null when there is no level, no folder or no surrogate
               // attribute.
               WBLevelAttribute remoteAtt = getSurrogateID(lev);
               if (remoteAtt != null)
                  remoteItem = (WBQueryItem) findSCO(remoteFolder,
                                                     remoteAtt, 
                                                     WBQueryItem.class);
            }

            // The join is repointed on every run, so a preserved join still follows the currently
            // chosen folder, which may be null.
            join.setReferencedWBQueryObject(remoteFolder);

            //==========================================================
            // Create the Join Component
            //==========================================================

            m_params5[0] = cdrItem ==null? "JoinComp" : cdrItem.getName();
            // The component's proposed name is the reference item's name, and it is created as
            // sequence 1 with the operator "=" between the local and remote items.
            m_params5[1] = m_one;
            m_params5[2] = cdrItem;
            m_params5[3] = "=";
            m_params5[4] = remoteItem;
            WBJoinComponent joinComp = 
               (WBJoinComponent) m_stgeCtxt.createOrMergeSCO(cdr, 
                       join, WBJoinComponent.class, m_params5);
            // Each join has a single equality condition: the reference item on the cube side
            // equals the surrogate key item on the dimension side. The remote item may be null.
            joinComp.setSequence(1);
            joinComp.setLocalWBQueryItem(cdrItem);
            joinComp.setOperator("=");
            joinComp.setRemoteWBQueryItem(remoteItem);

            // save the mapping of the src->join
            addFromMap(cdr, join);

         }

         // Sort the attributes in the query folder if
         // asked to
         sortFolderItems(cubeFolder);
      }
      catch (Throwable t)
      {
         // iobuilderException, OWBSecurityException and LockException are logged under
         // NLS_CUBEDERIVEFAIL and swallowed, so the entry point still returns 0.
         if (t instanceof iobuilderException || 
             t instanceof OWBSecurityException ||
             t instanceof LockException)
         {
           String cubeName = "";
           // Reading the cube name can itself fail here, in which case the message uses an empty
           // name.
           try {
             cubeName = cube.getName();
           }
           catch (Exception exc){}
           Throwable initialException = null;
           if (t instanceof iobuilderException)
           {
              // An iobuilderException that wraps a caught exception reports the wrapped
              // exception's message instead of its own.
              initialException = ((iobuilderException)t).getCaughtException();
           }
           if (initialException == null)
              initialException = t;
               
           // we are only interested in the base message for
           // these exceptions
           message(3, "NLS_CUBEDERIVEFAIL", cubeName, 
                       initialException.getMessage());
           return;
         }
         else
         {
            // Any other Throwable, including runtime errors, is printed, logged under IOB-00001
            // and rethrown wrapped in an iobuilderException.
            t.printStackTrace();

           // rethrow anything that might have been encountered
           // as an iobuilderException
           String msg = t.getMessage();
           message(3, "IOB-00001", msg);
           throw new iobuilderException("IOB-00001", t);
         }
      }
      // close and release the storage context
      finally
      {
         if (m_stgeCtxt != null)
         {
            // The field is cleared before close is called, so it never holds a closed context even
            // if close throws.
            storageContext tmp = m_stgeCtxt;
            m_stgeCtxt = null;
            tmp.close();
         }
      }
   }

   /**
    * Check to see if there is a bound table and if so, derive it
    */
   void preDeriveBoundTable(WBCube cube) throws Exception
   {
      WBEntity boundEnt = cube.getBindingEntity();
      // Only a bound entity that is a derivation source is derived inline; otherwise m_tableFolder
      // is left with whatever value it already had.
      if (boundEnt != null && boundEnt instanceof WBDerivationSourceFCO) {
          m_framework.preDeriveInline((WBDerivationSourceFCO)boundEnt);
          // Looked up after the inline derivation, so the table's folder can be found through the
          // from-map or the storage context.
          m_tableFolder = (WBQueryObject)findFCO((WBDerivationSourceFCO)boundEnt, WBQueryObject.class);
      }
   }


   /**
    * find the Surrogate Key (aka LevelKey) of a given
    * {@link oracle.wh.repos.sdk.dimensional.WBLevel} by looking at the level's
    * {@link oracle.wh.repos.sdk.dimensional.WBLevelAttribute} array, and determining 
    * which attribute is the SurrogateID via
    * {@link oracle.wh.repos.sdk.dimensional.WBLevelAttribute#isSurrogateID}
    *
    * @param level     the level to get the SurrogateID of
    * @return          The SurrogateID WBLevelAttribute or null if not found
    **/
   public static WBLevelAttribute getSurrogateID(WBLevel level) throws CMPException {
      // Returns the first attribute flagged as the surrogate ID, in array order; a null array or
      // no flagged attribute gives null.
      WBLevelAttribute[] levAtts = level.getLevelAttributes();
      for (int k = 0; ((levAtts != null) && (k < levAtts.length)); ++k)
      {
         if (levAtts[k].isSurrogateID())
            return levAtts[k];
      }
      return null;
   }

   public void addFCO(WBElement FCO) {
      // Skips duplicates, so a folder registered twice appears in the caller's vector only once.
      if ((m_FCOS != null) && (!m_FCOS.contains(FCO)))
         m_FCOS.add(FCO);
   }

   public void addFromMap(WBElement from, WBElement to) {
      // Hashtable.contains tests values, not keys: once a target has been mapped from any source,
      // a later pair with the same target is ignored.
      if ((m_fromMap != null) && (!m_fromMap.contains(to)))
         m_fromMap.put(from, to);
   }


   /**
    * Find the level folder in the destination schema
    *
    * @param level  The level we are looking for
    * @param dimRole  The specific dimension role of the level
    *                 or null if there isn't one
    * @return         The level folder, or null if not found
    *
    */
   public WBQueryObject findLevelFolder(WBLevel level, 
                                        WBDimensionRole dimRole) 
                                        throws iobuilderException
   {
     try
     {
       // Searches the level's derived objects for the first query object in the destination schema
       // whose dimension role matches the requested one. Both roles must be null, or they must be
       // equal.
       WBDerivedFCO[] derivs = level.getWBDerivedFCOs();
       for (int i=0; derivs!=null && i<derivs.length; i++)
       {
          if (derivs[i] instanceof WBQueryObject)
          {
             WBQueryObject levelFolder = (WBQueryObject) derivs[i];
             // Make sure we are in the same schema
             if (levelFolder.getApplication().equals(m_destSchema))
             {
               WBDimensionRole folderRole = levelFolder.getRelatedDimensionRole();
               // The folder's dimension role must match the requested one
               if (dimRole == null)
               {
                  if (folderRole == null)
                     return levelFolder;
               }
               else
               {
                  if (dimRole.equals(folderRole))
                     return levelFolder;
               }
             }
          }
       }
       return null;
     }
     catch(Exception e)
     {
        // Any failure during the search is rethrown as a storageException with the code IOB-00006.
        throw new storageException("IOB-00006", e);
     }
   }


   public WBDerivedFCO findFCO(WBDerivationSourceFCO src, Class FCOClass) throws iobuilderException {
      Object mapped = null;
      // The from-map entry is used only when it is a WBDerivedFCO of the requested class;
      // otherwise the storage context searches the schema.
      if ((m_fromMap != null) && (src != null)) {
         mapped = m_fromMap.get(src);
         if ((mapped != null) && (FCOClass.isAssignableFrom(mapped.getClass())) && (mapped instanceof WBDerivedFCO))
            return ((WBDerivedFCO) mapped);
      }
      // Returns null when no storage context is open, when the source is null, or when no class is
      // given and the from-map had no match.
      if ((m_stgeCtxt != null) && (src != null) && (FCOClass != null)) {
         return m_stgeCtxt.findTgtInSchema(src, FCOClass);
      }
      return null;
   }

   /**
    * Same lookup order as the overload above, for a source that is a secondary object.
    */
   public WBDerivedFCO findFCO(WBDerivationSourceSCO src, Class FCOClass) throws iobuilderException {
      Object mapped = null;
      if ((m_fromMap != null) && (src != null)) {
          mapped = m_fromMap.get(src);
          if ((mapped != null) && FCOClass.isAssignableFrom(mapped.getClass()) && mapped instanceof WBDerivedFCO) {
             return (WBDerivedFCO) mapped;
          }
      }
      if ((m_stgeCtxt != null) && (src != null) && (FCOClass != null)) {
          return m_stgeCtxt.findTgtInSchema(src, FCOClass);
      }
      return null;
   }

   /**
    * Tries the from-map first, then the storageContext's static search under the given parent.
    * That search is attempted only while a context is open, even though it is called statically.
    */
   public WBDerivedSCO findSCO(WBDerivedFCO parent, WBDerivationSourceSCO src, Class SCOClass) throws iobuilderException {
      Object mapped = null;
      if ((m_fromMap != null) && (src != null)) {
          mapped = m_fromMap.get(src);
          if ((mapped != null) && SCOClass.isAssignableFrom(mapped.getClass()) && mapped instanceof WBDerivedFCO) {
             return (WBDerivedSCO) mapped;
          }
      }
      if ((m_stgeCtxt != null) && (src != null) && (SCOClass != null))
         return storageContext.findTgtInSchema(parent, src, SCOClass);
      return null;
   }


   /**
    * Returns null for a null object or one that cannot be assigned to cls; a null cls accepts any
    * non-null object.
    */
   public Object checkClass(Object obj, Class cls) {
      if (obj == null) return null;
      if ((cls != null) && (!cls.isAssignableFrom(obj.getClass())))
         return null;
      return obj;
   }

   /**
    * Default cap for logical names in setLogicalName.
    */
   public static final int MAX_LOGICAL_NAME_LENGTH  = 200;
   /**
    * Default cap for physical names, used by the physical-name overloads and in the calls that
    * name dimension-reference items and joins.
    */
   public static final int MAX_PHYSICAL_NAME_LENGTH = 30;

   static int setPhysicalName(WBElement obj, String name) throws CMPException {
      return setPhysicalName(obj, name, MAX_PHYSICAL_NAME_LENGTH);
   }

   static int setPhysicalName(WBElement obj, String requestedName, int maxLen)
      throws CMPException
   {
      // The retry loop below runs until a set succeeds or the name is unchanged; clashes add
      // suffixes and length failures shorten the base name.
      String oldName = obj.getPhysicalName();
      boolean nameDone = false;
      int uniqueID = 1;
      String name = requestedName;
      // A name longer than the cap is truncated first; a maxLen of 0 or less means no cap.
      if ((maxLen > 0) && name.length() > maxLen) {
         // truncate the requested name to maxLen
         name = name.substring(0, maxLen);
      }
      String newName = name;
      while (!nameDone) {
         try 
         {
            // don't attempt to set if the name has not
            // changed otherwise it is a wasted SET operation
            if (!newName.equals(oldName))
            {
               obj.setPhysicalName(newName);
            }
            nameDone = true;
         }
         catch (WBNameSpaceException nse)
         {
            // Suffixes count up on each clash: "SALES" becomes "SALES1", then "SALES2", and so on.
            String suffix = String.valueOf(uniqueID);
            uniqueID++;
            // When the suffix would break the cap, the base name is cut to make room. A
            // 30-character name with suffix "1" becomes its first 29 characters plus "1".
            if ((maxLen > 0) && (suffix.length() + name.length() > maxLen)) {
               // don't let the length of the new name exceed maxLen
               newName = name.substring(0, maxLen - suffix.length()) + suffix;
            }
            else
               newName = name + suffix;
         }
         // The name generated was too long.
         // Strip a single char from the name and retry the rename
         // The resultant name might collide and generate
         // a WBNameSpaceException which will allow us to
         // carry on trying to derive again
         catch (WBLengthException le)
         {
            // parse off a character from the name
            name = name.substring(0, name.length()-1);
            // The base name loses one character per length rejection, and the suffix counter
            // restarts at 1 for the shorter name.
            newName = name;
            // reset the uniqueID name counter
            uniqueID = 1;
         }
      }
      // Returns one more than the number of suffixes tried: 1 when the first attempt succeeded, 3
      // after two clashes.
      return uniqueID;
   }

   static int setLogicalName(WBElement obj, String name) throws CMPException {
      return setLogicalName(obj, name, MAX_LOGICAL_NAME_LENGTH);
   }

   static int setLogicalName(WBElement obj, String requestedName, int maxLen)
      throws CMPException
   {
      // Same retry scheme as setPhysicalName, but on the logical name with a default cap of 200.
      String oldName = obj.getLogicalName();
      boolean nameDone = false;
      int uniqueID = 1;
      String name = requestedName;
      if ((maxLen > 0) && name.length() > maxLen) {
          // truncate the requested name to maxLen
          name = name.substring(0, maxLen);
      }
      String newName = name;
      while (!nameDone) {
         try 
         {
           // don't attempt to set if the name has not
          // changed - otherwise it is a wasted SET operation
          if (!newName.equals(oldName))
          {
             obj.setLogicalName(newName);
          }
          nameDone = true;
         }
         catch (WBNameSpaceException nse) 
         {
            String suffix = String.valueOf(uniqueID);
            uniqueID++;
            if ((maxLen > 0) && (suffix.length() + name.length() > maxLen)) {
               // don't let the length of the new name exceed maxLen
               newName = name.substring(0, maxLen - suffix.length()) + suffix;
            }
            else
            {
               newName = name + suffix;
            }
         }
         // The name generated was too long.
         // Strip a single char from the name and retry the rename
         // The resultant name might collide and generate
         // a WBNameSpaceException which will allow us to
         // carry on trying to derive again
         catch (WBLengthException le)
         {
            // parse off a character from the name
            name = name.substring(0, name.length()-1);
            newName = name;
            // reset the uniqueID name counter
            uniqueID = 1;
         }
      }
      return uniqueID;
   }


   /**
    * This method sorts the items on the QueryFolder in name order
    *
    **/
   void sortFolderItems( WBQueryObject folder ) throws CMPException
   {
      // Unboxes the flag, which the entry point has already defaulted to TRUE.
      if (m_sortFolderItems) {
         SortedMap sortedMap = new TreeMap();
         WBQueryItem[] items = folder.getWBQueryItems();
         for (int i = 0; i<items.length; i++)
         {
            // The TreeMap orders items by logical name. Items that share a name occupy a single
            // key, so only the last of them stays in the map.
            sortedMap.put( items[i].getLogicalName(), items[i] );
         }
         Collection sortedValues = sortedMap.values();
         int itemPos = 1;
         Iterator iter = sortedValues.iterator();
         while (iter.hasNext())
         {
            WBQueryItem dimItem  = (WBQueryItem)iter.next();
            // Positions restart at 1 in name order, replacing the creation order assigned during
            // derivation.
            dimItem.setAttributePosition(itemPos++);
         }
         sortedMap.clear();
      }
   }
}
