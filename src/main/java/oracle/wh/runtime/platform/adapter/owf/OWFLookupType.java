/*
 * Represents a workflow lookup type and writes it to the database, or removes it, through
 * anonymous PL/SQL blocks that call the wf_load package. The constructor creates the type as an
 * enumeration of kind "LOOKUP" with a default entry keyed "DEFAULT". setKey also takes an
 * alternate key from the deployment context. runPhase lets the parent run its phases first and
 * then calls deploy in phase 6. deploy and undeploy need the deployment context to be an
 * OWADeploymentContext whose connection is open.
 */
package oracle.wh.runtime.platform.adapter.owf;

import java.sql.CallableStatement;
import java.sql.SQLException;
import java.sql.Types;

import oracle.wh.runtime.platform.adapter.InfrastructureException;
import oracle.wh.runtime.platform.adapter.processflow.PFADeploymentContext;
import oracle.wh.runtime.platform.adapter.processflow.PFADeploymentException;
import oracle.wh.runtime.platform.adapter.processflow.PFAEnumeration;
import oracle.wh.runtime.platform.adapter.processflow.PFAEnumerationType;
import oracle.wh.runtime.platform.adapter.processflow.PFAPackage;

public class OWFLookupType extends PFAEnumerationType
{

    public OWFLookupType(PFADeploymentContext context)
    {
      super(context, "LOOKUP");

      // If the factory throws, the type is built without a default value and the constructor still
      // completes.
      try
      {
        // set up a default value entry
        PFAEnumeration defValue = getFactory().getEnumeration(context);
        defValue.setKey("DEFAULT");
        this.setDefaultValue(defValue);
      }
      catch (PFADeploymentException e)
      {
        ;
      }
    }

    public void setKey(String key) throws PFADeploymentException
    {
      super.setKey(key);
      // The lookup uses getKey() after super has stored the key, so it sees the key in whatever
      // form the parent keeps it; without a mapping the alternate key is left unchanged.
      String altKey = getDeploymentContext().lookupEAValue(getKey());
      if(altKey != null)
      setAltKey(altKey);
    }

    public String getWorkflowDisplayFormat()
    {
      return getKey();
    }

    public Boolean getDeploymentRequired()
    {
      // Only null is replaced, so an explicit false from the parent is kept.
      Boolean deploymentRequired = super.getDeploymentRequired();
      // By default, a deployable object requires deployment
      if (deploymentRequired == null)
      {
        deploymentRequired = new Boolean(true);
      }
      return deploymentRequired;
    }

    public void runPhase(int[] phases, Object task)
       throws PFADeploymentException, InfrastructureException
   {
        super.runPhase(phases, task);
        // Only phase 6 has an effect here, and the phases are handled in array order; a 6 listed
        // twice deploys twice.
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

   public void deploy() throws PFADeploymentException,
      InfrastructureException
   {
      try
      {
        // Package is set as parent object
        PFAPackage pkg = getPackage();
        // The cast throws ClassCastException unless the context is an OWADeploymentContext.
        CallableStatement stmt = ((OWADeploymentContext) getDeploymentContext())
                                  .getConnection()
                                  .prepareCall(m_upload_lookup_type);
        // Positions follow the placeholders in m_upload_lookup_type: 1 lookup type, 2 display
        // name, 3 description, 4 item type (the package key), 5 level-error output.
        stmt.setString(1, this.getKey());
        stmt.setString(2, this.getDisplayName());
        stmt.setString(3, this.getDescription());
        stmt.setString(4, pkg.getKey());
        stmt.registerOutParameter(5, Types.NUMERIC, 0);
        try
        {
          stmt.execute();
          // The output value is read but not kept, so only a SQLException reports failure.
          stmt.getInt(5);
        }
        finally
        {
          // Closing in finally frees the statement even when execute throws.
          stmt.close();
        }
      }
      catch (SQLException e)
      {
          Object[] params = {this.getKey()};
          throw new OWADeploymentException(
              "FailedToDeployLookupTypeRPE2069", params, e);
      }
    }

    public void undeploy()
    throws PFADeploymentException, InfrastructureException
    {
        CallableStatement stmt;
        try
        {
          stmt = ((OWADeploymentContext) getDeploymentContext())
                         .getConnection()
                         .prepareCall(m_delete_lookup_type);
          stmt.setString(1, this.getKey());
          stmt.setString(2, getPackage().getKey());
          stmt.registerOutParameter(3, Types.NUMERIC, 0);
          try
          {
            stmt.execute();
            stmt.getInt(3);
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
              "FailedToUnDeployItemAttributeRPE2010", params, e);
        }
    }
    /**
     * The protect and custom levels are fixed in the SQL text, so four inputs and one numeric
     * output are bound.
     */
    protected static final String m_upload_lookup_type =
        "begin wf_load.upload_lookup_type("
      + "x_lookup_type   => ?,"
      + "x_display_name  => ?,"
      + "x_description   => ?,"
      + "x_protect_level => 20,"
      + "x_custom_level  => 0,"
      + "x_item_type     => ?,"
      + "x_level_error   => ?"
      + ");"
      + "end;";

    protected static final String m_delete_lookup_type =
      "begin wf_load.delete_lookup_type("
      + "x_lookup_type => ?,"
      + "x_item_type   => ?,"
      + "x_level_error => ?"
      + ");"
      + "end;";
}
