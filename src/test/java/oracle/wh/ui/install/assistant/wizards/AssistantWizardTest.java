/*
 * Runs AssistantWizard.omuinstall on its own thread and works its pages through WizardDriver, then
 * checks the database users, roles and log file the run leaves behind. Each test begins with
 * start(), which also clicks past the welcome page. Each test ends by joining the wizard thread
 * after Finish or Cancel. setUp gives every test a fresh temporary directory for the db and home
 * system properties and moves any install.properties in the working directory aside. tearDown
 * disposes leftover windows, clears those properties, deletes install.properties and restores the
 * saved copy.
 */
package oracle.wh.ui.install.assistant.wizards;

import static oracle.wh.ui.install.assistant.wizards.WizardDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.List;
import java.util.Properties;

import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import oracle.wh.service.impl.assistant.AssistantUtil;
import oracle.wh.ui.jcommon.WbChoice;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Drives the repository assistant from its start, as a user would, against a fresh stand-in
 * database.
 */
public class AssistantWizardTest
{
  /**
   * This is a relative path, so it names the file in the JVM's working directory rather than in
   * the temporary directory.
   */
  private static final File PROPERTY_FILE = new File("install.properties");
  private File m_dir;
  private File m_savedProperties;
  /**
   * start() sets this field, and tearDown joins it so that a run left open by a failed test can
   * end before the next test.
   */
  private Thread m_wizardThread;

  @Before
  public void setUp() throws Exception
  {
    // A new directory per test means the db and home folders start empty. The first test relies on
    // this when it expects exactly one log file.
    m_dir = Files.createTempDirectory("assistant").toFile();
    System.setProperty("oracle.standin.dir", new File(m_dir, "db").getPath());
    System.setProperty("OWBCC_HOME", new File(m_dir, "home").getPath());
    // An existing file is moved into the temporary directory instead of being deleted, so tearDown
    // can put it back with REPLACE_EXISTING.
    if (PROPERTY_FILE.exists())
    {
      m_savedProperties = new File(m_dir, "install.properties.saved");
      Files.move(PROPERTY_FILE.toPath(), m_savedProperties.toPath());
    }
  }

