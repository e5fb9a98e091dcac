/*
 * Deploys Discoverer folders through two adapters and checks the messages, the audit statuses, the
 * import log and the rows in tgt.eul_elements. The first test runs a single DEPLOY. The upgrade
 * test runs PREPARE and then redo with DEPLOY on the same id, twice: once to create the folders
 * and once to refresh them, reading the impact report between the two steps. The order matters,
 * because the second PREPARE must find the folders the first redo created before its report can
 * say they would be refreshed.
 */
package oracle.wh.runtime.platform.adapter.disco;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import oracle.wh.runtime.platform.service.RunningService;

import org.junit.Test;

/**
 * End-user-layer metadata imported by a running service through the Discoverer adapters into the
 * EUL of the location's user (TGT).
 */
public class DiscoAdaptersTest extends RunningService
{
    private static String folder(String name, String description)
    {
        // The developer key is the upper-cased name plus _KEY, so "Sales" gives SALES_KEY.
        return "<Folder><Name>" + name + "</Name><DeveloperKey>" + name.toUpperCase() + "_KEY</DeveloperKey>" +
               "<Description>" + description + "</Description></Folder>";
    }

    private static String eul(String name) throws Exception
    {
        // Folders are found by display name, which is the name given to folder and not the object
        // name given to deploy.
        return RunningService.query("select definition from tgt.eul_elements where element_type = 'Folder' and display_name = ?", name);
    }

    @Test
    public void deploymentImportsBothFoldersAndLogsThem() throws Exception
    {
        // Only the SALES script starts with a <!--BY_IDENTIFIER--> comment, and the assertions
        // expect both folders to be created all the same.
        long _id = RunningService.deploy("Discoverer", "DEPLOY",
                                    new String[] { "SALES", "Folder", "<!--BY_IDENTIFIER-->" + folder("Sales", "orders and amounts") },
                                    new String[] { "STOCK", "Folder", folder("Stock", "items on hand") });
        String _messages = RunningService.messages(_id);
        assertTrue(_messages, _messages.contains("Folder \"Sales\" created"));
        assertTrue(_messages, _messages.contains("Folder \"Stock\" created"));
        assertEquals("2", RunningService.query("select count(*) from wb_rt_audit_deployed_objects where audit_deployment_id = ? " +
                                          "and final_status = 10001", _id));
        assertTrue(RunningService.query("select file_text from wb_rt_audit_files where audit_id = ? and file_name = 'DiscoLogFile'", _id)
                   .contains("Import completed: 2 created"));
        assertTrue(eul("Sales").contains("orders and amounts"));
        assertTrue(eul("Stock").contains("items on hand"));
    }

    @Test
    public void upgradePreparesImpactThenRefreshesFolders() throws Exception
    {
        long _first = RunningService.deploy("DiscovererUpgrade", "PREPARE", new String[] { "ORDERS", "Folder", folder("Orders", "v1") },
                                       new String[] { "RETURNS", "Folder", folder("Returns", "v1") });
        // PREPARE alone leaves the EUL unchanged, as checked further down, so the v1 folders are
        // written only by this redo.
        RunningService.redo(_first, "DEPLOY");
        assertTrue(eul("Orders").contains("v1"));

        long _id = RunningService.deploy("DiscovererUpgrade", "PREPARE", new String[] { "ORDERS", "Folder", folder("Orders", "v2") },
                                    new String[] { "RETURNS", "Folder", folder("Returns", "v2") });
        assertEquals("21004", RunningService.query("select upgrade_state from wb_rt_audit_deployments where audit_deployment_id = ?", _id));
        String _impact = RunningService.query("select impact_report from wb_rt_audit_scripts where audit_deployment_id = ? " +
                                         "and audit_object_id is null", _id);
        assertTrue(_impact, _impact.contains("Folder \"Orders\" would be refreshed") && _impact.contains("Folder \"Returns\" would be refreshed"));
        assertTrue(_impact, _impact.trim().endsWith("</body>\n</html>"));
        assertTrue("prepare changes nothing", eul("Orders").contains("v1"));

        RunningService.redo(_id, "DEPLOY");
        String _messages = RunningService.messages(_id);
        assertTrue(_messages, _messages.contains("Folder \"Orders\" refreshed") && _messages.contains("Folder \"Returns\" refreshed"));
        assertEquals("2", RunningService.query("select count(*) from wb_rt_audit_deployed_objects where audit_deployment_id = ? " +
                                          "and final_status = 10001", _id));
        assertTrue(eul("Orders").contains("v2"));
        assertTrue(eul("Returns").contains("v2"));
        // There is exactly one Orders element after the refresh, so the refresh replaced the
        // folder instead of adding a second one.
        assertEquals("1", RunningService.query("select count(*) from tgt.eul_elements where display_name = 'Orders'"));
    }
}
