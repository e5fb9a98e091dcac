/*
 * Represents a workflow notification message. It gathers its subject, bodies and priority from
 * CFG: attributes and turns the EXIT_CODE attribute into a RESULT output. It adds SYS: attributes
 * and uploads the message through wf_load.upload_message. runPhase drives the work: phase 102 adds
 * the SYS:tla attribute, phase 3 adds SYS:key, phase 2 rewrites the attributes, and phase 6
 * deploys. Within one call these run in the order the array lists them. The subject, body and
 * priority fields are filled during the rewrite and read by deploy. The TLA and alternate key come
 * from deployed message data held by the owning OWFItemType, keyed by the upper-case message name.
 */
package oracle.wh.runtime.platform.adapter.owf;

import java.sql.CallableStatement;
import java.sql.SQLException;
import java.sql.Types;
import java.util.HashMap;
import java.util.Iterator;

import oracle.wh.runtime.platform.adapter.InfrastructureException;
import oracle.wh.runtime.platform.adapter.processflow.PFADataConstant;
import oracle.wh.runtime.platform.adapter.processflow.PFADataSource;
import oracle.wh.runtime.platform.adapter.processflow.PFADataStore;
import oracle.wh.runtime.platform.adapter.processflow.PFADataType;
import oracle.wh.runtime.platform.adapter.processflow.PFADeployable;
import oracle.wh.runtime.platform.adapter.processflow.PFADeploymentContext;
import oracle.wh.runtime.platform.adapter.processflow.PFADeploymentException;
import oracle.wh.runtime.platform.adapter.processflow.PFANotificationMessage;
import oracle.wh.runtime.platform.adapter.processflow.PFAParameter;
import oracle.wh.runtime.platform.service.util.TraceManager;

