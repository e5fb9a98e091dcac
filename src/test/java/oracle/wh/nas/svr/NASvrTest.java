/*
 * Starts the name-and-address server as a separate JVM in a temporary directory and drives it over
 * a loopback socket with serialized objects: parse options followed by addresses, a postal report,
 * and a soft shutdown checked against a repository login. One shared Server is started before the
 * class and killed after it. The shutdown test builds its own server, so its exit does not touch
 * the shared one. Each Client sends messages in the order the server reads them and ends with
 * QUIT.
 */
package oracle.wh.nas.svr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import oracle.wh.nas.msg.NAInput;
import oracle.wh.nas.msg.NAOptions;
import oracle.wh.nas.msg.ParseReply;
import oracle.wh.runtime.platform.service.install.RuntimeRepositoryFixture;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Runs NASvr as its own process in a temp folder and talks to it over loopback. */
public class NASvrTest
{
  /**
   * Holds one server process, its working directory (nas.properties, nas.log, out.txt and the
   * reports folder) and the port it listens on.
   */
  static class Server
  {
    File    dir;
    int     port;
    Process process;

    Server(String repository, String... jvmArgs) throws Exception
    {
      dir = Files.createTempDirectory("nas").toFile();
      // Binding port 0 lets the system pick a free port; the socket is closed again at once and
      // only the number is written into the properties.
      try (ServerSocket free = new ServerSocket(0))
      {
        port = free.getLocalPort();
      }
      File props = new File(dir, "nas.properties");
      try (FileWriter w = new FileWriter(props))
      {
        // NAS_HOME is the relative path ".", which resolves against the process's working
        // directory, set to dir below; the tests read nas.log and the reports folder from dir.
        w.write("PORT=" + port + "\nCLIENT_THREADS=2\nSOCKET_TIMEOUT=60\nTRACE_LEVEL=0\n" +
                "NAS_HOME=.\nNAME_ADDR_SVC_CLASS=nasvendor.NameAddrEngine\nREPOSITORY=" + repository + "\n");
      }
      List<String> cmd = new ArrayList<String>();
      cmd.add(System.getProperty("java.home") + "/bin/java");
      // An English locale keeps locale-dependent messages matching the English text the tests
      // assert, such as the NAS-00047 log line.
      cmd.add("-Duser.language=en");
      cmd.addAll(Arrays.asList(jvmArgs));
      cmd.addAll(Arrays.asList("-cp", System.getProperty("java.class.path"),
                               NASvr.class.getName(), props.getPath()));
      // Standard output and errors are merged into out.txt, whose text is shown if the process
      // dies before starting.
      process = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true)
                  .redirectOutput(new File(dir, "out.txt")).start();
      // Polls nas.log every 100 ms for at most 200 tries, about 20 seconds, for the start message,
      // failing at once if the process has exited; after the last try the loop ends whether or not
      // the message appeared.
      for (int i = 0; i < 200 && !log().contains("server has started"); i++)
      {
        if (!process.isAlive())
          fail("server did not start: " + read(new File(dir, "out.txt")));
        Thread.sleep(100);
      }
    }

    String log() throws IOException
    {
      return read(new File(dir, "nas.log"));
    }

