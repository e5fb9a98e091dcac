/*
 * Static, process-wide store for runtime service settings. initialize selects either server-node
 * mode (a node id) or client mode (a client home) and reloads override properties from files under
 * ../admin. getProperty checks those file properties first and otherwise reads the property_value
 * CLOB from wb_rt_platform_properties. getRuntimeHome returns the client home in client mode, or
 * looks up the node's server_side_home. initialize must run before getProperty, and each call to
 * it replaces all earlier state.
 */
package oracle.wh.runtime.platform.service.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.Reader;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;

/**
 * This final class manages the Runtime Service properties.
 * Properties and node information are loaded from the service metadata tables as well as from a file named
 * Runtime.properties under the ../admin directory.  The Runtime.properties 
 * in ../admin has properties that
 * override the same named properties loaded from the metadata tables.  A schema-specific
 * Runtime_<SCHEMA>.properties file in ../admin is loaded after it, when a platform schema is given.
 */

public final class PropertiesManager
{
    /**
     * -1 in client mode; getRuntimeHome queries with this id only when m_clientHome is null.
     */
    private static int      m_nodeId;
    /**
     * A non-null value selects client mode; getRuntimeHome then returns it without a query.
     */
    private static String   m_clientHome;
    /**
     * Created only by loadFileProperties, so it stays null until one of the initialize methods has
     * run.
     */
    private static Properties m_fileProperties;
    private static String 	m_platformSchema;
  
    /**
     * Initializes the PropertiesManager for a runtime service node.
     *
     * @param nodeId the current runtime service node
     * @param platformSchema the platform schema, used to locate schema-specific property files
     */

    public static void initialize(int nodeId, String platformSchema)
    {
        m_nodeId = nodeId;
        // Clearing the client home is what makes getRuntimeHome query the node's server-side home.
        m_clientHome = null;
        m_platformSchema = platformSchema;
        loadFileProperties();
    }

    /**
     * Initializes the PropertiesManager for a client home.
     *
     * @param clientHome the client home for users whose profiles are only on the client
     * @param platformSchema the platform schema, used to locate schema-specific property files
     */

    public static void initialize(String clientHome, String platformSchema)
    {
        m_clientHome = clientHome;
        // If clientHome is passed as null, getRuntimeHome falls into the query branch and uses
        // node id -1.
        m_nodeId = -1;
    	m_platformSchema = platformSchema;        
        loadFileProperties();
    }

    /**
     * Retrieves the platform's runtime home directory, as registered on the server side.
     *
     * @param connection the connection to the runtime service platform repository
     * @exception SQLException
     */

    public static String getRuntimeHome(Connection connection)
    throws SQLException
    {
        String result = null;

        // Mode check: a null client home means server-node mode, and the home comes from the
        // service node table.
        if (m_clientHome == null)
        {
        	PreparedStatement stmt = null;
        	ResultSet rset = null;
        	
	        try
	        {	
		        stmt = connection.prepareStatement(
		            "select   server_side_home " +
		            "from   wb_rt_service_nodes " +
		            "where   node_id = ?");

		        stmt.setInt(1, m_nodeId);

		        rset = stmt.executeQuery();

		        // Only the first returned row is read.
		        rset.next();
		        result = rset.getString(1);
	        }
        	finally
        	{
        	    // Each close has its own try, so a failure closing the result set still lets the
        	    // statement close, and close errors never replace an exception from the query.
        	    try
        	    {
        	        if (rset != null)
        	        {
        	            rset.close();
        	        }
        	    }
        	    catch (Throwable t) {} // Ignore errors on close

				try
        		{
					if (stmt != null)
					{ 
						stmt.close();
					}
				}
        	   	catch (Throwable t) {} // Ignore errors on close
        	}
        }
        else
        {
        	result = m_clientHome;
        }
        return result;
    }

