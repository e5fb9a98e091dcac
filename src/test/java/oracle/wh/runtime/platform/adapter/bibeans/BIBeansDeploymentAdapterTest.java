/*
 * Deploys presentations through the BIBeans adapter and checks the results in the audit tables and
 * in the target schema's bi_catalog. Each test builds presentation XML with presentation and
 * passes it to RunningService.deploy as name, type and script triples. It then reads statuses,
 * messages and the stored catalog definition back through RunningService.query and catalog. The
 * tests cover the measures, edges and selections bound for a crosstab, an unrecognised type that
 * ends up as a graph, and failures reported by message key that still let the other presentations
 * in the same deployment be deployed.
 */
package oracle.wh.runtime.platform.adapter.bibeans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import oracle.wh.runtime.platform.service.RunningService;

import org.junit.Test;

/**
 * Presentations deployed through the BIBeans adapter by a running service, into the BI catalog of
 * the target schema.
 */
public class BIBeansDeploymentAdapterTest extends RunningService
{
    /**
     * Builds one presentation on SALES.ORDERS in which TIME is selected at level YEAR of hierarchy
     * CAL and PRODUCT has no selection. The measures text is inserted as given, so an empty string
     * yields a presentation with no Measures element, which the second test uses. The third test
     * removes the PRODUCT line by matching its exact text and indentation, so that line must not
     * change.
     */
    private static String presentation(String name, String type, String measures)
    {
        return "<Presentation Name=\"" + name + "\" Type=\"" + type + "\" Schema=\"SALES\" Cube=\"ORDERS\">\n" + measures +
               "  <Dimensions>\n" +
               "    <Dimension><Name>TIME</Name><Selection><Hierarchy>CAL</Hierarchy><Level>YEAR</Level></Selection></Dimension>\n" +
               "    <Dimension><Name>PRODUCT</Name></Dimension>\n" +
               "  </Dimensions>\n</Presentation>";
    }

    private static String catalog(String name) throws Exception
    {
        // Joins type and definition into one string, such as "Crosstab:<...>", so one lookup
        // checks both; a presentation that failed is expected to give null here.
        return RunningService.query("select object_type || ':' || object_definition from tgt.bi_catalog where object_name = ?", name);
    }

    @Test
    public void crosstabOfCubeIsBoundWithMeasuresAndSelections() throws Exception
    {
        // The returned id is used as audit_deployment_id in the audit queries below.
        long _id = RunningService.deploy("BIBeans", "DEPLOY", new String[] { "ORDERS_XT", "Presentation", presentation(
            "ORDERS_XT", "Crosstab", "  <Measures><Measure>AMOUNT</Measure><Measure>QUANTITY</Measure></Measures>\n") });
        // The messages are the assertion text, so a wrong status shows what the deployment
        // reported.
        assertEquals(RunningService.messages(_id), "15002",
                     RunningService.query("select audit_status from wb_rt_audit_deployments where audit_deployment_id = ?", _id));
        assertEquals("10001", RunningService.query("select final_status from wb_rt_audit_deployed_objects where audit_deployment_id = ?", _id));
        String _view = catalog("ORDERS_XT");
        assertTrue(_view, _view.startsWith("Crosstab:"));
        // Each bare measure name is expected fully qualified as MDM!M_<schema>.<cube>.<measure>,
        // so AMOUNT becomes MDM!M_SALES.ORDERS.AMOUNT.
        assertTrue(_view, _view.contains("<Measure>MDM!M_SALES.ORDERS.AMOUNT</Measure><Measure>MDM!M_SALES.ORDERS.QUANTITY</Measure>"));
        // The measure dimension shares the first edge with the first declared dimension, TIME, and
        // the second one, PRODUCT, gets an edge of its own.
        assertTrue(_view, _view.contains("<Edge><Dimension>MDM!MEASUREDIMENSION</Dimension><Dimension>MDM!D_SALES.TIME</Dimension></Edge>" +
                                         "<Edge><Dimension>MDM!D_SALES.PRODUCT</Dimension></Edge>"));
        // TIME: all members of the year level of its hierarchy; PRODUCT: its first three members
        assertTrue(_view, _view.contains("<Selection Dimension=\"MDM!D_SALES.TIME\" Hierarchy=\"MDM!D_SALES.TIME.CAL\">" +
                                         "<AllStep Action=\"1\" Hierarchy=\"MDM!D_SALES.TIME.CAL\"><Level>MDM!D_SALES.TIME.CAL.L.YEAR</Level>"));
        assertTrue(_view, _view.contains("<Selection Dimension=\"MDM!D_SALES.PRODUCT\"><FirstLastStep Action=\"1\" FirstLastType=\"0\" NumValues=\"3\"/>"));
        assertTrue(_view, _view.contains("<Selection Dimension=\"MDM!MEASUREDIMENSION\"><MemberStep Action=\"1\">" +
                                         "<Member>MDM!M_SALES.ORDERS.AMOUNT</Member><Member>MDM!M_SALES.ORDERS.QUANTITY</Member>"));
    }

