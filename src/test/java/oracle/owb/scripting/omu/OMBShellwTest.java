/*
 * Runs OMBShellw in a separate JVM with this test's classpath on a temporary script and checks its
 * exit code and output. user.home is set to the temporary folder, so the child sees that folder as
 * its home.
 */
package oracle.owb.scripting.omu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class OMBShellwTest
{
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  /** The shell runs a script with the OMU commands loaded; a script-level return is no error. */
  @Test
  public void runsScriptThatPrintsAndReturns() throws Exception
  {
    File script = tmp.newFile("s.tcl");
    // Prints argv and the number of commands named OMU*, then does a top-level return, after which
    // the last puts must not run.
    Files.write(script.toPath(), ("puts \"argv=$argv\"\n"
                                  + "puts [llength [info commands OMU*]]\n"
                                  + "return\nputs never\n").getBytes(StandardCharsets.UTF_8));
    File out = tmp.newFile("out");
    File err = tmp.newFile("err");
    Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
                                   System.getProperty("java.class.path"),
                                   "-Duser.home=" + tmp.getRoot(),
                                   OMBShellw.class.getName(), script.getPath(), "a", "b")
                  .redirectOutput(out).redirectError(err).start();
    // waitFor returns false if the child still runs after 60 seconds, failing the test instead of
    // hanging it.
    assertTrue(p.waitFor(60, TimeUnit.SECONDS));
    String stdout = new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8);
    String stderr = new String(Files.readAllBytes(err.toPath()), StandardCharsets.UTF_8);
    assertEquals(0, p.exitValue());
    // "a b" are the two arguments after the script path, and 25 is the expected count of
    // OMU-prefixed commands.
    assertTrue(stdout, stdout.contains("argv=a b\n25\n"));
    assertFalse(stdout, stdout.contains("never"));
    // The top-level return must not be reported as a bad completion code on stderr.
    assertFalse(stderr, stderr.contains("bad code"));
  }
}
