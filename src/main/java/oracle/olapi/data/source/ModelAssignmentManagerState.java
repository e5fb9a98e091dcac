/*
 * Holds one transactional snapshot of a model's assignments: an ordered list of Assignment objects
 * and the default precedence. ModelAssignmentManager reads and writes whole instances through its
 * MetadataStateManager. clone produces an independent snapshot by copying each assignment with
 * createCopy, so changing the clone's list leaves the original unchanged.
 */
package oracle.olapi.data.source;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import oracle.olapi.transaction.metadataStateManager.MetadataState;

/**
  * The purpose of this class is to hold the state of the assignments
  * for {@link Model}: the list of assignments and the default precedence.
  */
class ModelAssignmentManagerState implements MetadataState
{
  // 
  // This is a list of Assignment objects for the assignments
  //
  // It is never null. If the list is empty then there are no
  // defined assignments. The assignment list can be retrieved by calling
  // the method getAssignments().
  //
  private List m_Assignments = null;

  //
  // The current default precedence
  //
  private int m_DefaultPrecedence = 10;

  /**
   * The list is created here and never reassigned, so it is never null.
   */
  public ModelAssignmentManagerState()
  {
    m_Assignments = new ArrayList();
  }

  public void addAssignment(Assignment a)
  {
    // Duplicates are allowed; adding the same assignment twice stores two entries.
    m_Assignments.add(a);
  }

  /**
   * Returns a new state with the same default precedence and copies of all
   * assignments.
   *
   */
  public Object clone()
  { 
    // The new state starts at 10 and is then overwritten with this state's precedence.
    ModelAssignmentManagerState aState = new ModelAssignmentManagerState();
    aState.setDefaultPrecedence(getDefaultPrecedence());
    Iterator i = getAssignments().iterator();
    while (i.hasNext())
      aState.addAssignment(((Assignment)i.next()).createCopy());
    // The clone holds copies made by createCopy, not the original Assignment objects.
    return aState;
  }

  /**
   * Returns the list of assignments. An assignment is added to the list by
   * the method {@link #addAssignment}. All elements of the list are
   * {@link Assignment} objects.
   *
   * @return List the Assignments stored in this state.
   *
   */
  public List getAssignments()
  {
    // This is the internal list itself, so changes made by the caller change this state directly.
    return m_Assignments;
  }

  public int getDefaultPrecedence()
  {
    return m_DefaultPrecedence;
  }

  public void removeAssignment(Assignment a)
  {
    // List.remove(Object) removes only the first element equal to a and does nothing if there is
    // none.
    m_Assignments.remove(a);
  }
  
  public void setDefaultPrecedence(int i)
  {
    m_DefaultPrecedence = i;
  }

}
