/*
 * Sets up an installer environment in a temporary folder and runs the cluster host-name check step
 * on a variable owner. The folder holds an inventory pointer file, an inventory listing a
 * clusterware home with three nodes, and that home's node numbering file. The step resolves
 * CLUSTER_NEW_NODES to canonical host names and assigns node numbers, which the tests read back
 * from the variable owner. System properties point the installer at its log, its OUI location and
 * the inventory pointer; clear removes those three after each test and leaves the platform
 * property set.
 */
package oracle.sysman.oii.oiif.oiifw;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.InetAddress;

import oracle.sysman.oii.oiif.oiifb.OiifbCondWizOperation;
import oracle.sysman.oii.oiis.OiisVariableOwner;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class OiifwClusterHostNameCheckWCCETest
{
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  /**
   * setUp fills the step's inputs here, and the tests read the outputs the step writes back.
   */
  private OiisVariableOwner m_vars = new OiisVariableOwner();
  private File m_crs;
  private File m_vendor;

  @Before
  public void inventoryWithCrsHome() throws Exception
  {
    System.setProperty("oracle.installer.platform", "Linux");
    System.setProperty("oracle.installer.logFile", new File(tmp.getRoot(), "install.log").getPath());
    File inv = tmp.newFolder("oraInventory");
    m_crs = tmp.newFolder("crs");
    // newFolder makes oui/bin, and its parent oui becomes oui_loc, so a vendor file written to
    // m_vendor sits in oui/bin.
    m_vendor = tmp.newFolder("oui", "bin");
    System.setProperty("oracle.installer.oui_loc", m_vendor.getParent());
    // oraInst.loc points at the inventory folder, and invPtrLoc points at oraInst.loc.
    write(new File(tmp.getRoot(), "oraInst.loc"), "inventory_loc=" + inv.getPath() + "\n");
    System.setProperty("oracle.installer.invPtrLoc", new File(tmp.getRoot(), "oraInst.loc").getPath());
    write(new File(inv, "inventory.xml"),
          "<INVENTORY><HOME_LIST><HOME NAME=\"crs\" LOC=\"" + m_crs.getPath() + "\" CRS=\"true\"><NODE_LIST>"
          + "<NODE NAME=\"node1\"/><NODE NAME=\"node2\"/><NODE NAME=\"node4\"/>"
          + "</NODE_LIST></HOME></HOME_LIST></INVENTORY>");
    // The numbers are 1, 4 and 2, so the highest existing number is 4, not the node count of 3.
    write(new File(m_crs, "nodes.properties"),
          "nodes=node1,node2,node4\nnode1.number=1\nnode2.number=4\nnode4.number=2\n");
    m_vars.getVariable("ORACLE_HOME").setValue(m_crs.getPath());
    m_vars.getVariable("ORACLE_HOME_NAME").setValue("crs");
    // Two new nodes are given, one by name and one by address.
    m_vars.getVariable("CLUSTER_NEW_NODES").setValue(new String[] { "localhost", "127.0.0.1" });
  }

  @After
  public void clear()
  {
    System.clearProperty("oracle.installer.logFile");
    System.clearProperty("oracle.installer.oui_loc");
    System.clearProperty("oracle.installer.invPtrLoc");
  }

  @Test
  public void numbersNewNodesAfterTheHighestExistingNode() throws Exception
  {
    assertEquals(0, runStep());
    assertArrayEquals(new String[] { InetAddress.getByName("localhost").getCanonicalHostName(),
                                     InetAddress.getByName("127.0.0.1").getCanonicalHostName() },
                      (String[]) m_vars.getVariable("CLUSTER_NEW_HOST_NAMES").getValue());
    // The highest existing number is 4, so the new nodes get 5 and 6 in the order given.
    assertArrayEquals(new String[] { "5", "6" }, (String[]) m_vars.getVariable("CLUSTER_NEW_NODE_NUMBERS").getValue());
  }

  @Test
  public void takesNumbersFromVendorClusterwareAndStopsOnAnUnknownNode() throws Exception
  {
    // The vendor file numbers localhost 9, and the step takes that number instead of counting up
    // from 4.
    write(new File(m_vendor, "nodes.properties"), "nodes=node1,localhost\nnode1.number=1\nlocalhost.number=9\n");
    m_vars.getVariable("CLUSTER_NEW_NODES").setValue(new String[] { "localhost" });
    assertEquals(0, runStep());
    assertArrayEquals(new String[] { "9" }, (String[]) m_vars.getVariable("CLUSTER_NEW_NODE_NUMBERS").getValue());

    // Clearing the numbers first lets assertNull show that the failing run wrote none.
    m_vars.getVariable("CLUSTER_NEW_NODE_NUMBERS").setValue(null);
    m_vars.getVariable("CLUSTER_NEW_NODES").setValue(new String[] { "localhost", "127.0.0.1" });
    assertEquals(1, runStep());
    assertNull(m_vars.getVariable("CLUSTER_NEW_NODE_NUMBERS").getValue());
  }

  private int runStep() throws Exception
  {
    // A new step is made for each run and driven through initialize, doOperation and dispose, in
    // that order.
    OiifbCondWizOperation step = new OiifwClusterHostNameCheckWCCE(m_vars, 3);
    step.initialize();
    int result = step.doOperation(false);
    step.dispose();
    return result;
  }

  private static void write(File file, String text) throws IOException
  {
    try (FileWriter w = new FileWriter(file))
    {
      w.write(text);
    }
  }
}
