/*
 * Derives an intelligence business area from a source collection (WBCatalog) using settings passed
 * in a parameter table. deriveBusinessAreaFromCollection loads the parameters into fields, then
 * deriveFromCollection picks one of two paths. If destination business areas were given, it only
 * pre-derives the collection's source FCOs. Otherwise it pre-derives them, then opens a storage
 * context, names the root business area and adds the derived query objects of every source FCO
 * reachable through listContents. m_stgeCtxt is non-null only during that second path, and findFCO
 * and getFCOSet rely on it. The naming helpers retry on name clashes and length errors until the
 * repository accepts a name.
 */
package oracle.wh.iobuilder.rules.iodwbcollection;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import oracle.wh.iobuilder.derivation.derivationFrameworkHandle;
import oracle.wh.iobuilder.iobuilderException;
import oracle.wh.iobuilder.iobuilderService;
import oracle.wh.iobuilder.storage.storageContext;
import oracle.wh.repos.sdk.CMPException;
import oracle.wh.repos.sdk.WBAPIRegistry;
import oracle.wh.repos.sdk.WBApplication;
import oracle.wh.repos.sdk.WBBusinessAreaShortCut;
import oracle.wh.repos.sdk.WBCatalog;
import oracle.wh.repos.sdk.WBContext;
import oracle.wh.repos.sdk.WBDerivationLink;
import oracle.wh.repos.sdk.WBDerivationSet;
import oracle.wh.repos.sdk.WBDerivationSourceFCO;
import oracle.wh.repos.sdk.WBDerivedFCO;
import oracle.wh.repos.sdk.WBElement;
import oracle.wh.repos.sdk.WBIntelligenceBusinessArea;
import oracle.wh.repos.sdk.WBIntelligenceSchema;
import oracle.wh.repos.sdk.WBQueryObject;
import oracle.wh.repos.sdk.WBType;
import oracle.wh.repos.sdk.exceptions.LockException;
import oracle.wh.repos.sdk.exceptions.OWBSecurityException;
import oracle.wh.repos.sdk.exceptions.WBLengthException;
import oracle.wh.repos.sdk.exceptions.WBNameSpaceException;

public class IODWBCollection extends iobuilderService { 
   

  //  Cache: is the specified type a derivation source fco
  protected static Hashtable s_isDSrcFCO = new Hashtable();

  /**
   * Taken from the "FCOS" parameter; the derived business area is appended to this same Vector, so
   * the caller sees it.
   */
  protected Vector m_FCOS = null;
  /**
   * Source-to-target table from "fromMappingTable": addFromMap writes to it and findFCO checks it
   * before searching the storage context.
   */
  protected Hashtable m_fromMap = null;

  protected WBCatalog m_srcCollection = null;
  //  used to store the destination schema.
  protected WBIntelligenceSchema m_destSchema = null;
  
  //  used to store the destination business areas if they exist.
  protected Vector m_destBAs = null;

  // storage contexts and derivation framework.
  protected storageContext m_stgCtxt = null;
  protected derivationFrameworkHandle m_fWork = null;
  /**
   * Open only inside deriveFromCollectionIntoSchema and reset to null in its finally block;
   * getFCOSet dereferences it, so it works only while that method runs.
   */
  protected storageContext m_stgeCtxt = null;
  /**
   * When true, an existing root business area keeps its names and description.
   */
  protected Boolean     m_presUserChgs = Boolean.FALSE;
  protected Integer  m_capitalise = new Integer(0);
  protected Boolean     m_changeUScore = Boolean.FALSE;
  protected Map   m_params = null;
  
  // Element id of the CMPFunction type.
  protected int m_functionTypeID = -1;

  /**
   * Cap on logical names passed to setLogicalName.
   */
  public static final int MAX_LOGICAL_NAME_LENGTH = 200; 
  /**
   * Cap on physical names passed to setPhysicalName.
   */
  public static final int MAX_PHYSICAL_NAME_LENGTH = 30;
  
  // ---------------------------------------------------------------------
  // deriveBusinessAreaFromCollection
  // ---------------------------------------------------------------------

