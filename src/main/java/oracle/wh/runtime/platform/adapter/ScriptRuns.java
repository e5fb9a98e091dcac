/*
 * The earlier runs of one script, by position.
 */
package oracle.wh.runtime.platform.adapter;

public interface ScriptRuns
{
    public int getNumberOfRuns();

    public ScriptRun getRun(int index);
}
