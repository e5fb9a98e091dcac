/*
 * Stand-in for the change-management client's directive of a plan.
 */
package oracle.sysman.cmSDK;

import oracle.sysman.vbo.vboz.VbozDirectiveImpl;

public class CMDirective
{
    private VbozDirectiveImpl m_directive;

    public CMDirective(VbozDirectiveImpl directive)
    {
        m_directive = directive;
    }
}
