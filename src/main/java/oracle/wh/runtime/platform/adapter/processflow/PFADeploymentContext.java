/*
 * Parses XPDLOWB process-flow scripts into a tree of PFA nodes rooted at this context, then runs
 * deployment phases over that tree. Scripts have any DOCTYPE turned into a comment and are then
 * parsed into package nodes that hold enumerations, attributes, applications and workflow
 * processes; each process is mirrored by a generated application. Seed scripts are read from
 * platform properties and may merge into packages already present. processContext walks a
 * subclass-supplied table of phase rows, visits every deployable package in a fixed child order,
 * and commits or rolls back around the phases treated as deployment phases. The nodes share the
 * current object definition and script set before parsing, the parsed-object map filled by
 * parsing, each package's script run status, and an abort flag checked between steps.
 */
package oracle.wh.runtime.platform.adapter.processflow;

import java.io.IOException;
import java.io.StringReader;
import java.util.Hashtable;
import java.util.Iterator;

import oracle.wh.runtime.common.specification.xpdlowb.XPDLOWBApplication;
import oracle.wh.runtime.common.specification.xpdlowb.XPDLOWBApplications;
import oracle.wh.runtime.common.specification.xpdlowb.XPDLOWBDataField;
import oracle.wh.runtime.common.specification.xpdlowb.XPDLOWBDataFields;
import oracle.wh.runtime.common.specification.xpdlowb.XPDLOWBEnumerationType;
import oracle.wh.runtime.common.specification.xpdlowb.XPDLOWBEnumerationValue;
import oracle.wh.runtime.common.specification.xpdlowb.XPDLOWBExtendedAttribute;
import oracle.wh.runtime.common.specification.xpdlowb.XPDLOWBExtendedAttributes;
import oracle.wh.runtime.common.specification.xpdlowb.XPDLOWBFormalParameter;
import oracle.wh.runtime.common.specification.xpdlowb.XPDLOWBFormalParameters;
import oracle.wh.runtime.common.specification.xpdlowb.XPDLOWBPackage;
import oracle.wh.runtime.common.specification.xpdlowb.XPDLOWBTypeDeclaration;
import oracle.wh.runtime.common.specification.xpdlowb.XPDLOWBTypeDeclarations;
import oracle.wh.runtime.common.specification.xpdlowb.XPDLOWBWorkflowProcess;
import oracle.wh.runtime.common.specification.xpdlowb.XPDLOWBWorkflowProcesses;
import oracle.wh.runtime.platform.adapter.DeploymentContext;
import oracle.wh.runtime.platform.adapter.InfrastructureException;
import oracle.wh.runtime.platform.adapter.ObjectDefinition;
import oracle.wh.runtime.platform.adapter.Script;
import oracle.wh.runtime.platform.adapter.Store;
import oracle.wh.runtime.platform.service.util.TraceManager;
import oracle.xml.parser.v2.XMLElement;

import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Root of the node tree: packages and the shared type nodes hang directly under it.
 */
public abstract class PFADeploymentContext extends PFANode
{

	/**
	 * Static, so the first getChildBags call fixes the list for every instance, subclasses
	 * included.
	 */
	private static Class[] m_childBags = null;
	private PFAFactory m_factory = null;
	private DeploymentContext m_deployContext = null;
	private ObjectDefinition m_currentObjDef = null;
	private Script m_currentScript = null;
	/**
	 * Maps the current object definition to the package or process node built for it; filled in
	 * the finally block of parseXPDLOWB.
	 */
	private Hashtable m_parsedObjects = null;
	private Hashtable m_corruptScripts = null;
	private PFATextType m_textType = null;
	private PFAReferenceType m_referenceType = null;
	private PFAExpressionType m_expressionType = null;
	/**
	 * Stays -1 unless setAction is called; this class only stores and returns it.
	 */
	private int m_action = -1;
	/**
	 * One-way flag: requestAbort sets it and nothing here clears it; isAbortRequested also
	 * consults the platform context.
	 */
	private volatile boolean m_abortRequested = false;
	
	public PFADeploymentContext(DeploymentContext deployContext, PFAFactory factory)
	{
		// The context is the tree root, so it has no parent node.
		super(null);
		m_deployContext = deployContext;
		m_factory = factory;
		m_parsedObjects = new Hashtable();
		m_corruptScripts = new Hashtable();
		try
		{
			// The three shared value-type nodes are created through the factory and added under
			// the context, so other nodes can reach them through the getters below.
			m_textType = factory.getTextType(this);
			addChild(m_textType);
			m_referenceType = factory.getReferenceType(this);
			addChild(m_referenceType);
			m_expressionType = factory.getExpressionType(this);
			addChild(m_expressionType);
		}
		catch (PFADeploymentException pe)
		{
		}
	}
	
	/**
	 * Each row is one set of phases that processContext runs together, rows in order; a row
	 * holding 5 or 6 counts as a deployment row (see isDeploymentPhase).
	 */
	public abstract int[][] getDeploymentPhaseTable();
	
	/**
	 * Maps a node's class to the attribute class its data stores use. The checks go in this order,
	 * so a class that passes more than one test gets the first. A null parent or any other class
	 * gives null, and decodeDataStores then skips the attribute.
	 */
	public Class getChildAttributeClass(PFANode parent)
	{
		Class _attribClass = null;
		if (parent!=null)
		{
			Class _parentClass = parent.getClass();
			if (PFAActivity.class.isAssignableFrom(_parentClass))
			{
				_attribClass = PFAActivityAttribute.class;
			}
			else if (PFAPackage.class.isAssignableFrom(_parentClass))
			{
				_attribClass = PFAAttribute.class;
			}
			else if (PFAApplication.class.isAssignableFrom(_parentClass))
			{
				_attribClass = PFAApplicationAttribute.class;
			}
			else if (PFAWorkflowProcess.class.isAssignableFrom(_parentClass))
			{
				_attribClass = PFAWorkflowProcessAttribute.class;
			}
			else if (PFANotificationMessage.class.isAssignableFrom(_parentClass))
			{
				_attribClass = PFANotificationMessageAttribute.class;
			}
		}
		return _attribClass;
	}

	/**
	 * Subclass hooks: by default an extended-attribute id or value passes through unchanged and no
	 * mode is known. Every "OWB:" key used by parseXPDLOWB and decodeDataStores goes through
	 * lookupEAId, so one override renames all of them.
	 */
	public String lookupEAId(String id) { return id; }
	public String lookupEAValue(String value) { return value; }
	public String lookupEAMode(String value) { return null; }

	/**
	 * Do-nothing defaults; processContext calls commit after a package passes a deployment row and
	 * rollback when it fails one.
	 */
	public boolean validateDeploymentTarget() throws PFADeploymentException, InfrastructureException { return true; }
	public void releaseDeploymentTargetResources() throws InfrastructureException {}
	public void commit() throws PFADeploymentException {}
	public void rollback() throws PFADeploymentException {}

	/**
	 * Size of a string on the target, as used by truncateDBString. The default counts characters
	 * and treats null as 0; an override that reports larger sizes makes truncation cut deeper.
	 */
	public int getCalcTargetByteSize(String str)
	{
		if (str==null)
		{
			return 0;
		}
		return str.length();
	}

	/**
	 * Passed as the data argument to every runPhase call made by the no-argument processContext;
	 * null by default.
	 */
	public Object getDeploymentDataObject() { return null; }
	
	public Boolean getDeploymentRequired(PFAElement element)
	{
		return null;
	}
	public Boolean getSetDeployable(PFAElement element)
	{
		return null;
	}

	public void loadSeed() throws PFADeploymentException { loadSeed(null); }
	
