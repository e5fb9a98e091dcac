/*
 * A runtime service profile: the properties of one part of the runtime platform, read from an XML
 * document of the form
 *   <profile path="RuntimePlatform.0">
 *     <property name="runtime_home">{RuntimeHome}</property>
 *   </profile>
 * Each property is stored in the repository under "property.<path>.<name>". A property written
 * <property name="..." resource="a/b/c.txt"/> takes the text of that class-path resource.
 */
package oracle.wh.runtime.platform.service.install.profile;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class CdProfile
{
    private String m_path;
    private Map<String, String> m_properties = new LinkedHashMap<String, String>();

    /**
     * Reads the profile document from the reader.
     *
     * @param reader the profile document
     * @param close whether the reader is closed once read
     */
    public CdProfile(Reader reader, boolean close)
        throws IOException, SAXException, ParserConfigurationException
    {
        try
        {
            Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new InputSource(reader));
            Element root = document.getDocumentElement();
            m_path = root.getAttribute("path");
            if (!root.getTagName().equals("profile") || m_path.length() == 0)
            {
                throw new SAXException("Not a profile: <profile path=\"...\"> expected");
            }
            NodeList properties = root.getElementsByTagName("property");
            for (int p = 0; p < properties.getLength(); p++)
            {
                Element property = (Element)properties.item(p);
                String resource = property.getAttribute("resource");
                m_properties.put(property.getAttribute("name"), resource.length() == 0 ? property.getTextContent()
                                 : readResource(resource));
            }
        }
        finally
        {
            if (close)
            {
                reader.close();
            }
        }
    }

    private static String readResource(String name) throws IOException
    {
        InputStream in = CdProfile.class.getClassLoader().getResourceAsStream(name);
        if (in == null)
        {
            throw new IOException("Profile resource not found: " + name);
        }
        try
        {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        finally
        {
            in.close();
        }
    }

    /**
     * @return the property names and values, in document order
     */
    public Map<String, String> getProperties()
    {
        return m_properties;
    }

    /**
     * @return the repository path of the named property
     */
    public String getPropertyPath(String name)
    {
        return "property." + m_path + "." + name;
    }
}
