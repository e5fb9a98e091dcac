/*
 * Deploys and removes one lookup code belonging to its parent OWFLookupType by calling wf_load
 * PL/SQL procedures over the deployment context's JDBC connection. runPhase here calls only
 * deploy, in phase 6, when the element is deployable and needs deployment. Both calls bind the
 * parent type's key and this lookup's key, read back the numeric out parameter, and wrap any
 * SQLException in an OWADeploymentException carrying the lookup key.
 */
package oracle.wh.runtime.platform.adapter.owf;

import java.sql.CallableStatement;
import java.sql.SQLException;
import java.sql.Types;

import oracle.wh.runtime.platform.adapter.InfrastructureException;
import oracle.wh.runtime.platform.adapter.processflow.PFADeploymentContext;
import oracle.wh.runtime.platform.adapter.processflow.PFADeploymentException;
import oracle.wh.runtime.platform.adapter.processflow.PFAEnumeration;

/**
 * The OWFLookup represents a lookup code of an OWFLookupType
 * and deploys it to or removes it from the target system.
 */
public class OWFLookup extends PFAEnumeration
{
   /**
    * Upload block with four placeholders: lookup type key, lookup code, meaning, and parameter 4
    * registered as a NUMERIC out parameter; the description is always null and the protect and
    * custom levels are fixed.
    */
   protected static final String m_upload_lookup_type =
   "begin wf_load.upload_lookup("
   +"x_lookup_type   => ?,"
   +"x_lookup_code   => ?,"
   +"x_meaning       => ?,"
   +"x_description   => null,"
   +"x_protect_level => 20,"
   +"x_custom_level  => 0,"
   +"x_level_error   => ?"
   +");"
   +"end;";

   /**
    * Delete block with three placeholders: lookup type key, lookup code and a NUMERIC out
    * parameter 3.
    */
   protected static final String m_delete_lookup_type =
   "begin wf_load.delete_lookup("
   +"x_lookup_type => ?,"
   +"x_lookup_code   => ?,"
   +"x_level_error => ?"
   +");"
   +"end;";

   public OWFLookup(PFADeploymentContext context)
   {
      super(context);
   }

   /**
    * Runs the parent phases and then deploys this lookup in the deploy phase.
    *
    * @param phases an integer array of phases that have been registered to run
    * @param data data that may be used by the phases
    * @throws PFADeploymentException a known exception has occurred that should not terminate deployment.
    * @throws InfrastructureException an unknown exception has occurred that should terminate deployment.
    */
   public void runPhase(int[] phases, Object data)
      throws PFADeploymentException, InfrastructureException
   {
      super.runPhase(phases, data);
      for(int i = 0; i < phases.length; ++i)
      {
         switch(phases[i])
         {
         case 6:
            if(isDeployable() && isDeploymentRequired())
            {
               deploy();
            }
            break;
         }
      }
   }

   /**
    * Deploy sequence for Enumeration
    * @throws PFADeploymentException
    * @throws InfrastructureException
    */
   public void deploy() throws PFADeploymentException, InfrastructureException
   {
      try
      {
         // The parent must be an OWFLookupType; any other parent makes the cast throw
         // ClassCastException before the call is prepared.
         OWFLookupType _owningType = (OWFLookupType)getParent();

         CallableStatement _cStmt = ((OWADeploymentContext)getDeploymentContext()).getConnection().prepareCall(m_upload_lookup_type);

         _cStmt.setString(1, _owningType.getKey());
         _cStmt.setString(2, getKey());
         // The display name is sent as the lookup meaning.
         _cStmt.setString(3, getDisplayName());

         // Register output parameter for extraction after the exection
         _cStmt.registerOutParameter(4, Types.NUMERIC, 0);

         try
         {
            _cStmt.execute();
            // The out value is read and discarded; the statement is closed in finally even when
            // execute fails.
            _cStmt.getInt(4);
         }
         finally
         {
            _cStmt.close();
         }
      }
      catch(SQLException e)
      {
         Object[] params = new Object[]{getKey()};
         throw new OWADeploymentException("FailedToDeployLookupRPE2068", params, e);
      }
   }

   /**
    * Undeploy sequence for enumeration
    * @throws PFADeploymentException
    * @throws InfrastructureException
    */
   public void undeploy() throws PFADeploymentException, InfrastructureException
   {
      try
      {
         // Removal uses the same parent cast and key pair as deploy, so the lookup must still be
         // attached to its type.
         OWFLookupType _owningType = (OWFLookupType)getParent();

         CallableStatement _cStmt = ((OWADeploymentContext)getDeploymentContext()).getConnection().prepareCall(m_delete_lookup_type);

         _cStmt.setString(1, _owningType.getKey());
         _cStmt.setString(2, getKey());

         // Register output parameter for extraction after the exection
         _cStmt.registerOutParameter(3, Types.NUMERIC, 0);

         try
         {
            _cStmt.execute();
            _cStmt.getInt(3);
         }
         finally
         {
            _cStmt.close();
         }
      }
      catch(SQLException e)
      {
         Object[] params = new Object[]{getKey()};
         // A failure wraps the SQLException with this lookup's key.
         throw new OWADeploymentException("FailedToUnDeployItemAttributeRPE2010", params, e);
      }
   }
}