	/**
	 * Loads the three seed scripts in a fixed order. The first has neither an alternate id nor an
	 * object definition, so parseXPDLOWB names it "OWB_STD"; the other two take "OWB_GBL" and
	 * "OWB_10G" as package names. A missing resource yields null and is skipped. The
	 * deployment-required flag is applied only where the package has none yet, so a value set by
	 * an earlier load is kept.
	 */
	public void loadSeed(Boolean deploymentRequired) throws PFADeploymentException
	{
		PFAPackage _seedPackage = loadSeedXPDLOWB("seed_lemans_xpdlowb.xml", true, null, null, null, null);
		if (_seedPackage!=null)
		{
			if (_seedPackage.getSetDeploymentRequired()==null)
			{
				_seedPackage.setDeploymentRequired(deploymentRequired);
			}
		}
		_seedPackage = loadSeedXPDLOWB("seed_global_xpdlowb.xml", true, null, null, "OWB_GBL", null);
		if (_seedPackage!=null)
		{
			if (_seedPackage.getSetDeploymentRequired()==null)
			{
				_seedPackage.setDeploymentRequired(deploymentRequired);
			}
		}		
		_seedPackage = loadSeedXPDLOWB("seed_xpdlowb.xml", true, null, null, "OWB_10G", null);
		if (_seedPackage!=null)
		{
			if (_seedPackage.getSetDeploymentRequired()==null)
			{
				_seedPackage.setDeploymentRequired(deploymentRequired);
			}
		}		
	}

