/*
 * Runs the SAP deployment tools against a reachable SAP system. The ABAPDeploy, ABAPBgDeploy and
 * ABAPUtil mains get an ABAP report written to a temporary file, and the printed output of the
 * deploy mains is captured and checked. ABAPUtil's job status and job log lookups are also
 * checked. The last two tests build ABAPBgDeploy directly with an RFC interface, call deploy, and
 * read its execution log.
 */
package oracle.wh.runtime.platform.operator.sap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import oracle.ojrfc.SAPConnectHostCredentials;
import oracle.ojrfc.SAPRfcNativeInterface;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ABAPToolsTest
{
  /**
   * A fresh folder for each test; each abapFile call adds a new file to it.
   */
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  private String abapFile(String code) throws Exception
  {
    File f = tmp.newFile();
    // Written as UTF-8, and the path is handed to the mains as their argument.
    Files.write(f.toPath(), code.getBytes("UTF-8"));
    return f.getPath();
  }

  /** Runs a main and answers what it printed. */
  private static String run(Runnable main)
  {
    // The real stream is restored in finally, so a main that throws does not leave output captured
    // for later tests.
    PrintStream out = System.out;
    ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    System.setOut(new PrintStream(buffer, true));
    try
    {
      main.run();
    }
    finally
    {
      System.setOut(out);
    }
    // Decodes the captured bytes with the platform's default charset.
    return buffer.toString();
  }

  @Test
  public void deployRunsTheReportAndPrintsItsWrites() throws Exception
  {
    final String path = abapFile("REPORT ZHELLO.\nDATA NAME(10) VALUE 'world'.\n"
                                 + "WRITE: / 'Hello', NAME.\nCONCATENATE 'Second' 'line' INTO NAME SEPARATED BY SPACE.\n"
                                 + "WRITE / NAME.\n");
    String out = run(() -> ABAPDeploy.main(new String[] { path }));
    assertTrue(out, out.startsWith("Deployment Status: true"));
    assertTrue(out, out.contains("\nHello world\nSecond line\n"));
  }

  @Test
  public void deployReportsASyntaxError() throws Exception
  {
    final String path = abapFile("REPORT ZBAD.\nWRIT / 'oops'.\n");
    String out = run(() -> ABAPDeploy.main(new String[] { path }));
    assertTrue(out, out.startsWith("Deployment Status: false"));
    // The misspelled WRIT must be reported with its line number, 2.
    assertTrue(out, out.contains("ERROR: Syntax error in line 2: The statement \"WRIT\" is not defined."));
  }

  @Test
  public void utilWrapsTheReportIntoTheSubmitter() throws Exception
  {
    String src = abapFile("REPORT ZHELLO.\nWRITE / 'it''s'.\n");
    // The second argument names the output file, which the test reads back after main returns.
    String tgt = new File(tmp.getRoot(), "wrapped.abap").getPath();
    ABAPUtil.main(new String[] { src, tgt });
    String wrapped = ABAPUtil.readFile(tgt);
    assertTrue(wrapped, wrapped.startsWith("Report OWB_JOBSUBMIT."));
    // Each source line becomes a PT assignment followed by APPEND PT, with its quotes doubled
    // inside the literal: 'it''s' becomes ''it''''s''.
    assertTrue(wrapped, wrapped.contains("PT ='REPORT ZHELLO.'.\nAPPEND PT.\n"));
    assertTrue(wrapped, wrapped.contains("PT ='WRITE / ''it''''s''.'.\nAPPEND PT.\n"));
  }

  @Test
  public void backgroundDeploySubmitsTheJobAndPollsItToTheEnd() throws Exception
  {
    final String path = abapFile("REPORT ZHELLO.\nWRITE / 'in the background'.\n");
    String out = run(() -> ABAPBgDeploy.main(new String[] { path }));
    assertTrue(out, out.contains("Deployment Status: true"));
    assertTrue(out, out.contains("STATUS = F"));
    // The job number is the text from just after the 14-character marker "JOB NUMBER = >" up to
    // the first '<' in the whole output, so no '<' may appear before the marker.
    String jobCount = out.substring(out.indexOf("JOB NUMBER = >") + 14, out.indexOf("<"));

    SAPRfcNativeInterface sapIF = new SAPRfcNativeInterface();
    sapIF.setCredentials(new SAPConnectHostCredentials("800", "sapuser", "<password>", "EN", "sap.example", 70));
    // Asks for the status by job number and job name. Element 0 is the state, F here, and element
    // 1 is what getJobLog takes.
    String[] status = ABAPUtil.getJobStatus(sapIF, jobCount, "$JOB_NAME");
    assertEquals("F", status[0]);
    String log = ABAPUtil.getJobLog(sapIF, status[1]);
    // The log must name the program ZOWB123 for step 001 and end with the finish line.
    assertTrue(log, log.contains("Step 001 started (program ZOWB123"));
    assertTrue(log, log.endsWith("Job finished\n"));
  }

  @Test
  public void aLongLineSplitAtACommaKeepsItsSyntax() throws Exception
  {
    SAPRfcNativeInterface sapIF = new SAPRfcNativeInterface();
    sapIF.setCredentials(new SAPConnectHostCredentials("800", "sapuser", "<password>", "EN", "sap.example", 70));
    // The WRITE line holds five literals separated by commas, and deploy must still succeed when
    // that line is split at a comma.
    ABAPBgDeploy bg = new ABAPBgDeploy(sapIF, "REPORT ZLONG.\n"
        + "WRITE: / 'aaaaaaaaaaaa','bbbbbbbbbbbb','cccccccccccc','dddddddddddd','eeeeeeeeeeee'.\n", 1, 5);
    assertTrue(bg.getABAPExecutionLog(), bg.deploy());
  }

  @Test
  public void aJobThatFailsEndsThePollWithItsLog() throws Exception
  {
    SAPRfcNativeInterface sapIF = new SAPRfcNativeInterface();
    sapIF.setCredentials(new SAPConnectHostCredentials("800", "sapuser", "<password>", "EN", "sap.example", 70));
    // NO_SUCH_FIELD is not declared, so deploy must return false, and its log must name the job
    // and end with the cancellation.
    ABAPBgDeploy bg = new ABAPBgDeploy(sapIF, "REPORT ZFAIL.\nWRITE / NO_SUCH_FIELD.\n", 1, 5);
    assertEquals(false, bg.deploy());
    String log = bg.getABAPExecutionLog();
    assertTrue(log, log.contains("ERROR:  Job $JOB_NAME("));
    assertTrue(log, log.contains("NO_SUCH_FIELD"));
    assertTrue(log, log.endsWith("Job cancelled\n"));
  }
}
