/*
 * Stand-in for the change-management client's database object handle.
 */
package oracle.sysman.cmSDK;

import oracle.sysman.vbo.VboDBObjectImpl;

public class CMDBObject
{
    private VboDBObjectImpl m_object;

    public CMDBObject(VboDBObjectImpl object)
    {
        m_object = object;
    }

    public VboDBObjectImpl getVboDBObjectImpl()
    {
        return m_object;
    }
}
