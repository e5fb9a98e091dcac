/*
 * Base for named deployable elements, holding keys, display names, description, a major and minor
 * version, TLA, UOID, indexes and an audit id. Setters trim strings, and keys and TLA are also
 * upper-cased. The final getters prefer a non-empty alternate value and truncate it to a size
 * limit through PFADeploymentContext.truncateDBString. Phase 3 of runPhase writes those final
 * values back. linkItem reads ExtendedAttribute elements from the item's XML, and
 * linkExtendedAttribute maps the OWB: names onto these fields.
 */
package oracle.wh.runtime.platform.adapter.processflow;

import oracle.wh.runtime.common.specification.Item;
import oracle.wh.runtime.common.specification.xpdlowb.XPDLOWBExtendedAttribute;
import oracle.wh.runtime.platform.adapter.InfrastructureException;
import oracle.xml.parser.v2.XMLElement;

import org.w3c.dom.NodeList;

public abstract class PFAObject extends PFAElement
{
  public PFAObject(PFADeploymentContext deploymentContext)
  {
    super(deploymentContext);
  }

  /**
   * Copies every field declared here after the parent's state. A field added to this class must
   * also be added here to survive the copy.
   */
  public void initializeFrom(PFAObject source)
  {
    super.initializeFrom(source);

    m_key = source.m_key;
    m_longKey = source.m_longKey;
    m_index = source.m_index;
    m_altIndex = source.m_altIndex;
    m_displayName = source.m_displayName;
    m_altKey = source.m_altKey;
    m_altDisplayName = source.m_altDisplayName;
    m_description = source.m_description;
    m_version = source.m_version;
    m_minorVersion = source.m_minorVersion;
    m_TLA = source.m_TLA;
    m_UOID = source.m_UOID;
    m_auditId = source.m_auditId;
  }

  /**
   * Stored trimmed and upper-cased, e.g. " abc " becomes "ABC".
   */
  public void setKey(String key)
    throws PFADeploymentException
  {
    if (key != null)
      m_key = key.trim().toUpperCase();
    else
      m_key = null;
  }

  public String getKey()
  {
    return m_key;
  }

  public void setLongKey(String key)
  {
    m_longKey = key;
  }

  public String getLongKey()
  {
    return m_longKey;
  }

   public String getTLA()
  {
    return m_TLA;
  }

  public void setTLA(String tla){
    if (tla != null)
      m_TLA = tla.trim().toUpperCase();
    else
      m_TLA = null;
  }

  /**
   * Clears the TLA and returns null.
   */
  public String initTLA(){
    m_TLA = null;
    return m_TLA;
  }

  public void setDisplayName(String displayName)
  {
    if (displayName != null)
      m_displayName = displayName.trim();
    else
      m_displayName = null;
  }

  public String getDisplayName()
  {
    return m_displayName;
  }

  public void setAltKey(String key)
  {
    if (key != null)
      m_altKey = key.trim().toUpperCase();
    else
      m_altKey = null;
  }

  public String getAltKey()
  {
    return m_altKey;
  }

  public void setAltDisplayName(String displayName)
  {
    if (displayName != null)
      m_altDisplayName = displayName.trim();
    else
      m_altDisplayName = null;
  }

  public void finalKeySet(){

  }

  public String getAltDisplayName()
  {
    return m_altDisplayName;
  }

  /**
   * An empty alternate key counts as absent. The chosen key is truncated to getMaxKeySize with no
   * suffix.
   */
  public String getFinalKey()
  {
    String _value = null;

    if ((getAltKey() != null) && (getAltKey().length() > 0))
      _value = getAltKey();
    else {
      _value = getKey();
    }
    _value = PFADeploymentContext.truncateDBString(getDeploymentContext(), _value, null, getMaxKeySize());

    return _value;
  }

  public String getFinalDisplayName()
  {
    String _value = null;

    if ((getAltDisplayName() != null) && (getAltDisplayName().length() > 0))
      _value = getAltDisplayName();
    else {
      _value = getDisplayName();
    }
    _value = PFADeploymentContext.truncateDBString(getDeploymentContext(), _value, null, getMaxDisplaySize());

    return _value;
  }

  public void setDescription(String description)
  {
    if (description != null)
      m_description = description.trim();
    else
      m_description = null;
  }

  public String getDescription()
  {
    return m_description;
  }

  public void setUOID(String uoid)
  {
    m_UOID = uoid;
  }

  public String getUOID()
  {
    return m_UOID;
  }

  public String getFinalDescription()
  {
    return PFADeploymentContext.truncateDBString(getDeploymentContext(), getDescription(), null, getMaxDescSize());
  }

