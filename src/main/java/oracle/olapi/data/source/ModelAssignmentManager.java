/*
 * Keeps the assignments and default precedence of one Model in a ModelAssignmentManagerState held
 * by a MetadataStateManager, so each transaction sees its own version. Every mutation follows the
 * same path: fetch the state for the current write transaction, change it, then store it back with
 * setCurrentState. The state manager is created lazily on the first write; until then, reads
 * return an empty list and a default precedence of 10 without touching any transaction. The assign
 * overloads turn string values into LiteralQualifications and then into one Assignment, and
 * writeXML writes out the stored assignments with a typed attribute pair for each literal.
 */
package oracle.olapi.data.source;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import oracle.express.idl.util.XMLWriter;
import oracle.olapi.transaction.Transaction;
import oracle.olapi.transaction.metadataStateManager.MetadataStateManager;

/**
  * The purpose of this class is to store assignments
  * for {@link Model}.
  * The assignment manager keeps the assignments of a model under
  * transactional control and can write them out as XML.
  */
public final class ModelAssignmentManager
{
  
  /**
   * The model this assignment manager is managing
   * 
   */
  private Model m_Model = null;

  /**
   * The handle to the model's data provider
   * 
   */
  private DataProvider m_DataProvider = null;

  /**
   * The Object responsible for handling the transactional aspects of this
   * object.
   * 
   */
  private MetadataStateManager m_StateManager = null;

  //
  // The following are XML element tags
  //  
  private static String ASSIGNMENTS = "Assignments";
  /**
   * These names appear verbatim as element and attribute names in the writeXML output, so changing
   * one changes the XML format that readers of that output depend on.
   */
  private static String ASSIGNMENT = "Assignment";
  private static String PRECEDENCE = "Precedence";
  private static String ASSIGNED_ID = "AssignedId";
  private static String LITERAL_QUALIFICATION = "LiteralQualifiction";
  private static String QUALIFIED_ID = "QualifiedId";
  private static String LITERAL_TYPE = "LiteralType";
  private static String LITERAL_VALUE = "LiteralValue";

  /**
   * Constructor.
   * 
   * @param model the model this assignment manager is managing 
   * @param dataProvider the model's data provider
   */
  public ModelAssignmentManager(Model model, DataProvider dataProvider)
  {
    // Both references are fixed for the life of the manager; every transaction lookup later goes
    // through this data provider.
    m_Model = model;
    m_DataProvider = dataProvider;

    // The metadata state manager is not set here.  It is set lazily
    // on the first write. Using the m_StateManager for detecting this state.
    m_StateManager = null;
  } 

	/**
   * Adds an {@link Assignment} to the list of assignments managed by
   * this assignment manager, using the current write transaction.
   *
   * @param a assignment being added to this assignment manager 
   *
   */
	void addAssignment(Assignment a)
  {
    // The write state is fetched, changed and stored back in this order. Skipping setCurrentState
    // would leave the change unrecorded for the write transaction.
    ModelAssignmentManagerState s = getCurrentStateForWrite();
    s.addAssignment(a);
    setCurrentState(s);
  }

	/**
	 * Assigns target variable aVar based on assigned value.  The precedence
	 * assigned to this Assignment defaults to the precedence of the model.
   * @param assignedValue String literal Object used to qualify this model 
   * @param aVar Source target variable for the model assignment
	 */
	public void assign(String assignedValue, Source aVar)
  {
    // The default precedence is read at call time, so a later setDefaultPrecedence does not change
    // assignments already made.
    assign(assignedValue, aVar, getDefaultPrecedence());
  }

	/**
   * Assigns target variable aVar based on assigned value.
   * @param assignedValue String literal Object used to qualify this model 
   * @param aVar Source target variable for the assignment
	 * @param precedence int assignment precedence
	 */

	public void assign(String assignedValue, Source aVar, int precedence)
  {
    // Wrapping the value in a one-element array sends it through the same input-count check. On a
    // model with two inputs, this overload therefore always throws.
    assign(new String[] {assignedValue}, aVar, precedence);    
  }

	/**
	 * Assigns target variable aVar based on assigned values.  The precedence
	 * assigned to this Assignment defaults to the precedence of the model.
	 * @param assignedValues String literal Objects used to qualify the input dimensions
   * @param aVar Source target variable for the assignment
   *
	 * @see #assign(String[], Source, int)
	 */

