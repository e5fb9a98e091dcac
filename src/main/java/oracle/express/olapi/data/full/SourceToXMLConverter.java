/*
 * Serializes a tree of OLAP source definitions into XML for the server through a shared XMLWriter,
 * in a "SourceDefinitions" block. It walks the tree depth first as a visitor: visitDefinition
 * decides whether a definition must be sent, and each visitXxx method first visits the definitions
 * it refers to, then writes its own element, so referenced IDs always come before the elements
 * that use them. A map of definition to conversion count records which conversion last sent each
 * definition, so later conversions skip definitions the server already has. localReset starts a
 * new conversion, recover undoes a failed one, and mergeChildTransactionOnCommit folds a child
 * converter's records into this one.
 */
package oracle.express.olapi.data.full;

import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import oracle.express.idl.util.InterfaceStub;
import oracle.express.idl.util.XMLWriter;
import oracle.olapi.data.source.AliasDefinition;
import oracle.olapi.data.source.ConstantListDefinition;
import oracle.olapi.data.source.CustomModel;
import oracle.olapi.data.source.DistinctDefinition;
import oracle.olapi.data.source.DynamicDefinition;
import oracle.olapi.data.source.ExtractDefinition;
import oracle.olapi.data.source.HiddenDefinition;
import oracle.olapi.data.source.JoinDefinition;
import oracle.olapi.data.source.Model;
import oracle.olapi.data.source.ModelSolutionDefinition;
import oracle.olapi.data.source.NullSourceDefinition;
import oracle.olapi.data.source.Parameter;
import oracle.olapi.data.source.ParameterizedSourceDefinition;
import oracle.olapi.data.source.PositionDefinition;
import oracle.olapi.data.source.RangeDefinition;
import oracle.olapi.data.source.RecursiveJoinDefinition;
import oracle.olapi.data.source.Source;
import oracle.olapi.data.source.SourceDefinition;
import oracle.olapi.data.source.ValueDefinition;
import oracle.olapi.metadata.mdm.MdmModel;
import oracle.olapi.metadata.mdm.MdmSource;
import oracle.olapi.metadata.mdm.MdmSourceDefinition;

final class SourceToXMLConverter extends SourceConverter
{
  public SourceToXMLConverter(DefinitionManager dm)
  {
    // The count map starts empty, so every definition reads as never sent until a conversion
    // registers it.
    super(dm);
    setDefinitionConversionCountMap(new HashMap());
    m_VisitedDefinitions = new HashSet();
    m_VisitedModels = new HashSet();
    m_ParameterToXMLConverter = new ParameterToXMLConverter();
    m_definitionManager = dm;
  }

  private void appendAttribute(String edReqName, String edReqVal)
  { getWriter().appendAttribute(edReqName,edReqVal); }

  private void appendAttribute(String edReqName, SourceDefinition edReqVal)
  { getWriter().appendAttribute(edReqName,edReqVal.getSource().getID());  }

  private void appendBooleanAttribute(String edReqName, boolean edReqVal)
  {
    if (edReqVal)
      appendAttribute(edReqName,"True");
    else
      appendAttribute(edReqName,"False");
  }

  // maps the numeric comparison rule codes to their XML names
  private void appendComparisonRuleAttribute(int edReqVal)
  {
    if (edReqVal == 0)
      appendAttribute("ComparisonRule","Select");
    else if (edReqVal == 3)
      appendAttribute("ComparisonRule","Remove");
    else if (edReqVal == 1)
      appendAttribute("ComparisonRule","Asc");
    else if (edReqVal == 4)
      appendAttribute("ComparisonRule","AscNullsFirst");
    else if (edReqVal == 2)
      appendAttribute("ComparisonRule","Desc");
    else if (edReqVal == 5)
      appendAttribute("ComparisonRule","DescNullsLast");
  }

  /**
   * Writes one empty element per Source in the list, carrying only its ID, as a reference to an
   * element written elsewhere.
   */
  private void appendSourceList(String edReqTagName, List edReqList)
  {
    for (Iterator ac_i = edReqList.iterator(); ac_i.hasNext(); )
    {
      Source ac_s = (Source)ac_i.next();
      beginElement(edReqTagName);
      appendAttribute("ID",ac_s.getID());
      endElement();
    }
  }

  private void beginElement(String edReqName)
  { getWriter().beginElement(edReqName); }

  private void closeTag()
  { getWriter().closeTag(); }