  public int  deriveBusinessAreaFromCollection( derivationFrameworkHandle dHandle,
                                                Hashtable params)
                  throws iobuilderException {
    message(0, "deriveBusinessAreaFromCollection invoked");
    // Null params returns 0 before any field is changed.
    if (params == null) {
      message(3, "deriveBusinessAreaFromCollection invoked with null params");
      return 0;
    }

    try 
    {
    	// A CMPException from this lookup is ignored, leaving m_functionTypeID at -1.
    	m_functionTypeID = 
    	  WBAPIRegistry.getAPIFactory().getACEType("CMPFunction").getElementId();
    }
    catch (oracle.wh.repos.sdk.CMPException e)
    {
    }
    // setup the iobuilderService ivars.
    m_fWork = dHandle;
    m_params = params;
    // Every parameter goes through checkClass, so a missing key or a value of the wrong class
    // becomes null rather than a ClassCastException.
    m_FCOS = (Vector)checkClass(params.get("FCOS"), Vector.class);
    m_fromMap = (Hashtable) checkClass(params.get("fromMappingTable"),Hashtable.class);
    m_srcCollection = (WBCatalog)checkClass(params.get("sourceObject"), WBCatalog.class);
    m_destSchema = (WBIntelligenceSchema)checkClass(params.get("destSchema"), WBIntelligenceSchema.class);
    m_presUserChgs = (Boolean) checkClass(params.get("IOB_PreserveUserChanges"), Boolean.class);
    m_capitalise = (Integer) checkClass(params.get("IOB_InitialCapitals"), Integer.class);
    m_changeUScore = (Boolean) checkClass(params.get("IOB_ReplaceUScores"),Boolean.class);
    m_destBAs = (Vector)checkClass(params.get("destBAs"),Vector.class);
    // A single "destBA" is wrapped in a Vector only when "destBAs" is absent, so "destBAs" takes
    // precedence and later code only handles a list.
    if (m_destBAs == null)
    {
      WBIntelligenceBusinessArea BA = (WBIntelligenceBusinessArea)
      checkClass(params.get("destBA"),WBIntelligenceBusinessArea.class);
      if (BA != null)
      {
    	m_destBAs = new Vector();
        m_destBAs.add(BA);
      }
    }
    
    // Validation runs after the fields are assigned, so the fields already hold the new parameters
    // when this throws.
    if (m_destSchema == null)
      throw new iobuilderException("NLS_INVALIDPARAM",
        "destSchema");
    if (m_srcCollection == null)
      throw new iobuilderException("NLS_INVALIDPARAM",
        "sourceObject");

    // The finally block logs completion even when derivation throws; on success the result is
    // always 0.
    try {
      deriveFromCollection(m_srcCollection);
    }
    finally {
      message(0, "deriveBusinessAreaFromCollection finished");
    }
    return 0;
  }