  /**
   * "3.7" sets 3 and 7. "3" or "3." sets only the major part and leaves the minor as it was, and
   * null or empty changes nothing. Integer.decode accepts prefixes such as "0x10", giving 16, and
   * throws NumberFormatException on other text.
   */
  public void setVersion(String version)
  {
    String _majorPart = null;
    String _minorPart = null;
    if ((version != null) && (version.length() > 0))
    {
      int _dotPos = version.indexOf('.');
      if (_dotPos > -1)
      {
        _majorPart = version.substring(0, _dotPos);
        if (_dotPos + 1 < version.length())
          _minorPart = version.substring(_dotPos + 1, version.length());
      }
      else {
        _majorPart = version;
        _minorPart = null;
      }
    }

    if ((_majorPart != null) && (_majorPart.length() > 0))
      m_version = Integer.decode(_majorPart);
    if ((_minorPart != null) && (_minorPart.length() > 0))
      m_minorVersion = Integer.decode(_minorPart);
  }

  public void setVersion(Integer version, Integer minorVersion)
  {
    m_version = version;
    m_minorVersion = minorVersion;
  }

  public void setVersion(int version, int minorVersion)
  {
    m_version = new Integer(version);
    m_minorVersion = new Integer(minorVersion);
  }

  public void setVersion(Integer version)
  {
    m_version = version;
  }

  public void setVersion(int version)
  {
    m_version = new Integer(version);
  }

  public Integer getVersion()
  {
    return m_version;
  }

  public void setMinorVersion(Integer minorVersion)
  {
    m_minorVersion = minorVersion;
  }

  public void setMinorVersion(int minorVersion)
  {
    m_minorVersion = new Integer(minorVersion);
  }

  public Integer getMinorVersion()
  {
    return m_minorVersion;
  }

  public void setAuditId(Long auditId)
  {
    m_auditId = auditId;
  }

  public void setAuditId(long auditId)
  {
    m_auditId = new Long(auditId);
  }

  public Long getAuditId()
  {
    return m_auditId;
  }

  /**
   * Missing parts on either side count as -1, majors are compared first, and a negative result
   * means this object is older. For example, an object at 2.1 against "2" has equal majors, then 1
   * versus -1 gives a positive result.
   */
  public int compareVersionTo(String version)
  {
    int _ret = 0;
    String _majorPart = null;
    String _minorPart = null;
    Integer _version = null;
    Integer _minorVersion = null;
    Integer _thisVersion = m_version == null ? new Integer(-1) : m_version;

    Integer _thisMinorVersion = m_minorVersion == null ? new Integer(-1) : m_minorVersion;

    if ((version != null) && (version.length() > 0))
    {
      int _dotPos = version.indexOf('.');
      if (_dotPos > -1)
      {
        _majorPart = version.substring(0, _dotPos);
        if (_dotPos + 1 < version.length())
          _minorPart = version.substring(_dotPos + 1, version.length());
      }
      else {
        _majorPart = version;
        _minorPart = null;
      }
    }

    if ((_majorPart != null) && (_majorPart.length() > 0))
      _version = Integer.decode(_majorPart);
    else {
      _version = new Integer(-1);
    }

    if ((_minorPart != null) && (_minorPart.length() > 0))
      _minorVersion = Integer.decode(_minorPart);
    else
    {
      _minorVersion = new Integer(-1);
    }

    _ret = _thisVersion.compareTo(_version);

    if (_ret == 0)
    {
      _ret = _thisMinorVersion.compareTo(_minorVersion);
    }

    return _ret;
  }

  /**
   * Gives "major.minor", or "major" when only the major is set, or null when neither is set. A
   * minor without a major prints as "-1.minor".
   */
  public String getVersionString()
  {
    String _ret = null;

    int _majorPart = m_version != null ? m_version.intValue() : -1;

    if (m_minorVersion != null)
    {
      int _minorPart = m_minorVersion.intValue();

      _ret = new StringBuffer().append("").append(_majorPart).append(".").append(_minorPart).toString();
    }
    else
     {
      if (m_version != null)
        _ret = new StringBuffer().append("").append(_majorPart).toString();
    }
    return _ret;
  }

  public void setIndex(Integer index) throws PFADeploymentException {
    m_index = index;
  }

  public Integer getIndex() {
    return m_index;
  }

  public void setAltIndex(Integer altIndex) {
    m_altIndex = altIndex;
  }

  public Integer getAltIndex() {
    return m_altIndex;
  }

