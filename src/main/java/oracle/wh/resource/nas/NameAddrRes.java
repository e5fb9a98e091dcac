/*
 * Supplies the English texts for the name-and-address server's status, shutdown, connection, report
 * and field-label messages. It is the base bundle of the NameAddrRes family: ResourceBundle.getBundle
 * uses it for English and every locale without a bundle of its own, and it is the parent consulted
 * from the language bundles for a key they lack.
 */
package oracle.wh.resource.nas;

import java.util.ListResourceBundle;

/**
 * English message bundle, read by key through the ResourceBundle API; every value is a String, so
 * getString works for each key. As the base bundle of its family it has no parent, so a key absent
 * here makes getString throw MissingResourceException.
 */
public class NameAddrRes extends ListResourceBundle
{

  /**
   * ListResourceBundle calls this to build its key-to-value lookup. Each row needs a non-null key
   * and a non-null value, because ListResourceBundle throws NullPointerException on a null when it
   * loads the table.
   */
  public Object[][] getContents()
  {
    // Hands back the static array itself, not a copy. Values with {n} placeholders are plain
    // patterns until a caller fills them. With MessageFormat, the pattern for connectTerminate and
    // the arguments "3", "clientA" and "10:15" give "Connection 3 to client clientA ended at
    // 10:15."
    return contents;
  }

  /**
   * {key, value} rows with the same keys as the language tables. Placeholders are filled by
   * position.
   */
  static final Object contents[][] =
  { {"startPostalReport", "Starting the postal report for {0}, file {1}, group {2}."}
  , {"svcProviderClass", "Service provider class: {0}"}
  , {"inputRoles", "Input roles"}
  , {"processingOptions", "Name and address processing options"}
  , {"CompNotFound", "Component not found"}
  , {"startTime", "Start time: {0}"}
  , {"exitWaitCnt", "Waiting for the last {0} clients to exit"}
  , {"correction", "Correction"}
  , {"outCompID", "Output component ID"}
  , {"latitude", "Latitude"}
  , {"parsing", "Parsing"}
  , {"endPostalReport", "Completed the postal report for {0}, group {1}."}
  , {"logTitle", "Name and Address Server Log"}
  , {"tracingClientID", "Client ID: {0}."}
  , {"hardShutdown", "Hard shutdown command received from {0}"}
  , {"name", "Name"}
  , {"endTime", "End time: {0}"}
  , {"svcProviderClasspathSearched", "CLASSPATH environment variable searched: {0}."}
  , {"reqComp", "Requested output components"}
  , {"softShutdownWait", "The server will shut down once all clients have disconnected"}
  , {"group", "Group"}
  , {"sendingShutdownMsg", "Shutting down the name and address server..."}
  , {"postal", "Postal"}
  , {"shutdownSuccessful", "The server shut down successfully."}
  , {"svrStopStat", "The name and address server stopped at {0}."}
  , {"classpathCheckSuccessful", "All elements of the name and address service provider's CLASSPATH exist."}
  , {"shutdownDenyNoRepos", "Shutdown denied: user '{0}' does not own a repository."}
  , {"roleID", "Role ID"}
  , {"shutConnRefused", "Shutdown denied: the connection to the repository was refused. Check the connection information."}
  , {"connectTerminate", "Connection {0} to client {1} ended at {2}."}
  , {"shutdownDelay", "The server shutdown is delayed. Other sessions may be active."}
  , {"clientConnect", "Client connection {0} to {1} established at {2}"}
  , {"softShutdown", "Soft shutdown command received from {0}"}
  , {"primParseCtry", "Primary parse country"}
  , {"startupSuccessful", "The name and address server has started."}
  , {"groupType", "Group type"}
  , {"svrStartStat", "The name and address server started at {0}."}
  , {"geocoding", "Geocoding"}
  , {"installedCountries", "Installed countries:"}
  , {"port", "Port"}
  , {"exitWaitLast", "Waiting for the last clients to exit"}
  , {"svrStopped", "The name and address server log shows that the server is not running."}
  , {"country", "Country"}
  , {"value", "Value"}
  , {"longitude", "Longitude"}
  , {"noSvcProviderMsg", "No service provider message is available."}
  , {"dualAssign", "Dual address assignment"}
  , {"shutdownDenyInvalidLogin", "Shutdown denied: the user name or password given for the repository connection is not valid."}
  , {"address", "Address"}
  , {"connectTerminateStats", "Connection {0} to client {1} ended at {2}. Transactions completed: {3}."}
  , {"startupInProgress", "Starting the name and address server..."}
  , {"adapterLoading", "Loading the service provider adapter"}
  , {"census", "Census"}
  , {"reposConnectInfo", "Enter the connection information of the repository owner."}
  , {"groupName", "Group name"}
  , {"traceTitle", "Name and Address Server Trace Log"}
  };

}