 private void deriveFromCollection(WBCatalog srcCollection) throws iobuilderException
  {
	  // A non-empty BA list takes the pre-derive-only path, while null or empty builds a new
	  // business area in m_destSchema.
	  if ((m_destBAs != null) && (m_destBAs.size() != 0))
	    deriveFromCollectionIntoBA(srcCollection);
	  else
	    deriveFromCollectionIntoSchema(srcCollection);
  }
  //Creates and add a new BA into m_destSchema based on the source collection.
  private void  deriveFromCollectionIntoSchema(WBCatalog srcCollection) throws iobuilderException 
  {
	// preDerive all the fcos inside the collection.  
	boolean objectsInPrederiveQueue = false;
    try 
	  {	
		WBBusinessAreaShortCut[] shortCuts =
		  (WBBusinessAreaShortCut[])srcCollection.getShortCuts();
	    // A null shortcut array skips the loop, leaving the flag false.
	    for (int i = 0; (shortCuts != null) && (i < shortCuts.length); i++)
	    {
	      WBBusinessAreaShortCut sc = shortCuts[i];
	      WBType type = sc.getReferencedObjectType();
	      if (isDerivationSourceFCO(type))
	      {
	    	// preDerive the FCOs.
	        WBContext ctxt = sc.getFCOContext();
	        // If preDerive returns 4 for any shortcut, the flag is set and the method returns
	        // after the loop without storing anything.
	        if (ctxt != null)
	    		if (m_fWork.preDerive(ctxt) == 4)
	    	      objectsInPrederiveQueue = true;
	      }
	    } 
	    // This early return still runs the finally block; m_stgeCtxt is still null here, so close
	    // is skipped.
	    if (objectsInPrederiveQueue)
	      return;  
		// The context receives the schema, the BA list (null or empty on this path), the source,
		// the requested root class and all parameters; getRoot may return an existing FCO, which
		// isExistingFCO later detects.
		this.m_stgeCtxt = storageContext.newStorageContext(null, m_destSchema,m_destBAs, srcCollection,WBIntelligenceBusinessArea.class,m_params);  

		//	 derive the root.
	    WBIntelligenceBusinessArea derivedBA = 
	      (WBIntelligenceBusinessArea) this.m_stgeCtxt.getRoot();
	    // Recording the root in m_FCOS and the from-map lets the caller and findFCO locate it.
	    m_FCOS.add(derivedBA);
	    addFromMap(srcCollection, derivedBA);

		//	store other information.
	    // Keep the existing names and description when user changes are preserved on an existing FCO.
	    if (!(m_presUserChgs != null &&
	        m_presUserChgs.booleanValue() != false &&
	        this.m_stgeCtxt.isExistingFCO(derivedBA)))
      {
        // Reached when preservation is off or the root is new; the logical name is transformed by
        // the capitalisation and underscore options, and both names are capped by the length
        // limits.
        setLogicalName(derivedBA, storageContext.processName(srcCollection.getLogicalName(),(m_capitalise == null) ? 0 : m_capitalise.intValue(),(m_changeUScore != null) && m_changeUScore.booleanValue()), MAX_LOGICAL_NAME_LENGTH);

        setPhysicalName(derivedBA, srcCollection.getPhysicalName(), MAX_PHYSICAL_NAME_LENGTH);
        String srcDescription = srcCollection.getDescription();
        // A null source description leaves the target's description unchanged.
        if(null != srcDescription)
          derivedBA.setDescription(srcDescription);
        this.m_stgeCtxt.copyMLS(srcCollection, derivedBA);
      }
	    // listContents flattens nested catalogs and installed modules into leaf contexts; the
	    // collection itself is not in the result.
	    List catContents = listContents(srcCollection.getContext(), null);
	    Iterator i = catContents.iterator();
	    
	    while (i.hasNext())
	      {
	        WBContext ctxt = (WBContext)i.next();
	        if (isDerivationSourceFCO(ctxt.getType()))
	          {
	            // Only derived objects that are WBQueryObject instances are added to the business
	            // area.
	            WBDerivedFCO[] derivedObjs = getFCOSet((WBDerivationSourceFCO)ctxt.instantiate(), WBQueryObject.class);
	            if (derivedObjs != null)
	              for (int j=0; j < derivedObjs.length; j++)
	                try
	                  {
	                    // A namespace clash on one object skips that object only; the remaining
	                    // objects are still added.
	                    derivedBA.addObjectToBusinessArea(derivedObjs[j].getContext());
	                  }
	                catch (WBNameSpaceException nse)
	                  //Ignore. Just integrity rule and the namespace name generated by the SDK should be enough.
	                  {
	                  }
	          }
	      }
	  }
	  catch (Throwable t)
	    { 
	      // These three failure kinds are logged with the collection name and then swallowed, so
	      // the caller continues; every other throwable is rethrown wrapped.
	      if ((t instanceof iobuilderException) || (t instanceof OWBSecurityException) || (t instanceof LockException)) 
	      {
	        // Stays empty if reading the name fails, so logging cannot raise a second exception.
	        String collectionName = "";
	        try
	          {
	            collectionName = srcCollection.getName();
	          }
	        catch (Exception exc)
	          {
	          }
	          Throwable initialException = null;
	          // Prefers the exception wrapped inside an iobuilderException, so the log shows the
	          // underlying message.
	          if (t instanceof iobuilderException) {
	            initialException = ((iobuilderException)t).getCaughtException();
	          }
	          if (initialException == null) {
	            initialException = t;
	          }
	          message(3, "NLS_COLLECTIONDERIVEFAIL", collectionName, initialException.getMessage());
	          return; // Derivation failed, but this is ok for this failure mode, continue processing the other objects.
	      }
	      // Any other failure is printed, logged and rewrapped under IOB-00001 with the original
	      // as cause.
	      t.printStackTrace();
	      message(3, "IOB-00001", t.getMessage());
	      throw new iobuilderException("IOB-00001", t);
	    }
	    finally
	      {
	        // The field is cleared before close, so it is null even if close throws.
	        storageContext tmp = m_stgeCtxt;
	        m_stgeCtxt = null;
	        if (tmp != null) tmp.close();
	      }
  }
  //Predrives the FCOs of the top level collection passed in for the destination BAs.
  private void  deriveFromCollectionIntoBA(WBCatalog srcCollection) throws iobuilderException 
  {
    // This path opens no storage context, sets no names and adds nothing; preDerive's return value
    // is ignored.
    boolean objectsInPrederiveQueue = false;
    try 
	  {
	    // preDerive all the fcos inside the collection.  
		WBBusinessAreaShortCut[] shortCuts =
		  (WBBusinessAreaShortCut[])srcCollection.getShortCuts();
	    for (int i = 0; (shortCuts != null) && (i < shortCuts.length); i++)
	    {
	      WBBusinessAreaShortCut sc = shortCuts[i];
	      WBType type = sc.getReferencedObjectType();
	      if (isDerivationSourceFCO(type))
	      {
	    	// preDerive the FCOs.
	        WBContext ctxt = sc.getFCOContext();
	        if (ctxt != null)
	        m_fWork.preDerive(ctxt);
	      }
	    }  
	  }
    catch (Throwable t)
      { 
        t.printStackTrace();
        message(3, "IOB-00001", t.getMessage());
        // An iobuilderException is rethrown unchanged to keep its own message key; anything else
        // is wrapped.
        if (t instanceof iobuilderException)
          throw (iobuilderException)t;
        else  
          throw new iobuilderException("IOB-00001", t);
      }
    finally
      { 
    	m_stgeCtxt = null;
      }
}

