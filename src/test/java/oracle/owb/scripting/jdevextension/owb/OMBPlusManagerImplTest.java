/*
 * Checks the command line the editor add-in builds to start the scripting shell, and the keyword
 * data behind its editor. One test compares the argument array built for fixed paths. Another
 * builds the command with the working folder as home, runs it and reads the shell's output. The
 * last asks the token manager for completions and styles.
 */
package oracle.owb.scripting.jdevextension.owb;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Font;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;

public class OMBPlusManagerImplTest
{
  @Test
  public void commandLineForALinuxHome()
  {
    // The java path's grandparent, /opt/jdk, becomes JDK_HOME, and the second path fills the four
    // other home properties.
    String[] cmd = new OMBPlusManagerImpl().getOMBPlusProcessParameters(
        1, "/opt/jdev", "/opt/owb", "/home/u/load.tcl", "/opt/jdk/bin/java");
    // The classpath is relative (../admin and launcher.jar inside it) and joined with a literal
    // colon, so it resolves against the process's working folder.
    String admin = ".." + File.separator + "admin";
    assertArrayEquals(new String[] {"/opt/jdk/bin/java", "-Xms64M", "-Xmx384M",
                                    "-DOWB_HOME=/opt/owb", "-DIAS_HOME=/opt/owb",
                                    "-DOEM_HOME=/opt/owb", "-DORA_HOME=/opt/owb",
                                    "-DJDK_HOME=/opt/jdk", "-classpath",
                                    admin + ":" + admin + File.separator + "launcher.jar",
                                    "Launcher", "owb.classpath",
                                    "oracle.owb.scripting.OMBShell", "/home/u/load.tcl"}, cmd);
  }

  /** The add-in's command line, started from the platform's bin folder, runs a Tcl file. */
  @Test
  public void commandLineRunsATclFile() throws Exception
  {
    // The script prints argv and the count of OMULIST results, then changes to a context that does
    // not exist.
    File script = File.createTempFile("omb", ".tcl");
    Files.write(script.toPath(), ("puts \"argv: $argv\"\nputs \"list: [llength [OMULIST]]\"\n"
                                  + "OMBCC '/NO_SUCH_PROJECT'\n").getBytes(StandardCharsets.UTF_8));
    File home = new File("").getAbsoluteFile();
    String[] cmd = new OMBPlusManagerImpl().getOMBPlusProcessParameters(
        1, "/opt/jdev", home.getPath(), script.getPath(),
        System.getProperty("java.home") + "/bin/java");
    // Starting in owb/bin/unix makes ../admin resolve to owb/bin/admin under home.
    ProcessBuilder pb = new ProcessBuilder(cmd).directory(new File(home, "owb/bin/unix"));
    // Merging stderr into stdout lets a single read collect the context error together with the
    // printed lines.
    pb.redirectErrorStream(true);
    Process p = pb.start();
    String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    // The exit code must be 1, and the output is passed as the message so a failure shows what the
    // shell printed.
    assertEquals(out, 1, p.waitFor());
    // argv is empty because no arguments follow the script path.
    assertTrue(out, out.contains("argv: \nlist: 0\nContext /NO_SUCH_PROJECT does not exist."));
  }

  @Test
  public void tokenManagerCompletesKeywordsAndStylesKinds()
  {
    OMBTokenManagerImpl tm = new OMBTokenManagerImpl();
    // Completions for a prefix are the remaining characters of the matching keywords: EATE after
    // OMUCR.
    assertEquals(Arrays.asList("EATE"), tm.getTokenImages("OMUCR"));
    assertTrue(tm.hasSuchToken("MDL_"));
    assertEquals(Font.BOLD, tm.getTokenStyle(9).getFontStyle());
    // A kind that has no style gives null.
    assertEquals(null, tm.getTokenStyle(860));
  }
}