  /**
   * Writes the optional create-cursor-manager arguments as attributes of one empty MethodArguments
   * element; each value is written only when its matching "Is" flag is true.
   */
  final void convertParametersForCreateCursorManager(boolean edReqIsGIT, long edReqGIT,
                                                     boolean edReqIsCCC, boolean edReqCCC,
                                                     boolean edReqIsGSQ, boolean edReqGSQ)
  {
    beginElement("MethodArguments");
    if (edReqIsGIT) appendAttribute("GenerationInfoType",Long.toString(edReqGIT));
    if (edReqIsCCC) appendBooleanAttribute("CreateCountColumn",edReqCCC);
    if (edReqIsGSQ) appendBooleanAttribute("GenerateSQL",edReqGSQ);
    endElement("MethodArguments",true);
  }

  final void convertParametersForPrepare3(long[] edReqCIDs, boolean edReqGSQ)
  {
    beginElement("MethodArguments");
    // Each cursor manager ID is appended under the same attribute name, once per array entry, in
    // array order.
    for (int i=0; i<edReqCIDs.length; i++) appendAttribute("CursorManagerID",Long.toString(edReqCIDs[i]));
    appendBooleanAttribute("GenerateSQL",edReqGSQ);
    endElement("MethodArguments",true);
  }

  private void decrementCurrentConversionCount()
  { m_CurrentConversionCount = new Long(m_CurrentConversionCount.longValue() - 1); }

  private void endElement()
  { getWriter().endElement(); }

  /**
   * Pass true for an element with no children, so its start tag is closed before the end tag; pass
   * false when closeTag was already called before the children were written.
   */
  private void endElement(String edReqName, boolean edReqCloseTag)
  {
    if (edReqCloseTag) closeTag();
    getWriter().endElement(edReqName);
    getWriter().newLine();
  }
  
  /**
   * Builds a new writer that holds the ClientData element and the metadata XML, then chains the
   * converted definitions behind it, so the returned writer yields client data, then metadata,
   * then definitions.
   */
  final XMLWriter finishup(InterfaceStub edReqStub, Properties edReqPs)
  {
  	XMLWriter rcXMLWriter = null;
    ExpressDataProvider edpdp =
      (ExpressDataProvider)m_definitionManager.getExpressDataProvider();
    // Only servers later than the given version get the XML_PROLOG declaration at the head of the
    // stream.
    if( edpdp.isServerVersionLaterThan(new int[] {10,1,0,3,0}) )
      rcXMLWriter = new XMLWriter(edReqStub, XML_PROLOG);
    else 
      rcXMLWriter = new XMLWriter(edReqStub);
  
    rcXMLWriter.beginElement("ClientData");
  
    // dump out the properties in the key:value format
    if( edReqPs != null )
    {
      Enumeration iter = edReqPs.propertyNames();
      while( iter.hasMoreElements() )
      {
        String key = (String)iter.nextElement();
        String value = edReqPs.getProperty(key);
        rcXMLWriter.appendAttribute(key, value);
      }
    }

    rcXMLWriter.closeTag();
    getWriter().endElement("ClientData");
  
    // the metadata converter writes the metadata objects itself
    getMetadataToXMLConverter().generateXML(rcXMLWriter);
  
    // link the contents after the metadata writer
    rcXMLWriter.setNextXMLWriter(getWriter());
    return rcXMLWriter;

  }

  private Long getCurrentConversionCount()
  { return m_CurrentConversionCount; }

  /**
   * Returns NEVER_SENT_COUNT when the definition has no entry, which visitDefinition reads as
   * "must be sent".
   */
  private Long getDefinitionConversionCount(SourceDefinition edReqDef)
  {
    Long ac_c = (Long)getDefinitionConversionCountMap().get(edReqDef);
    return ac_c == null ? NEVER_SENT_COUNT : ac_c;
  }

  private Map getDefinitionConversionCountMap()
  { return m_DefinitionConversionCountMap; }

  private ParameterToXMLConverter getParameterToXMLConverter()
  { return m_ParameterToXMLConverter; }

  private Set getVisitedDefinitions()
  { return m_VisitedDefinitions; }

  private Set getVisitedModels()
  { return m_VisitedModels; }

  private void incrementCurrentConversionCount()
  { m_CurrentConversionCount = new Long(m_CurrentConversionCount.longValue() + 1); }

