/*
 * Command-line loader that fills the runtime service repository with profile properties. It takes
 * five or six arguments, builds a ProfileManager from them and seeds it, then parses an XML list
 * of profile resources. Each resource named in that list is read as a CdProfile and handed to
 * processProfile, in document order. The process exit code is 0 only when every profile loads; any
 * failure stops the run and exits with -1.
 */
package oracle.wh.runtime.platform.service.install;

import java.io.InputStream;
import java.io.InputStreamReader;

import oracle.wh.runtime.platform.service.install.profile.CdProfile;
import oracle.xml.parser.v2.DOMParser;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLElement;

import org.w3c.dom.NodeList;

/**
 * This class handles the command line interface to the
 * runtime service, inserting and maintaining the
 * service profiles and properties.
 */
public class ServiceInstaller 
{
    /**
     * Inserts required seeds for service profile processing.
     * Then loads all profiles listed in the profiles resource named on the command line, 
     * or all profiles listed in the standard profiles file,
     * and processes them against the target Runtime Service metadata repository.
     *
     * @param args arguments
     */
    public static void main(String[] args)
    {
        // Stays -1 unless the whole load finishes, and is passed to System.exit at the end.
        int result = -1;
        String host = null;
        String port = null;
        String service = null;
        String user = null;
        String password = null;
        String profileResource = null;
        boolean propertyUpdate = false;
        boolean upsertMode = false;
        // Arguments are positional (host, port, service, user, password) plus one optional sixth
        // argument; any other count prints a message and returns without calling System.exit.
        if ((args.length < 5) || (args.length > 6))
        {
            System.out.println("Invalid arguments");
            return;
        }
        host = args[0];
        port = args[1];
        service = args[2];
        user = args[3];
        password = args[4];
        if (args.length == 6)
        {
            // The sixth argument picks exactly one mode: "update" (exact case) sets
            // propertyUpdate, "upsert" in any case sets upsertMode, and any other text is taken as
            // the classpath name of a custom profile list.
            if (args[5].equals("update"))
            {
                propertyUpdate = true;
            }
            else
            {
            	if (args[5].toUpperCase().equals("UPSERT"))
            	{
            		upsertMode = true;
            	}
            	else
            	{
            		profileResource = args[5];
            	}
            }
        }
        
        try
        {
        	System.out.println("\n\nRuntime Platform Property Load Beginning...");
        	ProfileManager profileMgr = new ProfileManager(host, port , service, user, password, propertyUpdate, upsertMode);
        	profileMgr.seedRuntimeUoid();
        	Class thisClass = Class.forName("oracle.wh.runtime.platform.service.install.ServiceInstaller");
            InputStream stream = null;

            // initializeServiceNode runs only with the default list. "Profiles.xml" is resolved
            // relative to this class's package, while a custom list name is resolved from the
            // class loader root.
            if (profileResource == null)
            {
                profileMgr.initializeServiceNode();
                stream = thisClass.getResourceAsStream("Profiles.xml");
            }
            else
            {
                stream = thisClass.getClassLoader().getResourceAsStream(profileResource);
            }

            DOMParser parser = new DOMParser();
            try
            {
                parser.parse(stream);
            }
            finally
            {
                // The list stream is closed even when parsing throws, and before the document is
                // used.
                stream.close();
            }
            XMLDocument xmlDocument = parser.getDocument();
            ClassLoader loader = thisClass.getClassLoader();
            
            // Read the XML resource list from the profiles document
            
            NodeList resourceList = xmlDocument.getElementsByTagName("resource");

            // The text of each "resource" element is a class loader resource path to one profile;
            // profiles are processed one at a time in document order.
            for (int r = 0; r < resourceList.getLength(); r++)
            {
                XMLElement resource = (XMLElement)resourceList.item(r);
                String resourceName = resource.getText();
                CdProfile profile = null;
                try
                {
                    // Load and process the profile...
                    InputStream resourceStream = loader.getResourceAsStream(resourceName);
                	profile = new CdProfile(new InputStreamReader(resourceStream),true);
                    profileMgr.processProfile(profile);           
                }
                catch (Exception except)
                {
                    // The failing resource name is printed before rethrowing, so the stack trace
                    // printed by the outer catch can be matched to a profile.
                    System.out.println("Error processing resource: " + resourceName);
                    // Rethrowing skips the remaining resources, so result stays -1.
                    throw except;
                }
            }
            System.out.println("Runtime Platform Property Load Complete");
            result = 0;
        }
        catch (Exception except)
        {
            except.printStackTrace();
        }
        // Reached on both success and failure, so the process exit code reports the outcome.
        System.exit(result);
    }
}
