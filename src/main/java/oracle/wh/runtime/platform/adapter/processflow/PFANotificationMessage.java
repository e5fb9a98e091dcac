/*
 * A message type whose children are notification message attributes. copyActivityTypeAttributes
 * takes each attribute child of an activity type, makes a factory attribute initialised from it
 * and adds it to this message. pruneAttributesByCategory later calls prune(true) on those whose
 * category matches the one given. Both walk children through getChildElements, keyed by lazily
 * resolved classes.
 */
package oracle.wh.runtime.platform.adapter.processflow;

import java.util.Iterator;

import oracle.wh.runtime.platform.adapter.InfrastructureException;

public class PFANotificationMessage extends PFAMessageType
{
   public  PFANotificationMessage(PFADeploymentContext context)
   {
     super(context);
   }

   /**
    * Nothing here checks for attributes already present. Each source attribute yields a newly
    * created child on every call.
    */
   public void copyActivityTypeAttributes(PFAActivityType activityType) throws PFADeploymentException {

     Iterator _children = activityType.getChildElements(activityTypeAttributeClass == null ? activityTypeAttributeClass = PFANotificationMessage.classForName("oracle.wh.runtime.platform.adapter.processflow.PFAActivityTypeAttribute") : activityTypeAttributeClass);

     while (_children.hasNext())
     {

       PFAActivityTypeAttribute _activityTypeAttribute = (PFAActivityTypeAttribute)_children.next();

       PFANotificationMessageAttribute _messageAttr = getFactory().getNotificationMessageAttribute(this.getDeploymentContext());

       _messageAttr.initializeFrom(_activityTypeAttribute);

       this.addChild(_messageAttr);
    }
  }

  /**
   * A null category prunes only attributes that have no category. A non-null category prunes those
   * equal to it by value; for example, category 2 prunes attributes reporting 2 but not those with
   * null.
   */
  public void pruneAttributesByCategory(Integer category) throws PFADeploymentException, InfrastructureException
  {
    Iterator _messageAttributes = getChildElements(notificationMessageAttributeClass == null ? notificationMessageAttributeClass = PFANotificationMessage.classForName("oracle.wh.runtime.platform.adapter.processflow.PFANotificationMessageAttribute") : notificationMessageAttributeClass);

    while (_messageAttributes.hasNext())
    {
      PFANotificationMessageAttribute _messageAttribute = (PFANotificationMessageAttribute)_messageAttributes.next();
      if ( _messageAttribute != null)
      {
        Integer _activityAttributeCategory = _messageAttribute.getCategory();
        if (_activityAttributeCategory == null)
        {
          if (category == null)
            _messageAttribute.prune(true);
        }
        else if ((category != null) && (_activityAttributeCategory.equals(category)))
          _messageAttribute.prune(true);
      }
    }
  }
  static Class classForName(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      // A missing class surfaces as an unchecked NoClassDefFoundError with the original message.
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

  // Lazily resolved class references
  static Class activityTypeAttributeClass;

  static Class notificationMessageAttributeClass;
}