  /**
   * Runs one conversion of the tree rooted at edReqRootSourceDef and returns whether anything has
   * to go to the server. Input sources are visited before the root, so the root's walk sees them
   * as already visited and does not write them again. The RootSource element is always written.
   * The InputSource elements are written only when the result is true. When edReqParms is not null
   * it is refilled with the parameters the walk reached, sorted by ID.
   */
  protected final boolean localConvertDefinitionTree(SourceDefinition edReqRootSourceDef,
                                                     Source[] edReqInputSources,
                                                     boolean edReqIncludeInputs,
                                                     boolean edReqForceSend,
                                                     List edReqParms)
  {
    // The send flag and the visited sets are reset for each call, so a definition is written at
    // most once per conversion and the result reflects only this tree.
    setNeedToSendDefinitions(false);
    getVisitedDefinitions().clear();
    getParameterToXMLConverter().getVisitedParameters().clear();
    beginElement("SourceDefinitions");
    // The start tag is closed at once because the definition elements are written as its children.
    closeTag();
    for (int i=0; i<edReqInputSources.length; i++) visitDefinition(edReqInputSources[i].getDefinition());
    visitDefinition(edReqRootSourceDef);
    populateParametersList(edReqParms);
    beginElement("RootSource");
    appendAttribute("ID",edReqRootSourceDef);
    endElement("RootSource",true);
    boolean ac_s = edReqForceSend || needToSendDefinitions();
    if (ac_s)
      for (int i=0; i<edReqInputSources.length; i++) {
        beginElement("InputSource");
        appendAttribute("ID",edReqInputSources[i].getDefinition());
        endElement("InputSource",true);
      }
    endElement("SourceDefinitions",false);
    return ac_s;
  }

  /**
   * Starts a new conversion: definitions registered from now on are stamped with the new count,
   * and the parameter converter is pointed at the current writer so parameter XML lands in the
   * same stream.
   */
  protected final void localReset()
  {
    incrementCurrentConversionCount();
    m_CurrentConversionModels.clear();
    getParameterToXMLConverter().setWriter(getWriter());
  }

  /**
   * Copies the child's sent-definition records into this map, shifting each child count by this
   * converter's current count; for example, with a current count of 7 a child entry of 2 is stored
   * as 9. An existing entry for the same definition is overwritten.
   */
  final void mergeChildTransactionOnCommit(SourceConverter edReqChild)
  {
    SourceToXMLConverter ac_c = (SourceToXMLConverter)edReqChild;
    long ac_ref = getCurrentConversionCount();
    for (Iterator ac_i = ac_c.getDefinitionConversionCountMap().entrySet().iterator(); ac_i.hasNext(); )
    {
      Map.Entry ac_e = (Map.Entry)ac_i.next();
      Long ac_v = new Long(ac_ref + ((Long)ac_e.getValue()).longValue());
      registerDefinitionConversion((SourceDefinition)ac_e.getKey(),ac_v);
    }
  }

  private boolean needToSendDefinitions()
  { return m_NeedToSendDefinitions; }

  /**
   * Does nothing when edReqVS is null. Otherwise it clears the list, copies in the parameters
   * visited during this conversion, and insertion-sorts them by ascending ID. For example, IDs b,
   * c, a end up as a, b, c: when a is reached at index 2, both c and b shift right and a goes to
   * index 0.
   */
  private void populateParametersList(List edReqVS)
  {
    Set ac_s = getParameterToXMLConverter().getVisitedParameters();

    if (edReqVS == null)
      return;

    edReqVS.clear();

    if (ac_s.isEmpty())
      return;

    edReqVS.addAll(ac_s);

    for (int i=1; i<edReqVS.size(); i++)
    {
      Parameter ac_succ = (Parameter)edReqVS.get(i);
      int ac_down = i-1;
      // Entries whose ID compares less than or equal to the one being inserted are shifted right
      // until an entry with a smaller ID, or the start of the list, is reached.
      for (; ac_down>=0 && ac_succ.getID().compareTo(((Parameter)edReqVS.get(ac_down)).getID())<=0; ac_down--) edReqVS.set(ac_down+1,edReqVS.get(ac_down));
      edReqVS.set(ac_down+1,ac_succ);
    }
  }

