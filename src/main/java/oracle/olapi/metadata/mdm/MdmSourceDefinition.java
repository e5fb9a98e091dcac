/*
 * Hidden source definition that ties an MdmSource into the data layer. Its identity comes from the
 * source's ID plus a hidden ID built from the provider ID, the source ID and the data provider.
 * Questions about model, type or inputs are answered by asking the wrapped MdmSource. It has no
 * outputs and no extraction inputs, so its only dependencies are the definitions of the dimensions
 * of a dimensioned source.
 */
package oracle.olapi.metadata.mdm;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import oracle.olapi.ArraySet;
import oracle.olapi.data.source.DataProvider;
import oracle.olapi.data.source.FundamentalMetadataObject;
import oracle.olapi.data.source.HiddenDefinition;
import oracle.olapi.data.source.Model;
import oracle.olapi.data.source.Source;
import oracle.olapi.data.source.SourceDefinition;
import oracle.olapi.metadata.MetadataObject;
import oracle.olapi.transaction.Transaction;

public final class MdmSourceDefinition extends HiddenDefinition
{
  MdmSource m_MdmSource;

  MdmSourceDefinition(MdmMetadataProvider provider, MdmSource source, DataProvider dataProvider)
  {
    super(provider, source.getID(), dataProvider
      ._getSourceIDProvider().createHiddenID(provider
      .getID(), source.getID(), dataProvider), dataProvider);

    this.m_MdmSource = source;
  }

  /**
   * Ignores both arguments; only a primary dimension supplies an extract model, and every other
   * source yields null.
   */
  public Model findOrCreateExtractModel(Source source, Transaction transaction) {
    if ((getMdmSource() instanceof MdmPrimaryDimension)) {
      return ((MdmPrimaryDimension)getMdmSource()).getExtractModel();
    }
    return null;
  }

  protected final Set getExtractionInputDefinitions() {
    return Collections.EMPTY_SET;
  }

  protected final Set getInputDefinitions() {
    return getRegularInputDefinitions();
  }

  public MdmSource getMdmSource() {
    return this.m_MdmSource;
  }
  public final Model getModel() {
    return getMdmSource().getModel();
  }

  protected final List getOutputDefinitions() {
    return Collections.EMPTY_LIST;
  }

  /**
   * For a dimensioned source, collects each dimension's Source definition, which also makes each
   * dimension build its own definition; any other source gives an empty set.
   */
  protected final Set getRegularInputDefinitions() {
    Set deps = new ArraySet();

    if ((getMdmSource() instanceof MdmDimensionedObject)) {
      List dims = ((MdmDimensionedObject)getMdmSource()).getDimensions();
      for (Iterator iter = dims.iterator(); iter.hasNext(); ) {
        MdmDimension dim = (MdmDimension)iter.next();

        deps.add(dim.getSource().getDefinition());
      }

    }

    return deps;
  }

  /**
   * A type that is not an MdmSource must be a FundamentalMetadataObject, or the cast fails.
   */
  protected final SourceDefinition getTypeDefinition() {
    MetadataObject type = getMdmSource().getType();
    if ((type instanceof MdmSource))
    {
      return ((MdmSource)type).getSource().getDefinition();
    }

    return ((FundamentalMetadataObject)type).getSource().getDefinition();
  }

  private void setMdmSource(MdmSource mdmSource)
  {
    this.m_MdmSource = mdmSource;
  }
}
