/*
 * Stand-in for the BI Beans crosstab view (outside code).
 */
package oracle.dss.crosstab;

import oracle.dss.dataView.Dataview;

public class Crosstab extends Dataview
{
}