  /**
   * Rolls back a failed conversion. Every definition stamped with the current count is dropped, so
   * it reads as never sent again and goes out on the next conversion. The count is then
   * decremented and localReset increments it, so the next conversion reuses the same count. For
   * example, at count 5 the entries with value 5 are removed and the count ends at 5 again.
   */
  final void recover()
  {
    long ac_ref = getCurrentConversionCount();
    HashMap ac_nm = new HashMap();
    for (Iterator ac_i = getDefinitionConversionCountMap().entrySet().iterator(); ac_i.hasNext(); )
    {
      Map.Entry ac_e = (Map.Entry)ac_i.next();
      Long ac_v = (Long)ac_e.getValue();
      // Entries from earlier conversions keep their counts; only the current conversion's
      // registrations are forgotten.
      if (ac_v.longValue() != ac_ref)
        ac_nm.put(ac_e.getKey(),ac_v);
    }
    setDefinitionConversionCountMap(ac_nm);
    getVisitedModels().removeAll(m_CurrentConversionModels);
    decrementCurrentConversionCount();
    localReset();
  }

  private void registerDefinitionConversion(SourceDefinition edReqDef)
  { registerDefinitionConversion(edReqDef,getCurrentConversionCount()); }

  private void registerDefinitionConversion(SourceDefinition edReqDef, Long edReqCount)
  { getDefinitionConversionCountMap().put(edReqDef,edReqCount); }

  private boolean sendCurrentDefinition()
  { return m_SendCurrentDefinition; }

  private void setDefinitionConversionCountMap(Map edReqMap)
  { m_DefinitionConversionCountMap = edReqMap; }

  private void setNeedToSendDefinitions(boolean edReqValue)
  { m_NeedToSendDefinitions = edReqValue; }

  private void setSendCurrentDefinition(boolean edReqValue)
  { m_SendCurrentDefinition = edReqValue; }

  /**
   * The send flag is read before the base is visited, because visitDefinition sets it again for
   * each child it reaches. The same order is used in every visitXxx method below.
   */
  public Object visitAliasDefinition(AliasDefinition edReqDef, Object edReqContext)
  {
    boolean ac_s = sendCurrentDefinition();
    visitDefinition(edReqDef.getBase());
    if (!ac_s) return(null);
    beginElement("AliasDef");
    appendAttribute("ID",edReqDef);
    appendAttribute("BaseID",edReqDef.getBase());
    endElement("AliasDef",true);
    return(null);
  }