	public void assign(String[] assignedValues, Source aVar)
  {
    assign(assignedValues, aVar, getDefaultPrecedence());
  }

	/**
   * Assigns target variable aVar based on assigned values. There must be
   * exactly one value per input of the model.
	 * @param assignedValues String literal Objects used to qualify the input dimensions
   * @param aVar Source target variable for the assignment
   * @param precedence int assignment precedence
   *
	 */

	public void assign(String[] assignedValues, Source aVar, int precedence)
  {
    // Exactly one value is needed per model input. For example, on a model with inputs (time,
    // product), {"a", "b"} passes, while {"a"} or null throws UnsupportedOperationException before
    // anything is stored.
    if ((assignedValues == null) ||
        (assignedValues.length != getModel().getInputs().size()))
      throw new oracle.olapi.UnsupportedOperationException();

    Qualification[] qualifications = new Qualification[assignedValues.length];
    for (int i = 0; i < assignedValues.length; i++)
    {                         
      // Values are paired with inputs by position, so assignedValues[i] qualifies the i-th element
      // of getInputs(). The order of the array must follow the input order.
      Source input = (Source)getModel().getInputs().get(i);      
      qualifications[i] = new LiteralQualification(input, assignedValues[i]);      
    }
    assign(qualifications, aVar, precedence);
  }

	/**
	 * Assigns target variable aVar based on assigned values.  The precedence
	 * assigned to this Assignment is the precedence of the model.
	 * @param assignedValues  an array of qualifications of the model inputs
   * @param aVar Source target variable for the assignment
   *
	 * @see #assign(Qualification[], Source, int)
	 */

	public void assign(Qualification[] assignedValues, Source aVar)
  {
    assign(assignedValues, aVar, getDefaultPrecedence());
  }

	/**
	 * Assigns target variable aVar based on assigned values.
	 * @param assignedValues  an array of qualifications of the model inputs
   * @param aVar Source target variable for the assignment
   * @param precedence int assignment precedence
   *
	 */

	public void assign(Qualification[] assignedValues, Source aVar, int precedence)
  {
    // No check is made on the qualifications or the target here; whatever is passed is wrapped in
    // a new Assignment and stored as it is.
    addAssignment( new Assignment(getModel(), assignedValues, aVar, precedence) );    
  }

	/**
	 * Copies the current state of this assignment manager, that is the default
	 * precedence and all assignments, to another assignment manager.
	 * @param toAssignmentManager ModelAssignmentManager receiving the state
	 */
	public void copyTo(ModelAssignmentManager toAssignmentManager)
  {
    // This call creates this manager's state manager if none exists yet. The receiver's
    // setCurrentState requires that the receiver already has its own state manager, so it is
    // created first if needed.
    toAssignmentManager.ensureMetadataStateManager();
    toAssignmentManager.setCurrentState(getCurrentStateForWrite());    
  }

  /**
   * Creates a solved Source for the model. The type of the model is joined
   * with all outputs of the model and the result is passed to
   * {@link #createSolvedSource(Source)}.
   *
   * @see #createSolvedSource(Source)
   */

  public final Source createSolvedSource()
  {
    // Starting from the null source of the model type, each output's null source is joined in
    // turn. With no outputs, the model type's null source alone is solved.
    Source joinedOutputs = getModel().getType().nullSource();

    Iterator outputIterator = getModel().getOutputs().iterator();
    while (outputIterator.hasNext())
    {
      Source output = (Source) outputIterator.next();
      joinedOutputs = joinedOutputs.join(output.nullSource());     
    }

    return createSolvedSource(joinedOutputs);
  }

	/**
  * Creates a solved Source by instantiating a
  * {@link ModelSolutionDefinition} in the write transaction of the
  * definition of d.
  *
  *  @param d  the Source on which the solution is based
  * 
	*/
	public final Source createSolvedSource(Source d)
  {
    // The same write transaction, taken from d's definition rather than from this manager's data
    // provider, is used both to build the solution definition and to create its Source.
    Transaction tr = d.getDefinition().getWriteTransaction();
    return new ModelSolutionDefinition(getModel(), 
                                       d.getDefinition(),
                                       tr).createSource(tr); 
  }

