/*
 * Starts the assistant wizard, either standalone from main or embedded through omuinstall. The
 * constructor sets the look and feel, checks the OWBCC_HOME system property, gives it platform
 * separators, and shows a wizard definition that exits the JVM on completion only when standalone.
 */
package oracle.wh.ui.install.assistant.wizards;

import oracle.wh.service.sdk.OWBPreferences;
import oracle.wh.ui.owbcommon.IdeUtils;
import oracle.wh.ui.owbcommon.OWBWizard;

/**
 * @hidden
 */
public class AssistantWizard {
	
    private OWBWizard _wizardx;
    private AssistantWizardDefinition _wizardDef;
    /**
     * Static, so the last constructed wizard decides the exit behaviour for all of them.
     */
    static boolean _isStandlone = true;
    
    public AssistantWizard(boolean isStandlone) throws Exception {
    	OWBPreferences.setLookAndFeel();
    	
    	_isStandlone = isStandlone;
    	String ora_home = System.getProperty("OWBCC_HOME");
    	// A missing or empty property stops construction with an exception.
    	if ( ora_home == null || ora_home.length() == 0 ) {
    	        throw new Exception("OWBCC_HOME environment variable is not set up yet.  Please set up in the file reposinst.bat(or reposinst.sh).");
    	}

    	// use the platform's file separator
    	ora_home = ora_home.replace('/', System.getProperty("file.separator").toCharArray()[0]);
    	ora_home = ora_home.replace('\\', System.getProperty("file.separator").toCharArray()[0]);

        System.out.println("OWBCC_HOME = "+ora_home);
            
        _wizardDef = new AssistantWizardDefinition(ora_home) {
            	 // Runs on both finish and cancel; only a standalone run ends the JVM.
            	 public void onWizardCompleted(boolean wasCanceled) {
            		 if(_isStandlone){
	                     System.exit(0);
                     }
            	 }
        };
		
        _wizardx = IdeUtils.showWizard(_wizardDef, null, null, null);
    }  
    
    public static void omuinstall() {
    	try {
			// Embedded start: finishing the wizard leaves the JVM running, and startup errors are
			// only printed.
			new AssistantWizard(false);
		} catch (Exception e) {
			e.printStackTrace();
		}	
    }
    public static void main(String[] args) {
        try {
            new AssistantWizard(true);
        } catch(Exception e) {
           e.printStackTrace();
           // A standalone run that fails to start exits with a nonzero status.
           System.exit(-1);
        }
    }                 
}// END CLASS AssistantWizard
