/*
 * Central table of the attribute and element names used when reading and writing metadata XML. The
 * first group names properties and attributes, the strings that initializeProperty implementations
 * compare against and that appendAttribute writes. The second group, ending in _TAG, names XML
 * elements such as those returned by getXMLTagName. Java interns string literals, so each constant
 * is the same object as an identical literal elsewhere, and the reference comparisons in
 * initializeProperty rely on that.
 */
package oracle.olapi.metadata.mdm;

public final class MdmXMLTags
{
  public static final String NAME = "Name";
  public static final String DESCRIPTION = "Description";
  /**
   * MdmSource stores its data type under this name, and getType falls back to the value data type
   * when it is absent.
   */
  public static final String TYPE = "MdmType";
  /**
   * Holds the MtmSourceMap; when it is set, the SourceDefRef attribute and the object's own Source
   * are left out.
   */
  public static final String METADATA_MAP = "MetaDataMap";
  public static final String SHORT_DESCRIPTION = "ShortDesc";
  public static final String PLURAL_DESCRIPTION = "PluralDesc";
  /**
   * Hierarchy IDs use the plain ID attribute name.
   */
  public static final String HIERARCHY_ID = "ID";
  public static final String SHORT_PLURAL_DESCRIPTION = "ShortPluralDesc";
  public static final String DIMENSION_CARDINALITY = "Cardinality";
  public static final String ATTRIBUTE_REF = "AttRef";
  public static final String PARENT_ATTRIBUTE = "ParentAttribute";
  public static final String ANCESTORS_ATTRIBUTE = "AncestorsAttribute";
  public static final String LEVEL_REF = "LevelRef";
  public static final String LEVEL_ATTRIBUTE = "LevelAttribute";
  public static final String LEVEL_DEPTH_ATTRIBUTE = "LevelDepthAttribute";
  public static final String HIERARCHY_ATTRIBUTE = "HierarchyAttribute";
  public static final String IS_CUSTOM_MEMBER_ATTRIBUTE = "IsCustomMemberAttribute";
  public static final String SUB_DIM_REF = "SubDimRef";
  public static final String DIMENSION_REF = "DimRef";
  /**
   * MdmTimeMember stores this as whole seconds in an integer property.
   */
  public static final String END_DATE = "EndDate";
  /**
   * Spelled with a lower-case s in the XML, unlike the getTimeSpan accessor.
   */
  public static final String TIMESPAN = "Timespan";
  /**
   * SHORT_VALUE_DESC maps to ValueDesc and VALUE_DESC maps to LongValueDesc, so the XML spelling
   * is whatever the constant holds, not what its name suggests.
   */
  public static final String SHORT_VALUE_DESC = "ValueDesc";
  public static final String DEFAULT_COMPONENT = "DefaultComp";
  public static final String VALUE_DESC = "LongValueDesc";
  public static final String LOCAL_VALUE = "LocalValueAttribute";
  public static final String VALUE_SEPARATION_STRING = "ValueSeparationString";
  public static final String MEASURE_DIMENSION = "MeasDimRef";
  public static final String MEASURE_REF = "MeasRef";
  public static final String SCHEMA_REF = "SchemaRef";
  public static final String PRIMARY_DIMENSION = "PrimaryDim";
  public static final String IS_92_LIST_DIMENSION = "Is92ListDimension";
  public static final String CUSTOM_MEMBER_REF = "CustomMemberRef";
  /**
   * The parent of a time member is named by its local value as a string, unlike the object
   * references beside it.
   */
  public static final String PARENT = "Parent";
  /**
   * Scopes the conversion of the parent's local value into a unique value.
   */
  public static final String PARENT_LEVEL_REF = "ParentLevelRef";
  public static final String VALUE_HIER_REF = "ValueHierRef";
  public static final String MEASURE_EXPR = "MeasureExpr";
  public static final String ATTRIBUTE_VALUE_PAIR = "AttributeValuePair";
  /**
   * MdmTimeMember reads this with a default of 10.
   */
  public static final String PRECEDENCE = "Precedence";
  public static final String LEVEL_TYPE = "LevelType";
  public static final String DEFAULT_MEMBER = "DefaultMember";
  public static final String DEFAULT_MEMBER_LEVEL = "DefaultMemberLevel";
  public static final String MEASURE_FORMAT = "MeasureFormat";
  public static final String MEASURE_UNITS = "MeasureUnits";
  /**
   * MdmSource keeps its MdmModel as an object property under this name.
   */
  public static final String MODEL = "Model";
  public static final String BOOLEAN_CALC_MODEL = "BooleanCalcModel";
  public static final String STRING_CALC_MODEL = "StringCalcModel";
  public static final String DATE_CALC_MODEL = "DateCalcModel";
  public static final String NUMBER_CALC_MODEL = "NumberCalcModel";
  public static final String VALUE_CALC_MODEL = "ValueCalcModel";
  /**
   * Written only for sources without a source map, and carries the ID of the source definition.
   */
  public static final String SOURCE_DEF_REF = "SourceDefRef";

  public static final String SCHEMA_TAG = "MdmSchema";
  public static final String LEVEL_TAG = "MdmLevel";
  public static final String MEASURE_TAG = "MdmMeasure";
  public static final String ATTRIBUTE_TAG = "MdmAttribute";
  public static final String LIST_DIMENSION_TAG = "MdmListDimension";
  public static final String TIME_DIMENSION_TAG = "MdmTimeDimension";
  public static final String MEASURE_DIMENSION_TAG = "MdmMeasureDimension";
  public static final String STANDARD_DIMENSION_TAG = "MdmStandardDimension";
  public static final String LEVEL_HIERARCHY_TAG = "MdmLevelHierarchy";
  public static final String VALUE_HIERARCHY_TAG = "MdmValueHierarchy";
  public static final String STANDARD_MEMBER_TAG = "MdmStandardMember";
  /**
   * MdmTimeMember.getXMLTagName returns an identical literal rather than this constant.
   */
  public static final String TIME_MEMBER_TAG = "MdmTimeMember";
  public static final String DIMENSION_CALC_MODEL_TAG = "MdmDimensionCalculationModel";
  public static final String ATTRIBUTE_MODEL_TAG = "MdmAttributeModel";
  public static final String MEASURE_MODEL_TAG = "MdmMeasureModel";
}