public class OWFNotificationMessage extends PFANotificationMessage
                                    implements PFADeployable
{
    /**
     * The accepted priority range is PRIORITY_high to PRIORITY_low, 1 to 99 inclusive.
     */
    public static final int PRIORITY_high = 1;
    public static final int PRIORITY_normal = 50;
    public static final int PRIORITY_low = 99;
    private String m_subject = null;
    private String m_plain_body = null;
    private String m_html_body = null;
    private int m_priority = PRIORITY_normal;
    /**
     * Holds the level-error output from the last deploy call.
     */
    protected int m_levelError = 0;
    protected String m_logMessage = null;
    public OWFNotificationMessage(PFADeploymentContext context)
    {
        super(context);
    }

    public String initTLA()
    {
        try
        {
          // A TLA that is already set is returned as is, without looking at deployed data again.
          if(getTLA() != null)
            return getTLA();
          // A package that is not an OWFItemType throws here; the catch below traces the error and
          // returns the current TLA, which may be null.
          OWFItemType itemType = (OWFItemType) getPackage();
            if (itemType != null)
            {
                HashMap messages = itemType.getDeployedMessageData();
                if (messages != null)
                {
                    // messages are keyed by upper case message name
                    HashMap messageProps =
                        (HashMap) messages.get(getKey().toUpperCase());
                    if (messageProps != null)
                    {
                        String tla = (String) messageProps.get("SYS:tla");
                        setTLA(tla);
                    }
                }
            }
        }
        catch (Exception e)
        {
            TraceManager.trace(e);
        }
        return getTLA();
    }
    
    public void transferExitCodeToReturn() 
    throws PFADeploymentException, InfrastructureException
    {      
      OWADeploymentContext context = (OWADeploymentContext)getDeploymentContext();

      Iterator iter = getChildElements(
          OWFNotificationMessageAttribute.class);
      OWFNotificationMessageAttribute responseParam = null;
      PFADataStore defaultResponseValue = null;
      PFADataStore results = null;
      PFADataType dataType = null;
      String displayName = null;

      // The first pass consumes the configuration attributes and rewrites EXIT_CODE. The defaults
      // set along the way depend on the order of the attributes.
      while (iter.hasNext())
      {
        OWFNotificationMessageAttribute att = (OWFNotificationMessageAttribute) iter.next();
        if (att == null) continue;
        String attKey = att.getKey();
        PFADataSource dataSource = att.getDataSource();
        if (attKey == null) continue;
        // EXIT_CODE becomes the output attribute RESULT. Its display name is the data type's final
        // display name, or "Response" if that is null. Its source is the default response when
        // CFG:DEFAULT_RESPONSE came earlier; if it comes later, the branch below patches it.
        if (attKey.equalsIgnoreCase("EXIT_CODE"))
        {
            dataType = att.getDataType();
            displayName = dataType.getFinalDisplayName();
            responseParam = att;
            att.setKey("RESULT");
            att.setAltKey(null);
            if(displayName != null)
              att.setDisplayName(displayName);
            else
              att.setDisplayName("Response");
            att.setAltDisplayName(null);
            att.setMode(PFAParameter.Mode_OUT);
            att.setDataSource(defaultResponseValue);
            att.setCategory(PFADataStore.Category_CUSTOM);
            att.setDeploymentRequired(true);
            continue;
        }
        else if (dataSource == null || !(dataSource instanceof PFADataStore))
        {
          continue;
        }
        results = (PFADataStore) dataSource;
        String val = results.getDataValue();
        // Each recognised CFG: attribute is pruned after use. Only the subject and the two bodies
        // have their values copied into fields.
        if (attKey.equalsIgnoreCase("CFG:SUBJECT"))
        {
          setSubject(val);
          att.prune();
        }
        else if (attKey.equalsIgnoreCase("CFG:TEXT_BODY"))
        {
          setPlainBody(val);
          att.prune();
        }
        else if (attKey.equalsIgnoreCase("CFG:HTML_BODY"))
        {
          setHTMLBody(val);
          att.prune();
        }
        else if (attKey.equalsIgnoreCase("CFG:PERFORMER"))
        {
          att.prune();
        }
        else if (attKey.equalsIgnoreCase("CFG:EXPAND_ROLES"))
        {
          att.prune();
        }
        else if (attKey.equalsIgnoreCase("CFG:TIMEOUT"))
        {
          att.prune();
        }
        else if (attKey.equalsIgnoreCase("CFG:RESPONSE_PROCESSOR"))
        {
          att.prune();
        }
        // Updates the priority of the notification message from CFG:PRIORITY
        else if (attKey.equalsIgnoreCase("CFG:PRIORITY"))
        {
              // Only constant sources are read. "10" sets priority 10, while "0", "100" or
              // non-numeric text leave the current priority (normally 50) unchanged.
              if(val != null && results instanceof PFADataConstant)
              {
                int respPriority = -1;
                try
                {
                    respPriority = Integer.parseInt(val);
                }
                catch(Throwable t){}
                if(respPriority >= PRIORITY_high && respPriority <= PRIORITY_low)
                    setPriority(respPriority);
              }
          att.prune();
        }
         else if (attKey.equalsIgnoreCase("CFG:DEFAULT_RESPONSE"))
         {
          // Kept so that an EXIT_CODE attribute found later in the loop picks it up at its own
          // branch.
          defaultResponseValue = results;
          if(responseParam != null)
          {
           responseParam.setDataSource(defaultResponseValue);
          }
          att.prune();
         }

      }
      // Task and system category attributes are removed after the loop, so the second pass does
      // not see them.
      pruneAttributesByCategory(PFADataStore.Category_TASK);
      pruneAttributesByCategory(PFADataStore.Category_SYSTEM);
      //Second Iteration to update HTML and Plain Text Attribute ref.
      iter = getChildElements(
          OWFNotificationMessageAttribute.class);
      String htmlBody = getHTMLBody();
      String textBody = getPlainBody();
      // A body counts only with two or more characters; when neither body qualifies, no reference
      // rewriting is done.
      if((htmlBody == null || htmlBody.length() < 2) &&
         (textBody == null || textBody.length() < 2))
        return;

      // Every "&" plus an attribute key in each body is replaced by "&" plus that attribute's
      // final key, via the context's replace.
      while (iter.hasNext())
      {
        OWFNotificationMessageAttribute att =
          (OWFNotificationMessageAttribute) iter.next();
        if (att == null) continue;
        if(htmlBody != null && htmlBody.length() > 1)
          htmlBody = context.replace(htmlBody, "&" + att.getKey(),
                                     "&" + att.getFinalKey());
        if(textBody != null && textBody.length() > 1)
          textBody = context.replace(textBody, "&" + att.getKey(),
                                     "&" + att.getFinalKey());
      }
      setHTMLBody(htmlBody);
      setPlainBody(textBody);
    }

    public void processAttributes()
      throws PFADeploymentException, InfrastructureException
   {
     OWFNotificationMessageAttribute tlaSysAtt =
       (OWFNotificationMessageAttribute) getFactory().getNotificationMessageAttribute(
          getDeploymentContext());

      // Position 0 places SYS:tla ahead of the existing attributes. The value passed to
      // resolveDataValue is the TLA enclosed in double quotes.
      insertChildAt(tlaSysAtt, 0);
      tlaSysAtt.setKey("SYS:tla");
      tlaSysAtt.setDisplayName("SYS:tla");
      tlaSysAtt.setDataType(resolveDataType("STRING"));
      tlaSysAtt.setDataSource(tlaSysAtt.resolveDataValue("\"" + getTLA() + "\""));
      tlaSysAtt.setDeploymentRequired(true);
   }

    public void addLongKeyAttribute()
    throws PFADeploymentException, InfrastructureException
    {
      // Without a long key no SYS:key attribute is added.
      if(getLongKey() == null)
      {
        return;
      }
      OWFNotificationMessageAttribute longKeyAtt =
         (OWFNotificationMessageAttribute) getFactory().getNotificationMessageAttribute(
            getDeploymentContext());

      // Also inserted at 0, so if phase 102 ran first SYS:key ends up ahead of SYS:tla.
      insertChildAt(longKeyAtt, 0);
      longKeyAtt.setKey("SYS:key");
      longKeyAtt.setDisplayName("SYS:key");
      longKeyAtt.setDataType(longKeyAtt.resolveDataType("STRING"));
      longKeyAtt.setDataSource(longKeyAtt.resolveDataValue("\"" + getLongKey() + "\""));
      longKeyAtt.setDeploymentRequired(true);
    }

    public void runPhase(int[] phases, Object task)
        throws PFADeploymentException, InfrastructureException
   {
        // Parent phases run first for every call.
        super.runPhase(phases, task);
        for (int p=0; p<phases.length; p++)
       {
        int phase = phases[p];
        switch (phase)
        {
            case 102:
              processAttributes();
            break;
            case 3:
              addLongKeyAttribute();
            break;
            case 2:
              // turn the "EXIT_CODE" attribute into the "RESULT" attribute
              transferExitCodeToReturn();
            break;
            // deploy phase
            case 6:
                if (isDeployable() && isDeploymentRequired())
                  deploy();
                break;
        }
    }
   }

    public void deploy() throws PFADeploymentException,
        InfrastructureException
    {
        OWADeploymentContext context = (OWADeploymentContext) getDeploymentContext();        
          try
          {
            // Binding order follows m_upload_message: 1 item type (package key), 2 name, 3 display
            // name, 4 description, 5 subject, 6 plain body, 7 HTML body, 8 priority, 9 level-error
            // output.
            CallableStatement stmt = context.getConnection().prepareCall(
                m_upload_message);
            stmt.setString(1, getPackage().getKey());
            stmt.setString(2, getKey());
            stmt.setString(3, getDisplayName());
            stmt.setString(4, getDescription());
            stmt.setString(5, getSubject());
            String plainBody = getPlainBody();
            stmt.setString(6, plainBody);
            String htmlBody = getHTMLBody();
            stmt.setString(7, htmlBody);
                
            stmt.setInt(8, getPriority());
          stmt.registerOutParameter(9, Types.NUMERIC, 0);
          try
          {
            stmt.execute();
            int err = stmt.getInt(9);
            // The output is stored in m_levelError; only a SQLException causes the method to
            // throw.
            m_levelError = err;
          }
          finally
          {
            stmt.close();
          }
        }
        catch (SQLException e)
        {
            Object[] params = {this.getKey()};
            throw new OWADeploymentException(
                "FailedToDeployMessageRPE2179", params, e);
        }        
    }

    protected static final String m_upload_message =  
        "begin wf_load.upload_message("
     + "x_type            => ?,"
     + "x_name            => ?,"
     + "x_display_name    => ?,"
     + "x_description     => ?,"
     + "x_subject         => ?,"
     + "x_body            => ?,"
     + "x_html_body       => ?,"
     + "x_protect_level   => 20,"
     + "x_custom_level    => 0,"
     + "x_default_priority=> ?,"
     + "x_read_role       => null,"
     + "x_write_role      => null,"
     + "x_level_error     => ?"
     + ");"
     + "end;";

    public void setSubject(String subject)
    {
      m_subject = subject;
    }

    public String getSubject()
    {
      return m_subject;
    }

    public void setPlainBody(String body)
    {
      m_plain_body = body;
    }

    public String getPlainBody()
    {
      return m_plain_body;
    }

    public void setHTMLBody(String body)
    {
      m_html_body = body;
    }

    public String getHTMLBody()
    {
      return m_html_body;
    }

    public void setPriority(int priority)
    {
        m_priority = priority;
    }

    public int getPriority()
    {
      return m_priority;
    }

    public void finalKeySet()
    {
      // An alternate key that is already set is kept. Otherwise the deployed SYS:key for this
      // message becomes the alternate key, but only when it differs from the key ignoring case.
      if(getAltKey() == null)
      {
        OWFItemType itemType = (OWFItemType) getPackage();
        if(itemType != null)
        {
          HashMap messages = itemType.getDeployedMessageData();
          if(messages != null)
          {
              // messages are keyed by upper case message name
            HashMap messageProps = (HashMap) messages.get(getKey().toUpperCase());
            if(messageProps != null)
            {
              String fullKey = (String) messageProps.get("SYS:key");
              if (fullKey != null && !fullKey.equalsIgnoreCase(getKey()))
                setAltKey(fullKey);
            }
          }
        }
      }
      // Runs whether or not the alternate key changed, so the TLA is resolved at the same time.
      initTLA();
    }
}
