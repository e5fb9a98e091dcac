/*
 * Base type for qualifications, each tied to one Source that it qualifies. The source is set in
 * the constructor and read through the final getQualifiedSource, so it cannot change after
 * construction. Subclasses implement clone, which replaces the source during copying, and
 * createCopy, which keeps it; both must return new instances because the source field cannot be
 * reassigned.
 */
package oracle.olapi.data.source;

/**
* The purpose of this class is to define the qualification associated
* with a source.
* A Qualification is an abstract class from which concrete qualifications
* such as LiteralQualification, which uses a literal to define the value
* of the qualified Source, are derived.
*/

public abstract class Qualification
{
  /**
   * The Source that this Qualification qualifies
   * 
   */
  private Source m_QualifiedSource = null;	

/**
 * Constructor for Qualification
 * @param qualifiedSource  the source to be qualified by this Qualification
 */
public Qualification (Source qualifiedSource)
  {
  // May be null; nothing checks it here, and callers such as writeXML later call getID on it.
  m_QualifiedSource = qualifiedSource;
  }

  /**
   * Returns a clone of this Qualification.
   * @param oldSource {@link Source} to be replaced.
   * @param newSource {@link Source} that will replace oldSource.
   * @return Qualification a clone of this qualification with newSource
   * replacing oldSource. If the QualifiedSource of this Qualification is not
   * oldSource, the QualifiedSource remains unchanged.
   */
  public abstract Qualification clone(Source oldSource, Source newSource);

  /**
   * Creates a copy of this Qualification object.
   * 
   * @return Qualification a copy of this Qualification object.
   * @see #clone(Source, Source)
   */
  public abstract Qualification createCopy();

  /**
   * Returns the source with respect to which we are qualifying.
   *
   * @return the source with respect to which we are qualifying
   */
  public final Source getQualifiedSource()
    {
    // Final, so subclasses cannot redirect which source is reported. Clones with a different
    // source must be built as new objects.
    return m_QualifiedSource;
    }
} // end Qualification
