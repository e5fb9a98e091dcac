/*
 * Stores a user value through wb_rti_util.set_user_value and checks that the stored column holds
 * only upper-case hex, without the clear text. It then reads the value back in clear through
 * get_user_value. Finally it checks that the key file under the server-side home has an entry
 * named after the session's uid.
 */
package oracle.wh.runtime.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.Types;
import java.util.Properties;

import oracle.wh.runtime.platform.service.install.RuntimeRepositoryFixture;

import org.junit.Test;

public class KeyManagementTest
{
    @Test
    public void userValueIsStoredEncryptedAndReadBackClear() throws Exception
    {
        RuntimeRepositoryFixture repos = new RuntimeRepositoryFixture();
        // The returned server-side home is used below to find the key file.
        String home = repos.initializeServiceNode();
        // The session's uid serves both as the user argument to both calls and as part of the key
        // entry name.
        long uid = Long.parseLong(repos.queryString("select uid from dual"));

        Connection conn = repos.connect();
        try
        {
            CallableStatement set = conn.prepareCall("{call wb_rti_util.set_user_value(?, ?, ?)}");
            // 42 is the store parameter id, and the select below reads the same id back.
            set.setLong(1, 42);
            set.setLong(2, uid);
            set.setString(3, "s3cret");
            set.execute();
            set.close();

            String stored = repos.queryString(
                "select parameter_value from wb_rt_user_values where store_parameter_id = 42");
            assertFalse(stored, stored.contains("s3cret"));
            // The whole stored value must be upper-case hex digits.
            assertTrue(stored, stored.matches("[0-9A-F]+"));

            // The function-call escape puts the return value in parameter 1, so the id and uid
            // shift to 2 and 3.
            CallableStatement get = conn.prepareCall("{? = call wb_rti_util.get_user_value(?, ?)}");
            get.registerOutParameter(1, Types.VARCHAR);
            get.setLong(2, 42);
            get.setLong(3, uid);
            get.execute();
            assertEquals("s3cret", get.getString(1));
            get.close();
        }
        finally
        {
            conn.close();
        }

        // the key is kept, obfuscated, in the key file beside the server-side home
        Properties keys = new Properties();
        FileInputStream in = new FileInputStream(new File(home, "owb/bin/admin/rtrepos.properties"));
        keys.load(in);
        in.close();
        // The entry name embeds the uid; for uid 57 the key would be "repos.57.tag".
        assertTrue(keys.containsKey("repos." + uid + ".tag"));
    }
}