	/**
	 * Phase codes 5 and 6 are the ones treated as deployment phases: they make processPackage
	 * honour isDeploymentRequired and make processContext commit or roll back. A null or empty
	 * array gives false.
	 */
	public boolean isDeploymentPhase(int[] phases)
	{
		if (phases!=null)
		{
			for (int i=0; i < phases.length; i++)
			{
				if (phases[i]==6 || phases[i]==5)
				{
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Turns an "OWB:ExtendedAttributes" attribute into data-store children of parent. Its value
	 * names the data type, and each nested ExtendedAttributes/ExtendedAttribute element becomes
	 * one data store keyed by lookupEAId of its name. Any other attribute name, a null value, or a
	 * parent with no attribute class is ignored.
	 */
	public void decodeDataStores(XPDLOWBExtendedAttribute extAttribute, PFANode parent) 
		throws PFADeploymentException
	{
	    String _eaName = extAttribute.getName();
	    if (_eaName!=null)
	    {
		    if (_eaName.equals("OWB:ExtendedAttributes")) 
			{
				Class _ofClass = getChildAttributeClass(parent);
				if (_ofClass!=null)
				{
					try
					{
						String _dateStoreType = extAttribute.getValue();
						if (_dateStoreType!=null)
						{
						    XMLElement _objectKeyElement = extAttribute.getXMLElement();
						    NodeList _nls = _objectKeyElement.getChildrenByTagName("ExtendedAttributes");
						    for (int _is = 0; _is < _nls.getLength(); ++_is)
						    {
								XMLElement _childs = (XMLElement)_nls.item(_is);
						        NodeList _nl = _childs.getChildrenByTagName("ExtendedAttribute");
						        for (int _i = 0; _i < _nl.getLength(); ++_i)
						        {
						            XMLElement _child = (XMLElement)_nl.item(_i);
						            XPDLOWBExtendedAttribute _objectKeyAttribute = new XPDLOWBExtendedAttribute(_child);
								    String _objectKeyName = _objectKeyAttribute.getName();
								    if (_objectKeyName!=null)
								    {
										String _decodedId = lookupEAId(_objectKeyName);
										if (_decodedId!=null)
										{
											// An existing store with the same key is reused, so a
											// repeated name links a second item to that node
											// instead of creating a duplicate.
											PFADataStore _dataStore = (PFADataStore)parent.getChild(_ofClass,_decodedId);
											if (_dataStore==null)
											{
												_dataStore = (PFADataStore)getFactory().getElement(this,_ofClass);
												parent.addChild(_dataStore);
												_dataStore.setKey(_decodedId);
												_dataStore.setDisplayName(_decodedId);
												_dataStore.setDataType(_dataStore.resolveDataType(_dateStoreType));
											}
											_dataStore.linkItem(_objectKeyAttribute);
											// A task-name entry also sets the task name on the
											// parent; any failure here, including a parent that is
											// not a PFATask, is swallowed so decoding goes on.
											if (_objectKeyName.equalsIgnoreCase("OWB:TaskName"))
											{
												try
												{
													((PFATask)parent).setTaskName(_dataStore.getDataSource().getDataValue());
												}
												catch(Exception ee)
												{
												}
											}
										}
								    }
						        }
						    }												
						}				
					}
					catch (Exception _e)
					{
						// Any other failure inside the decode is rethrown with the whole attribute
						// as its parameter.
						Object[] params = {extAttribute};
						throw new PFADeploymentException("FailedtoDecodeExtAttrRPE2172",params,_e);
					}
				}
			}
	    }
	}
	
	public DeploymentContext getPlatformDeploymentContext() { return m_deployContext; }

	public void setCurrentObjectDefinition(ObjectDefinition currentObject) { m_currentObjDef = currentObject; }
	public ObjectDefinition getCurrentObjectDefinition() { return m_currentObjDef; }

	public void setCurrentScript(Script currentScript) { m_currentScript = currentScript; }
	public Script getCurrentScript() { return m_currentScript; }

	/**
	 * Searches each package in child order without climbing to parents and returns the first hit,
	 * then falls back to the context's own children. tryParent is not passed on, because the
	 * context is the root.
	 */
	public PFAElement getFromScope(Class ofClass, Integer index, boolean tryParent) throws PFADeploymentException
	{
		PFAElement ret = null;
		Iterator _packageChildren = getChildElements(PFAPackage.class);
		while (ret==null && _packageChildren.hasNext())
		{
			PFAPackage _package = (PFAPackage)_packageChildren.next();
			ret = _package.getFromScope(ofClass,index,false);
			if (ret!=null)
			{
				return ret;
			}
		}
		ret = super.getFromScope(ofClass, index, false);
		return ret;
	}	

	/**
	 * Same search as the index version above, by key instead of index.
	 */
	public PFAElement getFromScope(Class ofClass, String key, boolean tryParent) throws PFADeploymentException
	{
		PFAElement ret = null;
		Iterator _packageChildren = getChildElements(PFAPackage.class);
		while (ret==null && _packageChildren.hasNext())
		{
			PFAPackage _package = (PFAPackage)_packageChildren.next();
			ret = _package.getFromScope(ofClass,key,false);
			if (ret!=null)
			{
				return ret;
			}
		}
		ret = super.getFromScope(ofClass, key, false);
		return ret;
	}

	/**
	 * Reads a platform property and removes every carriage return, so CRLF text becomes LF only.
	 * Scanning from the end lets deleteCharAt run without shifting characters not yet visited. A
	 * null value passes through; any exception from the platform is wrapped with the key.
	 */
	protected String getResourceValue(String resourceKey) throws PFADeploymentException
	{
		DeploymentContext _context = getPlatformDeploymentContext();
		try
		{
			String _pValue = _context.getPropertyValue(resourceKey);
			if (_pValue==null)
			{
				return _pValue;
			}
			else
			{
				StringBuffer _sb = new StringBuffer(_pValue);
				for (int i=_sb.length()-1; i >=0; i--)
				{
					if (_sb.charAt(i)=='\r')
					{
						_sb.deleteCharAt(i);
					}
				}
				return _sb.toString();
			}
		}
		catch (Exception e)
		{
			Object[] params = {resourceKey};
			throw new PFADeploymentException("FailedtoLoadPlatformPropertyRPE2030",params,e);
		}
	}
	
	/**
	 * Case-insensitive replacement of the first match only. The match is found on upper-cased
	 * copies but spliced into the original text, so "Hello" with pattern "LL" and value "xx" gives
	 * "Hexxo". A null or empty source or pattern returns the source; a null value deletes the
	 * match.
	 */
	public String replace(String source, String pattern, String value)
	{
		if (source==null || pattern==null || source.length()<=0 || pattern.length() <=0)
		{
			return source;
		}
		else
		{
			String _source = source.toUpperCase();
			String _pattern = pattern.toUpperCase();
			String _value = value==null ? "" : value;
			int _patternPos = _source.indexOf(_pattern);
			if (_patternPos>-1)
			{
				StringBuffer _sourceBuffer = new StringBuffer(source);
				_sourceBuffer.replace(_patternPos,_patternPos+_pattern.length(),_value);
				return _sourceBuffer.toString();
			}
		}
		return source;
	}		

	/**
	 * Case-insensitive replacement of every non-overlapping match. Positions come from the
	 * unchanged upper-cased copy, so _bufferChange tracks how far the buffer has drifted. Example:
	 * "aXbx" with pattern "x" and value "YY": the match at 1 is replaced and the drift becomes 1;
	 * the next match, at 3, is spliced at 4, giving "aYYbYY".
	 */
	public String replaceAll(String source, String pattern, String value)
	{
		if (source==null || pattern==null || source.length()<=0 || pattern.length() <=0)
		{
			return source;
		}
		else
		{
			int _fromIndex = 0;
			int _bufferChange = 0;
			String _source = source.toUpperCase();
			String _pattern = pattern.toUpperCase();
			String _value = value==null ? "" : value;
			int _replacementChange = _value.length() - _pattern.length();
			StringBuffer _sourceBuffer = new StringBuffer(source);
			int _patternPos = _source.indexOf(_pattern,_fromIndex);
			while (_patternPos>-1)
			{
				_sourceBuffer.replace((_patternPos+_bufferChange),((_patternPos+_bufferChange)+_pattern.length()),_value);
				_fromIndex = _patternPos+_pattern.length();
				_bufferChange = _bufferChange + _replacementChange;
				_patternPos = _source.indexOf(_pattern,_fromIndex);
			}
			return _sourceBuffer.toString();
		}
	}				

	public void runPhase(PFAElement element, int[] phases, Object data) throws PFADeploymentException, InfrastructureException
	{
		// Note by default this does nothing
	}
	
	/**
	 * Also supplies the store UOID that parseXPDLOWB writes into the generated attributes.
	 */
	public Store getStore() throws InfrastructureException { return m_deployContext.getStore(); }	
	
	public String getAltPackageId() { return null; }
	public String getAltPackageName() { return null; }

	public int getAction() { return m_action; }
	public void setAction(int action) { m_action = action; }
	
	/**
	 * The setter replaces the map outright; parseXPDLOWB fetches it once per call.
	 */
	public Hashtable getParsedObjects() { return m_parsedObjects; }
	public void setParsedObjects(Hashtable objects) { m_parsedObjects = objects; }

	public Hashtable getCorruptScripts() { return m_corruptScripts; }
	public void setCorruptScripts(Hashtable objects) { m_corruptScripts = objects; }

	public void requestAbort() { m_abortRequested = true; }
	public boolean isAbortRequested() { return m_abortRequested || getPlatformDeploymentContext().isAbortRequested(); }

	public PFATextType getTextType() { return m_textType; }
	public PFAReferenceType getReferenceType() { return m_referenceType; }
	public PFAExpressionType getExpressionType() { return m_expressionType; }

	public PFAFactory getFactory() { return m_factory; }	

	/**
	 * Left-pads the decimal form to at least minSize characters and never truncates: 7 with size 2
	 * and '0' gives "07", and 123 gives "123". Used to build TLA codes such as "P07".
	 */
	public String padIntegerAsString(int value, int minSize, char padChar)
	{
		StringBuffer _buffer = new StringBuffer(minSize);
		String _stringValue = String.valueOf(value);
		for (int i=0; i < minSize-_stringValue.length();i++)
		{
			_buffer.append(padChar);
		}
		return _buffer + _stringValue;
	}

	/**
	 * Joins this class's bags (packages and types) with the superclass list through
	 * PFANode.joinClassBags and caches the result; a null superclass list leaves just the two.
	 */
	public Class[] getChildBags()
	{
		if (m_childBags!=null)
		{
			return m_childBags;
		}
		Class[] _bags = {PFAPackage.class, PFAType.class};
		Class[] _superList = super.getChildBags();
		if (_superList!=null)
		{
			m_childBags = PFANode.joinClassBags(_bags, _superList);
		}
		else
		{
			m_childBags = _bags;
		}
		return m_childBags;
	}
	
	/**
	 * Builds or extends a package node from an XPDLOWB script. objectDef decides the top-level
	 * type and name. scriptEmpty skips parsing and only makes sure a named process exists.
	 * seedScript lets a package whose final key already exists merge into the existing one instead
	 * of failing. The finally block records the result and sets the script run status on success
	 * and on failure alike.
	 */
	protected PFAPackage parseXPDLOWB(String script, PFAPackage existingPackage, ObjectDefinition objectDef, String altPackageId, String altPackageName, boolean scriptEmpty, boolean seedScript)
        throws InfrastructureException, PFADeploymentException
	{
		PFAPackage _packageNode = null;
		PFAWorkflowProcess _processNode = null;
		boolean parseSuccessful = false;
		
		Hashtable parsedObjects = getParsedObjects();
		String _objectDefType = null;
		String _objectDefName = null;
		if (objectDef!=null)
		{
			_objectDefType = objectDef.getTypeName();
			_objectDefName = objectDef.getName();			
		}
		else
		{
			// Without an object definition the script is a package. An alternate id becomes its
			// name and is then cleared so it is not applied again as an alternate key; otherwise
			// the name is "OWB_STD".
			_objectDefType = "ProcessFlowPackage";
			if (altPackageId!=null && altPackageId.length() > 0)
			{
				_objectDefName = altPackageId;
				altPackageId = null;
			}
			else
			{
				_objectDefName = "OWB_STD";
			}
		}
				
		try
		{
			XPDLOWBPackage _package = null;			
			if (existingPackage==null)
			{
				if (_objectDefType.equalsIgnoreCase("ProcessFlowPackage"))
				{
					_packageNode = getFactory().getPackage(this);
					if (objectDef!=null)
					{
						_packageNode.setAuditId(objectDef.getAuditId());
					}
					_packageNode.setDeployable(true);
					_packageNode.setKey(_objectDefName);
					_packageNode.setAltKey(_objectDefName);
					// Parsed here only when there is text or it is a seed; otherwise _package
					// stays null and linkItem gets null.
					if (!scriptEmpty || seedScript)
					{
						_packageNode.setScript(script);
						StringReader reader = new StringReader(script);
						_package = new XPDLOWBPackage(reader,false);						
					}				
					_packageNode.finalKeySet();
					// Sequences are reset before any process or application asks for its next
					// number.
					_packageNode.initProcessSequence();
					_packageNode.initApplicationSequence();
					_packageNode.initMessageSequence();
					_packageNode.linkItem(_package);
					if (altPackageId!=null && altPackageId.length()>0)
					{
						_packageNode.setAltKey(altPackageId);
					}					
					if (altPackageName!=null && altPackageName.length()>0)
					{
						_packageNode.setAltDisplayName(altPackageName);
					}
					// Check if already exists based on final key
					PFAPackage altPackage = findPackage(_packageNode.getFinalKey());
					// A package with the same final key already exists under the context. Ordinary
					// scripts are rejected; seeds merge into it, and the new node is dropped
					// without ever being added as a child.
					if (altPackage!=null)
					{
						if (!seedScript)
						{
							Object[] params = {_packageNode.getFinalKey()};
							throw new PFADeploymentException("PackageLevelMergeNotSupportedRPE2064",params);
						}
						else
						{
							// The new version is copied only when it is newer: the old package has
							// no version, the new major is greater, or the majors are equal and
							// the old minor is missing or the new minor is greater. Example: old
							// 2.1 and new 2.3 copies; new 2.0 or 1.9 keeps 2.1.
							boolean _copyVersion = false;
							if (altPackage.getVersion()!=null)
							{
								if (_packageNode.getVersion()!=null)
								{
									if (_packageNode.getVersion().intValue() > altPackage.getVersion().intValue())
									{
										_copyVersion = true;
									}
									else if (_packageNode.getVersion().intValue()==altPackage.getVersion().intValue())
									{
										if (altPackage.getMinorVersion()!=null)
										{
											if (_packageNode.getMinorVersion()!=null)
											{
												if (_packageNode.getMinorVersion().intValue() > altPackage.getMinorVersion().intValue())
												{
													_copyVersion = true;
												}
											}
										}
										else
										{
											_copyVersion = true;
										}
									}									
								}
							}
							else
							{
								_copyVersion = true;
							}
							if (_copyVersion)
							{
								altPackage.setVersion(_packageNode.getVersionString());
							}							
							if (altPackage.getUOID()==null)
							{
								altPackage.setUOID(_packageNode.getUOID());
							}
							_packageNode = altPackage;
						}
					}
					else
					{
						addChild(_packageNode);
					}					
				}
				else
				{
					Object[] params = {_objectDefType,_objectDefName};
					throw new PFADeploymentException("OnlyPackageCanBeTopLevelRPE2065",params);	
				}
			}
			else
			{
				// A given existing package is used as is; its script is parsed further down.
				_packageNode = existingPackage;
			}

			// Empty-script path, with no parsing. For a process definition the named process is
			// created if missing, with no linked item and a TLA from the package sequence (next
			// sequence 3 gives "P03"). Audit ids are only filled in, never overwritten. The
			// finally block still runs after the return.
			if (_objectDefType!=null && scriptEmpty)
			{
				if (_objectDefType.equalsIgnoreCase("ProcessFlow"))
				{
					PFAWorkflowProcess _existingNode = findProcess(_packageNode,_objectDefName);
					if (_existingNode==null)
					{
						PFAWorkflowProcess _workflowProcess = getFactory().getWorkflowProcess(this);
						_packageNode.addChild(_workflowProcess);
						_workflowProcess.setKey(_objectDefName);
						_workflowProcess.linkItem(null);
						_workflowProcess.finalKeySet();
						if (_workflowProcess.getTLA()==null)
						{
							_workflowProcess.setTLA("P" + padIntegerAsString(_packageNode.getNextProcessSequence(),2,'0'));
						}
						if (objectDef!=null)
						{
							if (_workflowProcess.getAuditId()==null)
							{
								_workflowProcess.setAuditId(objectDef.getAuditId());
							}
						}						
					}
					else
					{
						if (objectDef!=null)
						{
							if (_existingNode.getAuditId()==null)
							{
								_existingNode.setAuditId(objectDef.getAuditId());
							}
						}
					}
				}
				parseSuccessful = true;
				return _packageNode;
			}

			// Reached only when an existing package was passed in, since a new package has already
			// parsed its script or returned above.
			if (_package==null)
			{
				StringReader reader = new StringReader(script);
				_package = new XPDLOWBPackage(reader,false);			
			}

			// Package-level extended attributes become data stores on the package before any child
			// is built.
			XPDLOWBExtendedAttributes _itemExtAttributes = _package.getExtendedAttributes();
			if (_itemExtAttributes!=null)
			{
				Iterator _extAttributeIter =  _itemExtAttributes.getExtendedAttributeList();
				while (_extAttributeIter.hasNext())
				{
					XPDLOWBExtendedAttribute _extAttribute = (XPDLOWBExtendedAttribute)_extAttributeIter.next();				
					decodeDataStores(_extAttribute,_packageNode);
				}
			}
			
			// Only enumeration type declarations produce nodes; other declarations are skipped.
			XPDLOWBTypeDeclarations _typeDeclarations = _package.getTypeDeclarations();
			if (_typeDeclarations!=null)
			{
				Iterator _typeDeclarationIter = _typeDeclarations.getTypeDeclarationList();
				while (_typeDeclarationIter.hasNext())
				{
					XPDLOWBTypeDeclaration _typeDeclaration = (XPDLOWBTypeDeclaration)_typeDeclarationIter.next();
					if (_typeDeclaration!=null)
					{
						XPDLOWBEnumerationType _enumerationType = _typeDeclaration.getEnumerationType();
						if (_enumerationType!=null)
						{
							PFAEnumerationType _enumType = getFactory().getEnumerationType(this);
							_packageNode.addChild(_enumType);
							_enumType.linkItem(_typeDeclaration);
							Iterator _enumerationValueIter = _enumerationType.getEnumerationValueList();
							while (_enumerationValueIter.hasNext())
							{
								XPDLOWBEnumerationValue _enumerationValue = (XPDLOWBEnumerationValue)_enumerationValueIter.next();
								if (_enumerationValue!=null)
								{
									PFAEnumeration _enum = getFactory().getEnumeration(this);
									_enumType.addChild(_enum);
									_enum.linkItem(_enumerationValue);
								}
							}
						}
					}
				}
			}
			
			XPDLOWBDataFields _datafields = _package.getDataFields();
			if (_datafields!=null)
			{
				Iterator _dataFieldIter = _datafields.getDataFieldList();
				while (_dataFieldIter.hasNext())
				{
					XPDLOWBDataField _dataField = (XPDLOWBDataField)_dataFieldIter.next();
					PFAAttribute _attribute = getFactory().getAttribute(this);
					_packageNode.addChild(_attribute);
					_attribute.linkItem(_dataField);
				}
			}
			
			XPDLOWBApplications _applications = _package.getApplications();
			if (_applications!=null)
			{
				Iterator _applicationIter =  _applications.getApplicationList();
				while (_applicationIter.hasNext())
				{
					XPDLOWBApplication _application = (XPDLOWBApplication)_applicationIter.next();
					PFAApplication _applicationNode = getFactory().getApplication(this);
					_packageNode.addChild(_applicationNode);
					_applicationNode.linkItem(_application);
					// The TLA is set after finalKeySet, and only when the linked item did not
					// supply one: "A" plus the next application sequence, such as "A01".
					_applicationNode.finalKeySet();
					if (_applicationNode.getTLA()==null)
					{
						_applicationNode.setTLA("A" + padIntegerAsString(_packageNode.getNextApplicationSequence(),2,'0'));
					}
					
					XPDLOWBExtendedAttributes _extAttributes = _application.getExtendedAttributes();
					if (_extAttributes!=null)
					{
						Iterator _extAttributeIter =  _extAttributes.getExtendedAttributeList();
						while (_extAttributeIter.hasNext())
						{
							XPDLOWBExtendedAttribute _extAttribute = (XPDLOWBExtendedAttribute)_extAttributeIter.next();							
							decodeDataStores(_extAttribute,_applicationNode);
						}
					}	
					
					XPDLOWBFormalParameters _parameters = _application.getFormalParameters();
					if (_parameters!=null)
					{
						Iterator _parameterIter = _parameters.getFormalParameterList();
						int _fi = 0;
						while (_parameterIter.hasNext())
						{
							XPDLOWBFormalParameter _parameter = (XPDLOWBFormalParameter)_parameterIter.next();				
							PFAApplicationAttribute _applAttribute = getFactory().getApplicationAttribute(this);
							_applicationNode.addChild(_applAttribute);
							_applAttribute.linkItem(_parameter);
							// The index from the parameter is kept when present; otherwise it is
							// the next free index among this application's attributes.
							if (_applAttribute.getIndex()==null)
							{
								_applAttribute.setIndex(_applicationNode.getNextChildIndex(_applAttribute.getClass()));
							}
							_fi++;
						}
					}					
				}
			}	

			XPDLOWBWorkflowProcesses _processes = _package.getWorkflowProcesses();
			if (_processes!=null)
			{
				Iterator _processIter = _processes.getWorkflowProcessList();								
				while (_processIter.hasNext())
				{
					XPDLOWBWorkflowProcess _wfProcess = (XPDLOWBWorkflowProcess)_processIter.next();
					PFAWorkflowProcess _workflowProcess = null;
					if (_processNode!=null && _objectDefType.equalsIgnoreCase("ProcessFlow"))
					{
						_workflowProcess = _processNode;
					}
					else
					{
						// Each process definition gets a new process node under the package.
						_workflowProcess = getFactory().getWorkflowProcess(this);
						_packageNode.addChild(_workflowProcess);
					}
					_workflowProcess.linkItem(_wfProcess);
					_workflowProcess.finalKeySet();
					if (_workflowProcess.getTLA()==null)
					{
						_workflowProcess.setTLA("P" + padIntegerAsString(_packageNode.getNextProcessSequence(),2,'0'));
					}					
					
					XPDLOWBExtendedAttributes _processExtAttributes = _wfProcess.getExtendedAttributes();
					if (_processExtAttributes!=null)
					{
						Iterator _extAttributeIter =  _processExtAttributes.getExtendedAttributeList();
						while (_extAttributeIter.hasNext())
						{
							XPDLOWBExtendedAttribute _extAttribute = (XPDLOWBExtendedAttribute)_extAttributeIter.next();				
							decodeDataStores(_extAttribute,_workflowProcess);
						}
					}
					// Two generated attributes are ensured on every process: the object type and
					// the store UOID. An attribute with the same key decoded from the extended
					// attributes above is reused, but its data source is overwritten in both
					// cases; the object type always becomes the quoted text "ProcessFlow".
					PFAWorkflowProcessAttribute _extraProcessAttribute = (PFAWorkflowProcessAttribute)_workflowProcess.getChild(PFAWorkflowProcessAttribute.class,lookupEAId("OWB:ObjectType"));
					if (_extraProcessAttribute==null)
					{
						_extraProcessAttribute = getFactory().getWorkflowProcessAttribute(this);
						_workflowProcess.addChild(_extraProcessAttribute);
						_extraProcessAttribute.setKey(lookupEAId("OWB:ObjectType"));
						_extraProcessAttribute.setDisplayName(lookupEAId("OWB:ObjectType"));
						_extraProcessAttribute.setDataType(_workflowProcess.resolveDataType(lookupEAValue("TASK_ID")));
						_extraProcessAttribute.linkItem(null);
					}
					_extraProcessAttribute.setDataSource(_extraProcessAttribute.resolveDataValue("\"ProcessFlow\""));
					_extraProcessAttribute = (PFAWorkflowProcessAttribute)_workflowProcess.getChild(PFAWorkflowProcessAttribute.class,lookupEAId("OWB:StoreUOID"));
					if (_extraProcessAttribute==null)
					{
						_extraProcessAttribute = getFactory().getWorkflowProcessAttribute(this);
						_workflowProcess.addChild(_extraProcessAttribute);
						_extraProcessAttribute.setKey(lookupEAId("OWB:StoreUOID"));
						_extraProcessAttribute.setDisplayName(lookupEAId("OWB:StoreUOID"));
						_extraProcessAttribute.setDataType(_workflowProcess.resolveDataType(lookupEAValue("TASK_ID")));
						_extraProcessAttribute.linkItem(null);
					}
					// The UOID is wrapped in double quotes so it resolves as a literal, like
					// "ProcessFlow" above.
					_extraProcessAttribute.setDataSource(_extraProcessAttribute.resolveDataValue("\""+ getStore().getUoid() + "\""));
					
					XPDLOWBFormalParameters _parameters = _wfProcess.getFormalParameters();					
					if (_parameters!=null)
					{
						Iterator _parameterIter = _parameters.getFormalParameterList();
						int _pi = 0;
						while (_parameterIter.hasNext())
						{
							XPDLOWBFormalParameter _parameter = (XPDLOWBFormalParameter)_parameterIter.next();				
							PFAWorkflowProcessAttribute _procAttribute = getFactory().getWorkflowProcessAttribute(this);
							_workflowProcess.addChild(_procAttribute);
							_procAttribute.linkItem(_parameter);
							if (_procAttribute.getIndex()==null)
							{
								_procAttribute.setIndex(_workflowProcess.getNextChildIndex(_procAttribute.getClass()));
							}							
							_pi++;
						}
					}
					
					XPDLOWBDataFields _procDatafields = _wfProcess.getDataFields();
					if (_procDatafields!=null)
					{
						Iterator _procDataFieldIter = _procDatafields.getDataFieldList();
						while (_procDataFieldIter.hasNext())
						{
							XPDLOWBDataField _procDataField = (XPDLOWBDataField)_procDataFieldIter.next();
							PFAWorkflowProcessAttribute _procAttr = getFactory().getWorkflowProcessAttribute(this);
							_workflowProcess.addChild(_procAttr);
							_procAttr.linkItem(_procDataField);
						}
					}
					
					// Each process also gets a companion application linked to the same
					// definition. Its key is prefixed with the process TLA and an underscore,
					// using the alternate key when present: TLA "P01" with key "LOAD" gives
					// "P01_LOAD". The key must be final before finalKeySet. This application draws
					// from the same application sequence as the declared applications.
					PFAApplication _applicationNode = getFactory().getApplication(this);
					_packageNode.addChild(_applicationNode);
					_applicationNode.linkItem(_wfProcess);					
					_applicationNode.setKey(_workflowProcess.getTLA() + "_" + _applicationNode.getKey());
					if (_applicationNode.getAltKey()!=null)
					{
						_applicationNode.setKey(_workflowProcess.getTLA() + "_" + _applicationNode.getAltKey());
					}					
					_applicationNode.finalKeySet();
					if (_applicationNode.getTLA()==null)
					{
						_applicationNode.setTLA("A" + padIntegerAsString(_packageNode.getNextApplicationSequence(),2,'0'));
					}
					
					// The process's extended attributes are decoded a second time, now as data
					// stores of the companion application.
					XPDLOWBExtendedAttributes _funcExtAttributes = _wfProcess.getExtendedAttributes();
					if (_processExtAttributes!=null)
					{
						Iterator _extAttributeIter =  _funcExtAttributes.getExtendedAttributeList();
						while (_extAttributeIter.hasNext())
						{
							XPDLOWBExtendedAttribute _extAttribute = (XPDLOWBExtendedAttribute)_extAttributeIter.next();				
							decodeDataStores(_extAttribute,_applicationNode);
						}
					}	
					// Unlike on the process, these two generated attributes are always created
					// new, since the companion application has no earlier ones to reuse.
					PFAApplicationAttribute _extraApplicationAttribute = getFactory().getApplicationAttribute(this);
					_applicationNode.addChild(_extraApplicationAttribute);
					_extraApplicationAttribute.setKey(lookupEAId("OWB:ObjectType"));
					_extraApplicationAttribute.setDisplayName(lookupEAId("OWB:ObjectType"));
					_extraApplicationAttribute.setDataType(_workflowProcess.resolveDataType(lookupEAValue("TASK_ID")));					
					_extraApplicationAttribute.setDataSource(_extraApplicationAttribute.resolveDataValue("\"ProcessFlow\""));
					_extraApplicationAttribute = getFactory().getApplicationAttribute(this);
					_applicationNode.addChild(_extraApplicationAttribute);
					_extraApplicationAttribute.setKey(lookupEAId("OWB:StoreUOID"));
					_extraApplicationAttribute.setDisplayName(lookupEAId("OWB:StoreUOID"));
					_extraApplicationAttribute.setDataType(_workflowProcess.resolveDataType(lookupEAValue("TASK_ID")));					
					_extraApplicationAttribute.setDataSource(_extraApplicationAttribute.resolveDataValue("\""+ getStore().getUoid() + "\""));
					
					// Formal parameters appear twice, as process attributes above and as
					// application attributes here, each indexed within its own parent.
					XPDLOWBFormalParameters _funcParameters = _wfProcess.getFormalParameters();
					if (_funcParameters!=null)
					{
						Iterator _parameterIter = _funcParameters.getFormalParameterList();
						int _pi = 0;
						while (_parameterIter.hasNext())
						{
							XPDLOWBFormalParameter _parameter = (XPDLOWBFormalParameter)_parameterIter.next();				
							PFAApplicationAttribute _applAttribute = getFactory().getApplicationAttribute(this);
							_applicationNode.addChild(_applAttribute);
							_applAttribute.linkItem(_parameter);
							if (_applAttribute.getIndex()==null)
							{
								_applAttribute.setIndex(_applicationNode.getNextChildIndex(_applAttribute.getClass()));
							}
							_pi++;
						}
					}
				}
			}
			parseSuccessful = true;
		}
		catch (SAXException se)
		{
			// Parser and read errors get the same message key; other exceptions pass through
			// unchanged and still run the finally block.
			throw new PFADeploymentException("FailedToParseXPDLOWBRPE2058",se);
		}
		catch (IOException ie)
		{
			throw new PFADeploymentException("FailedToParseXPDLOWBRPE2058",ie);
		}
		finally
		{
			// Runs on success, on the early return and on failure. With an object definition, the
			// deployable node is the package or the process it names, and the map key is the
			// current object definition set by the caller, not objectDef.
			if (_packageNode!=null)
			{
				if (objectDef!=null)
				{
					PFADeployable _deployableNode = null;
					if (_objectDefType.equalsIgnoreCase("ProcessFlowPackage"))
					{
						_deployableNode = _packageNode;
					}
					else if (_objectDefType.equalsIgnoreCase("ProcessFlow"))
					{
						_deployableNode = findProcess(_packageNode,_objectDefName);
					}
					if (_deployableNode!=null)
					{
						if (_deployableNode.getDefiningObject()==null)
						{
							_deployableNode.setDefiningObject(getCurrentObjectDefinition());
						}
						_deployableNode.addDefiningScript(getCurrentScript());
						// Status 15005 is moved to 15001, the status processContext requires
						// before it processes a package.
						if (_deployableNode.getScriptRunStatus()==15005)
						{
							_deployableNode.setScriptRunStatus(15001);
						}
						parsedObjects.put(getCurrentObjectDefinition(),_deployableNode);
					}
					else
					{
						// The named object is absent from the script: the package gets 15004, and
						// the error is thrown only if parsing succeeded, so a pending parse
						// exception is not replaced.
						_packageNode.setScriptRunStatus(15004);
						if (parseSuccessful)
						{
							Object[] params = {_objectDefType,_objectDefName};
							throw new PFADeploymentException("FailedToLocateObjectInScriptRPE2070",params);
						}
					}					
				}
				else
				{
					// Without an object definition only the package status is set: 15001 on
					// success, 15004 on failure.
					if (!parseSuccessful)
					{
						_packageNode.setScriptRunStatus(15004);
					}
					else
					{
						_packageNode.setScriptRunStatus(15001);
					}
				}
			}
		}
		return _packageNode;
	}
	
	/**
	 * Trims the search key but not the candidate keys, and compares ignoring case; two null keys
	 * match.
	 */
	private PFAWorkflowProcess findProcess(PFAPackage packageNode, String key)
	{
		String _trimKey = key!=null ? key.trim() : key;
		Iterator _processChildren = packageNode.getChildElements(PFAWorkflowProcess.class);
		while (_processChildren.hasNext())
		{
			PFAWorkflowProcess _process = (PFAWorkflowProcess)_processChildren.next();
			String _candidateName = _process.getKey();
			if ((_candidateName==null && key==null) || (_candidateName!=null && key!=null && _candidateName.equalsIgnoreCase(_trimKey)))
			{
				return _process;
			}
		}
		return null;
	}	

	/**
	 * Case-insensitive match on the final keys of this context's packages, without trimming.
	 */
	private PFAPackage findPackage(String finalKey)
	{
		Iterator _packageChildren = getChildElements(PFAPackage.class);
		while (_packageChildren.hasNext())
		{
			PFAPackage _packageNode = (PFAPackage)_packageChildren.next();
			String _candidateName = _packageNode.getFinalKey();
			if ((_candidateName==null && finalKey==null) || (_candidateName!=null && finalKey!=null && _candidateName.equalsIgnoreCase(finalKey)))
			{
				return _packageNode;
			}
		}
		return null;
	}	

	/**
	 * Reads a seed script from the platform properties and parses it as a seed. If the property
	 * cannot be read, allowMissing traces the error and returns null; otherwise the error is
	 * rethrown and, like any parse failure, wrapped with the resource key. The loaded package is
	 * marked as a seed.
	 */
	public PFAPackage loadSeedXPDLOWB(String resourceKey, boolean allowMissing, PFAPackage existingPackage, ObjectDefinition objectDef, String altPackageId, String altPackageName) throws PFADeploymentException
	{
		PFAPackage _seedPackage = null;
		try
		{
		    String _script = null;
			try
			{
				_script = getResourceValue(resourceKey);
			}
			catch (Exception e)
			{
				if (allowMissing)
				{
					// Consume Error
					TraceManager.trace(e);
					return _seedPackage;
				}
				else
				{
					throw e;
				}
			}
			if (_script==null && allowMissing)
			{
				return _seedPackage;
			}
			_seedPackage = loadXPDLOWB(_script,existingPackage,objectDef, altPackageId, altPackageName, false, true);
			_seedPackage.setSeed(true);
		}
		catch (Exception e)
		{
			Object[] params = {resourceKey};
			throw new PFADeploymentException("FailedtoDeploySeedXPDLRPE2032", params,e);
		}
		return _seedPackage;
	}

	/**
	 * Turns any DOCTYPE into a comment before parsing, then builds the package tree.
	 */
	public PFAPackage loadXPDLOWB(String script, PFAPackage existingPackage, ObjectDefinition objectDef, String altPackageId, String altPackageName, boolean scriptEmpty, boolean seedScript)
        throws InfrastructureException, PFADeploymentException
	{
		String _preScript = preprocessXPDL(script);
		PFAPackage _package = parseXPDLOWB(_preScript,existingPackage,objectDef,altPackageId, altPackageName, scriptEmpty, seedScript);
		return _package;
	}
	
	/**
	 * Runs the phases over one package and all its descendants in a fixed order: the package;
	 * enumeration types with their values; attributes; message types with their attributes;
	 * applications with their attributes; then each process with its attributes, its activities
	 * and their attributes, and its transitions. In a deployment phase a package that does not
	 * require deployment is skipped; null phases do nothing. The abort flag is checked before each
	 * element, so an abort can stop mid-package.
	 */
	protected void processPackage(PFAPackage packageNode, int[] phases, Object data) throws InfrastructureException, PFADeploymentException
	{		
		boolean _deploymentRequired = true;
		if (isDeploymentPhase(phases))
		{
			_deploymentRequired = packageNode.isDeploymentRequired();
		}
		if (_deploymentRequired && phases!=null)
		{		
			packageNode.runPhase(phases,data);
			// Process Enums
			Iterator _enumTypeChildren = packageNode.getChildElements(PFAEnumerationType.class);
			while (!isAbortRequested() && _enumTypeChildren.hasNext())
			{
				PFAEnumerationType _enumType = (PFAEnumerationType)_enumTypeChildren.next();
				_enumType.runPhase(phases,data);
				Iterator _enumChildren = _enumType.getChildElements(PFAEnumeration.class);
				while (!isAbortRequested() && _enumChildren.hasNext())
				{
					PFAEnumeration _enum = (PFAEnumeration)_enumChildren.next();
					_enum.runPhase(phases,data);
				}
			}
			// Process Attributes
			Iterator _attrChildren = packageNode.getChildElements(PFAAttribute.class);
			while (!isAbortRequested() && _attrChildren.hasNext())
			{
				PFAAttribute _attribute = (PFAAttribute)_attrChildren.next();
				_attribute.runPhase(phases,data);
			}		
			// Process Messages
			Iterator _messageTypeChildren = packageNode.getChildElements(PFAMessageType.class);
			while (!isAbortRequested() && _messageTypeChildren.hasNext())
			{
				PFAMessageType _messageType = (PFAMessageType)_messageTypeChildren.next();
				_messageType.runPhase(phases,data);
				Iterator _messageTypeAttribChildren = _messageType.getChildElements(PFAMessageTypeAttribute.class);
				while (!isAbortRequested() && _messageTypeAttribChildren.hasNext())
				{
					PFAMessageTypeAttribute _messageTypeAttribute = (PFAMessageTypeAttribute)_messageTypeAttribChildren.next();
					_messageTypeAttribute.runPhase(phases,data);
				}		
			}
			// Process Applications
			Iterator _applicationChildren = packageNode.getChildElements(PFAApplication.class);
			while (!isAbortRequested() && _applicationChildren.hasNext())
			{
				PFAApplication _applicationNode = (PFAApplication)_applicationChildren.next();
				_applicationNode.runPhase(phases,data);
				Iterator _applAttrChildren =_applicationNode.getChildElements(PFAApplicationAttribute.class);
				while (!isAbortRequested() && _applAttrChildren.hasNext())
				{
					PFAApplicationAttribute _applAttribute = (PFAApplicationAttribute)_applAttrChildren.next();
					_applAttribute.runPhase(phases,data);
				}
			}		
			// Process Processes
			Iterator _procChildren = packageNode.getChildElements(PFAWorkflowProcess.class);
			while (!isAbortRequested() && _procChildren.hasNext())
			{
				PFAWorkflowProcess _process = (PFAWorkflowProcess)_procChildren.next();
				_process.runPhase(phases,data);
				Iterator _procAttrChildren = _process.getChildElements(PFAWorkflowProcessAttribute.class);
				while (!isAbortRequested() && _procAttrChildren.hasNext())
				{
					PFAWorkflowProcessAttribute _procAttribute = (PFAWorkflowProcessAttribute)_procAttrChildren.next();
					_procAttribute.runPhase(phases,data);
				}
				Iterator _actChildren = _process.getChildElements(PFAActivity.class);
				while (!isAbortRequested() && _actChildren.hasNext())
				{
					PFAActivity _act = (PFAActivity)_actChildren.next();
					_act.runPhase(phases,data);
					Iterator _attrValChildren = _act.getChildElements(PFAActivityAttribute.class);
					while (!isAbortRequested() && _attrValChildren.hasNext())
					{
						PFAActivityAttribute _attrValue = (PFAActivityAttribute)_attrValChildren.next();
						_attrValue.runPhase(phases,data);
					}
				}
				Iterator _transChildren = _process.getChildElements(PFATransition.class);
				while (!isAbortRequested() && _transChildren.hasNext())
				{
					PFATransition _transActivity = (PFATransition)_transChildren.next();
					_transActivity.runPhase(phases,data);
				}		
			}			
		}		
	}
	
	/**
	 * Runs the subclass phase table with the default data object.
	 */
	public void processContext() throws InfrastructureException, PFADeploymentException
	{		
		int[][] _phaseTable = getDeploymentPhaseTable();
		Object _dataObject = getDeploymentDataObject();
		processContext(_phaseTable,_dataObject);
	}

	/**
	 * Runs each row over the context itself, then over every package in child order. A package is
	 * processed only while it is deployable with status 15001. After success in a deployment row
	 * it is committed and set to 15002, so later rows skip it. The inner while exists only to
	 * retry the same package.
	 */
	public void processContext(int[][] phaseTable, Object data) throws InfrastructureException, PFADeploymentException
	{		
		boolean _retryRequested = false;
		for (int i=0; !isAbortRequested() && i < phaseTable.length; i++)
		{
			int[] _phases = phaseTable[i];
			// The context's own runPhase runs once per row, before any package.
			runPhase(_phases,data);
			// Process Packages
			boolean _deployPhase = isDeploymentPhase(_phases);			
			Iterator _packageChildren = getChildElements(PFAPackage.class);
			packageLoop:
			while (!isAbortRequested() && _packageChildren.hasNext())
			{
				PFAPackage _packageNode = (PFAPackage)_packageChildren.next();				
				while (!isAbortRequested())
				{
					boolean scriptsOK = false;
					_retryRequested = false;
					if (!(_packageNode.isDeployable() && _packageNode.getScriptRunStatus()==15001))
					{
						break;
					}
					try
					{
						processPackage(_packageNode,_phases,data);
						scriptsOK = true;
					}
					catch (PFADeploymentException e)
					{
						// The package reports the error, and the response decides what follows:
						// 22001 retries the package in a deployment row but ends this row's
						// package loop otherwise, 22002 aborts, and anything else marks the
						// package failed.
						int resp = _packageNode.reportMessage(7003,e);
						switch(resp)
						{
							case 22001:
								if (_deployPhase)
								{
									// Process the same package again
									_retryRequested = true;
									_packageNode.setScriptRunStatus(15001);
									// continue still runs the finally block, which does nothing
									// while a retry is pending; then the package is processed
									// again.
									continue;
								}
								// Skip the remaining packages of this phase
								break packageLoop;
							case 22002:
								requestAbort();
								break;
							default:
								_packageNode.setScriptRunStatus(15004);
								break;
						}
					}
					finally
					{
						// Also runs when an InfrastructureException escapes: scriptsOK is false,
						// so a deployment row rolls back and marks the package 15004 before the
						// exception propagates.
						if (!isAbortRequested())
						{
							if (!_retryRequested)
							{
								if (_deployPhase)
								{
									if (scriptsOK)
									{
										if (_packageNode.getScriptRunStatus()==15001)
										{
											commit();
											_packageNode.setDeployed(true);
											_packageNode.setScriptRunStatus(15002);
										}
									}
									else
									{
										rollback();
										_packageNode.setScriptRunStatus(15004);
									}
								}
								else
								{
									if (!scriptsOK)
									{
										_packageNode.setScriptRunStatus(15004);
									}
								}
							}
						}
						else
						{
							// on abort mark a still successful package as failed and stop
							if (_packageNode.getScriptRunStatus()==15001)
							{
								_packageNode.setScriptRunStatus(15004);
							}
							break packageLoop;
						}
					}
					// Without a retry each package is processed exactly once.
					break;
				}				
			}
		}
	}

	/**
	 * Turns a DOCTYPE declaration into an XML comment so the parser does not act on it. The
	 * closing " --" goes in first so _start stays valid: "<!DOCTYPE x>" becomes "<!DOCTYPE x -->"
	 * and then "<!-- DOCTYPE x -->". With no closing '>' the text is returned unchanged.
	 */
	public String preprocessXPDL(String source)
	{
		if (source==null)
		{
			return source;
		}
		int _start = source.indexOf("<!DOCTYPE");
		if (_start > -1)
		{
			StringBuffer _sb = new StringBuffer(source);
			int _end = source.indexOf('>',_start);
			if (_end > -1)
			{
				_sb.insert(_end," --");
				_sb.insert(_start+2,"-- ");
			}
			return _sb.toString();
		}
		return source;
	}
	
	/**
	 * Any text without "<Package" counts as empty, so whitespace or a fragment is treated as no
	 * script.
	 */
	public boolean isXPDLScriptEmpty(String source)
	{
		return source==null || source.length()==0 || source.indexOf("<Package")==-1;
	}	
	
	/**
	 * Backslashes are escaped before quotes; in the other order, the backslash added before each
	 * quote would itself be doubled. Example: a"b\ becomes a\"b\\.
	 */
	public static String escapeDQuote(String exp)
	{
		String origSlash = "\\"; String replSlash = "\\\\";
		String origQuote = "\""; String replQuote = "\\\"";
		return searchAndReplace(searchAndReplace(exp, origSlash, replSlash), origQuote, replQuote);
	}	
	
	/**
	 * Case-sensitive replacement of every non-overlapping match, copying the text between matches;
	 * null input gives an empty string rather than null.
	 */
	public static String searchAndReplace(String exp, String origTxt, String replTxt) 
	{
		if(exp == null) return "";
		StringBuffer replBuf = new StringBuffer(exp.length()+8);
		int expIdx = 0;
		int origIdx = exp.indexOf(origTxt, expIdx);
		while(origIdx != -1) 
		{
			replBuf.append(exp.substring(expIdx, origIdx));
			replBuf.append(replTxt);
			expIdx = origIdx + origTxt.length();
			origIdx = exp.indexOf(origTxt, expIdx);
		}
			replBuf.append(exp.substring(expIdx));
		return replBuf.toString();
	}				
	
	/**
	 * Builds a display name. '_' and '-' become spaces, and leading spaces, '_' and '-' are
	 * dropped. The first character of each word keeps its original case and the rest are
	 * lower-cased. _adjuster counts the buffer characters deleted so far. Examples: "MY_KEY" gives
	 * "My Key", "__AB" gives "Ab", and "A__B" gives "A B".
	 */
	public String convertToDisplayName(final String key)
	{
		String _ret = key;
		if (key != null && key.length() > 0)
		{
			int _adjuster = 0;
			boolean _capilatizeNext = true;
			String _keyUpper = key.toUpperCase();
			StringBuffer _keyBuffer = new StringBuffer(key.toLowerCase());
			for (int _i = 0; _i < _keyUpper.length(); _i++)
			{
				char _c = key.charAt(_i);
				if (_capilatizeNext)
				{
					if (Character.isSpaceChar(_c) || _c=='_' || _c=='-')
					{
						_keyBuffer.deleteCharAt(_i + _adjuster);
						_adjuster--;
					}
					else
					{
						_keyBuffer.setCharAt(_i + _adjuster,_c);
						_capilatizeNext = false;
					}
				}
				else
				{
					if (_c=='_' || _c=='-')
					{
						_keyBuffer.setCharAt(_i + _adjuster,' ');
						_capilatizeNext = true;
					}
				}
			}

			_ret = new String(_keyBuffer);
		}
		return _ret;
	}
	
    /**
     * Strips trailing digits, whitespace, '_', ':', '-' and '$' but always keeps at least one
     * character: "ABC_12" becomes "ABC", and "123" becomes "1".
     */
    private static String trimTrailingNumbers(final String value)
    {
    	if (value != null && value.length() > 1)
    	{
    		StringBuffer _buf = new StringBuffer(value);
    		char _ch = _buf.charAt(_buf.length() - 1);
    		while (_buf.length() > 1 && (Character.isDigit(_ch) || Character.isWhitespace(_ch) || _ch == '_' || _ch == ':' || _ch == '-' || _ch == '$'))
    		{
    			_buf.deleteCharAt(_buf.length() - 1);
    			_ch = _buf.charAt(_buf.length() - 1);
    		}
    		return new String(_buf);
    	}
    	return value;
    }
    
    /**
     * Concatenation that tolerates null: a null second returns first unchanged, and a null first
     * returns second.
     */
    private static String concatStrings(final String first, final String second)
    {
    	String _ret = first;
    	if (second != null)
    	{
    		if (_ret == null)
    		{
    			_ret = second;
    		}
    		else
    		{
    			_ret = _ret + second;
    		}
    	}
    	return _ret;
    }

	/**
	 * Lets truncation work without a context, in which case the size falls back to the character
	 * count.
	 */
	private static int getCalcTargetByteSize(PFADeploymentContext context, String value)
	{
		if (context==null)
		{
			if (value==null)
			{
				return 0;
			}
			return value.length(); // calc device storage size
		}
		return context.getCalcTargetByteSize(value);
	}

	/**
	 * Returns only the shortened value, without the suffix. The value is cut to maxSize minus the
	 * suffix length, but never below one character. Example: "ABCDEFGHIJ" with suffix "_01" and
	 * maxSize 10 gives "ABCDEFG"; maxSize 2 gives "A".
	 */
	public static String truncateSuffixedString(final String value, final String suffix, final int maxSize)
	{
		if (value==null || value.length()==0)
		{
			return value;
		}
		String _suffix = suffix == null ? "" : suffix;
		int _maxValueSize = maxSize - _suffix.length();
		if (_maxValueSize<1)
		{
			_maxValueSize = 1;
		}		
		if (_maxValueSize > value.length())
		{
			_maxValueSize = value.length();
		}
		return value.substring(0,_maxValueSize);
	}

	/**
	 * Fits value plus suffix within maxSize as measured by the context. A null value or negative
	 * maxSize just concatenates. The character-based cut comes first; with a context, characters
	 * are then removed one at a time while the target size still exceeds maxSize, keeping at least
	 * one. This loop changes nothing unless getCalcTargetByteSize is overridden, since the first
	 * cut already fits by length.
	 */
	public static String truncateDBString(PFADeploymentContext _context, final String value, final String suffix, final int maxSize)
    {
    	if (value==null || maxSize < 0)
    	{
    		return concatStrings(value, suffix);
    	}
		String _finalPrefix = truncateSuffixedString(value,suffix,maxSize);
		String _suffix = suffix == null ? "" : suffix;
		if (_context!=null)
		{
			while (_finalPrefix.length() > 1 && getCalcTargetByteSize(_context,_finalPrefix + _suffix) > maxSize)
			{				
				_finalPrefix = _finalPrefix.substring(0,_finalPrefix.length()-1);
			}
		}		
		return _finalPrefix + _suffix;
	}
	
}