  /**
   * Recursively gathers leaf contexts into content and returns that list. A catalog is placed in
   * the list while its shortcuts are walked, which stops cycles: if A holds B and B points back to
   * A, A is already present and the recursion returns. The catalog is then removed, leaving only
   * leaves. Shortcuts and module children whose type fails isDerivationSourceFCO are dropped.
   * Leaves are added only if not already present.
   */
  public List  listContents(WBContext ctxt, List content) throws Exception 
  {
    if (content == null)
      content = new Vector();

    // A null context returns the list unchanged, which may be new and empty.
    if (ctxt == null)  return content;
	WBType type = ctxt.getType();
	if(type.isOfType("CMPCatalog"))
	{ 
	  if(content.contains(ctxt)) return content;
	  content.add(ctxt);
	  WBCatalog cat= (WBCatalog)ctxt.instantiate();
	  WBBusinessAreaShortCut[] shortCuts = (WBBusinessAreaShortCut[])cat.getShortCuts();
	  for(int i=0; shortCuts != null && i < shortCuts.length; i++) 
	  {       
		WBBusinessAreaShortCut sc = shortCuts[i];
		type = sc.getReferencedObjectType();
		if(isDerivationSourceFCO(type))
		{
		  if(type.isOfType("CMPCatalog") || type.isOfType( "CMPInstalledModule"))
		  {
			// Nested catalogs and installed modules are recursed into, not listed.
			listContents(sc.getFCOPointingTo(), content);
		  }
		  else
		  { 
			WBContext childCtxt = sc.getFCOPointingTo();
			if(!content.contains(childCtxt))
				content.add(childCtxt);
		  }          
		}
	  }
	  // Removes the cycle marker; a catalog reached twice by separate paths is walked again, but
	  // its leaves are not duplicated.
	  content.remove(ctxt);
	}
	else if(type.isOfType( "CMPInstalledModule"))
	{  
	  // Installed modules are walked through their child components and are never added to the
	  // list themselves.
	  WBApplication app = (WBApplication)ctxt.instantiate();
	  WBContext[] childCtxts = app.getChildComponents();
	  for(int i=0; childCtxts != null && i < childCtxts.length; i++) 
	  {       
		WBContext childCtxt = childCtxts[i];
		type = childCtxt.getType();
		if (isDerivationSourceFCO(type))
		{  
		  if (type.isOfType("CMPCatalog") || type.isOfType( "CMPInstalledModule"))
		  {
			listContents(childCtxt, content);  
		  } 
		  else { 
		    if(!content.contains(childCtxt))  
			  content.add(childCtxt);
		  }          
		}
	  }
	}
	else
	{
	  // A context that is neither a catalog nor an installed module counts as a leaf, including
	  // the top-level one.
	  if(!content.contains(ctxt))
	    content.add(ctxt);
	}
    
    return content; 
  }

