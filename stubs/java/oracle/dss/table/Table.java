/*
 * Stand-in for the BI Beans table view (outside code).
 */
package oracle.dss.table;

import oracle.dss.dataView.Dataview;

public class Table extends Dataview
{
}
