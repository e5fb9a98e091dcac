/*
 * Works out, for each new node being added to a CRS home, its host name and a node number, and
 * stores them as two parallel arrays in the installer variables CLUSTER_NEW_HOST_NAMES and
 * CLUSTER_NEW_NODE_NUMBERS. doOperation finds the home in the inventory, keeps its ordered
 * existing node list in m_nodeList, then calls computeNewNodeNumbers, which reads m_nodeList and
 * m_oracleHome. Node numbers come from the vendor clusterware's name-to-number map when it can be
 * read; otherwise they count upward from the highest existing node number. initialize must run
 * before doOperation, because one error path in computeNewNodeNumbers logs through
 * m_interfaceManager.
 */
package oracle.sysman.oii.oiif.oiifw;

import java.text.MessageFormat;
import java.util.Map;
import java.util.Vector;

import oracle.ops.mgmt.cluster.ClusterInfo;
import oracle.ops.mgmt.cluster.ClusterInfoException;
import oracle.sysman.oii.oiic.OiicSessionInterfaceManager;
import oracle.sysman.oii.oiif.oiifb.OiifbCancelException;
import oracle.sysman.oii.oiif.oiifb.OiifbCondWizOperation;
import oracle.sysman.oii.oiif.oiifb.OiifbEndIterateException;
import oracle.sysman.oii.oiif.oiifm.OiifmAlert;
import oracle.sysman.oii.oiii.OiiiInstallAreaControl;
import oracle.sysman.oii.oiii.OiiiOracleHomeInfo;
import oracle.sysman.oii.oiio.oiiol.OiiolTextLogger;
import oracle.sysman.oii.oiip.oiipg.OiipgClusterException;
import oracle.sysman.oii.oiip.oiipg.OiipgClusterOps;
import oracle.sysman.oii.oiip.oiipg.OiipgDetectCluster;
import oracle.sysman.oii.oiip.oiipg.OiipgVendorClusterwareInfo;
import oracle.sysman.oii.oiis.OiisVarSettingException;
import oracle.sysman.oii.oiis.OiisVariable;
import oracle.sysman.oii.oiis.OiisVariableOwner;
import oracle.sysman.oii.oiix.OiixResourceBundle;
import oracle.sysman.oii.oiix.OiixVectorOps;

/**
 * <p>
 * Prepares the host names and the node numbers of the new nodes of a CRS home in two arrays of the same size. The host name at an index corresponds to the node number at the same index. For e.g. <br/>
 *
 * <pre>
 *      hostName[0] = "node1.example"  nodeNumbers[0] = "1"
 *
 * </pre>
 *
 * The node numbers are taken from the vendor clusterware when it is available; otherwise they are computed so that the new node numbers are greater than the current highest node number.
 * </p>
 */
public class OiifwClusterHostNameCheckWCCE implements OiifbCondWizOperation
{
   /**
    * Source of the ORACLE_HOME and CLUSTER_* variables that doOperation reads, and of the two
    * variables it fills.
    */
   private OiisVariableOwner m_vo;
   /**
    * Index handed back unchanged by getNext.
    */
   private int m_nextInd;
   private static final boolean s_debug = false;
   private static final int s_debugCategory = 4;

   /**
    * Existing nodes of the home, in the order given by orderNodes. It is only assigned when the
    * home reports nodes, so otherwise it stays null or keeps the value from an earlier call.
    */
   private String[] m_nodeList;
   private String m_oracleHome;
   private OiicSessionInterfaceManager m_interfaceManager;

   public OiifwClusterHostNameCheckWCCE(OiisVariableOwner vo, int nextInd)
   {
      m_vo = vo;
      m_nextInd = nextInd;
   }