    /**
     * Retrieves the current value of a property with the specified name.  File-based
     * properties take precedence; otherwise a value must be registered in the metadata
     * repository or a SQLException occurs.
     *
     * @param connection the active jdbc connection
     * @param path what uniquely identifies this property
     * @exception SQLException
     */

    public static String getProperty(Connection connection, String path)
    throws SQLException
    {
        // File properties win: a key present in either ../admin file is returned as is, even an
        // empty string, without touching the database.
        String result = m_fileProperties.getProperty(path);

        if (result == null)
        {
        	Clob propValue = null;
        	PreparedStatement stmt = null;
        	ResultSet rset = null;
        	
	        try
	        {	
		        stmt = connection.prepareStatement(
		            "select   property_value " +
		            "from   wb_rt_platform_properties " +
		            "where   property_path = ?");

		        stmt.setString(1, path);

		        rset = stmt.executeQuery();
		
		        rset.next();
		        propValue = rset.getClob(1);
   	        }
        	finally
        	{
        	    try
        	    {
        	        if (rset != null)
        	        {
        	            rset.close();
        	        }
        	    }
        	    catch (Throwable t) {} // Ignore errors on close

				try
        		{
					if (stmt != null)
					{ 
						stmt.close();
					}
				}
        	   	catch (Throwable t) {} // Ignore errors on close
        	}

        	// A SQL NULL property value leaves result null.
        	if (propValue != null)
        	{
	        	StringBuffer buffer = new StringBuffer(4000);
		        Reader reader = propValue.getCharacterStream();
		        try
		        {
		        	// The CLOB is copied one character at a time; the buffer starts at 4000
		        	// characters and grows for longer values.
		        	for (int ch = reader.read(); ch >= 0; ch = reader.read())
		        	{
		        	    buffer.append((char)ch);
		        	}
		        }
		        catch (IOException e)
		        {
		        	SQLException sqle = new SQLException("Unable to read property value for " + path);
		        	sqle.initCause(e);
		        	throw sqle;
		        }
		        finally
		        {
		        	try
		        	{
			        	reader.close();
		        	}
		        	catch (Throwable t) {} // Ignore errors on close
		        } // try
		        result = buffer.toString();
	        } // if
        }
        return result;
    }

    //******************************************************************************
    // Property loading and caching
    //******************************************************************************

    // Load properties from an alternate source

    private static void loadFileProperties()
    {
        // A new Properties object each time, so overrides from an earlier initialize do not carry
        // over.
        m_fileProperties = new Properties();

        FileInputStream propsStream = null;
        try
        {
	        // The path is relative to the process working directory, not to the runtime home.
	        propsStream = new FileInputStream(
	            new String("../admin/Runtime.properties"));
            m_fileProperties.load(propsStream);
        }
        catch (Exception except) {} // Ok if the properties aren't found
        finally
        {
        	try
        	{
	        	if (propsStream != null)
	        	{
	        	    propsStream.close();
	        	}
	        }
	        catch (Throwable t) {}
	    	// Reset so the schema block's finally cannot close this stream a second time.
	    	propsStream = null;
        }

        // The schema file loads into the same Properties object after Runtime.properties, so its
        // keys replace same-named keys. For example, schema "rt_owner" reads
        // ../admin/Runtime_RT_OWNER.properties.
        if ((m_platformSchema != null) && (m_platformSchema.length() > 0)) 
        {
            try
            {
            	// The schema name is upper-cased to form the properties file postfix,
            	// so the file must be named Runtime_<SCHEMA>.properties in upper case.
            	
            	String _postfix = m_platformSchema.toUpperCase();  

                propsStream = new FileInputStream(
                    new String("../admin/Runtime_" + _postfix + ".properties"));
                   m_fileProperties.load(propsStream);
           }
            catch (Exception except) {} // Ok if the properties aren't found
	        finally
	        {
	        	try
	        	{
		        	if (propsStream != null)
		        	{
		        	    propsStream.close();
		        	}
		        }
		        catch (Throwable t) {}
		    	propsStream = null;
	        }
        }
    }
}
