/*
 * Stand-in for the business-components session (outside code): the environment and locale an
 * application module is activated with.
 */
package oracle.jbo;

import java.util.Hashtable;
import java.util.Locale;

public interface Session
{
    public Hashtable getEnvironment();

    public Locale getLocale();
}
