/*
 * The reference data type of a Workflow deployment; its values are uploaded as constants.
 */
package oracle.wh.runtime.platform.adapter.owf;

import oracle.wh.runtime.platform.adapter.processflow.PFADeploymentContext;
import oracle.wh.runtime.platform.adapter.processflow.PFAReferenceType;

public class OWAReferenceType extends PFAReferenceType
{
  public OWAReferenceType(PFADeploymentContext context)
  {
    super(context);
  }
}
