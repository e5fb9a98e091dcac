/*
 * Starts the upgrade assistant: the constructor applies the look and feel, reads the OWBCC_HOME
 * system property, normalises its separators, builds an UpgradeAssistantWizardDefinition from it
 * and shows the wizard. main and omuinstall are the two entry points and differ only in the mode
 * flag and in how they handle a startup failure.
 */
package oracle.wh.ui.install.assistant.wizards.upgrade;

import oracle.wh.service.sdk.OWBPreferences;
import oracle.wh.ui.owbcommon.IdeUtils;
import oracle.wh.ui.owbcommon.OWBWizard;

public class UpgradeAssistantWizard  {

	private OWBWizard _wizard;
	private UpgradeAssistantWizardDefinition _wizardDef;
    /**
     * Static, so each new instance overwrites the mode for all code that reads this field.
     */
    static boolean _isStandlone=true;	//is true, call from command line, Non-OMU installation
    
    /**
     * Construct and pop up the wizard window with controls 
     */
    public UpgradeAssistantWizard(boolean isStandlone) throws Exception{
    	OWBPreferences.setLookAndFeel();
    	_isStandlone = isStandlone;
		String OWBHOME =System.getProperty("OWBCC_HOME"); 

		if(OWBHOME == null || OWBHOME.length() == 0) {
		  throw new Exception("OWBCC_HOME environment variable is not set up yet.  Please set up in the file reposinst.bat(or reposinst.sh).");
		} else {
			/*  Normalize both "/" and "\" to the platform's file separator
			 */			  
      		OWBHOME = OWBHOME.replace('/', System.getProperty("file.separator").toCharArray()[0]);
      		OWBHOME = OWBHOME.replace('\\', System.getProperty("file.separator").toCharArray()[0]);
			System.out.println("OWBCC_HOME = " + OWBHOME);
		}
    	
    	//Create Wizard Definition
    	_wizardDef = new UpgradeAssistantWizardDefinition(OWBHOME);
    	_wizard = IdeUtils.showWizard(_wizardDef,null,null,null);
    }
    
    /**
     * Bring up the upgrade assistant in non-standalone mode
     */
    public static void omuinstall( )  {
		try {
			new UpgradeAssistantWizard(false);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

    /**
     * Bring up the upgrade assistant in standalone mode
     * 
     * @param args
     */
    public static void main(String[] args) {
	    try {
	      new UpgradeAssistantWizard( true );
	    } catch ( Exception e ) { 
	      e.printStackTrace();
	      // A failed start ends the process with status -1.
	      System.exit(-1);
	    }
	}
}
