/*
 * The scripts of one object definition, by position.
 */
package oracle.wh.runtime.platform.adapter;

public interface Scripts
{
    public int getNumberOfScripts();

    public Script getScript(int index);
}