  public Object visitConstantListDefinition(ConstantListDefinition edReqDef, Object edReqContext)
  {
    // Newer servers get dates as a full long count of seconds; older ones get it narrowed to int
    // first.
    ExpressDataProvider edpdp = (ExpressDataProvider)edReqDef.getDataProvider();
    boolean rtdFlag = edpdp.isServerVersionLaterThan(new int[]{10,1,0,5,0});

    boolean ac_s = sendCurrentDefinition();
    List ac_l = edReqDef.getTuples();
    // The first tuple decides how the whole list is written: as SourceDefinition references, as
    // ArrayList rows of several columns, or as scalar values of one type.
    Object ac_e = ac_l.isEmpty() ? null : ac_l.get(0);

    // Definitions held as list values are visited first, so their elements come before this one in
    // the stream.
    if (ac_e instanceof SourceDefinition)
      for (int i=0; i<ac_l.size(); i++) visitDefinition((SourceDefinition)ac_l.get(i));
    
		if (!ac_s) return(null);
    beginElement("ConstListDef");
    appendAttribute("ID",edReqDef);

    // Each element's Value is the Source ID of the listed definition, not a literal value.
    if (ac_e instanceof SourceDefinition) {
      appendAttribute("Datatype","SourceDefinition");
      closeTag();
      for (int i=0; i<ac_l.size(); i++) {
        SourceDefinition sd = (SourceDefinition)ac_l.get(i);
        beginElement("Element");
        appendAttribute("Value",sd.getSource().getID());
        endElement();
      }
    // use this space for multi-dimensional data types
    } 
	else if (ac_e instanceof ArrayList) {
    	closeTag();
    	
    	List top = (ArrayList)ac_e;
    	Object temp = null;
    	
    	for(int i=0; i < top.size(); i++) {
			beginElement("Datatype");
    	
    		temp = top.get(i);
			if(temp instanceof String)
				appendAttribute("ID", "Wstring");
	    	else if(temp instanceof Date)
	            appendAttribute("ID", "Date");
	        else if((temp instanceof Boolean))
	            appendAttribute("ID", "Boolean");
	        else if(temp instanceof Integer)
	            appendAttribute("ID", "LongLong");
			else if(temp instanceof Double)
	            appendAttribute("ID", "Double");
	        else if(temp instanceof Float)
	            appendAttribute("ID", "Float");
	        else if(temp instanceof Short)
	            appendAttribute("ID", "Short");
			endElement();
    	
    		//
    		// add each list value as a separate <Element>
    		//
			for(int j=0; j < ac_l.size(); j++) {
				top = (ArrayList)ac_l.get(j);
				temp = top.get(i);
				if (temp instanceof Date) {
            		beginElement("Element");
            		Date d = (Date)temp;
            		// Milliseconds are dropped by integer division; for example, a Date whose
            		// getTime is 1500 becomes 1.
            		long removeMs = rtdFlag ? (long)(d.getTime() / 1000): (int)(d.getTime() / 1000);
            		appendAttribute("Value", Long.toString(removeMs));
            		endElement();
          		} else if ((temp instanceof Boolean)) {
            		beginElement("Element");
            		if (((Boolean)temp).booleanValue())
              			appendAttribute("Value","True");
            		else
              			appendAttribute("Value","False");
            		endElement();
          		} else {
            		//for all other data types the toString() method is sufficient
            		beginElement("Element");
            		appendAttribute("Value",temp.toString());
            		endElement();
          		}	
			}
    	}
    } else {
      // Any first value that matches none of the earlier types, including the null left by an
      // empty tuple list, is labelled Short. An empty list then writes no Element.
      if (ac_e instanceof String)
        appendAttribute("Datatype","Wstring");
      else if (ac_e instanceof Date)
        appendAttribute("Datatype","Date");
      else if ((ac_e instanceof Boolean))
        appendAttribute("Datatype","Boolean");
      else if (ac_e instanceof Integer)
        appendAttribute("Datatype","Long");
      else if (ac_e instanceof Double)
        appendAttribute("Datatype","Double");
      else if (ac_e instanceof Float)
        appendAttribute("Datatype","Float");
      else
        appendAttribute("Datatype","Short");
      closeTag();

      if (ac_e instanceof Date)
        for (int i=0; i<ac_l.size(); i++) {
            beginElement("Element");
            Date d = (Date)ac_l.get(i);
            long removeMs = rtdFlag ? (long)(d.getTime() / 1000): (int)(d.getTime() / 1000);

            appendAttribute("Value", Long.toString(removeMs));
            endElement();
        }
      else if ((ac_e instanceof Boolean))
        for (int i=0; i<ac_l.size(); i++) {
          beginElement("Element");
          if(((Boolean)ac_l.get(i)).booleanValue())
            appendAttribute("Value","True");
          else
            appendAttribute("Value","False");
          endElement();
        } 
	  else
        for (int i=0; i<ac_l.size(); i++)
        { beginElement("Element");
          appendAttribute("Value",ac_l.get(i).toString());
          endElement();
        }
    } 
    

    endElement("ConstListDef",false);
    return(null);
  }

  /**
   * Visits every source the custom model refers to (inputs, outputs, type, parent models and
   * sources in its assignments) before writing the CustomModel element. The element is written
   * whenever the model is first reached in visitModel, whatever the send flag says, and the model
   * writes its own assignment XML into the shared writer.
   */
  private void visitCustomModel(CustomModel edReqModel)
  {
    visitSourceList(edReqModel.getInputs());
    visitSourceList(edReqModel.getOutputs());
    visitSource(edReqModel.getType());
    for (Iterator ac_i = edReqModel.getParentModels().iterator(); ac_i.hasNext(); ) visitModel((Model)ac_i.next());
    ArrayList ac_as = new ArrayList();
    edReqModel.gatherSourcesInAssignments(ac_as);
    visitSourceList(ac_as);
    beginElement("CustomModel");
    appendAttribute("ID",edReqModel.getID());
    appendAttribute("TypeID",edReqModel.getType().getID());
    closeTag();
    appendSourceList("InputRef",edReqModel.getInputs());
    appendSourceList("OutputRef",edReqModel.getOutputs());
    for (Iterator ac_i = edReqModel.getParentModels().iterator(); ac_i.hasNext(); ) {
      Model ac_m = (Model)ac_i.next();
      beginElement("ParentModelRef");
      appendAttribute("ID",ac_m.getID());
      endElement();
    }
    edReqModel.writeXMLForAssignments(getWriter());
    endElement("CustomModel",false);
  }

