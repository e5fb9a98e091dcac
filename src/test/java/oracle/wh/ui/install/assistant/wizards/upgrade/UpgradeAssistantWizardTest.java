/*
 * Runs UpgradeAssistantWizard.omuinstall on its own thread against a RuntimeRepositoryFixture
 * repository and works it through WizardDriver. setUp creates a database user LOC and registers it
 * in wb_rt_stores and wb_rt_store_parameters as one location at version 10.1. The first test
 * upgrades that location; the second moves audit rows from a second repository owned by SRC.
 * start() logs each run in as the fixture's user. tearDown disposes leftover windows, joins the
 * wizard thread, clears the properties and restores any install.properties moved aside.
 */
package oracle.wh.ui.install.assistant.wizards.upgrade;

import static oracle.wh.ui.install.assistant.wizards.WizardDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import oracle.wh.runtime.platform.service.install.RuntimeRepositoryFixture;
import oracle.wh.runtime.platform.service.install.RuntimeRepositoryInstaller;
import oracle.wh.service.impl.assistant.AssistantUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Drives the upgrade assistant from its start, as a user would, against a runtime repository
 * with one database location registered for an older database version.
 */
public class UpgradeAssistantWizardTest
{
  private static final File PROPERTY_FILE = new File("install.properties");
  private File m_dir;
  private File m_savedProperties;
  private Thread m_wizardThread;
  private RuntimeRepositoryFixture m_repos;

  @Before
  public void setUp() throws Exception
  {
    // The fixture supplies the repository and its service name. That name is used below for both
    // JDBC URLs and for the location's Service parameter.
    m_repos = new RuntimeRepositoryFixture();
    m_dir = Files.createTempDirectory("upgrade").toFile();
    System.setProperty("OWBCC_HOME", m_dir.getPath());
    if (PROPERTY_FILE.exists())
    {
      m_savedProperties = new File(m_dir, "install.properties.saved");
      Files.move(PROPERTY_FILE.toPath(), m_savedProperties.toPath());
    }
    // LOC is created as SYS with password locpass, which the location dialog must be given later
    // to pass its connection test.
    try (Connection sys = DriverManager.getConnection(
           "jdbc:oracle:thin:@localhost:1521:" + m_repos.service, "SYS", "change_on_install"))
    {
      sys.createStatement().execute("create user LOC identified by locpass");
    }
    // Type 'Oracle Database' and version 10.1 are what the store table shows as "Oracle Database
    // 10.1". The connection test later compares that version with the database's.
    m_repos.execute("insert into wb_rt_stores (store_id, store_uoid, store_name, store_type, " +
                    "store_type_version) values (1, 'LOC_UOID', 'LOC', 'Oracle Database', '10.1')");
    // Parameter ids 1 to 4 come from i + 1. The values are spliced into the SQL text, so none may
    // contain a quote.
    String[][] parameters = { { "Host", "localhost" }, { "Port", "1521" },
                              { "Service", m_repos.service }, { "Schema", "LOC" } };
    for (int i = 0; i < parameters.length; i++)
      m_repos.execute("insert into wb_rt_store_parameters (store_parameter_id, store_id, " +
                      "parameter_name, parameter_value) values (" + (i + 1) + ", 1, '" +
                      parameters[i][0] + "', '" + parameters[i][1] + "')");
  }

  @After
  public void tearDown() throws Exception
  {
    // Disposes any window a failed step left open so the wizard thread can end within the 10 s
    // join.
    for (Window window : Window.getWindows())
      SwingUtilities.invokeAndWait(window::dispose);
    if (m_wizardThread != null)
      m_wizardThread.join(10000);
    System.clearProperty("oracle.standin.dir");
    System.clearProperty("OWBCC_HOME");
    PROPERTY_FILE.delete();
    if (m_savedProperties != null)
      Files.move(m_savedProperties.toPath(), PROPERTY_FILE.toPath(),
                 StandardCopyOption.REPLACE_EXISTING);
  }

