/*
 * Stand-in for the installer's environment access (outside code): reads the process environment.
 */
package oracle.sysman.oii.oiip.oiipg;

public class OiipgEnvironment
{
    public OiipgEnvironment()
    {
    }

    /** The value of the environment variable, or null when it is not set. */
    public static String getEnv(String name)
    {
        return System.getenv(name);
    }
}
