/*
 * Runs ServiceInstaller as a child JVM against a new fixture repository and checks the platform
 * properties it loads, including the shipped service command and the runtime UOID. A second plain
 * run must then exit with -1, which the parent sees as 255 because of the 0xFF mask. After the
 * service command is altered by hand, an "UPSERT" run keeps the altered value and an "update" run
 * writes the shipped value back.
 */
package oracle.wh.runtime.platform.service.install;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class ServiceInstallerTest
{
    /**
     * Reads the service command, the one property changed by hand and then compared across the
     * modes.
     */
    private static final String COMMAND =
        "select property_value from wb_rt_platform_properties " +
        "where property_path = 'property.RuntimePlatform.0.service_command'";

    /**
     * Runs ServiceInstaller as its own program, since it ends with System.exit.
     */
    private static int runInstaller(RuntimeRepositoryFixture repos, String... mode) throws Exception
    {
        // The child uses the same java binary and classpath and the fixture's directory property,
        // so it reaches the same repository. The connection arguments come first and any mode
        // words follow them.
        List<String> command = new ArrayList<String>(Arrays.asList(
            System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
            "-cp", System.getProperty("java.class.path"),
            "-Doracle.standin.dir=" + repos.dir.getAbsolutePath(),
            ServiceInstaller.class.getName(),
            RuntimeRepositoryFixture.HOST, RuntimeRepositoryFixture.PORT, repos.service,
            RuntimeRepositoryFixture.USER, RuntimeRepositoryFixture.PASSWORD));
        command.addAll(Arrays.asList(mode));
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        InputStream out = process.getInputStream();
        // All output is read before waitFor, so the child cannot block on a full pipe; the output
        // is printed only when the exit code is not 0.
        String output = new String(out.readAllBytes());
        int code = process.waitFor();
        if (code != 0)
        {
            System.out.println(output);
        }
        return code;
    }

    @Test
    public void loadsProfilesThenUpdateRewritesWhileUpsertKeeps() throws Exception
    {
        RuntimeRepositoryFixture repos = new RuntimeRepositoryFixture();
        assertEquals(0, runInstaller(repos));

        // The installer must have registered a service node, and its home must equal the
        // runtime_home property.
        String home = repos.queryString("select server_side_home from wb_rt_service_nodes");
        assertNotNull(home);
        assertEquals(home, repos.queryString("select property_value from wb_rt_platform_properties " +
            "where property_path = 'property.RuntimePlatform.0.runtime_home'"));
        assertEquals("NATIVE_JAVA", repos.queryString("select property_value from wb_rt_platform_properties " +
            "where property_path = 'property.RuntimePlatform.0.NativeExecution.Shell.security_constraint'"));
        String shipped = repos.queryString(COMMAND);
        // The shipped command is written relative to the %RTHOME% marker, not as an absolute path.
        assertTrue(shipped, shipped.startsWith("%RTHOME%"));
        assertNotNull(repos.queryString("select property_value from wb_rt_platform_properties " +
            "where property_path = '" + ProfileManager.RUNTIME_UOID_PATH + "'"));

        // a plain load into a loaded repository fails on the existing properties
        assertEquals(-1 & 0xFF, runInstaller(repos));

        // The hand-made value lets the test tell a mode that keeps existing properties from one
        // that rewrites them.
        repos.execute("update wb_rt_platform_properties set property_value = 'changed' " +
                      "where property_path = 'property.RuntimePlatform.0.service_command'");
        assertEquals(0, runInstaller(repos, "UPSERT"));
        assertEquals("changed", repos.queryString(COMMAND));
        assertEquals(0, runInstaller(repos, "update"));
        assertEquals(shipped, repos.queryString(COMMAND));
    }
}
