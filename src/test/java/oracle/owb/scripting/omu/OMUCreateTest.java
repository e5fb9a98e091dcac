/*
 * Tests OMUCREATE against a new module. setUp creates a fresh interpreter with the OMU commands
 * loaded, puts a new ORACLE_MODULE inside a uniquely named project and makes it the current
 * context. Commands that open the wizard run on tclThread, since OMUCREATE returns only after the
 * wizard closes; the test types Name, presses OK or Cancel, and then inspects the module. Commands
 * that fail before any wizard opens run on the test thread, and the message of their TclException
 * is checked.
 */
package oracle.owb.scripting.omu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Window;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import oracle.owb.scripting.GuiDriver;
import oracle.wh.repos.sdk.WBAPIRegistry;
import oracle.wh.repos.sdk.WBContext;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import tcl.lang.Interp;
import tcl.lang.TclException;

public class OMUCreateTest
{
  private Interp interp;
  private WBContext module;
  private final ExecutorService tclThread = Executors.newSingleThreadExecutor();

  @Before
  public void setUp() throws Exception
  {
    interp = new Interp();
    interp.evalResource("/ombinit.tcl");
    WBContext project = WBAPIRegistry.getRepositoryRoot()
                          .createChild("PROJECT", "CREATE_TEST_" + System.nanoTime());
    module = project.createChild("ORACLE_MODULE", "STAGE");
    // OMBCC makes the module the current context, where OMUCREATE places new objects.
    interp.eval("OMBCC '" + module.getPath() + "'");
  }

  @After
  public void tearDown()
  {
    tclThread.shutdownNow();
  }

  @Test
  public void createOpensWizardAndReturnsWhenFinished() throws Exception
  {
    Future<String> done = tclThread.submit(() -> {
      // The SET PROPERTIES clause is applied to the object the wizard creates, and the command's
      // result is that object's path.
      interp.eval("OMUCREATE TABLE SET PROPERTIES (DESCRIPTION) VALUES ('daily sales')");
      return interp.getResult().toString();
    });
    Window wizard = GuiDriver.waitForWindow("oracle.wh.ui.designclient.HostWindow", 20000);
    // The title check makes sure this HostWindow is the wizard and not another dialog of the same
    // class.
    assertTrue(((java.awt.Dialog) wizard).getTitle().startsWith("Wizard"));
    GuiDriver.type(wizard, "Name", "SALES");
    GuiDriver.press(wizard, "OK");
    String result = done.get(20, TimeUnit.SECONDS);

    WBContext table = module.findChild("SALES");
    assertNotNull(table);
    assertTrue(table.getType().isOfType("TABLE"));
    assertEquals("daily sales", table.getProperty("DESCRIPTION"));
    assertEquals(table.getPath(), result);
  }

  @Test
  public void cancelledWizardCreatesNothingAndSetsExitCode() throws Exception
  {
    Future<Object> done = tclThread.submit(() -> {
      interp.eval("OMUCREATE VIEW");
      return null;
    });
    Window wizard = GuiDriver.waitForWindow("oracle.wh.ui.designclient.HostWindow", 20000);
    GuiDriver.type(wizard, "Name", "V1");
    // Cancel creates nothing, and done.get is expected to return normally rather than throw.
    GuiDriver.press(wizard, "Cancel");
    done.get(20, TimeUnit.SECONDS);
    assertEquals(null, module.findChild("V1"));
    // Flags 0 read EXIT_CODE at the interpreter's top level, where eval ran; -1 marks the
    // cancelled wizard.
    assertEquals("-1", interp.getVar("EXIT_CODE", 0).toString());
  }

  @Test
  public void statementThatDoesNotParseReturnsParserError() throws Exception
  {
    try
    {
      // PROPERTIES is missing after SET, and the parser's message has to name both the VALUES it
      // met and the PROPERTIES it wanted.
      interp.eval("OMUCREATE TABLE SET VALUES ('x')");
      fail("parsed");
    }
    catch (TclException e)
    {
      String msg = interp.getResult().toString();
      assertTrue(msg, msg.contains("\"VALUES\"") && msg.contains("\"PROPERTIES\""));
    }
  }

  @Test
  public void typeThatCannotLiveInTheContextIsRefused() throws Exception
  {
    try
    {
      // A project cannot be created inside a module, and the error points at OMBCC to change
      // context.
      interp.eval("OMUCREATE PROJECT");
      fail("created");
    }
    catch (TclException e)
    {
      assertTrue(interp.getResult().toString(), interp.getResult().toString().contains("OMBCC"));
    }
  }
}