  /**
   * Make sure that a MetadataStateManager is set up.  If one does not exist
   * then a new MetadataStateManager is created with an empty state using the
   * current read transaction.
   */
  private void ensureMetadataStateManager()
  {
    // Creation happens only once. The initial empty state, with no assignments and a precedence of
    // 10, is bound to the current read transaction, and later writes derive their state from it.
    if (m_StateManager == null)
    {
      Transaction t = getReadTransaction();
      ModelAssignmentManagerState aState = new ModelAssignmentManagerState();
      m_StateManager = new MetadataStateManager(aState, t);
    }    
  }

	/** 
   * Compiles the list of all sources found in the assignments of a model.  The 
   * assigned source and all the qualified sources of all assignments are listed.
	 * @param list List to be populated by this method
	 */
   public void gatherReferencedSources(List list)
  {
    // Entries are appended to the caller's list, which is never cleared. Duplicates are kept, so a
    // source used in two assignments appears twice. Each assignment adds its assigned source
    // first, then its qualified sources in order.
    Iterator assignments = getAssignments().iterator();
    Assignment assignment;
    while (assignments.hasNext())
    {
      assignment = (Assignment)assignments.next();
      list.add(assignment.getAssignedSource());      
      Iterator sources = assignment.getQualifications().iterator();
      Qualification qualification;
      while (sources.hasNext())
      {
        qualification = (Qualification) sources.next();
        list.add(qualification.getQualifiedSource());
      }
    }
  }

	/**
   * Retrieves all assignments made to this assignment manager.
   * If no state manager exists yet, an empty list is returned.
	 * @return	List<Assignment> List containing all assignments for the assignment manager
	 */
	public List getAssignments ()
  {
    // Before any write, a fresh empty ArrayList is returned each time, so adding to it has no
    // effect on the manager.
    if (getMetadataStateManager() == null) 
      return new ArrayList();
    return getCurrentStateForRead().getAssignments();    
  }
  
  /**
   * Returns the current ModelAssignmentManagerState for the current read
   * transaction.
   *
   * @return ModelAssignmentManagerState the current state of this assignment manager
   */
  private ModelAssignmentManagerState getCurrentStateForRead()
  {
    // A state manager must exist here; the public readers check for null before calling this.
    Transaction transaction = getReadTransaction();
    return (ModelAssignmentManagerState)getMetadataStateManager().getCurrentStateForRead(transaction);
  }

  /**
   * Returns the current ModelAssignmentManagerState for the current write
   * transaction, creating the state manager if needed.
   *
   * @return ModelAssignmentManagerState the current state of this assignment
   *         manager
   */
  private ModelAssignmentManagerState getCurrentStateForWrite()
  {
    // Must run before the state manager is used, because getMetadataStateManager is null until the
    // first write.
    ensureMetadataStateManager();
    Transaction transaction = getWriteTransaction();
    return (ModelAssignmentManagerState)getMetadataStateManager().getCurrentStateForWrite(transaction);
  }  

  /**
   * Returns the data provider containing this Model.
   * 
   * @return the data provider that owns this Model
   */
  public final DataProvider getDataProvider()
  {
    return m_DataProvider;
  }

	/**
   * Retrieves the current default precedence of this assignment manager.
   * If no state manager exists yet, 10 is returned.
   *
	 * @return int current default precedence for this Model
   *
	 * @see #setDefaultPrecedence(int)
	 */
	public int getDefaultPrecedence ()
  {
    // This matches the initial default of a new ModelAssignmentManagerState, so the value reads
    // the same before and after the first write.
    if (getMetadataStateManager() == null)
      return 10;
    else
      return getCurrentStateForRead().getDefaultPrecedence();
  }

  /**
   * Retrieves the metadata state manager for this assignment manager.
   * It is null until the first write operation.
   *
   * @return MetadataStateManager the current state manager for this assignment
   *         manager
   *
   */
  public MetadataStateManager getMetadataStateManager()
  { 
    return m_StateManager;
  }

  /**
   * Returns the model that this assignment manager is managing.
   * 
   * @return the model this assignment manager manages
   */
  public final Model getModel()
  {
    return m_Model;
  }

