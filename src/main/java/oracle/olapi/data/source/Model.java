package oracle.olapi.data.source;

import java.util.List;

/**
 * A model defines a mapping from a set of input sources to a target
 * variable by means of assignments.
 */
public interface Model
{
  /**
   * Assigns targetVariable when the single input of this Model has the
   * given value. The precedence associated with the new assignment defaults
   * to the Model precedence.
   *
   * @param assignedValue  the literal value qualifying the input of this Model
   * @param targetVariable the target variable that is assigned values using this Model
   *
   * @see #getDefaultPrecedence
   */
	public void assign(String assignedValue, Source targetVariable);

  /**
   * Assigns targetVariable when the single input of this Model has the
   * given value.
   *
   * @param assignedValue  the literal value qualifying the input of this Model
   * @param targetVariable the target variable that is assigned values using this Model
   * @param precedence an int used to define order of this assignment
   */
	public void assign(String assignedValue, Source targetVariable, int precedence);

  /**
   * Assigns targetVariable when the inputs of this Model have the given
   * values. The precedence associated with the new assignment defaults to
   * the Model precedence.
   *
   * @param assignedValues the literal values qualifying the inputs of this Model,
   *                       in the order of the inputs
   * @param targetVariable the target variable that is assigned values using this Model
   *
   * @see #getDefaultPrecedence
   */
	public void assign(String[] assignedValues, Source targetVariable);

  /**
   * Assigns targetVariable when the inputs of this Model have the given
   * values.
   *
   * @param assignedValues the literal values qualifying the inputs of this Model,
   *                       in the order of the inputs
   * @param targetVariable the target variable that is assigned values using this Model
   * @param precedence an int used to define order of this assignment
   */
	public void assign(String[] assignedValues, Source targetVariable, int precedence);

	/**
   * Assigns targetVariable values based on when the qualifications have 
   * the given values.
   * The precedence associated with the new assignment defaults to the Model precedence.
   * 
   * @param qualifications  an array of qualifications of the inputs of this Model
   * @param targetVariable   the target variable that is assigned values using this Model
   * 
	 * @see #assign(Qualification[], Source, int)
   */
	public void assign(Qualification[] qualifications, Source targetVariable);

	/**
	 * Assigns targetVariable values based on when the qualifications have 
   * the given values.
   * 
   * @param qualifications  an array of qualifications of the inputs of this Model
   * @param targetVariable   the target variable that is assigned values using this Model
   * @param precedence an int used to define order of this assignment
   * 
	 * @see #getDefaultPrecedence
   */
	public void assign(Qualification[] qualifications, Source targetVariable, int precedence);

  /**
   * Creates a solved Source from this Model.
   */
	public Source createSolvedSource();

	/**
   * Creates a solved Source from this Model based on the given Source.
   *
   * @param targetVariable  the Source on which the solution is based
   */

	public Source createSolvedSource(Source targetVariable);


	/**
	 * Retrieves all assignments made explicitly to this Model.
	 * @return List<Assignment> list of assignments found within this model
	 */

	public List getAssignments();

 	/**
   * Returns all assignments made automatically for this Model.
   * @return	List<Assignment> List containing automatic Assignments
	 */
	public List getAutoAssignments ();

	/**
   * Returns the precedence used for assignments made without an explicit
   * precedence.
	 * @return int current default precedence for this Model
	 */
	public int getDefaultPrecedence();

	/**
  * Returns a unique identification String for each 
  * instance of {@link Model}.
  */
	public String getID ();

  /**
   * Returns this model's inputs.
   * @return List list of sources to which this model is qualified
   */
	public List getInputs();

  /**
   * Returns this model's outputs.
   * @return List
   */
	public List getOutputs();

	/**
   * Returns this model's parent Models.
   *
   * @return List of parent Models
   */
	public List getParentModels ();

	/**
	 * Retrieves the type of this model.
	 * @return Source type of this Model
	 */

	public Source getType();

	/**
   * Sets the precedence used for assignments made without an explicit
   * precedence.
	 * @param precedence int new default precedence for this Model
	 */
	public void setDefaultPrecedence(int precedence);

	/**
   * Removes the specified assignment from this model.
   *
	 * @param a Assignment assignment to be removed from the model
	 */
	public void unassign (Assignment a);

} // end Model