  /**
   * Central dispatch for every reachable definition. A definition goes out when it was never sent,
   * or when it is a DynamicDefinition modified in the current transaction; in that case its
   * template also gets the cursor lock. The flag is set just before acceptVisitor so the matching
   * visitXxx method can read it on entry.
   */
  private void visitDefinition(SourceDefinition edReqDef)
  {
    if (getVisitedDefinitions().contains(edReqDef))
      return;
    // The definition is marked visited before its children are walked, so a definition reached
    // twice, or through a cycle, is processed only once.
    getVisitedDefinitions().add(edReqDef);
    Long ac_v = getDefinitionConversionCount(edReqDef);
    boolean ac_g = false;
    if (NEVER_SENT_COUNT.longValue() == ac_v.longValue())
      ac_g = true;
    else if (edReqDef instanceof DynamicDefinition) {
      DynamicDefinition ac_d = (DynamicDefinition)edReqDef;
      if (ac_d.isModified(getTransaction())) {
        ac_g = true;
        ac_d.getTemplate().addCursorLock(getCursorLock());
      }
    }
    setSendCurrentDefinition(ac_g);
    // The definition is stamped with the current count when it is chosen, before its element is
    // written, and that stamp is what recover uses to undo it.
    if (ac_g) { setNeedToSendDefinitions(true); registerDefinitionConversion(edReqDef); }
    edReqDef.acceptVisitor(this,null); }

  public Object visitDistinctDefinition(DistinctDefinition edReqDef, Object edReqContext)
  {
  	boolean ac_s = sendCurrentDefinition();
    visitDefinition(edReqDef.getBase());
    if (!ac_s) return(null);
    beginElement("DistinctDef");
    appendAttribute("ID",edReqDef);
    appendAttribute("BaseID",edReqDef.getBase());
    endElement("DistinctDef",true);
    return(null);
  }

  public Object visitDynamicDefinition(DynamicDefinition edReqDef, Object edReqContext)
  {
    boolean ac_s = sendCurrentDefinition();
    // The current definition is referenced by its Source ID through CurrentID, so it is visited
    // first to make sure the server has it.
    visitDefinition(edReqDef.getCurrent());
    if (!ac_s) return(null);
    beginElement("DynamicDef");
    appendAttribute("ID",edReqDef);
    appendAttribute("CurrentID",edReqDef.getCurrent());
    
    ExpressDataProvider edpdp = (ExpressDataProvider)m_definitionManager.getExpressDataProvider();
    // Materialize is only ever written as True, and only for servers later than the given version;
    // otherwise the attribute is left out.
    if( edpdp.isServerVersionLaterThan(new int[] {10,1,0,3,0}) &&
        edReqDef.isMaterializationRecommended() )
    	appendBooleanAttribute("Materialize",true);
    	
    endElement("DynamicDef",true);
    return(null);
  }

  public Object visitExtractDefinition(ExtractDefinition edReqDef, Object edReqContext)
  {
    boolean ac_s = sendCurrentDefinition();
    visitDefinition(edReqDef.getBase());
    if (!ac_s) return(null);
    beginElement("ExtractDef");
    appendAttribute("ID",edReqDef);
    appendAttribute("BaseID",edReqDef.getBase());
    endElement("ExtractDef",true);
    return(null);
  }

  /**
   * For a metadata-backed definition, its metadata object is handed to the metadata converter.
   * When that call returns true the conversion must be sent even if no definition is, and the
   * sources it collects are then visited. A HiddenDef is identified by metadata provider ID and
   * persistent ID rather than by a base definition.
   */
  public Object visitHiddenDefinition(HiddenDefinition edReqDef, Object edReqContext)
  {
    boolean ac_s = sendCurrentDefinition();

    if (edReqDef instanceof MdmSourceDefinition) {
      MdmSource ac_b = ((MdmSourceDefinition)edReqDef).getMdmSource();
      List obs = new ArrayList();
      if (getMetadataToXMLConverter().addMetadataObject(ac_b, obs)) {
          setNeedToSendDefinitions(true);
      }

      for (Iterator ac_i = obs.iterator(); ac_i.hasNext(); )
      {
        Source ac_s2 = (Source)ac_i.next();
        SourceDefinition ac_sd = ac_s2.getDefinition();
        visitDefinition(ac_sd);
      }
    }
    if (!ac_s) return(null);
    beginElement("HiddenDef");
    appendAttribute("ID",edReqDef);
    appendAttribute("MetadataProviderID",edReqDef.getSource().getMetadataProvider().getID());
    appendAttribute("PersistentId",edReqDef.getSource().getPersistentID());
    endElement("HiddenDef",true);
    return(null);
  }