  /**
   * @param src The derivation source to look up.
   * @param FCOClass The required class of the derived FCO.
   * @return WBDerivedFCO The derived FCO found for the source, or null.
   **/
  public WBDerivedFCO findFCO(WBDerivationSourceFCO src, Class FCOClass)
                                              throws iobuilderException {
    // A from-map hit is returned only if it is a WBDerivedFCO of the requested class; otherwise
    // the open storage context is searched, and null is returned when none is open.
    Object o = null;
    if (m_fromMap != null)
    {
      o = m_fromMap.get(src);
      if (o != null)
        if ((FCOClass.isAssignableFrom(o.getClass()) &&
             (o instanceof WBDerivedFCO)))
          return (WBDerivedFCO)o;
    }

    if (m_stgeCtxt != null)
      return (WBDerivedFCO) m_stgeCtxt.findTgtInSchema(src, FCOClass);
    else
      return null;
  }

  public void addFromMap(WBElement from, WBElement to)
  {
    // Hashtable.contains tests values, so a target already mapped from another source is not
    // mapped again and the first source wins.
    if (m_fromMap != null)
      if (m_fromMap.contains(to) == false)
        m_fromMap.put(from, to);
  }

  /**
   * Returns obj only if it is an instance of cls; a null cls lets any non-null object through.
   */
  public Object checkClass(Object obj, Class cls)
  {
    if (obj == null)
      return null;

    if (cls != null && cls.isAssignableFrom(obj.getClass()) == false)
      return null;

    return obj;
  }

  public boolean isDerivationSourceFCO(WBType type)
  {
    if (type == null)
      return false;

    // Only definite answers are cached; every failure below returns false without caching, so the
    // same type is resolved again next time.
    Boolean answer = (Boolean) s_isDSrcFCO.get(type);
    if (answer == null)
    {
      String name = null;
      try { name = type.getPhysicalName(); }
      catch (Exception cmpe) { return false; }
      if (name == null)
        return false;

      // The type's physical name is resolved to a Java class, and the answer is whether that class
      // implements WBDerivationSourceFCO.
      String className = WBAPIRegistry.getAPIFactory().getTypeServices().
        locateClass(name);
      if (className == null)
        return false;
      Class cls = null;
      try { cls = Class.forName(className); }
      catch (ClassNotFoundException cnfe) { return false; }

      if (WBDerivationSourceFCO.class.isAssignableFrom(cls))
        answer = Boolean.TRUE;
      else
        answer = Boolean.FALSE;
      s_isDSrcFCO.put(type, answer);
    }
    return answer.booleanValue();
  }

  public WBDerivedFCO[] getFCOSet(WBDerivationSourceFCO src, Class FCOClass)
          throws Exception
  {
    // Returns null when there is no source, no derivation set or no links, but returns an empty
    // array when links exist and none match.
    if (src == null) return null;
    WBDerivationSet dSet = m_stgeCtxt.findDeriveSet(src, null);
    if (dSet == null) return null;

    WBDerivationLink[] links = dSet.getDerivationLinks();
    if (links == null || links.length == 0)
      return null;

    Vector vFCOs = new Vector();
    for (int i=0; i < links.length; i++)
    {
      WBDerivedFCO dFCO = links[i].getDerivedFCO();
      if (dFCO == null)
        continue;

      // A null FCOClass accepts every derived FCO; links without a derived FCO are skipped.
      if (FCOClass == null ||
          FCOClass.isAssignableFrom(dFCO.getClass()))
        vFCOs.add(dFCO);
    }

    return (WBDerivedFCO[])vFCOs.toArray(new WBDerivedFCO[vFCOs.size()]);
  }

