/*
 * Stand-in for the change-management client's exemplar of a plan.
 */
package oracle.sysman.cmSDK;

import oracle.sysman.vbo.vboz.VbozExemplarImpl;

public class CMExemplar
{
    private VbozExemplarImpl m_exemplar;

    public CMExemplar(VbozExemplarImpl exemplar)
    {
        m_exemplar = exemplar;
    }
}