  /**
   * Size limits applied by the final getters; subclasses can override them.
   */
  public int getMaxKeySize()
  {
    return 30;
  }

  public int getMaxDisplaySize()
  {
    return 80;
  }

  public int getMaxDescSize()
  {
    return 240;
  }

  /**
   * Replaces key, display name and description with their final forms, so alternates must be
   * linked first. When the key changes, for example through truncation to 30 characters, the
   * original is kept as the long key. A null original also sets the long key to null.
   */
  public void copyAlternateKeys()
    throws PFADeploymentException, InfrastructureException
  {
    String _origKey = getKey();

    setKey(getFinalKey());
    setDisplayName(getFinalDisplayName());
    setDescription(getFinalDescription());
    String _newKey = getKey();

    if ((_origKey == null) || (!_origKey.equals(_newKey)))
      setLongKey(_origKey);
  }

  /**
   * Parent phases run first for the whole array. Each 3 in the array then runs copyAlternateKeys
   * again, and other values are ignored here.
   */
  public void runPhase(int[] phases, Object data)
    throws PFADeploymentException, InfrastructureException
  {
    super.runPhase(phases, data);

     for (int i = 0; i < phases.length; i++)
     {
      switch (phases[i])
      {
      case 3:

        copyAlternateKeys();

      }

    }
  }

  /**
   * Only exact OWB: names are recognised. NoDeployment marks deployment as required only for
   * "FALSE" in any case; any other value, including null, marks it not required. A version is
   * applied only when it is not lower than the current one, so an older value never lowers it.
   */
  public void linkExtendedAttribute(XPDLOWBExtendedAttribute extendedAttribute)
    throws PFADeploymentException
  {
    String _objectKeyName = extendedAttribute.getName();

    String _objectValue = extendedAttribute.getValue();

    if (_objectKeyName != null)
    {
      if (_objectKeyName.equals("OWB:AltId"))
        setAltKey(_objectValue);
      if (_objectKeyName.equals("OWB:AltName"))
        setAltDisplayName(_objectValue);
      if (_objectKeyName.equals("OWB:UOID"))
      {
        setUOID(_objectValue);
      }

      if (_objectKeyName.equals("OWB:NoDeployment"))
      {
        if ((_objectValue != null) && (_objectValue.equalsIgnoreCase("FALSE")))
          setDeploymentRequired(true);
        else {
          setDeploymentRequired(false);
        }
      }
      if (_objectKeyName.equals("OWB:TLA"))
      {
        setTLA(_objectValue);
      }

      if ((_objectKeyName.equals("OWB:Version")) && (compareVersionTo(_objectValue) <= 0))
      {
        setVersion(_objectValue);
      }
    }
  }

  /**
   * Reads ExtendedAttribute elements under each ExtendedAttributes child. Any exception while
   * decoding or linking one stops the loop and is rethrown as PFADeploymentException naming the
   * item, while attributes already applied stay set.
   */
  public void linkItem(Item item) throws PFADeploymentException
  {
    super.linkItem(item);
    if (item != null)
    {
      XMLElement _objectKeyElement = item.getXMLElement();

      XMLElement _child = null;
      XMLElement _childs = null;

      NodeList _nl = null;
      NodeList _nls = _objectKeyElement.getChildrenByTagName("ExtendedAttributes");

      for (int _is = 0; _is < _nls.getLength(); _is++)
      {
        _childs = (XMLElement)_nls.item(_is);
        _nl = _childs.getChildrenByTagName("ExtendedAttribute");
        for (int _i = 0; _i < _nl.getLength(); _i++)
        {
          _child = (XMLElement)_nl.item(_i);
          try
          {
            XPDLOWBExtendedAttribute _extendedAttribute = new XPDLOWBExtendedAttribute(_child);
            linkExtendedAttribute(_extendedAttribute);
          } catch (Exception _e) {
            Object[] params = { item };
            throw new PFADeploymentException("FailedtoDecodeExtAttrRPE2172", params, _e);
          }
        }
      }
    }
  }

  private String m_key = null;

  /**
   * Holds the key from before copyAlternateKeys when that call changed it.
   */
  private String m_longKey = null;

  private Integer m_index = null;

  private Integer m_altIndex = null;

  private String m_displayName = null;

  private String m_altKey = null;

  private String m_altDisplayName = null;

  private String m_description = null;

  /**
   * Null counts as -1 in comparisons and in the version string.
   */
  private Integer m_version = null;

  private Integer m_minorVersion = null;

  private String m_TLA = null;

  private String m_UOID = null;

  private Long m_auditId = null;
}