  @Test
  public void upgradesALocationOfTheControlCenter() throws Exception
  {
    Window wizard = start();
    UpgradeChoicePanel choice = page(wizard, UpgradeChoicePanel.class);
    click(find(choice, AbstractButton.class,
               b -> AssistantUtil.translate("migrate_button_upgrade").equals(b.getText())));

    // Choosing upgrade opens the store dialog. Its single row must show type and version in column
    // 1 and the unchecked status in column 3.
    Window stores = window(AssistantUtil.translate("repos_store_title"));
    JTable table = find(stores, JTable.class, t -> true);
    assertEquals(1, table.getRowCount());
    assertEquals("Oracle Database 10.1", table.getValueAt(0, 1));
    assertEquals(AssistantUtil.translate("store_status_unchecked"), table.getValueAt(0, 3));
    // The row is selected on the event thread, since the store's upgrade button acts on the
    // selected location.
    SwingUtilities.invokeAndWait(() -> table.setRowSelectionInterval(0, 0));
    click(buttonText(stores, AssistantUtil.translate("repos_store_button_upgrade")));

    // A wrong password is an error of the test, and the location cannot be upgraded.
    Window location = window("Location LOC");
    JTextArea results = find(location, JTextArea.class, a -> true);
    AbstractButton upgrade = buttonText(location, AssistantUtil.translate("location_button_upgrade"));
    setText((JTextComponent)labelled(location, "location_password"), "wrong");
    click(buttonText(location, AssistantUtil.translate("connection_button_test")));
    // click returns before the connection test has run, so the results area is polled for the
    // summary line. With the wrong password the summary is one error, and the upgrade button stays
    // disabled.
    waitFor(() -> results.getText().contains("Warnings: 0, errors: 1.") ? results : null);
    assertTrue(results.getText(), results.getText().contains("01017"));
    assertFalse(upgrade.isEnabled());

    setText((JTextComponent)labelled(location, "location_password"), "locpass");
    click(buttonText(location, AssistantUtil.translate("connection_button_test")));
    // With the right password the only finding is a warning that the registered 10.1 differs from
    // the database's 10.2. The upgrade button must be enabled, because click waits for that.
    waitFor(() -> results.getText().contains("Warnings: 1, errors: 0.") ? results : null);
    assertTrue(results.getText(), results.getText().contains("registered for database version " +
                                                             "10.1, its database is version 10.2"));
    click(upgrade);
    JOptionPane done = alert();
    assertEquals(AssistantUtil.translate("upgrade_message"), done.getMessage());
    click(buttonText(done, "OK"));
    // The status is read only after the location dialog is no longer displayable, and it must then
    // be the translated valid status.
    waitFor(() -> location.isDisplayable() ? null : location);
    assertEquals(AssistantUtil.translate("store_status_valid"), table.getValueAt(0, 3));
    click(buttonText(stores, AssistantUtil.translate("OkButton")));

    click(button(wizard, "Next"));
    UpgradeModelSummaryPanel summary = page(wizard, UpgradeModelSummaryPanel.class);
    JTree tree = find(summary, JTree.class, t -> true);
    List<String> rows = new ArrayList<String>();
    // Tree rows are read on the event thread. Each row's last path component gives its display
    // text.
    SwingUtilities.invokeAndWait(() -> {
      for (int i = 0; i < tree.getRowCount(); i++)
        rows.add(String.valueOf(tree.getPathForRow(i).getLastPathComponent()));
    });
    assertTrue(rows.toString(), rows.contains("1 of 1 locations are up to date"));
    assertTrue(rows.toString(), rows.contains(AssistantUtil.translate("action_sum") + ": " +
                                              AssistantUtil.translate("migrate_button_upgrade")));
    click(button(wizard, "Finish"));
    m_wizardThread.join(20000);
    assertFalse(m_wizardThread.isAlive());

    // After Finish the registered version is the database's 10.2, and install.properties records
    // the fixture user as Target_SysUser.
    assertEquals("10.2", m_repos.queryString(
      "select store_type_version from wb_rt_stores where store_name = 'LOC'"));
    assertTrue(new String(Files.readAllBytes(PROPERTY_FILE.toPath())).contains(
      "Target_SysUser=" + RuntimeRepositoryFixture.USER));
  }

