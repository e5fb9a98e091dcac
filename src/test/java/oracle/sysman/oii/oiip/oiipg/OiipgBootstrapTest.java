/*
 * Checks that the bootstrap, with the platform forced to Linux and the inventory pointer and log
 * redirected into a temporary folder through system properties, first sees a clean machine. It
 * then writes a root shell script, the pointer file and the inventory's platform.properties, after
 * which the machine no longer counts as clean. The properties are set before the bootstrap is
 * built, and clear() removes the pointer and log ones after each test.
 */
package oracle.sysman.oii.oiip.oiipg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import oracle.sysman.oii.oiic.OiicSessionInterfaceManager;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class OiipgBootstrapTest
{
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @After
  public void clear()
  {
    System.clearProperty("oracle.installer.invPtrLoc");
    System.clearProperty("oracle.installer.logFile");
  }

  @Test
  public void writesRootScriptThatCreatesThePointerFile() throws Exception
  {
    System.setProperty("oracle.installer.platform", "Linux");
    File ptr = new File(tmp.getRoot(), "etc/oraInst.loc");
    File inv = new File(tmp.getRoot(), "app/oraInventory");
    System.setProperty("oracle.installer.invPtrLoc", ptr.getPath());
    System.setProperty("oracle.installer.logFile", new File(tmp.getRoot(), "install.log").getPath());
    OiipgBootstrap bootstrap = new OiipgBootstrap();
    // Whatever group the bootstrap reports for the current user is passed padded with spaces,
    // while the expected script and pointer lines use it unpadded, so the padding is expected to
    // be trimmed.
    String group = bootstrap.getCurrentActiveUserGroupName();
    assertTrue(bootstrap.isCleanMachine());

    File script = new File(inv, "orainstRoot.sh");
    // The array is the command that runs the script, and its second entry names the script file;
    // S_UNIX_ROOT_SCRIPT_NAME is expected to take exactly that path afterwards.
    bootstrap.writeInvLoc(OiicSessionInterfaceManager.getInterfaceManager(), inv.getPath(), " " + group + " ",
                          new String[] { "/bin/sh", script.getPath() });

    assertEquals(script.getPath(), OiipgBootstrap.S_UNIX_ROOT_SCRIPT_NAME);
    List<String> lines = Files.readAllLines(script.toPath());
    assertEquals("#!/bin/sh", lines.get(0));
    assertTrue(lines.contains("INVLOC='" + inv.getPath() + "'"));
    assertTrue(lines.contains("chgrp '" + group + "' '" + inv.getPath() + "';"));
    assertTrue(script.canExecute());
    // The pointer file must hold these two lines and nothing else, in this order.
    assertEquals(List.of("inventory_loc=" + inv.getPath(), "inst_group=" + group), Files.readAllLines(ptr.toPath()));
    assertTrue(new File(inv, "platform.properties").isFile());
    assertTrue(!bootstrap.isCleanMachine());
  }
}