  /**
   * Set the physical name of this WBElement. This may be CMPFCO, CMPAttr,
   * anything derivable from WBElement. Truncates the name to the maximum
   * length and appends a numeric suffix while the name clashes.
   * @param obj WBElement to set the name on
   * @param name The name to set this WBElement to (may be abbreviated)
   * @exception CMPException
   * @return int The unique suffix counter after naming, or 1 if no
   *         suffix was necessary.
   **/
  static int setPhysicalName(WBElement obj, String name)
          throws CMPException
  {
    return setPhysicalName(obj, name, MAX_PHYSICAL_NAME_LENGTH);
  }
  /**
   * The loop ends only when the repository accepts a name. For example, "ORDERS" clashes, then
   * "ORDERS1" clashes, then "ORDERS2" succeeds, and 3 is returned, one more than the last suffix
   * used; 1 means no suffix was needed.
   */
  static int setPhysicalName(WBElement obj, String requestedName, int maxLen)
          throws CMPException
  {
    String oldName = obj.getPhysicalName();
    boolean nameDone = false;
    int uniqueID = 1;

    String name = requestedName;
    if (maxLen > 0 && name.length() > maxLen)
      name = name.substring(0, maxLen);
    String newName = name;

    while (nameDone == false)
    {
      try
      {
        // Skipping the call when the name is unchanged stops an element from clashing with its own
        // current name.
        if (newName.equals(oldName) == false)
          obj.setPhysicalName(newName);
        nameDone = true;
      }
      catch (WBNameSpaceException nse)
      {
        String suffix = String.valueOf(uniqueID); uniqueID++;
        // The suffix replaces trailing characters so the result fits: a 30-character name with
        // suffix "1" becomes its first 29 characters plus "1".
        if (maxLen > 0 && (suffix.length() + name.length() > maxLen))
          newName = name.substring(0, maxLen - suffix.length()) + suffix;
        else
          newName = name + suffix;
      }
      catch (WBLengthException le)
      {
        // On a length error the base name loses its last character and suffix numbering restarts
        // at 1.
        name = name.substring(0, name.length()-1);
        newName = name;
        uniqueID = 1;
      }
    }
    return uniqueID;
  }

  /**
   * Set the logical name of this WBElement. This may be CMPFCO, CMPAttr,
   * anything derivable from WBElement. Truncates the name to the maximum
   * length and appends a numeric suffix while the name clashes.
   * @param obj WBElement to set the name on
   * @param name The name to set this WBElement to (may be abbreviated)
   * @exception CMPException
   * @return int The unique suffix counter after naming, or 1 if no
   *         suffix was necessary.
   **/
  static int setLogicalName(WBElement obj, String name)
          throws CMPException
  {
    return setLogicalName(obj, name, MAX_LOGICAL_NAME_LENGTH);
  }
  /**
   * Same truncate-and-retry loop as setPhysicalName, applied to the logical name with its own
   * limit.
   */
  static int setLogicalName(WBElement obj, String requestedName, int maxLen)
          throws CMPException
  {
    String oldName = obj.getLogicalName();
    boolean nameDone = false;
    int uniqueID = 1;

    String name = requestedName;
    if (maxLen > 0 && name.length() > maxLen)
      name = name.substring(0, maxLen);
    String newName = name;

    while (nameDone == false)
    {
      try
      {
        // An unchanged logical name is not set again, so it cannot clash with itself.
        if (newName.equals(oldName) == false)
          obj.setLogicalName(newName);
        nameDone = true;
      }
      catch (WBNameSpaceException nse)
      {
        String suffix = String.valueOf(uniqueID); uniqueID++;
        if (maxLen > 0 && (suffix.length() + name.length() > maxLen))
          newName = name.substring(0, maxLen - suffix.length()) + suffix;
        else
          newName = name + suffix;
      }
      catch (WBLengthException le)
      {
        // A length error trims the base by one character and restarts suffix numbering.
        name = name.substring(0, name.length()-1);
        newName = name;
        uniqueID = 1;
      }
    }
    return uniqueID;
  }

}
