package oracle.owb.scripting.jdevextension.owb;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Font;
import java.io.File;
import java.util.Arrays;

import org.junit.Test;

public class OMBPlusManagerImplTest
{
  @Test
  public void commandLineForALinuxHome()
  {
    String[] cmd = new OMBPlusManagerImpl().getOMBPlusProcessParameters(
        1, "/opt/jdev", "/opt/owb", "/home/u/load.tcl", "/opt/jdk/bin/java");
    String admin = ".." + File.separator + "admin";
    assertArrayEquals(new String[] {"/opt/jdk/bin/java", "-Xms64M", "-Xmx384M",
                                    "-DOWB_HOME=/opt/owb", "-DIAS_HOME=/opt/owb",
                                    "-DOEM_HOME=/opt/owb", "-DORA_HOME=/opt/owb",
                                    "-DJDK_HOME=/opt/jdk", "-classpath",
                                    admin + ":" + admin + File.separator + "launcher.jar",
                                    "Launcher", "owb.classpath",
                                    "oracle.owb.scripting.OMBShell", "/home/u/load.tcl"}, cmd);
  }

  @Test
  public void tokenManagerCompletesKeywordsAndStylesKinds()
  {
    OMBTokenManagerImpl tm = new OMBTokenManagerImpl();
    assertEquals(Arrays.asList("EATE"), tm.getTokenImages("OMUCR"));
    assertTrue(tm.hasSuchToken("MDL_"));
    assertEquals(Font.BOLD, tm.getTokenStyle(9).getFontStyle());
    assertEquals(null, tm.getTokenStyle(860));
  }
}
