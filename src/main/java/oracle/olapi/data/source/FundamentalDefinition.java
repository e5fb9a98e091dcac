/*
 * Represents a named definition, registered under a FundamentalMetadataProvider, that has a type
 * definition but no outputs. The constructor builds a hidden ID from the provider's ID and the
 * name, passes it to HiddenDefinition, and then wraps this definition in a
 * FundamentalMetadataObject for metadata access. The type definition is stored as given and
 * returned by getTypeDefinition.
 */
package oracle.olapi.data.source;

import java.util.Collections;
import java.util.List;

/**
 * The base class for fundamental definitions in OLAPI. A fundamental
 * definition has no outputs of its own.
 */

abstract class FundamentalDefinition extends HiddenDefinition
{
  /**
   * The definition of the type of this fundamental definition
   * 
   */
  private SourceDefinition _typeDefinition;

  /**
   * The wrapper providing metadata access to this definition.
   * 
   */
  private FundamentalMetadataObject _fundamentalMetadataObject;

  /**
   * Creates a new <CODE>FundamentalDefinition</CODE> as a member of a
   * matching <CODE>FundamentalMetadataProvider</CODE>.
   * 
   * @param provider
   *          the provider
   * @param name
   *          the internal name of the fundamental definition.
   * @param typeDefinition
   *          type of this fundamental definition
   * @param dataProvider the <CODE>DataProvider</CODE> the definition 
   *        belongs to
   */
  FundamentalDefinition(FundamentalMetadataProvider provider, 
                        String name, 
                        SourceDefinition typeDefinition,
                        DataProvider dataProvider)
  {
    // The hidden ID is built from the provider's ID and the definition name, so two definitions
    // with the same name under one provider are given IDs from the same inputs.
    super(provider, 
          name,
          dataProvider._getSourceIDProvider().createHiddenID(provider.getID(), name),
          dataProvider);

    // The wrapper receives this definition before the type definition is stored, so the wrapper
    // must not read the type in its constructor.
    _fundamentalMetadataObject =
      new FundamentalMetadataObject(name, this, provider);
    _typeDefinition = typeDefinition;
  }

  /**
   * Returns the wrapper providing metadata access to this definition.
   */
  final FundamentalMetadataObject _getFundamentalMetadataObject()
  {
    // Created once in the constructor and never replaced, so every caller gets the same wrapper
    // instance.
    return _fundamentalMetadataObject;
  }
  
 
  // See superclass for documentation
  protected final List getOutputDefinitions() 
  {
    // A fundamental definition has no outputs

    return Collections.EMPTY_LIST;
  }
  
  // See superclass for documentation
  protected final SourceDefinition getTypeDefinition()
  {
    // Returned as passed to the constructor, which may be null; nothing here checks it.
    return _typeDefinition;
  }

} // end FundamentalDefinition
