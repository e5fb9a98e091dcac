/*
 * Stand-in for the change-management client's line of a destination's script or impact report.
 */
package oracle.sysman.vbo.vboz.VbozDestinationPackage;

public final class VbozLogLine
{
    public String line;

    public VbozLogLine(String line)
    {
        this.line = line;
    }
}
