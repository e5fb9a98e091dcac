/*
 * Runs the platform report's main with the platform forced to Linux and captures everything it
 * prints to standard out. The test then checks the current platform's block, several platform
 * groups with their contained platforms and whether they hold the current one, and the closing
 * list of top-level groups. System.out is put back in finally, so later output reaches the console
 * even if main throws.
 */
package oracle.sysman.oii.oiix;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class OiixPlatformTest
{
  @Test
  public void reportNamesTheForcedLinuxPlatformAndItsGroups()
  {
    System.setProperty("oracle.installer.platform", "Linux");
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    PrintStream saved = System.out;
    System.setOut(new PrintStream(out, true));
    try
    {
      OiixPlatform.main(new String[0]);
    }
    finally
    {
      System.setOut(saved);
    }
    // Carriage returns are stripped so the newline-only expected text matches whatever line
    // separator the report uses.
    String report = out.toString().replace("\r", "");

    assertTrue(report, report.contains("  ID : 46\n  Display Name : Linux x86\n  Common Name : Linux\n"
                                       + "  Directory Name : linux\n"));
    assertTrue(report, report.contains("Common name : UNIX\nDisplay name : UNIX platforms\n"));
    assertTrue(report, report.contains("Common name : Desktop\nDisplay name : Desktop platforms\n"
                                       + "Contained Plats : [21, 10021]\nContained Plat Groups : [-3]\n"
                                       + "Recursively contained Plats : [21, 10021, 912, 208, 233, 615, 50, 601]\n"
                                       + "Current Platform in group ? false\n"));
    assertTrue(report, report.contains("Common name : ALL\nDisplay name : null\n"));
    // The last group printed must contain the current platform, and the report must close with the
    // top-level group ids.
    assertTrue(report, report.endsWith("Current Platform in group ? true\nTop level platGroups [-1, -2]\n"));
  }
}