  /**
   * Returns the current Transaction for metadata access.
   * 
   * @return t Transaction The current Transaction
   */
  private Transaction getReadTransaction()
  {
    return getDataProvider().getTransactionProvider().getCurrentTransactionForMetadataRead();
  }

  /**
   * Returns the current transaction for metadata manipulation.
   * 
   * @return t Transaction The current transaction
   */
  private Transaction getWriteTransaction()
  {
    return getDataProvider().getTransactionProvider().getCurrentTransactionForMetadataWrite();
  }

  /**
   * Check whether the assignment manager has been modified in the
   * transaction specified. Without a state manager it is never modified.
   *
   * @param t Transaction the transaction to check for modifications
   *
   * @return boolean true if the assignment manager has been modified
   *
   */
  public final boolean isModified(Transaction t)
  {
    // With no state manager, nothing has ever been written, so the result is false for every
    // transaction.
    if (getMetadataStateManager() == null) return false; 
    return getMetadataStateManager().isModified(t);
  }

	/**
   * Saves the given state to the metadata state manager for the current
   * write transaction.
   * <p>
   * The precondition for this method is that the state manager has been created.
   *
   * @param aState ModelAssignmentManagerState the object containing the current
   *               state of this assignment manager
   *
	 */
  private void setCurrentState(ModelAssignmentManagerState aState)
  {
    // Uses the current write transaction, which must be the one the state was fetched for.
    // Otherwise the change is recorded against a different transaction.
    Transaction transaction = getWriteTransaction();
    getMetadataStateManager().setCurrentState(aState, transaction);
  }

	/**
   * Sets the precedence used for assignments made without an explicit
   * precedence.
	 * @param aPrecedence int new default precedence for this Model
	 */
  public void setDefaultPrecedence(int aPrecedence)
  {
    // Only the state's default changes. Assignments already stored keep the precedence they were
    // created with.
    ModelAssignmentManagerState s = getCurrentStateForWrite();
    s.setDefaultPrecedence(aPrecedence);    
    setCurrentState(s);
  }

	/**
   * Removes the specified assignment from this model.
   * Creates a transactional state manager if one is not created 
   * already.
   *
	 * @param a Assignment assignment to be removed from the model
	 */
	public void unassign(Assignment a)
  {
    // Even removing an assignment that is not present creates the state manager and records a
    // write in the current transaction.
    ModelAssignmentManagerState s = getCurrentStateForWrite();
    s.removeAssignment(a);    
    setCurrentState(s);
  }

  //
  // Various accessor methods used for WriteXML
  //
  
  private final void writeBooleanXML(Boolean booleanValue, XMLWriter writer)
  {
    // The value is written as "True" or "False" with a capital first letter, not as
    // Boolean.toString would give it.
    writer.appendAttribute(LITERAL_TYPE, 
                           getDataProvider().getBooleanXMLTag());
    
    boolean b = booleanValue.booleanValue();
    if (b)
      writer.appendAttribute(LITERAL_VALUE, "True");
    else
      writer.appendAttribute(LITERAL_VALUE, "False");
  }

  private final void writeDateXML(Date dateValue, XMLWriter writer)
  {
    writer.appendAttribute(LITERAL_TYPE, 
                           getDataProvider().getDateXMLTag());
    
    // Seconds since the epoch, truncated to an int
    long d = dateValue.getTime();
    d = d / 1000;
    int dInt = (int)d;
        
    writer.appendAttribute(LITERAL_VALUE, Long.toString(dInt));
  }

  //
  // writeLiteralXML branches off the type of the literal and invokes the appropriate
  // helper routine to append the correct XML type for the literal found.  The writeXML
  // routines use this method as a common routine for writing the XML for a literal.
  //
  private void writeLiteralXML(Object obj, XMLWriter writer)
  {
    // The checks are tried in this order, and the first match wins. A null literal or any other
    // type, such as Character, reaches the final branch and throws.
    if (obj instanceof String)
      writeStringXML((String)obj, writer);
    else if (obj instanceof Date)
      writeDateXML((Date)obj, writer);
    else if (obj instanceof Boolean)
      writeBooleanXML((Boolean)obj, writer);
    else if (obj instanceof Number)
      writeNumberXML((Number)obj, writer);
    else
      throw new oracle.olapi.UnsupportedOperationException();    
  }

