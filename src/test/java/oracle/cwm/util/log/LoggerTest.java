/*
 * Checks that the logger at level W writes warnings and errors to the configured file and drops
 * information messages.
 */
package oracle.cwm.util.log;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LoggerTest
{
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void writesEnabledLevelsToTheFileAndDropsLowerOnes() throws Exception
  {
    File log = new File(tmp.getRoot(), "cwm.log");
    LogProperties.LOG_FILE = log.getPath();
    // Timestamps are off, so each line can be compared exactly with the bracketed category and
    // message.
    LogProperties.TIMESTAMP = false;
    Logger.setLogLevel('W');

    Logger.log(TraceLevel.WARNING, LogCategory.TRANSACTION, this, "commit slow", null);
    Logger.log(TraceLevel.INFORMATION, LogCategory.TRANSACTION, this, "commit done", null);
    // The expected file holds the exception's string on the line after this message.
    Logger.log(TraceLevel.ERROR, LogCategory.SHUTDOWN, this, "lost", new Exception("gone"), null);
    Logger.shutdown();

    List<String> lines = Files.readAllLines(log.toPath());
    assertEquals("[TRANSACTION]: \tcommit slow", lines.get(0));
    assertEquals("[SHUTDOWN]: \tlost", lines.get(1));
    assertEquals("java.lang.Exception: gone", lines.get(2));
    // Only the warning mentions commit; the INFORMATION message, below W, must not reach the file.
    assertEquals(1, lines.stream().filter(l -> l.contains("commit")).count());
  }
}