   /**
    * Returns an array parallel to newNodes, or null when either m_nodeList or newNodes is null or
    * empty. On failure it displays the error itself and then throws OiifbEndIterateException, so
    * callers only need to stop.
    */
   private String[] computeNewNodeNumbers(String[] newNodes) throws OiifbEndIterateException {
    
       String[] newNodeNumbers = null;
       String[] newNodeNumbersOfProductionHosts;
       if(m_nodeList != null && m_nodeList.length > 0 && newNodes!=null && newNodes.length > 0) {
           newNodeNumbers = new String[newNodes.length];
           String[] oldNodeNumbers = null;
           Map nodeNumberToNodeNames = null;
           /**
            * if there is no vendor clusterware, then the newNodeNumbers will have to be generated
            */
           boolean gotClusterInfo;
           // Failing to read the vendor map is not an error here; it only switches to computed
           // numbering in the else branch.
           try {
	           nodeNumberToNodeNames = OiipgVendorClusterwareInfo.getClusterInfo().getClusterNodeMap();
               gotClusterInfo = true;
               OiiolTextLogger.appendText(OiixResourceBundle.getString("oracle.sysman.oii.oiir.OiirRuntimeRes",
	        		   "OIIPG1108"));
	       } catch ( ClusterInfoException e ) {
	                 gotClusterInfo = false;
	                 OiiolTextLogger.appendText(e.getMessage());
	                 OiiolTextLogger.appendText(OiixResourceBundle.getString("oracle.sysman.oii.oiir.OiirRuntimeRes",
	        		         "OIIPG1107"));
	       }
           
           if(gotClusterInfo) {
               //set the new node numbers to the ones the vendor clusterware maps to the node names
               boolean gotAllNodeNumbers = true;
               StringBuffer stringBuffer = new StringBuffer("");
	           for(int i=0;i<newNodes.length;i++) {
                   // The map is looked up by the new node name exactly as passed in, and a missing
                   // entry gives null. Every miss is collected before failing, so the error
                   // message lists all unmapped nodes at once.
                   newNodeNumbers[i] = (String)nodeNumberToNodeNames.get(newNodes[i]);
                   OiiolTextLogger.appendText("Assigning node number '"+newNodeNumbers[i]+"' to node '"+newNodes[i]+"'");	                  
	               if(newNodeNumbers[i] == null) {
	                  gotAllNodeNumbers = false;
	                  stringBuffer.append(
                      MessageFormat.format("{0}: {1}\n", new String[]{newNodes[i], "The node number cannot be obtained."})
                       );
	               }
	           }//end of for
	           // A single unmapped node aborts the whole assignment; no mix of mapped and computed
	           // numbers is ever produced.
	           if(!gotAllNodeNumbers) {
                  String errMsg = "Unable to get node number for the following nodes:\n"+stringBuffer.toString()+
                  "\n. The nodes should be added to the underlying vendor clusterware before adding them to the CRS clusterware.";
                  OiifmAlert.displayError(errMsg);
                  throw new OiifbEndIterateException(errMsg);
	           }
	       } else {
               //initialize array to number of old node count
	           newNodeNumbersOfProductionHosts = new String[m_nodeList.length];
	           //get the node numbers of the existing nodes from the oracle home
	           try {
                   // Reads the numbers of the existing nodes from the cluster information of this
                   // CRS home.
                   ClusterInfo obj = new ClusterInfo(m_oracleHome);
                   for(int i=0;i<m_nodeList.length;i++) {
                       newNodeNumbersOfProductionHosts[i] = obj.getNodeNumber(m_nodeList[i]);
                   }
	           } catch (ClusterInfoException e) {
                         e.printStackTrace();
	             	     String errMsg = OiixResourceBundle.getString("oracle.sysman.oii.oiir.OiirRuntimeRes",
                            "S_NODE_NUMBER_RETRIEVAL_ERROR");
                         m_interfaceManager.logMessage(errMsg);
                         OiifmAlert.displayError(errMsg);
                         throw new OiifbEndIterateException(errMsg);
	           }
               //new node numbers start from one plus the highest node number in the old set
               int nextNodeNumberInt = getHighestNodeNumber(newNodeNumbersOfProductionHosts);
               // Example: existing numbers "1", "2" and "4" give a highest of 4, so two new nodes
               // get "5" and "6". Gaps below the highest number are never reused.
               for(int i=0;i<newNodes.length;i++) {
                   nextNodeNumberInt++;
                   newNodeNumbers[i] = Integer.toString(nextNodeNumberInt);
                   OiiolTextLogger.appendText("Assigning node number '"+newNodeNumbers[i]+"' to node '"+newNodes[i]+"'");    
               }
           }
	
       }
       return newNodeNumbers;
   }
   public void dispose() {}

