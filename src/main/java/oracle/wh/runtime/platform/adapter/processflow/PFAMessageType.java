/*
 * Defines a data source that owns message-type attributes as child elements and can carry a
 * trimmed icon name. The attribute class is placed as a child bag ahead of whatever bags the
 * parent class reports, so getChildElements can enumerate these attributes.
 * copyActivityAttributeDefaults walks the attributes and looks up an activity attribute with the
 * same key in the activity's own scope. Where one exists, it copies that attribute's data source
 * across unless the source is a parameter.
 */
package oracle.wh.runtime.platform.adapter.processflow;

import java.util.Iterator;

public abstract class PFAMessageType
extends PFADataSource
{
  /**
   * Cached result of getChildBags. It is static, so the first call on any instance fills it for
   * all instances.
   */
  private static Class[] m_childBags = null;

  private String m_iconName = null;

  public PFAMessageType(PFADeploymentContext deploymentContext)
  {
    super(deploymentContext);
  }

  public void initializeFrom(PFAMessageType source)
  {
    super.initializeFrom(source);

    m_iconName = source.m_iconName;
  }

  public String getIconName()
  {
    return m_iconName;
  }

  public void setIconName(String iconName)
  {
    if (iconName != null)
      m_iconName = iconName.trim();
    else
      m_iconName = null;
  }

  public void copyActivityAttributeDefaults(PFAActivity activity)
    throws PFADeploymentException
  {
    // The attribute class is resolved on first use and kept in the static field, so later calls
    // skip Class.forName.
    Iterator _children = getChildElements(messageTypeAttributeClass == null ? messageTypeAttributeClass = PFAMessageType.classForName("oracle.wh.runtime.platform.adapter.processflow.PFAMessageTypeAttribute") : messageTypeAttributeClass);
    while (_children.hasNext())
    {
      PFAMessageTypeAttribute _messageTypeAttribute = (PFAMessageTypeAttribute)_children.next();
      if (_messageTypeAttribute != null)
      {
        // Passing false keeps the lookup in the activity's own scope instead of also trying its
        // parent.
        PFAElement _foundObject = activity.getFromScope(activityAttributeClass == null ? activityAttributeClass = PFAMessageType.classForName("oracle.wh.runtime.platform.adapter.processflow.PFAActivityAttribute") : activityAttributeClass, _messageTypeAttribute.getKey(), false);
        if (_foundObject != null)
        {
          PFAActivityAttribute _foundAttribute = (PFAActivityAttribute)_foundObject;
          PFADataSource _datasource = _foundAttribute.getDataSource();
          // A parameter source is not copied: the message attribute's source is cleared to null,
          // as it is when the activity attribute has no source. Attributes with no matching
          // activity attribute keep their current source.
          if ((_datasource != null) && (!(_datasource instanceof PFAParameter)))
            _messageTypeAttribute.setDataSource((PFADataStore)_datasource);
          else
            _messageTypeAttribute.setDataSource(null);
        }
      }
    }
  }

  public Class[] getChildBags()
  {
    if (m_childBags != null)
      return m_childBags;

    Class[] _bags = new Class[] { messageTypeAttributeClass == null ? messageTypeAttributeClass = PFAMessageType.classForName("oracle.wh.runtime.platform.adapter.processflow.PFAMessageTypeAttribute") : messageTypeAttributeClass };

    Class[] _superList = super.getChildBags();

    // When the parent reports no bags, only the message-type attribute bag is cached.
    if (_superList != null)
      m_childBags = PFANode.joinClassBags(_bags, _superList);
    else {
      return m_childBags = _bags;
    }
    return m_childBags;
  }

  static Class classForName(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      // A missing class surfaces as an unchecked NoClassDefFoundError that carries the original
      // message.
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

  // Lazily resolved class references
  static Class messageTypeAttributeClass;

  static Class activityAttributeClass;
}