  private final void writeNumberXML(Number numberValue, XMLWriter writer)
  {
    Number b = null;
    Class numberClass = numberValue.getClass();
    // isInstance tests whether a sample Short is an instance of the value's runtime class. For the
    // final wrapper classes this holds only when the value is itself a Short. BigDecimal and other
    // Number subclasses match no branch and throw.
    if (numberClass.isInstance(new Short((short)0)))
    {
      b = (Short)numberValue;
      writer.appendAttribute(LITERAL_TYPE, 
                             getDataProvider().getShortXMLTag());
    }
    else if (numberClass.isInstance(new Integer(0)))
    {
      b = (Integer)numberValue;
      writer.appendAttribute(LITERAL_TYPE, 
                             getDataProvider().getIntegerXMLTag());
    }
    else if (numberClass.isInstance(new Long(0)))
    {
      b = (Long)numberValue;
      writer.appendAttribute(LITERAL_TYPE, 
                             getDataProvider().getLongXMLTag());
    }
    else if (numberClass.isInstance(new Float(0)))
    {
      b = (Float)numberValue;
      writer.appendAttribute(LITERAL_TYPE, 
                             getDataProvider().getFloatXMLTag());
    }
    else if (numberClass.isInstance(new Double(0)))
    {
      b = (Double)numberValue;
      writer.appendAttribute(LITERAL_TYPE, 
                             getDataProvider().getDoubleXMLTag());
    }
    else
      throw new oracle.olapi.UnsupportedOperationException();

    // Every branch that reaches this line has set b, so the value is written in its own wrapper's
    // toString form, such as 3.5 for a Float.
    writer.appendAttribute(LITERAL_VALUE, b.toString());
  }

  private final void writeStringXML(String stringValue, XMLWriter writer)
  {
    writer.appendAttribute(LITERAL_TYPE, 
                           getDataProvider().getStringXMLTag());
    // The string is passed on as it is; any escaping is up to XMLWriter.
    writer.appendAttribute(LITERAL_VALUE, stringValue);
  }


  //
  // XML output
  //
  
  /**
    * Writes out the assignments of the assignment manager in XML.
    * <pre>
    *  <Assignments>
    *    <Assignment 
    *           Precedence=" "
    *           AssignedId=" ">
    *       <LiteralQualifiction
    *           QualifiedId=" "
    *           LiteralType=" "
    *           LiteralValue=" " />
    *    </Assignment>
    *       ...
    *  </Assignments>
    * </pre>
	  * @param writer XMLWriter that prints this object to an XML presentation
    */
	public void writeXML(XMLWriter writer)
  {
    // The opening tag is closed before the loop so that child elements are nested inside it. With
    // no assignments, an empty Assignments element is still written.
    writer.beginElement(ASSIGNMENTS);
    writer.closeTag();
    List assignments = getAssignments();
    Iterator l = assignments.iterator();
    Assignment a = null;
    while (l.hasNext())
    {
      a = (Assignment)l.next();

      writer.beginElement(ASSIGNMENT);
      writer.appendAttribute(PRECEDENCE, Integer.toString(a.getPrecedence()));
      // The assigned source is identified only by its ID; the source object itself is not
      // serialised.
      writer.appendAttribute(ASSIGNED_ID, a.getAssignedSource().getID());
      writer.closeTag();
      List qualifications = a.getQualifications();
      Iterator l2 = qualifications.iterator();
      LiteralQualification lq = null;
      while (l2.hasNext())
      {
        // Every qualification must be a LiteralQualification. Any other Qualification subclass
        // makes this cast throw ClassCastException partway through the output.
        lq = (LiteralQualification)l2.next();
        writer.beginElement(LITERAL_QUALIFICATION);
        writer.appendAttribute(QUALIFIED_ID, lq.getQualifiedSource().getID());
        writeLiteralXML(lq.getLiteral(), writer);
        // Called without a name, so each literal qualification is closed as an element with no
        // children.
        writer.endElement();
      }
      writer.endElement(ASSIGNMENT);
      // A line break after each assignment places every Assignment element on its own line in the
      // output.
      writer.newLine();
    }

    writer.endElement(ASSIGNMENTS);
    writer.newLine();
	}

} // end ModelAssignmentManager