  @After
  public void tearDown() throws Exception
  {
    // Disposing each window on the event thread closes any dialog a failed step left open, so
    // omuinstall can return. The join waits at most 10 s and does not fail if the thread is still
    // alive.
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
  public void basicPathCreatesRepositoryAndNextRunOffersIt() throws Exception
  {
    Window wizard = start();
    next(wizard, InstallTypePanel.class);
    SimplifiedRegisterUserPanel register = page(wizard, SimplifiedRegisterUserPanel.class);
    // Service ORCL is the one connect() always uses, so the database checks below see the database
    // this run installed into.
    fillRegisterPage(register, "RTUSER", "rtpass", "change_on_install", "ORCL");
    click(button(wizard, "Next"));
    // Each new password is confirmed in a separate dialog before the wizard leaves the page.
    confirmPassword("rtpass");

    SimplifiedOWBDefReposPanel defRepos = page(wizard, SimplifiedOWBDefReposPanel.class);
    setText((JTextComponent)labelled(defRepos, "password_repos_owner"), "ownpass");
    click(button(wizard, "Next"));
    confirmPassword("ownpass");

    page(wizard, ModelSummaryPanel.class);
    click(button(wizard, "Finish"));
    // The success alert must be dismissed before omuinstall returns. The join and the isAlive
    // check prove that the thread ended within 20 s.
    JOptionPane done = alert();
    assertEquals(AssistantUtil.translate("success_install_user"), done.getMessage());
    click(buttonText(done, "OK"));
    m_wizardThread.join(20000);
    assertFalse(m_wizardThread.isAlive());

    try (Connection sys = connect("SYS", "change_on_install"))
    {
      // OWB_11_2 is the owner this path creates without being asked for a name. Each of the five
      // role prefixes must give exactly one role, and RTUSER must hold three roles ending in
      // OWB_11_2.
      assertEquals(1, count(sys, "select count(*) from dba_users where username = ?", "OWB_11_2"));
      for (String prefix : new String[] { "OWB_O_", "OWB_D_", "OWB_A_", "OWB_", "OWBR_" })
        assertEquals(prefix, 1, count(sys, "select count(*) from dba_roles where role = ?",
                                      prefix + "OWB_11_2"));
      assertEquals(1, count(sys, "select count(*) from all_objects where owner = ? and " +
                            "object_name = 'WB_RT_PLATFORM_PROPERTIES'", "OWB_11_2"));
      assertEquals(3, count(sys, "select count(*) from dba_role_privs where grantee = ? and " +
                            "granted_role like '%OWB_11_2'", "RTUSER"));
    }
    // Opening and closing a connection proves that RTUSER was created with the password entered on
    // the register page.
    connect("RTUSER", "rtpass").close();
    // Exactly one log file under home/reposasst/log, holding the role DDL, shows that the run
    // logged into the OWBCC_HOME set in setUp.
    File[] logs = new File(m_dir, "home/reposasst/log").listFiles();
    assertTrue(logs != null && logs.length == 1);
    assertTrue(new String(Files.readAllBytes(logs[0].toPath())).contains("create role OWB_O_OWB_11_2"));

    // The next start reads the saved connection and offers the repository it created.
    wizard = start();
    next(wizard, InstallTypePanel.class);
    register = page(wizard, SimplifiedRegisterUserPanel.class);
    // ORCL appears without being typed, which shows the second start reused the first run's
    // connection values.
    assertEquals("ORCL", ((JTextComponent)labelled(register, "oraServiceName")).getText());
    setText((JTextComponent)labelled(register, "repositoryUserName"), "RTUSER2");
    setText((JTextComponent)labelled(register, "repositoryUserPassword"), "pass2");
    setText((JTextComponent)labelled(register, "sysPasswordLabel"), "change_on_install");
    click(button(wizard, "Next"));
    confirmPassword("pass2");
    SimplifiedOWBReposPanel repos = page(wizard, SimplifiedOWBReposPanel.class);
    // The first WbChoice on the page lists the repositories to join, and it must offer only the
    // one created above.
    WbChoice choice = find(repos, WbChoice.class, c -> true);
    assertEquals(1, choice.getItemCount());
    assertEquals("OWB_11_2", choice.getItemAt(0));
    click(button(wizard, "Cancel"));
    m_wizardThread.join(20000);
  }

  @Test
  public void wrongSysPasswordIsRefusedOnTheRegisterPage() throws Exception
  {
    Window wizard = start();
    next(wizard, InstallTypePanel.class);
    SimplifiedRegisterUserPanel register = page(wizard, SimplifiedRegisterUserPanel.class);
    // The wrong SYS password and service ORCL2 make the login fail when Next is pressed.
    fillRegisterPage(register, "RTUSER", "rtpass", "wrong", "ORCL2");
    click(button(wizard, "Next"));
    JOptionPane refused = alert();
    String message = String.valueOf(refused.getMessage());
    // The text is the assistant's own prefix followed by the database's message, which must carry
    // 01017.
    assertTrue(message, message.startsWith("Cannot log in as SYS: ") && message.contains("01017"));
    click(buttonText(refused, "OK"));
    // Identity is compared, not type: after the alert the wizard must still show the same panel
    // instance.
    assertTrue(page(wizard, SimplifiedRegisterUserPanel.class) == register);
    click(button(wizard, "Cancel"));
    m_wizardThread.join(20000);
  }

  @Test
  public void newAccessUserWhosePasswordsDifferIsRefused() throws Exception
  {
    Window wizard = start();
    // This picks the install type whose label is install_type_action2. That path goes through
    // ServerInfoPanel and the owner, tablespace and access user pages instead of the register
    // page.
    click(buttonText(page(wizard, InstallTypePanel.class), AssistantUtil.translate("install_type_action2")));
    click(button(wizard, "Next"));
    ServerInfoPanel server = page(wizard, ServerInfoPanel.class);
    setText((JTextComponent)labelled(server, "sysPasswordLabel"), "change_on_install");
    setText((JTextComponent)labelled(server, "hostname"), "localhost");
    setText((JTextComponent)labelled(server, "oraServiceName"), "ORCL3");
    click(button(wizard, "Next"));
    next(wizard, RTChoicePanel.class);
    next(wizard, InstOrDeinstPanel.class);
    NewOrExistUserPanel owner = page(wizard, NewOrExistUserPanel.class);
    setText((JTextComponent)labelled(owner, "username_repos_owner"), "OWNER");
    setText((JTextComponent)labelled(owner, "password_repos_owner"), "ownpass");
    click(button(wizard, "Next"));
    confirmPassword("ownpass");
    next(wizard, TablespacePanel.class);
    next(wizard, NewMLSPanel.class);
    // a new database holds no other user to offer
    click(buttonText(alert(), "OK"));
    click(buttonText(page(wizard, AccessUserPanel.class), AssistantUtil.translate("createDBUser_button")));

    // The create-user dialog is found by its translated title. Its password fields get "one" and
    // "two", which must be refused with the alert_repassword_comfirmation text before both dialog
    // and wizard are cancelled.
    Window dialog = window(AssistantUtil.translate("createDBUserTitle"));
    setText((JTextComponent)labelled((Container)dialog, "username"), "NEWUSER");
    setText((JTextComponent)labelled((Container)dialog, "password"), "one");
    setText((JTextComponent)labelled((Container)dialog, "repasswd"), "two");
    click(buttonText(dialog, "OK"));
    JOptionPane refused = alert();
    assertEquals(AssistantUtil.translate("alert_repassword_comfirmation"), refused.getMessage());
    click(buttonText(refused, "OK"));
    click(buttonText(dialog, "Cancel"));
    click(button(wizard, "Cancel"));
    m_wizardThread.join(20000);
  }

  /**
   * omuinstall runs on its own thread because it keeps running until the wizard closes. window()
   * then waits for the titled dialog to show before the welcome page is left.
   */
  private Window start() throws Exception
  {
    m_wizardThread = new Thread(AssistantWizard::omuinstall);
    m_wizardThread.start();
    Window wizard = window(AssistantUtil.translate("enterprise_wizard_title_bar"));
    // the welcome page
    click(button(wizard, "Next"));
    return wizard;
  }

  /**
   * Fields are found by their translated label keys. The host is always localhost, and only the
   * service name varies between tests.
   */
  private void fillRegisterPage(SimplifiedRegisterUserPanel register, String user,
                                String password, String sysPassword, String service)
    throws Exception
  {
    setText((JTextComponent)labelled(register, "repositoryUserName"), user);
    setText((JTextComponent)labelled(register, "repositoryUserPassword"), password);
    setText((JTextComponent)labelled(register, "sysPasswordLabel"), sysPassword);
    setText((JTextComponent)labelled(register, "hostname"), "localhost");
    setText((JTextComponent)labelled(register, "oraServiceName"), service);
  }

  /**
   * Waiting for the page to show first keeps the click from landing on the page before it.
   */
  private void next(Window wizard, Class<? extends Component> page) throws Exception
  {
    page(wizard, page);
    click(button(wizard, "Next"));
  }

  /**
   * The password is typed only into the last password field of the confirmation dialog.
   */
  private void confirmPassword(String password) throws Exception
  {
    Window dialog = window(AssistantUtil.translate("passwordConfirmDialogTitle"));
    List<JPasswordField> fields = findAll(dialog, JPasswordField.class);
    setText(fields.get(fields.size() - 1), password);
    click(buttonText(dialog, "OK"));
  }

  /**
   * Always connects to service ORCL on localhost:1521 through the Oracle thin JDBC driver, which
   * is loaded by class name first.
   */
  private static Connection connect(String user, String password) throws Exception
  {
    Class.forName("oracle.jdbc.driver.OracleDriver");
    Properties props = new Properties();
    props.put("user", user);
    props.put("password", password);
    return DriverManager.getConnection("jdbc:oracle:thin:@localhost:1521:ORCL", props);
  }

  /**
   * Binds the single parameter and returns column 1 of the first row. The result set is closed
   * together with the statement.
   */
  private static int count(Connection conn, String sql, String value) throws Exception
  {
    try (PreparedStatement stmt = conn.prepareStatement(sql))
    {
      stmt.setString(1, value);
      ResultSet rs = stmt.executeQuery();
      rs.next();
      return rs.getInt(1);
    }
  }
}