  public Object visitJoinDefinition(JoinDefinition edReqDef, Object edReqContext)
  {
    boolean ac_s = sendCurrentDefinition();
    visitDefinition(edReqDef.getBase());
    visitDefinition(edReqDef.getJoined());
    visitDefinition(edReqDef.getComparison());
    if (!ac_s) return(null);
    beginElement("JoinDef");
    appendAttribute("ID",edReqDef);
    appendAttribute("BaseID",edReqDef.getBase());
    appendAttribute("JoineeID",edReqDef.getJoined());
    appendAttribute("ComparisonID",edReqDef.getComparison());
    appendComparisonRuleAttribute(edReqDef.getComparisonRule());
    appendBooleanAttribute("IsVisible",edReqDef.isVisible());
    endElement("JoinDef",true);
    return(null);
  }

  /**
   * Each model is processed once per converter, except that recover forgets the models reached in
   * a failed conversion. Metadata models go to the metadata converter and the sources it collects are visited;
   * any other Model is cast to CustomModel and written here.
   */
  private void visitModel(Model edReqModel)
  {
    if (getVisitedModels().contains(edReqModel))
      return;
    getVisitedModels().add(edReqModel);
    m_CurrentConversionModels.add(edReqModel);
    if (edReqModel instanceof MdmModel)
    {
      List obs = new ArrayList();
      if (getMetadataToXMLConverter().addMetadataObject((MdmModel)edReqModel, obs))
        setNeedToSendDefinitions(true);
      for (Iterator ac_i = obs.iterator(); ac_i.hasNext(); )
      {
        Source ac_s = (Source)ac_i.next();
        SourceDefinition ac_d = ac_s.getDefinition();
        visitDefinition(ac_d);
      }
    }
    else
    {
      visitCustomModel((CustomModel)edReqModel);
    }
  }

  /**
   * The default-values definition and the model are both visited before the element that
   * references them is written.
   */
  public Object visitModelSolutionDefinition(ModelSolutionDefinition edReqDef, Object edReqContext)
  {
    boolean ac_s = sendCurrentDefinition();
    visitDefinition(edReqDef.getDefaultValuesDefinition());
    visitModel(edReqDef.getModel());
    if (!ac_s) return(null);
    beginElement("ModelSolutionDef");
    appendAttribute("ID",edReqDef);
    appendAttribute("DefaultValuesID",edReqDef.getDefaultValuesDefinition());
    appendAttribute("ModelID",edReqDef.getModel().getID());
    endElement("ModelSolutionDef",true);
    return(null);
  }

  public Object visitNullDefinition(NullSourceDefinition edReqDef, Object edReqContext)
  {
    boolean ac_s = sendCurrentDefinition();
    visitDefinition(edReqDef.getBase());
    if (!ac_s) return(null);
    beginElement("NullDef");
    appendAttribute("ID",edReqDef);
    appendAttribute("BaseID",edReqDef.getBase());
    endElement("NullDef",true);
    return(null);
  }

  public Object visitParameterizedSourceDefinition(ParameterizedSourceDefinition edReqDef, Object edReqContext)
  {
    boolean ac_s = sendCurrentDefinition();
    // The parameter is always handed to the parameter converter, even when this definition is not
    // sent, so it still appears in the visited parameters that populateParametersList reports.
    getParameterToXMLConverter().visitParameter(edReqDef.getParameter());
    if (!ac_s) return(null);
    beginElement("ParamDef");
    appendAttribute("ID",edReqDef);
    appendAttribute("ParamID",edReqDef.getParameter().getID());
    endElement("ParamDef",true);
    return(null);
  }

  public Object visitPositionDefinition(PositionDefinition edReqDef, Object edReqContext)
  {
    // The zero-based check runs before the send flag is read, so a zero-based position throws on
    // an older server even when its definition was sent before.
    boolean zbFlag = edReqDef.isZeroBased();
	ExpressDataProvider edpdp =(ExpressDataProvider)(edReqDef.getDataProvider());
    boolean rtdFlag = edpdp.isServerVersionLaterThan(new int[]{10,0,0,0,0});
    //zero-based positions are not supported by older servers
    if (zbFlag && !rtdFlag){
    	throw(new oracle.olapi.UnsupportedOperationException());
    }
    boolean ac_s = sendCurrentDefinition();
    visitDefinition(edReqDef.getBase());
    if (!ac_s) return(null);
    beginElement("PositionDef");
    appendAttribute("ID",edReqDef);
    appendAttribute("BaseID",edReqDef.getBase());
    //only newer servers understand the ZeroBased attribute
    if(rtdFlag){
        appendBooleanAttribute("ZeroBased", zbFlag);
    }
    endElement("PositionDef",true);
    return(null);
  }

