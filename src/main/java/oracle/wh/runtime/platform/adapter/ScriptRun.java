/*
 * One earlier run of a script and the audit status it ended with.
 */
package oracle.wh.runtime.platform.adapter;

public interface ScriptRun
{
    public int getAuditStatus();
}