    @Test
    public void unknownTypeIsDefaultGraphAndPresentationWithoutMeasuresFailsWithItsKey() throws Exception
    {
        // Both presentations are in one deployment, so each status is looked up by object name,
        // and the good one must succeed despite the bad one.
        long _id = RunningService.deploy("BIBeans", "DEPLOY",
            new String[] { "ORDERS_PIE", "Presentation", presentation("ORDERS_PIE", "DONUT", "  <Measures><Measure>AMOUNT</Measure></Measures>\n") },
            new String[] { "ORDERS_BAD", "Presentation", presentation("ORDERS_BAD", "Table", "") });
        assertEquals("10001", RunningService.query("select final_status from wb_rt_audit_deployed_objects where object_name = 'ORDERS_PIE'"));
        assertTrue(catalog("ORDERS_PIE").startsWith("Graph:"));
        assertTrue(catalog("ORDERS_PIE").contains("GraphType=\"17\""));
        assertEquals("10004", RunningService.query("select final_status from wb_rt_audit_deployed_objects where object_name = 'ORDERS_BAD'"));
        assertEquals("15004", RunningService.query("select audit_status from wb_rt_audit_scripts where script_name = 'ORDERS_BAD'"));
        assertTrue(RunningService.messages(_id), RunningService.messages(_id).contains("BIBeansXMLParseErrorRPE2166"));
        // The failed presentation leaves no catalog row.
        assertEquals(null, catalog("ORDERS_BAD"));
    }

    @Test
    public void presentationWithOneDimensionFailsWithItsKeyAndTheNextIsDeployed() throws Exception
    {
        // Removing the PRODUCT line leaves a crosstab with TIME as its only dimension.
        String _one = presentation("ORDERS_ONE", "Crosstab", "  <Measures><Measure>AMOUNT</Measure></Measures>\n")
                          .replace("    <Dimension><Name>PRODUCT</Name></Dimension>\n", "");
        long _id = RunningService.deploy("BIBeans", "DEPLOY",
            new String[] { "ORDERS_ONE", "Presentation", _one },
            new String[] { "ORDERS_TWO", "Presentation", presentation("ORDERS_TWO", "Table", "  <Measures><Measure>AMOUNT</Measure></Measures>\n") });
        assertEquals("10004", RunningService.query("select final_status from wb_rt_audit_deployed_objects where object_name = 'ORDERS_ONE'"));
        assertTrue(RunningService.messages(_id), RunningService.messages(_id).contains("BIBeansMDMErrorRPE2167"));
        assertEquals("10001", RunningService.query("select final_status from wb_rt_audit_deployed_objects where object_name = 'ORDERS_TWO'"));
        assertTrue(catalog("ORDERS_TWO").startsWith("Table:"));
    }
}