   /*--------------------------------------------------------------------------------
    * Description:
    *
    *    compute the host names and the new node numbers
    *--------------------------------------------------------------------------------
    */
   public int doOperation(boolean skipCheck) throws OiifbEndIterateException
   {
      // When the check is skipped, no variables are read or written.
      if (skipCheck) {
          return 1;
      }
      
      m_oracleHome = (String) m_vo.getVariable("ORACLE_HOME").getValue();
      String oracleHomeName = (String) m_vo.getVariable("ORACLE_HOME_NAME").getValue();
      
      OiiiOracleHomeInfo oh = OiiiInstallAreaControl.getInstallAreaControl().getInstallInventory()
            .getHomeWithLocation(m_oracleHome);

      OiisVariable newNodeNumbersVar = null; //variable for new node numbers
      OiisVariable newHostNamesVar = null; // variable for name of the node
       
      // If the home is not in the inventory or is not a CRS home, nothing is set and the method
      // still returns 0.
      if (oh != null && oh.isCRSHome()) {  
    	  Vector nodes = oh.getNodeList();   //gets the list of node names
    	  
    	  if((nodes!=null) && (nodes.size() > 0)) {
              m_nodeList = new String[nodes.size()];
              m_nodeList = OiixVectorOps.vect2StrArr(nodes);
              //get ordered list of the nodes 
              m_nodeList = OiipgDetectCluster.getDetectCluster().orderNodes(m_nodeList);
          }
          
    	  //get the variable to store host names and new node numbers
          newNodeNumbersVar = m_vo.getVariable("CLUSTER_NEW_NODE_NUMBERS");
          // These variable objects are assumed to exist; the setValue calls below use them without
          // a null check.
          newHostNamesVar = m_vo.getVariable("CLUSTER_NEW_HOST_NAMES");
          
      
          String[] newNodesList = (String[]) m_vo.getVariable("CLUSTER_NEW_NODES").getValue();  //gets the new nodes
          String[] newNodes = new String[newNodesList.length];
          String[] nodeHostNames, nodeNumbers;
          try {
              // Host names are resolved for the same list before any node numbers are computed. A
              // failure shows its message and returns 1, leaving both variables unset.
              nodeHostNames = OiipgClusterOps.getHostNamesEx(newNodesList);
          } catch (OiipgClusterException e) {
                OiifmAlert.displayError(e.getErrorMessage());
                return 1;
          }
          try {
            newNodes = new String[newNodesList.length];
            // computeNewNodeNumbers has already shown its error, so the catch only returns 1.
            nodeNumbers = computeNewNodeNumbers(newNodesList);  
          } catch (OiifbEndIterateException e) {
                return 1;
          }
          
          
          // If setting the host names fails, the node numbers are not set either. The exception is
          // only logged and the method still returns 0.
          try {
              newHostNamesVar.setValue(nodeHostNames);
              newNodeNumbersVar.setValue(nodeNumbers);
          }
          catch (OiisVarSettingException ese) {
                 OiiolTextLogger.appendException(ese);
          }
          catch (OiifbCancelException ece) {
                 OiiolTextLogger.appendException(ece);
          }
        
        }

      return 0;
   }
   
   /**
    * <p>
    * Gets the highest node number from the array. Returns zero if not available.
    * </p>
    */
   private int getHighestNodeNumber(String[] nodeNumbers) {
       // A null or empty array gives 0, so computed numbering then starts at 1. Each entry is
       // parsed with Integer.parseInt, so a non-numeric node number throws an unchecked
       // NumberFormatException out of computeNewNodeNumbers.
       int highest = 0;
       if(nodeNumbers != null && nodeNumbers.length > 0) {
           highest = Integer.parseInt(nodeNumbers[0]);
           for(int i=0; i<nodeNumbers.length;i++) {
               if(Integer.parseInt(nodeNumbers[i]) > highest) {
                  highest = Integer.parseInt(nodeNumbers[i]);
               }
           }
           return highest;
       }
       return highest;
   }

   public String getName()
   {
      // The operation's name is its fully qualified class name.
      return this.getClass().getName();
   }


   public int getNext()
   {
      return m_nextInd;
   }


   public void initialize() throws OiifbEndIterateException
   {
      // Must run before doOperation so that the node-number retrieval error can be logged.
      m_interfaceManager = OiicSessionInterfaceManager.getInterfaceManager();
        
   }
}