  @Test
  public void movesTheAuditDataOfAnotherRepository() throws Exception
  {
    // SRC gets its own runtime repository in the same database through RuntimeRepositoryInstaller,
    // with one audit execution row, id 7, for the move.
    try (Connection sys = DriverManager.getConnection(
           "jdbc:oracle:thin:@localhost:1521:" + m_repos.service, "SYS", "change_on_install"))
    {
      sys.createStatement().execute("create user SRC identified by srcpass");
    }
    try (Connection src = DriverManager.getConnection(
           "jdbc:oracle:thin:@localhost:1521:" + m_repos.service, "SRC", "srcpass"))
    {
      RuntimeRepositoryInstaller.install(src);
      src.createStatement().execute("insert into wb_rt_audit_executions (audit_execution_id, " +
                                    "execution_operator_id, task_name) values (7, 1, 'OLD_TASK')");
    }
    Window wizard = start();
    UpgradeChoicePanel choice = page(wizard, UpgradeChoicePanel.class);
    click(find(choice, AbstractButton.class,
               b -> AssistantUtil.translate("migrate_button_move").equals(b.getText())));
    // The move action opens a second window. It is found as any showing window other than the main
    // wizard that holds a showing UpgradeServerInfoPanel.
    Window move = waitFor(() -> {
      for (Window window : Window.getWindows())
      {
        if (window != wizard && window.isShowing() &&
            find(window, UpgradeServerInfoPanel.class, Component::isShowing) != null)
          return window;
      }
      return null;
    });
    UpgradeServerInfoPanel source = page(move, UpgradeServerInfoPanel.class);
    setText((JTextComponent)labelled(source, "repositoryUserName"), "SRC");
    setText((JTextComponent)labelled(source, "repositoryUserPassword"), "srcpass");
    click(button(move, "Next"));
    page(move, UpgradeModelSummaryPanel.class);
    click(button(move, "Finish"));
    JOptionPane done = alert();
    assertEquals(AssistantUtil.translate("move_message"), done.getMessage());
    click(buttonText(done, "OK"));
    // Completion shows as a label with the upgrade_action_done text on the choice page. The main
    // wizard stays open and is cancelled at the end.
    waitFor(() -> find(choice, JLabel.class,
                       l -> AssistantUtil.translate("upgrade_action_done").equals(l.getText())));

    // Row 7 must now exist in the fixture repository and be gone from SRC's table, so it was moved
    // and not copied.
    assertEquals("OLD_TASK", m_repos.queryString("select task_name from wb_rt_audit_executions " +
                                                 "where audit_execution_id = 7"));
    try (Connection src = DriverManager.getConnection(
           "jdbc:oracle:thin:@localhost:1521:" + m_repos.service, "SRC", "srcpass"))
    {
      ResultSet rs = src.createStatement().executeQuery("select count(*) from wb_rt_audit_executions");
      rs.next();
      assertEquals(0, rs.getInt(1));
    }
    click(button(wizard, "Cancel"));
    m_wizardThread.join(20000);
  }

  /**
   * Starts the assistant, leaves the welcome page and logs in to the control center.
   */
  private Window start() throws Exception
  {
    // The wizard thread keeps running until the assistant closes. Its window is found by a literal
    // English title, not a translated key.
    m_wizardThread = new Thread(UpgradeAssistantWizard::omuinstall);
    m_wizardThread.start();
    Window wizard = window("Control Center Upgrade Assistant");
    click(button(wizard, "Next"));
    UpgradeServerInfoPanel server = page(wizard, UpgradeServerInfoPanel.class);
    setText((JTextComponent)labelled(server, "repositoryUserName"), RuntimeRepositoryFixture.USER);
    setText((JTextComponent)labelled(server, "repositoryUserPassword"),
            RuntimeRepositoryFixture.PASSWORD);
    setText((JTextComponent)labelled(server, "hostname"), "localhost");
    setText((JTextComponent)labelled(server, "oraServiceName"), m_repos.service);
    click(button(wizard, "Next"));
    return wizard;
  }
}
