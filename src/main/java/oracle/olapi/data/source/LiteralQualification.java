/*
 * Ties a qualified Source to one literal value, such as a string or number, for use in model
 * assignments. The literal is stored as given, even if null, and is never changed afterwards.
 * clone swaps in a replacement source only when the current one is the same object as oldSource.
 * createCopy keeps both the source and the literal reference.
 */
package oracle.olapi.data.source;

/**
 * The purpose of this class is to qualify a Source with a fixed literal
 * value. 
 * LiteralQualifications are used to set or query the value of a given dimension.   
 */

public class LiteralQualification extends Qualification
{
  /**
   * The Object that the qualification qualifies with
   * 
   */
  private Object m_Literal = null;

/**
 * Constructor for LiteralQualification
 * @param qualifiedSource  The source to be qualified
 * @param qualifier        Object used to qualify (normally string, integer, or long)
 */
public LiteralQualification (Source qualifiedSource, Object qualifier)
  {
  // The base class keeps the source; only the literal is held here.
  super(qualifiedSource);
  // The object is kept by reference, not copied, so a mutable literal would be shared with the
  // caller.
  this.m_Literal = qualifier;
  }

/**
 * Returns a clone of this qualification.
 *
 * @param oldSource a {@link Source Source} to be replaced.
 *
 * @param newSource a {@link Source Source} that will replace oldSource.
 *
 * @return a clone of this qualification with newSource replacing 
 * 				 oldSource.  If the qualifiedSource of this qualification 
 * 				 is not oldSource, the qualified source remains unchanged. 
 */
public Qualification clone
  (
  Source oldSource, 
  Source newSource
  )
  {
  // The match uses reference identity (==), not equals. For example, clone(s, t) on a
  // qualification of s yields one of t, while clone(u, t) keeps s.
  Source qualifiedSource = this.getQualifiedSource();
  if (qualifiedSource == oldSource)
    qualifiedSource = newSource;
 
  // The literal reference is reused, so the clone and the original share the same literal object.
  return new LiteralQualification
    (qualifiedSource, this.getLiteral());
  }

    /**
     * Performs the actual creation of a new Qualification instance with the
     * same informations as this one.
     * 
     * @return Qualification a copy of this Qualification
     * @see #clone(Source, Source)
     */
    public Qualification createCopy()
    {
      // Same source and same literal reference, so the copy is equal in content but is a separate
      // qualification object.
      return new LiteralQualification(getQualifiedSource(), getLiteral());
    }

/**
 * Returns the literal qualifier Object (normally a string, integer, or long).
 *
 * @return the literal with which the QualifiedSource is to be set or queried 
 */
public final Object getLiteral()
  {
  // May be null if the constructor received null; ModelAssignmentManager.writeXML rejects a null
  // literal by throwing UnsupportedOperationException.
  return m_Literal;
  }

} // end LiteralQualification
