/*
 * Base for metadata objects that stand for data. Each instance lazily builds a SourceDefinition
 * that wraps it. It keeps its data type, source map and model as object properties, under the same
 * name strings that the XML reader passes to initializeProperty. getSource creates the definition
 * on first use and reuses it after that. XML output and source gathering include this object's own
 * definition only when no source map is set.
 */
package oracle.olapi.metadata.mdm;

import java.util.List;

import oracle.express.mdm.MetadataNotFoundException;
import oracle.olapi.data.source.FundamentalMetadataObject;
import oracle.olapi.data.source.Source;
import oracle.olapi.data.source.SourceDefinition;
import oracle.olapi.metadata.MetadataObject;
import oracle.olapi.metadata.MetadataToXMLConverter;
import oracle.olapi.metadata.mtm.MtmSourceMap;

public abstract class MdmSource extends MdmObject
{
  /**
   * Null until initializeSourceDefinition runs, which getSource triggers on its first call.
   */
  private SourceDefinition _sourceDefinition;

  MdmSource(MdmMetadataProvider provider) {
    super(provider);
  }

  /**
   * SourceDefRef is written only when no source map is set, and it builds the stored definition
   * first if getSource has not yet done so.
   */
  protected void appendAdditionalXMLAttributes(MetadataToXMLConverter converter) {
    if (getSourceMap() == null) {
      if (getSourceDefinition() == null) {
        initializeSourceDefinition();
      }
      converter.appendAttribute("SourceDefRef", getSourceDefinition()
        .getID());
    }
    super.appendAdditionalXMLAttributes(converter);
  }

  /**
   * Adds this object's own Source only when no source map is set; getSource builds the definition
   * if it does not exist yet.
   */
  public void gatherReferencedSources(List sources) {
    if (getSourceMap() == null) {
      sources.add(getSource());
    }
    super.gatherReferencedSources(sources);
  }

  /**
   * Walks the type chain from this object, following getType until it reaches a
   * FundamentalMetadataObject. A link that is neither fundamental nor an MdmSource ends the walk
   * with null through the caught cast failure.
   */
  public FundamentalMetadataObject getDataType() {
    try {
      MetadataObject result = this;
      while (result != null) {
        if (result instanceof FundamentalMetadataObject) {
          return (FundamentalMetadataObject)result;
        }
        result = ((MdmSource)result).getType();
      }

      return null;
    } catch (ClassCastException e) {
    }
    return null;
  }

  public final MdmModel getModel()
  {
    return (MdmModel)getPropertyObjectValue("Model");
  }

  /**
   * Built once on the first call and reused afterwards, since the field is otherwise replaced only
   * through setSourceDefinition.
   */
  public final Source getSource() {
    if (getSourceDefinition() == null) {
      initializeSourceDefinition();
    }
    return getSourceDefinition().getSource();
  }
  protected final SourceDefinition getSourceDefinition() {
    return this._sourceDefinition;
  }

  public final MtmSourceMap getSourceMap()
    throws MetadataNotFoundException
  {
    return (MtmSourceMap)getPropertyObjectValue("MetaDataMap");
  }

  /**
   * Without an explicit MdmType, the type falls back to the provider's fundamental value data
   * type.
   */
  public MetadataObject getType()
  {
    MetadataObject t = getPropertyObjectValue("MdmType");
    if (t == null) {
      t = getMetadataProvider().getDataProvider().getFundamentalMetadataProvider()
        .getValueDataType();
    }
    return t;
  }

  /**
   * Names are compared by reference, so only the identical interned strings match. These three
   * names become object properties, and every other name goes to the superclass.
   */
  protected boolean initializeProperty(String name, String value)
  {
    if ((name == "MdmType") || (name == "MetaDataMap") || 
      (name == "Model"))
    {
      createObjectProperty(name, value);
      return true;
    }

    return super.initializeProperty(name, value);
  }

  void initializeSourceDefinition() {
    setSourceDefinition(new MdmSourceDefinition(getMetadataProvider(), this, getMetadataProvider()
      .getDataProvider()));
  }

  public final void setModel(MdmModel model)
  {
    setPropertyObjectValue("Model", model);
  }
  protected final void setSourceDefinition(SourceDefinition definition) {
    this._sourceDefinition = definition;
  }

  /**
   * The link runs both ways: the map is told its MdmSource after it is stored, so a null map fails
   * at the second call.
   */
  final void setSourceMap(MtmSourceMap sourceMap)
  {
    setPropertyObjectValue("MetaDataMap", sourceMap);

    sourceMap.setMdmSource(this);
  }

  public void setType(MetadataObject type)
  {
    setPropertyObjectValue("MdmType", type);
  }
}
