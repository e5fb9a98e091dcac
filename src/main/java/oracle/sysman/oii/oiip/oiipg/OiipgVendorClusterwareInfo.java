/*
 * Vendor-clusterware backend: it decides whether vendor clusterware is present, either through the
 * cluster library's check or, on the other handled platform group, through a registry key. When it
 * is present, the backend loads the node names and the local node name into the inherited fields,
 * using a ClusterInfo built on a location taken from installer system properties. isCluster must
 * run first: it fills the fields returned by getNodeNames and getLocalNodeName, and it records the
 * location that getVirtualHostName uses. The static getClusterInfo builds a fresh ClusterInfo at
 * the same location and lets ClusterInfoException propagate. The other lookups log such failures
 * and return null or false.
 */
package oracle.sysman.oii.oiip.oiipg;

import java.io.File;

import oracle.ops.mgmt.cluster.Cluster;
import oracle.ops.mgmt.cluster.ClusterInfo;
import oracle.ops.mgmt.cluster.ClusterInfoException;
import oracle.ops.mgmt.cluster.Version;
import oracle.sysman.oii.oiio.oiiol.OiiolTextLogger;
import oracle.sysman.oii.oiip.osd.win32.OiipwWin32NativeCalls;
import oracle.sysman.oii.oiix.OiixFunctionOps;
import oracle.sysman.oii.oiix.OiixPlatform;
import oracle.sysman.oii.oiix.OiixResourceBundle;

/**
 * Implements clusterware-specific functions for clusterware found only on the
 * vendor's clusterware.
 * 
 */
public class OiipgVendorClusterwareInfo extends OiipgClusterwareInfo
{
    /**
     * Location recorded by isCluster. It stays null until isCluster passes the vendor check, and
     * getVirtualHostName passes it to ClusterInfo.
     */
    private String m_sLsnodesLoc = null;

    /**
     * Constructor 
     */
    OiipgVendorClusterwareInfo()
    {
    }

    /**
     * Gets an instance of ClusterInfo from the vendor clusterware.
     * 
     * @return ClusterInfo An instance of ClusterInfo.
     */
    public static ClusterInfo getClusterInfo() throws ClusterInfoException
    {
        // Each call builds a new instance and a new ClusterInfo and does not depend on isCluster
        // having run. The caller treats an exception as "no vendor clusterware".
        Version v92 = Version.get92Version();
        ClusterInfo cinfo = null;
        String loc = (new OiipgVendorClusterwareInfo()).getClusterwareLocation();
        cinfo = new ClusterInfo(loc,v92);
        return cinfo;
    }
    
    /**
     * Gets the vendor clusterware location. 
     * 
     * @return String The vendor clusterware location.
     */
    protected String getClusterwareLocation()
    {
      String ouibin = null;
      String vendorLoc = null;
      // The oui_loc property wins when set: "/u01/oui" gives "/u01/oui/bin". Otherwise the path is
      // the scratchPath property followed by "/oui/bin" (with the platform's separator).
      if ( System.getProperty("oracle.installer.oui_loc") != null )
        vendorLoc = System.getProperty("oracle.installer.oui_loc") + 
                    File.separator + 
                    "bin";
      else
      {
        ouibin = File.separator + "oui" + File.separator + "bin";
        vendorLoc = System.getProperty("oracle.installer.scratchPath") + 
                    ouibin;
      }

      return vendorLoc;
    }

    /**
     * Gets the local node name from the vendor clusterware.
     * 
     * @return String The local node name.
     */
    protected String getLocalNodeName()
    {
        // Filled only by a successful isCluster.
        return m_localNodeName;
    }
    
    /**
     * Gets the node names from the vendor clusterware.
     * 
     * @return String[] The node name collection.
     */
    protected String[] getNodeNames()
    {
        // Filled only by isCluster, from ClusterInfo.getNodeNames.
        return m_nodeNames;
    }

    /**
     * Gets the private node name for the supplied public node name using the vendor
     * clusterware API.
     * 
     * @param nodeName node name.
     * @return String private node name.
     */
    protected String getPrivateNodeName(String nodeName)
    {
        String privateNodeName = null;

        // A null name skips the clusterware call and yields null, as does a logged
        // ClusterInfoException.
        if( nodeName != null )
        {
            try
            {
                privateNodeName = ClusterInfo.getPrivateNodeName(nodeName);
            }
            catch(ClusterInfoException ce)
            {
                OiiolTextLogger.appendException(ce);
            }
        }

        return privateNodeName;
    }

