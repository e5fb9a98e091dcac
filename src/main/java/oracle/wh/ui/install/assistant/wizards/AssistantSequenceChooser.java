/*
 * Decides which page sequence follows a deciding page by checking the deciding panel's runtime
 * type and reading its current choice. Every time the given wizard page validates, the listener
 * calls rechooseSequence, so a changed choice replaces the pages that follow. Panel types not
 * listed, and unknown choices on an RTChoicePanel, give NullSequence.
 */
package oracle.wh.ui.install.assistant.wizards;

import oracle.bali.ewt.wizard.WizardEvent;
import oracle.bali.ewt.wizard.WizardPage;
import oracle.bali.ewt.wizard.WizardValidateListener;
import oracle.bali.ewt.wizard.dWizard.DynamicSequence;
import oracle.bali.ewt.wizard.dWizard.NullSequence;
import oracle.bali.ewt.wizard.dWizard.WizardSequence;
import oracle.wh.ui.owbcommon.OWBWizardPanel;

/**
 * Chooses the following sequence based on the selection of the deciding panel
 */
public class AssistantSequenceChooser extends DynamicSequence {
    private OWBWizardPanel _decidingPanel;
    /**
     * Candidate sequences indexed by choice: two entries for install-type, register-user and
     * runtime-choice panels, three for an install-or-deinstall panel.
     */
    private WizardSequence[] _sequenceChoices;
    private WizardPage _wPage;
    
    public AssistantSequenceChooser(OWBWizardPanel assistantPanel, WizardPage wPage, WizardSequence[] wizSeq) {
        super();
        _decidingPanel = assistantPanel;
        _sequenceChoices = wizSeq;
        _wPage = wPage;
                
        
        // Validation of this page is the moment the decision is made again, so going back and
        // changing the choice gives a different following sequence.
        _wPage.addWizardValidateListener(new WizardValidateListener() {
                public void wizardValidatePage(WizardEvent event) {
                    rechooseSequence();
                }});
    }
    
    //current selected button indicates the following wizard pages.
    //a user can change the current selection. 
    protected WizardSequence chooseSequence() {
               
        if (_decidingPanel instanceof InstallTypePanel) {                                    
            // Install type 0 picks the first sequence; every other value picks the second.
            if( ((InstallTypePanel) _decidingPanel).getSelectedInstallType() == 0 ) {
            	return _sequenceChoices[0];
            }
            else 
            {
			 	return _sequenceChoices[1];
            }                    
        }
        else if (_decidingPanel instanceof SimplifiedRegisterUserPanel) {                        
			// A found repository picks the first sequence and a missing one the second.
			if( ( (SimplifiedRegisterUserPanel) _decidingPanel).ifFoundOWBRepository() == true) {
				return _sequenceChoices[0];
			}
			else
			{
				return _sequenceChoices[1];
			}
        }  
        else if (_decidingPanel instanceof InstOrDeinstPanel) {    
        		                
        	// Choices 0 and 1 map to the first two sequences and every other value to the third,
        	// so this panel needs a three-entry array.
        	if( ((InstOrDeinstPanel) _decidingPanel).getSelectedInstOrDeinst() == 0 )
        	{
        		return _sequenceChoices[0];
        	}
        	else if (((InstOrDeinstPanel) _decidingPanel).getSelectedInstOrDeinst() == 1 )
            {
                	return _sequenceChoices[1];            	
            }
        	else
        	{
        			return _sequenceChoices[2];
        	}
        }  
        else if (_decidingPanel instanceof RTChoicePanel) {
        	 if( ((RTChoicePanel) _decidingPanel).getSelectedRTChoice() == 0 )
             {
                    return _sequenceChoices[0];
             }
        	 else if (((RTChoicePanel) _decidingPanel).getSelectedRTChoice() == 1 )
             {
                     return _sequenceChoices[1];
             }    
        	 else
        	 {
        	 		// Values other than 0 and 1 give the empty sequence, so no further pages
        	 		// follow.
        	 		return NullSequence.getWizardSequence();
        	 }
        }
                  
        else {
            // Any other panel type gives the empty sequence.
            return NullSequence.getWizardSequence();
        }
    }
       

}
