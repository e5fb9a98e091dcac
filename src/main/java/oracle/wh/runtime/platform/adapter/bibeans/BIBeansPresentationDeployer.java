/*
 * Deploys presentations (crosstabs, tables, graphs of a cube) into the BI Beans catalog: init
 * opens the BI session and catalog over the connection in its environment, setXML deploys one
 * presentation described in XML (or the setters describe it and deployPresentation binds it),
 * disconnect closes them.
 */
package oracle.wh.runtime.platform.adapter.bibeans;

import java.util.Hashtable;

import oracle.dss.bicontext.BIContext;
import oracle.dss.dataSource.client.QueryManager;

public interface BIBeansPresentationDeployer
{
    public void init(Hashtable env, String BIUserName) throws BIBeansException;

    public void setXML(String xml) throws BIBeansException;

    public void setBaseMetadata(String schemaOwnerName, String cubeName, String[] measureNames, String[] dimensionNames,
                                String[] hiddendimensionNames) throws BIBeansException;

    public void setDimHierLevel(String dimensionName, String hierarchyName) throws BIBeansException;

    public void setDimHierLevel(String dimensionName, String hierarchyName, String levelName) throws BIBeansException;

    public void setMeasureSelection(String[] measureNames) throws BIBeansException;

    public void deployPresentation(String name, String type) throws BIBeansException;

    public void disconnect() throws BIBeansException;

    public BIContext getRoot();

    public QueryManager getQueryManager();
}