    /**
     * Gets the virtual host name for the supplied node name using the vendor
     * clusterware API.
     * 
     * @param nodeName node name.
     * @return String virtual host name.
     */
    protected String getVirtualHostName(String nodeName)
    {
        String virtualHostName = null;
        ClusterInfo cinfo = null;
        Version v92 = Version.get92Version();

        try
        {
            // Uses the location that isCluster recorded, with the same version as the other
            // lookups. Any ClusterInfoException is logged and null is returned.
            cinfo = new ClusterInfo(m_sLsnodesLoc,v92);
            virtualHostName = cinfo.getNodeVIP(nodeName);
        }
        catch(ClusterInfoException ce)
        {
            OiiolTextLogger.appendException(ce);
        }

        return virtualHostName;
    }

    /**
     * Determines if this is a vendor clusterware supported platform and 
     * populate the node names and local node name.
     * 
     * @return boolean true is vendor clusterware can be supported, false otherwise.
     */
    protected boolean isCluster()
    {
        /* is this a vendor clusterware platform? */
        if( isVendorCluster() )
        {
            Version v92 = Version.get92Version();
            String loc = getClusterwareLocation();
            // Recorded before the ClusterInfo attempt, so it stays set even when the lookups below
            // fail.
            m_sLsnodesLoc = loc;

        	// Check vendor cluster
            ClusterInfo cinfo = null;
            try
            {
                cinfo  = new ClusterInfo(loc,v92);
                // Node names are read before the local node name. If the second read fails, the
                // method returns false, but m_nodeNames keeps the list already read.
                m_nodeNames = cinfo.getNodeNames();
                OiiolTextLogger.appendText("List of nodes returned by the clusterware:" +
                                           OiixFunctionOps.implodeList(m_nodeNames, ","),
                                           OiiolTextLogger.LOG_BASIC);                
                m_localNodeName = cinfo.getLocalNodeName();
                OiiolTextLogger.appendText("Local node returned by the clusterware:" + 
                		                       m_localNodeName,
                                           OiiolTextLogger.LOG_BASIC);                
            }
            catch(ClusterInfoException ce)
            {
                OiiolTextLogger.appendText(OiixResourceBundle.getString(
                        "oracle.sysman.oii.oiir.OiirRuntimeRes",
                         "OIIPG1104",
                          new String[] {ce.getMessage()}));                    
                OiiolTextLogger.appendException(ce);
                // A failed lookup is reported as "not a cluster", not as an error, to callers of
                // isCluster.
                return false;
            }
            // Node names were obtained from the vendor clusterware.
            OiiolTextLogger.appendText(OiixResourceBundle.getString(
                   "oracle.sysman.oii.oiir.OiirRuntimeRes",
                    "OIIPG1108"));
            return true;
        }
        // No vendor clusterware.
        OiiolTextLogger.appendText(OiixResourceBundle.getString(
         		"oracle.sysman.oii.oiir.OiirRuntimeRes",
         		"OIIPG1107"));
        return false;
    }

    /**
     * Determines if the os supports a vendor clusterware by looking for existence of the vendor
     * clusterware.
     * 
     * @return boolean true if the os supports a vendor clusterware, false otherwise.
     */    
    private boolean isVendorCluster()
    {
        boolean isVendor = false;
        
        // Only platform group -1 (cluster library check) and group -3 (registry check) are
        // examined. Every other group leaves the result false.
        int platformId = OiixPlatform.getCurrentPlatform();
        int platGroup = OiixPlatform.getPlatGroup(platformId);
        
        if (platGroup == -1)
        {
            isVendor  = Cluster.isVendorCluster();
            if( OiiolTextLogger.getLogLevel() >= OiiolTextLogger.LOG_DETAILED )        	
            	OiiolTextLogger.appendText("Clusterware checking for vendor clusterware:" + isVendor);
        }
        else if (platGroup == -3) // Windows platform group: look in the registry
        {
            String hkey = "HKEY_LOCAL_MACHINE";
            String subkey = "Software\\oracle\\osd9i";
            // Any exception from the native registry call is logged and leaves the result false.
            try
            {
                isVendor = OiipwWin32NativeCalls.RegKeyExists(hkey,subkey);
                if( OiiolTextLogger.getLogLevel() >= OiiolTextLogger.LOG_DETAILED )		
                OiiolTextLogger.appendText("Clusterware checking registry:" + hkey +
		                                  "\\" +
		                                  subkey + 
		                                  " for vendor clusterware:" +
		                                  isVendor);
            }
            catch (Exception exc)
            {
               OiiolTextLogger.appendText(exc.getMessage());
            }
        }

        return isVendor;
    }
    
}
