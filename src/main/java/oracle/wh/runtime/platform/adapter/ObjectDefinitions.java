/*
 * The object definitions of a deployment, or the sub-objects of one definition, by position.
 */
package oracle.wh.runtime.platform.adapter;

public interface ObjectDefinitions
{
    public int getNumberOfObjects();

    public ObjectDefinition getObjectDefinition(int index);
}
