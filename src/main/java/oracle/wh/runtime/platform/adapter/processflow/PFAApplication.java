/*
 * Activity type built from either an application item or a workflow process item, with "FUNCTION"
 * as its default route type. linkItem tries each kind by cast. An application supplies key, name
 * and description, plus icon name, route type and function type from its extended attributes. A
 * process supplies key, name and description, and forces the route type to "PROCESS". A
 * notification message can be stored and read back, but linking never uses it.
 */
package oracle.wh.runtime.platform.adapter.processflow;

import java.util.Iterator;

import oracle.wh.runtime.common.specification.Item;
import oracle.wh.runtime.common.specification.xpdlowb.XPDLOWBApplication;
import oracle.wh.runtime.common.specification.xpdlowb.XPDLOWBExtendedAttribute;
import oracle.wh.runtime.common.specification.xpdlowb.XPDLOWBExtendedAttributes;
import oracle.wh.runtime.common.specification.xpdlowb.XPDLOWBWorkflowProcess;

public class PFAApplication extends PFAActivityType
{
  private PFANotificationMessage m_notificationMessage = null;

  /** Creates a new instance of PFAApplication */
  public PFAApplication(PFADeploymentContext context)
  {
    super(context, "FUNCTION");
  }

  public PFAApplication(PFADeploymentContext context, String routeType)
  {
    super(context, routeType);
  }

  public void setNotificationMessage(PFANotificationMessage setting)
  {
    m_notificationMessage = setting;
  }

  public PFANotificationMessage getNotificationMessage()
  {
    return m_notificationMessage;
  }

  public void linkItem(Item item) throws PFADeploymentException
  {
    super.linkItem(item);
    if (item != null)
    {
      try
      {
        XPDLOWBApplication _linkedApplication = (XPDLOWBApplication)item;
        setKey(_linkedApplication.getId());
        setDisplayName(_linkedApplication.getName());
        // A missing or empty name falls back to the id.
        if (getDisplayName() == null || getDisplayName().length() == 0)
        {
          setDisplayName(_linkedApplication.getId());
        }
        if (_linkedApplication.getDescription() != null)
        {
          setDescription(_linkedApplication.getDescription().getValue());
        }
        XPDLOWBExtendedAttributes _extAttributes = 
            _linkedApplication.getExtendedAttributes();
        if (_extAttributes != null)
        {
          Iterator _extAttributeIter = _extAttributes.getExtendedAttributeList();
          // Every extended attribute is scanned, and unrecognised names are ignored. A later
          // attribute with the same name overwrites an earlier one.
          while (_extAttributeIter.hasNext())
          {
            XPDLOWBExtendedAttribute _extAttribute = 
                (XPDLOWBExtendedAttribute)_extAttributeIter.next();
            String _eaName = _extAttribute.getName();
            if (_eaName != null && _eaName.equals("OWB:IconName"))
            {
              String _iconNameValue = _extAttribute.getValue();
              // A null icon value keeps the previous icon. Null route and function values are
              // still stored.
              if (_iconNameValue != null)
              {
                setIconName(_iconNameValue);
              }
            }
            if (_eaName != null && _eaName.equals("OWB:Route"))
            {
              String _routeTypeValue = _extAttribute.getValue();
              setRouteType(_routeTypeValue);
            }
            if (_eaName != null && _eaName.equals("OWB:Function"))
            {
              String _functionTypeValue = _extAttribute.getValue();
              setFunctionType(_functionTypeValue);
            }
          }
        }
      }
      catch (ClassCastException _cce)
      {
      }
      
      // The process cast is tried independently; items of any other type get only the parent link.
      try
      {
        XPDLOWBWorkflowProcess _linkedProcess = (XPDLOWBWorkflowProcess)item;
        setKey(_linkedProcess.getId());
        setDisplayName(_linkedProcess.getName());
        if (getDisplayName() == null || getDisplayName().length() == 0)
        {
          setDisplayName(_linkedProcess.getId());
        }
        if (_linkedProcess.getProcessHeader() != null &&
            _linkedProcess.getProcessHeader().getDescription() != null)
        {
          setDescription(
            _linkedProcess.getProcessHeader().getDescription().getValue());
        }
        // Replaces whatever route type the constructor set.
        setRouteType("PROCESS");
      }
      catch (ClassCastException _cce)
      {
      }
    }
  }
}
