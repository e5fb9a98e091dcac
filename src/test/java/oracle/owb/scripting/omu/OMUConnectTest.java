/*
 * Logs in through the dialog OMUCONNECT opens and checks that a second OMUCONNECT fails without a
 * dialog. A database user is first created with the sys account. OMUCONNECT runs on its own thread
 * because it waits for the dialog, while the test fills the dialog's fields, tries a wrong
 * password and then the right one. The repository connection comes from a shared RepositoryManager
 * instance, so tearDown disconnects it.
 */
package oracle.owb.scripting.omu;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Window;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import oracle.owb.connection.RepositoryManager;
import oracle.owb.scripting.GuiDriver;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import tcl.lang.Interp;
import tcl.lang.TclException;

public class OMUConnectTest
{
  @Rule
  public TemporaryFolder dir = new TemporaryFolder();

  private final ExecutorService tclThread = Executors.newSingleThreadExecutor();

  @After
  public void tearDown() throws Exception
  {
    tclThread.shutdownNow();
    RepositoryManager.getInstance().disconnect();
  }

  /** The connect dialog logs in to the repository owner's schema; a second OMUCONNECT fails. */
  @Test
  public void connectsOnceThenReportsOMB01041() throws Exception
  {
    System.setProperty("oracle.standin.dir", dir.getRoot().getAbsolutePath());
    // Loads the JDBC driver class so that DriverManager can serve the thin URL below.
    Class.forName("oracle.jdbc.driver.OracleDriver");
    try (Connection sys = DriverManager.getConnection("jdbc:oracle:thin:@localhost:1521:DESIGN",
                                                      "sys", "change_on_install"))
    {
      // Creates the user that the dialog logs in as; it has to exist before OK is pressed.
      sys.createStatement().execute("create user design_owner identified by secret");
    }
    Interp interp = new Interp();
    // ombinit.tcl loads the OMU commands into this interpreter.
    interp.evalResource("/ombinit.tcl");

    // eval runs on tclThread because OMUCONNECT returns only after the dialog closes.
    Future<String> done = tclThread.submit(() -> {
      interp.eval("OMUCONNECT");
      return interp.getResult().toString();
    });
    Window dialog = GuiDriver.waitForWindow("oracle.wh.ui.designclient.HostWindow", 20000);
    GuiDriver.type(dialog, "User", "design_owner");
    GuiDriver.type(dialog, "Password", "wrong");
    GuiDriver.type(dialog, "Host", "localhost");
    GuiDriver.type(dialog, "Port", "1521");
    GuiDriver.type(dialog, "Service", "DESIGN");
    GuiDriver.press(dialog, "OK");
    // The refused login leaves the dialog open for another try, so the same dialog takes the right
    // password.
    assertTrue("a refused login keeps the dialog open", dialog.isShowing());
    GuiDriver.type(dialog, "Password", "secret");
    GuiDriver.press(dialog, "OK");
    // Waiting on done makes sure OMUCONNECT has returned before the connection is checked.
    done.get(20, TimeUnit.SECONDS);
    assertTrue(RepositoryManager.getInstance().isConnected());

    try
    {
      // Runs on the test thread because, once connected, the call must fail at once without
      // opening a dialog.
      interp.eval("OMUCONNECT");
      fail("connected twice");
    }
    catch (TclException e)
    {
      String msg = interp.getResult().toString();
      assertTrue(msg, msg.startsWith("OMB01041"));
      // The message names the user in upper case and the host:port:service typed into the dialog.
      assertTrue(msg, msg.contains("DESIGN_OWNER") && msg.contains("localhost:1521:DESIGN"));
    }
    // Every known window must be hidden, so any dialog left showing fails the test.
    for (Window w : Window.getWindows())
      assertTrue("the second OMUCONNECT opened no dialog", !w.isShowing());
  }
}
