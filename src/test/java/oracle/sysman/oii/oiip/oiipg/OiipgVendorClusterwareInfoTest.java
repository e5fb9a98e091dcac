/*
 * Checks that vendor clusterware info reads node names, the local node and per-node virtual and
 * private names from nodes.properties in the bin folder under the oracle.installer.oui_loc
 * directory. It reports a cluster only once the vendor property is true. The same object is asked
 * before and after that property is set, so the property is expected to be read on each call
 * rather than fixed at construction.
 */
package oracle.sysman.oii.oiip.oiipg;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class OiipgVendorClusterwareInfoTest
{
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @After
  public void clear()
  {
    System.clearProperty("oracle.ops.mgmt.cluster.vendor");
    System.clearProperty("oracle.installer.oui_loc");
    System.clearProperty("oracle.installer.logFile");
  }

  @Test
  public void readsNodesFromVendorClusterwareOnlyWhenPresent() throws Exception
  {
    System.setProperty("oracle.installer.platform", "Linux");
    System.setProperty("oracle.installer.logFile", new File(tmp.getRoot(), "install.log").getPath());
    File bin = tmp.newFolder("oui", "bin");
    // bin.getParent() is the oui folder, so the file is found at oui/bin/nodes.properties under
    // the location given.
    System.setProperty("oracle.installer.oui_loc", bin.getParent());
    try (FileWriter w = new FileWriter(new File(bin, "nodes.properties")))
    {
      // The space after the comma checks trimming: the names must come back as rac1 and rac2. Only
      // rac1 has vip and private entries, so rac2's virtual host name is expected to be null.
      w.write("nodes=rac1, rac2\nlocal=rac2\nrac1.number=1\nrac1.vip=rac1-vip\nrac1.private=rac1-priv\n");
    }
    OiipgVendorClusterwareInfo info = new OiipgVendorClusterwareInfo();
    assertFalse(info.isCluster());

    System.setProperty("oracle.ops.mgmt.cluster.vendor", "true");
    assertTrue(info.isCluster());
    assertArrayEquals(new String[] { "rac1", "rac2" }, info.getNodeNames());
    assertEquals("rac2", info.getLocalNodeName());
    assertEquals("rac1-vip", info.getVirtualHostName("rac1"));
    assertEquals("rac1-priv", info.getPrivateNodeName("rac1"));
    assertEquals(null, info.getVirtualHostName("rac2"));
  }
}
