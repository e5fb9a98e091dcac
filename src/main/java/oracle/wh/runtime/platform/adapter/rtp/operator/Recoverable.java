/*
 * Marks an operator that can be run again in recovery mode after the service stopped during a
 * run.
 */
package oracle.wh.runtime.platform.adapter.rtp.operator;

public interface Recoverable
{
}
