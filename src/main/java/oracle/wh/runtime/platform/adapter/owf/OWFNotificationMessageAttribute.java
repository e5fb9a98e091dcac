/*
 * Represents one attribute of a notification message and uploads it through
 * wf_load.upload_message_attribute. modifyParameters gives input attributes, or attributes with no
 * mode, the context's text type. runPhase lets the parent run its phases and then deploys in phase
 * 6. deploy takes the message name and the sequence from the parent message, and asks the
 * deployment context for the subtype, format, default value and value type.
 */
package oracle.wh.runtime.platform.adapter.owf;

import java.sql.CallableStatement;
import java.sql.SQLException;
import java.sql.Types;

import oracle.wh.runtime.platform.adapter.InfrastructureException;
import oracle.wh.runtime.platform.adapter.processflow.PFADeploymentContext;
import oracle.wh.runtime.platform.adapter.processflow.PFADeploymentException;
import oracle.wh.runtime.platform.adapter.processflow.PFAMessageType;
import oracle.wh.runtime.platform.adapter.processflow.PFANotificationMessageAttribute;
import oracle.wh.runtime.platform.adapter.processflow.PFAParameter;

public class OWFNotificationMessageAttribute
   extends PFANotificationMessageAttribute
{
    public OWFNotificationMessageAttribute(PFADeploymentContext context)
    {
        super(context);
    }
    /**
    * Update Attributes for this component
    */
   public void modifyParameters()
    throws PFADeploymentException, InfrastructureException
   {
      Integer mode = this.getMode();
      // A null mode is treated like IN; OUT attributes such as RESULT keep their own data type.
      if(mode == null || mode.equals(PFAParameter.Mode_IN))
      {
      this.setDataType(getDeploymentContext().getTextType());
      }
   }

   public void runPhase(int[] phases, Object task)
   throws PFADeploymentException, InfrastructureException
   {
      super.runPhase(phases, task);
      // Only phase 6 does anything here, and once per occurrence in the array.
      for (int p=0; p<phases.length; p++)
      {
        int phase = phases[p];
        switch (phase)
        {
          // deploy phase
          case 6:
             if (isDeployable() && isDeploymentRequired())
                deploy();
          break;
        }
      }
   }

   /**
    * Holds the level-error output from the last deploy call.
    */
   protected int m_levelError = 0;
   /**
    * The protect level, custom level and attach are fixed in the SQL text, leaving eleven inputs
    * and one numeric output.
    */
   protected static final String m_upload_message_attribute =
         "begin wf_load.upload_message_attribute("
         + "x_message_type       => ?,"
         + "x_message_name       => ?,"
         + "x_name               => ?,"
         + "x_display_name       => ?,"
         + "x_description        => ?,"
         + "x_sequence           => ?,"
         + "x_type               => ?,"
         + "x_subtype            => ?,"
         + "x_protect_level      => 20,"
         + "x_custom_level       => 0,"
         + "x_format             => ?,"
         + "x_default            => ?,"
         + "x_value_type         => ?,"
         + "x_attach             => null,"
         + "x_level_error        => ?"
         + ");"
         + "end;";

   public void deploy()
      throws PFADeploymentException, InfrastructureException
   {
      OWADeploymentContext context = (OWADeploymentContext) getDeploymentContext();      
        try
        {            
            // The parent must be a PFAMessageType, or the cast throws ClassCastException before
            // any SQL runs.
            PFAMessageType message = (PFAMessageType) getParent();
            CallableStatement stmt = context.getConnection().prepareCall(
                    m_upload_message_attribute);            
            stmt.setString(1, getPackage().getKey());
            stmt.setString(2, message.getKey());
            stmt.setString(3, getKey());
            stmt.setString(4, getDisplayName());
            stmt.setString(5, getDescription());
            // The sequence is this attribute's position among the parent's children as given by
            // indexOfChild, so inserting children changes it.
            stmt.setInt(6, message.indexOfChild(this));
            stmt.setString(7, this.getNativeType());
            // The subtype, format, default value and value type are all worked out by the context
            // from this attribute.
            stmt.setString(8, context.getWorkflowMessageAttrSubType(this));
            stmt.setString(9, context.getWorkflowDisplayFormat(this));
            stmt.setString(10, context.getSourceWorkflowValue(this));
            stmt.setString(11, context.getWorkflowValueType(this));
            stmt.registerOutParameter(12, Types.NUMERIC, 0);
            try
            {
              stmt.execute();
              // The output is stored in m_levelError; failure is reported only by a SQLException.
              m_levelError  = stmt.getInt(12);
              
            }
            finally
            {
                stmt.close();
            }
        }
        catch (SQLException e)
        {
            // The parent is fetched again and a null parent is allowed, so the error message name
            // may be null.
            PFAMessageType message = 
                (PFAMessageType) getParent();
            String messageName = null;
            if (message != null)
            {
                messageName = message.getKey();
            }
            Object[] params = {messageName, this.getKey()};
            throw new OWADeploymentException(
                "FailedToDeployMessageAttributeRPE2178", params, e);
        }
    }
}