    void stop() throws Exception
    {
      // The process is killed and waited for before dir is deleted, so the server no longer writes
      // into the folder being removed.
      process.destroyForcibly().waitFor();
      delete(dir);
    }
  }

  static class Client
  {
    Socket             skt;
    ObjectOutputStream oos;
    ObjectInputStream  ois;

    Client(Server svr) throws IOException
    {
      skt = new Socket(InetAddress.getLoopbackAddress(), svr.port);
      // A 20-second read timeout turns a missing reply into a test failure instead of a hang.
      skt.setSoTimeout(20000);
      oos = new ObjectOutputStream(skt.getOutputStream());
      // The header is flushed before the input stream is built because the ObjectInputStream
      // constructor blocks until it reads the peer's stream header; if both sides waited for input
      // first, neither would ever send.
      oos.flush();
      ois = new ObjectInputStream(skt.getInputStream());
    }

    /**
     * An input goes out as the string INP followed by NAInput's externalized fields on the same
     * stream, and the reply is read field by field into a fresh ParseReply, so both sides must
     * agree on the order of those fields.
     */
    ParseReply parse(NAInput input) throws Exception
    {
      oos.writeObject("INP");
      input.writeExternal(oos);
      oos.flush();
      ParseReply reply = new ParseReply();
      reply.readExternal(ois);
      return reply;
    }

    void send(Object msg) throws IOException
    {
      oos.writeObject(msg);
      oos.flush();
    }

    // QUIT, then wait for the server to close the connection
    void quit() throws IOException
    {
      send("QUIT");
      assertEquals(-1, ois.read());
      skt.close();
    }
  }

  static Server s_server;

  @BeforeClass
  public static void startServer() throws Exception
  {
    // The shared server gets an empty REPOSITORY value; only the shutdown test starts a server
    // with a repository address.
    s_server = new Server("");
  }

  @AfterClass
  public static void stopServer() throws Exception
  {
    s_server.stop();
  }

  static void delete(File dir) throws IOException
  {
    try (java.util.stream.Stream<java.nio.file.Path> files = Files.walk(dir.toPath()))
    {
      // Paths are deleted deepest first, so each file and subfolder goes before the folder that
      // holds it.
      files.sorted(java.util.Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
    }
  }

  static String read(File f) throws IOException
  {
    // A missing file reads as empty text, so log() can be polled before the server has created
    // nas.log.
    return f.exists() ? new String(Files.readAllBytes(f.toPath()), "UTF-8") : "";
  }

  /**
   * groupType is assigned to the field directly, so a value such as 4 can be sent; each component
   * id is added with the same two values, 1 and 11.
   */
  static NAOptions options(String group, int groupType, int... componentIDs)
  {
    NAOptions opts = new NAOptions();
    opts.setGroup(group);
    opts.m_groupDataType = groupType;
    opts.setPrimaryParseCtry("USA");
    for (int id : componentIDs)
      opts.addComponent(id, 1, 11);
    return opts;
  }

  /**
   * Roles 300, 310 and 311 carry the name line, the street line and the city line that the first
   * test expects to come back split into components.
   */
  static NAInput address(String group)
  {
    NAInput input = new NAInput();
    input.setGroup(group);
    input.addRole(300, "Dr. John A. Smith Jr.");
    input.addRole(310, "123 Main Street");
    input.addRole(311, "Springfield, IL 62701");
    return input;
  }

  @Test
  public void optionsThenInputReturnsRequestedComponents() throws Exception
  {
    Client c = new Client(s_server);
    // options as a serialized object (through the server's class filter), input as "INP" + fields
    c.send(options("CUST", 5, 401, 403, 421, 422, 423, 440, 441, 442, 443, 473));
    ParseReply reply = c.parse(address("CUST"));
    c.quit();

    assertNull(reply.m_errKey);
    List<String> got = new ArrayList<String>();
    // Only the first m_compCount entries of the parallel id and value arrays are read.
    for (int i = 0; i < reply.m_compCount; i++)
      got.add(reply.compIDs[i] + "=" + reply.compValues[i]);
    // no census data: latitude (473) is not found
    assertEquals(Arrays.asList("401=John", "403=Smith", "421=123", "422=Main", "423=ST",
                               "440=Springfield", "441=IL", "442=62701", "443=USA"), got);
  }

  @Test
  public void groupTypeOutOfRangeReturnsErrorKey() throws Exception
  {
    Client c = new Client(s_server);
    // Here the options go the other way: the string OPT followed by externalized fields on the
    // same stream, instead of one serialized object.
    c.send("OPT");
    options("ODD", 4, 401).writeExternal(c.oos);
    ParseReply reply = c.parse(address("ODD"));
    c.quit();

    // Group type 4 is rejected: the reply carries the vendorErr key, a message naming the option
    // and no components, and the server logs NAS-00047.
    assertEquals("vendorErr", reply.m_errKey);
    assertTrue(reply.m_errArgs[0], reply.m_errArgs[0].contains("Group type option 4"));
    assertEquals(0, reply.m_compCount);
    assertTrue(s_server.log().contains("NAS-00047: A group type option that is not valid, 4, was received for group ODD."));
  }

  @Test
  public void postalReportIsWrittenUnderReports() throws Exception
  {
    Client c = new Client(s_server);
    c.send(options("MAIL", 5, 442));
    // The report is opened with country, group and header fields before the parse and closed after
    // it, so the one parsed record is counted in it.
    c.send("STARTPOSTALREP|USA|MAIL|Mailer|Customers|1 Post Road");
    c.parse(address("MAIL"));
    c.send("ENDPOSTALREP|USA|MAIL");
    c.quit();

    File[] reports = new File(s_server.dir, "reports").listFiles();
    assertEquals(1, reports.length);
    // The name must be p_, the country and group, then a block of eight digits and a block of four
    // digits.
    assertTrue(reports[0].getName(), reports[0].getName().matches("p_USA_MAIL_\\d{8}_\\d{4}\\.txt"));
    String report = read(reports[0]);
    assertTrue(report, report.contains("List:       Customers"));
    assertTrue(report, report.contains("Records parsed:            1"));
    assertTrue(report, report.contains("Complete postal addresses: 1"));
  }

  @Test
  public void softShutdownNeedsTheRepositoryOwnersLogin() throws Exception
  {
    RuntimeRepositoryFixture repos = new RuntimeRepositoryFixture();
    String db = RuntimeRepositoryFixture.HOST + ":" + RuntimeRepositoryFixture.PORT + ":" + repos.service;
    Server svr = new Server(db, "-Doracle.standin.dir=" + repos.dir.getAbsolutePath());
    // A leading bar lets the address follow the password as one more field of the SOFTSHUTDOWN
    // message.
    db = "|" + db;
    try
    {
      Client c = new Client(svr);
      c.send("SOFTSHUTDOWN|" + RuntimeRepositoryFixture.USER + "|wrong" + db);
      // Each SOFTSHUTDOWN reply is one byte, followed by a UTF message when it is 3; bad
      // credentials and a schema without a repository both give 3, and only the accepted request
      // gives 1.
      assertEquals(3, c.ois.read());
      assertEquals("Shutdown denied: the user name or password given for the repository connection " +
                   "is not valid.", c.ois.readUTF());

      // no service node installed yet: the schema reports no repository version
      String owner = "SOFTSHUTDOWN|" + RuntimeRepositoryFixture.USER + "|" +
                     RuntimeRepositoryFixture.PASSWORD + db;
      c.send(owner);
      assertEquals(3, c.ois.read());
      assertEquals("Shutdown denied: user 'RT_OWNER' does not own a repository.", c.ois.readUTF());

      // Once the service node is initialized, the same login is accepted: the server must exit
      // within 20 seconds with status 0 and log its shutdown.
      repos.initializeServiceNode();
      c.send(owner);
      assertEquals(1, c.ois.read());
      assertTrue("server still running", svr.process.waitFor(20, TimeUnit.SECONDS));
      assertEquals(0, svr.process.exitValue());
      assertTrue(svr.log().contains("The server shut down successfully."));
    }
    finally
    {
      // The private server and the repository folder are removed even when an assertion fails.
      svr.stop();
      delete(repos.dir);
    }
  }
}
