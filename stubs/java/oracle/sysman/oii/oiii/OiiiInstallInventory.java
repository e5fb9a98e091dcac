/*
 * Stand-in for the installer's central inventory (host). It reads the inventory.xml file of the
 * inventory directory: HOME elements with the attributes LOC and CRS ("true" for a cluster home),
 * each holding NODE elements with a NAME attribute.
 */
package oracle.sysman.oii.oiii;

import java.io.File;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class OiiiInstallInventory
{
    private Vector m_homes = new Vector();

    OiiiInstallInventory(String invLoc)
    {
        File file = new File(invLoc, "inventory.xml");
        if (!file.isFile())
            return;
        try
        {
            NodeList homes = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file)
                    .getElementsByTagName("HOME");
            for (int i = 0; i < homes.getLength(); i++)
            {
                Element home = (Element) homes.item(i);
                Vector nodes = new Vector();
                NodeList nodeElements = home.getElementsByTagName("NODE");
                for (int j = 0; j < nodeElements.getLength(); j++)
                    nodes.addElement(((Element) nodeElements.item(j)).getAttribute("NAME"));
                m_homes.addElement(new OiiiOracleHomeInfo(home.getAttribute("LOC"),
                        "true".equalsIgnoreCase(home.getAttribute("CRS")), nodes));
            }
        }
        catch (Exception e)
        {
            throw new IllegalStateException("Unreadable inventory " + file + ": " + e);
        }
    }

    /** The home installed at the location, or null when the inventory has none there. */
    public OiiiOracleHomeInfo getHomeWithLocation(String location)
    {
        for (int i = 0; i < m_homes.size(); i++)
        {
            OiiiOracleHomeInfo home = (OiiiOracleHomeInfo) m_homes.elementAt(i);
            if (new File(home.getLocation()).equals(new File(location)))
                return home;
        }
        return null;
    }
}
