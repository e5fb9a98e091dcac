/*
 * Checks the wb_rt_service_control procedures against one repository shared by the class, set up
 * once with a service node and the RuntimePlatform profile loaded from the classpath. The
 * startup-script check must fail with a message naming the script path under the server-side home
 * until that file exists, and then pass. It must also accept a service command set to a plain
 * absolute path. The repository connection check must pass without further setup.
 */
package oracle.wh.runtime.server;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import oracle.wh.runtime.platform.service.install.ProfileManager;
import oracle.wh.runtime.platform.service.install.RuntimeRepositoryFixture;
import oracle.wh.runtime.platform.service.install.profile.CdProfile;

import org.junit.BeforeClass;
import org.junit.Test;

public class ServiceDoctorTest
{
    /**
     * Shared by all tests in the class, so a test that changes the service command puts the
     * shipped value back.
     */
    private static RuntimeRepositoryFixture s_repos;
    private static String s_home;

    @BeforeClass
    public static void loadRepository() throws Exception
    {
        s_repos = new RuntimeRepositoryFixture();
        s_home = s_repos.initializeServiceNode();
        ProfileManager manager = s_repos.newProfileManager(false, false);
        // Loads the shipped RuntimePlatform profile, which provides the service command property
        // the checks read.
        manager.processProfile(new CdProfile(new InputStreamReader(ProfileManager.class.getResourceAsStream(
            "profile/RuntimePlatform.xml")), true));
    }

    private static void call(String sql) throws SQLException
    {
        Connection conn = s_repos.connect();
        try
        {
            // Runs a call escape on a new connection; a failed check surfaces as an SQLException.
            conn.prepareCall(sql).execute();
        }
        finally
        {
            conn.close();
        }
    }

    @Test
    public void startupScriptMustExistUnderServerSideHome() throws Exception
    {
        // This is the path the shipped "%RTHOME%/owb/bin/unix/run_service.sh" command gives under
        // this home, and the file does not exist yet.
        File script = new File(s_home, "owb/bin/unix/run_service.sh");
        try
        {
            call("{call wb_rt_service_control.check_startup_script}");
            fail("missing startup script passed");
        }
        catch (SQLException expected)
        {
            // The message must name the resolved path, not the form with the marker.
            assertTrue(expected.getMessage(), expected.getMessage().contains(
                "Service startup file '" + script.getPath() + "' is not accessible from the database server"));
        }

        // The directories are created first; an empty file is enough for the check to pass.
        script.getParentFile().mkdirs();
        script.createNewFile();
        call("{call wb_rt_service_control.check_startup_script}");
    }

    @Test
    public void startupScriptWithoutHomeMarkerIsTheGivenPath() throws Exception
    {
        File script = new File(s_home, "other/run_service.sh");
        script.getParentFile().mkdirs();
        script.createNewFile();
        Connection conn = s_repos.connect();
        try
        {
            // A command without the marker is checked as given, so the file created above
            // satisfies it.
            PreparedStatement stmt = conn.prepareStatement("update wb_rt_platform_properties set property_value = ? " +
                "where property_path = 'property.RuntimePlatform.0.service_command'");
            stmt.setString(1, script.getPath());
            stmt.executeUpdate();
            call("{call wb_rt_service_control.check_startup_script}");
        }
        finally
        {
            // Restores the shipped command in finally so that other tests see it, using the same
            // connection before it is closed.
            conn.createStatement().executeUpdate("update wb_rt_platform_properties set property_value = " +
                "'%RTHOME%/owb/bin/unix/run_service.sh' where property_path = 'property.RuntimePlatform.0.service_command'");
            conn.close();
        }
    }

    @Test
    public void repositoryOwnerCanConnectFromTheServer() throws Exception
    {
        call("{call wb_rt_service_control.check_repos_connection}");
    }
}