  /**
   * Bottom and top are visited in that order and written as StartID and EndID.
   */
  public Object visitRangeDefinition(RangeDefinition edReqDef, Object edReqContext)
  {
    boolean ac_s = sendCurrentDefinition();
    visitDefinition(edReqDef.getBottom());
    visitDefinition(edReqDef.getTop());
    if (!ac_s) return(null);
    beginElement("RangeDef");
    appendAttribute("ID",edReqDef);
    appendAttribute("StartID",edReqDef.getBottom());
    appendAttribute("EndID",edReqDef.getTop());
    endElement("RangeDef",true);
    return(null);
  }

  /**
   * All four related definitions are visited before the element. The comparison rule attribute is
   * left out when the code is not one of those mapped in appendComparisonRuleAttribute.
   */
  public Object visitRecursiveJoinDefinition(RecursiveJoinDefinition edReqDef, Object edReqContext)
  {
    boolean ac_s = sendCurrentDefinition();
    visitDefinition(edReqDef.getBase());
    visitDefinition(edReqDef.getJoined());
    visitDefinition(edReqDef.getComparison());
    visitDefinition(edReqDef.getParent());
    if (!ac_s) return(null);
    beginElement("RecursiveJoinDef");
    appendAttribute("ID",edReqDef);
    appendAttribute("BaseID",edReqDef.getBase());
    appendAttribute("JoineeID",edReqDef.getJoined());
    appendAttribute("ComparisonID",edReqDef.getComparison());
    appendAttribute("ParentID",edReqDef.getParent());
    appendComparisonRuleAttribute(edReqDef.getComparisonRule());
    appendBooleanAttribute("ParentsFirst",edReqDef.isParentsFirst());
    appendBooleanAttribute("ParentsRestrictedToBase",edReqDef.isParentsRestrictedToBase());
    appendBooleanAttribute("IsVisible",edReqDef.isVisible());
    // getMaxRecursions is written under the attribute name MaxIterations.
    appendAttribute("MaxIterations",Integer.toString(edReqDef.getMaxRecursions()));
    endElement("RecursiveJoinDef",true);
    return(null);
  }

  private void visitSource(Source edReqSource)
  { visitDefinition(edReqSource.getDefinition()); }

  /**
   * Every list entry must be a Source; each one's definition goes through visitDefinition, so
   * already-visited ones are skipped.
   */
  private void visitSourceList(List edReqList)
  {
    for (Iterator ac_i = edReqList.iterator(); ac_i.hasNext(); )
    { Source ac_s = (Source)ac_i.next();
      visitSource(ac_s); }
  }

  public Object visitValueDefinition(ValueDefinition edReqDef, Object edReqContext)
  {
    boolean ac_s = sendCurrentDefinition();
    visitDefinition(edReqDef.getBase());
    visitDefinition(edReqDef.getInput());
    if (!ac_s) return(null);
    beginElement("ValueDef");
    appendAttribute("ID",edReqDef);
    appendAttribute("BaseID",edReqDef.getBase());
    appendAttribute("InputID",edReqDef.getInput());
    endElement("ValueDef",true);
    return(null);
  }

  /**
   * Count of the current conversion; localReset adds one and recover subtracts one, and
   * registrations are stamped with this value.
   */
  private Long m_CurrentConversionCount = new Long(0);
  /**
   * Marks a definition that has no entry in the count map.
   */
  private static final Long NEVER_SENT_COUNT = new Long(-1);
  /**
   * Maps each SourceDefinition to the Long count of the conversion that last sent it.
   */
  private Map m_DefinitionConversionCountMap = null;
  /**
   * Set to true as soon as any definition or metadata object must go to the server during the
   * current conversion.
   */
  private boolean m_NeedToSendDefinitions = false;
  /**
   * Valid only from visitDefinition to the start of the next visitXxx call, because every nested
   * visitDefinition overwrites it.
   */
  private boolean m_SendCurrentDefinition = false;
  private HashSet m_VisitedDefinitions = null;
  private HashSet m_VisitedModels = null;
  private HashSet m_CurrentConversionModels = new HashSet();
  private ParameterToXMLConverter m_ParameterToXMLConverter = null;

  /**
   * Written at the start of the stream only for servers newer than the version checked in
   * finishup.
   */
  private static String XML_PROLOG = "<?xml version=\"1.0\" encoding=\"UTF-16\"?>";
  private DefinitionManager m_definitionManager = null;
}
