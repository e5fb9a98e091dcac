/*
 * One object the DDL parser found: a new object (an exemplar of the plan, built from its CREATE
 * statement) or changes to an existing one (a directive, whose modifications are the statements
 * on it). q names the object as the script named it.
 */
package oracle.wh.runtime.platform.adapter.odb.DDLParser;

import oracle.sysman.vbo.VboDBObjectImpl;

public class ImplWrapper
{
    public boolean isNew;

    // the change-management object type (VxxTypeConstants)
    public int type;

    public VboDBObjectImpl implObject;

    public QualifiedName q;

    public ImplWrapper(boolean isNew, int type, VboDBObjectImpl implObject, QualifiedName q)
    {
        this.isNew = isNew;
        this.type = type;
        this.implObject = implObject;
        this.q = q;
    }
}
