/*
 * Panel that runs a location validation when its button is pressed and shows the results as text.
 * doGetStatus takes the runtime store, runtime repository and password from the parent
 * UpgradeRegisteredLocationDialog and validates the store through that repository. It then builds
 * one text entry per result plus a summary, writes the text into the text area and hands the error
 * count back to the dialog.
 */
package oracle.wh.ui.install.assistant.wizards.upgrade;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import oracle.wh.service.impl.assistant.AssistantUtil;
import oracle.wh.service.impl.runtime.store.runtimeRepos;
import oracle.wh.service.impl.runtime.store.runtimeStore;
import oracle.wh.service.impl.runtime.store.validationResult;
import oracle.wh.ui.jcommon.WhButton;
import oracle.wh.ui.owbcommon.OWBWizardDefinition;

public class UpgradeConnectionTestPanel extends JPanel implements ActionListener
{
    private JTextArea jTextArea1 = new JTextArea();
    private WhButton jButton1 = new WhButton();
    private JLabel jLabel1 = new JLabel();
    private GridBagLayout gridBagLayout1 = new GridBagLayout();
  
    private UpgradeAssistantWizardDefinition _asistantDef;
    /**
     * Supplies the store, repository and password for each test, and receives the error count
     * afterwards.
     */
    private UpgradeRegisteredLocationDialog _parentDialog;

  public UpgradeConnectionTestPanel( OWBWizardDefinition def, UpgradeRegisteredLocationDialog parentDialog ) 
  {
    _asistantDef = (UpgradeAssistantWizardDefinition) def;
    _parentDialog = parentDialog;
    try 
    {
      jbInit();
    } catch (Exception e) 
    {
      e.printStackTrace();
    }
  }
  
  private void jbInit() throws Exception 
  {
    this.setLayout( gridBagLayout1 );
    this.setSize(new Dimension(400, 300));
    jButton1.setText(AssistantUtil.translate("connection_button_test"));
    jButton1.addActionListener(new UpgradeConnectionTestPanel_jButton1_actionAdapter(this));
    // This panel is also registered as a listener, and its actionPerformed does the validation
    // work.
    jButton1.addActionListener( this );
    JLabel jLabel2 = new JLabel();
    jLabel2.setText(AssistantUtil.translate("connection_status_test"));
    JScrollPane scrollPane = new JScrollPane(jTextArea1);
    // Label and button share row 0; the scrolling result area spans both columns below them and
    // takes all spare space.
    add(jLabel2, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Insets(3, 0, 3, 0), 138, 3));    
    add(jButton1, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0
            ,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(3, 10, 0, 0), 3, 3)); 
    add(scrollPane, new GridBagConstraints(0, 1, 2, 3, 1.0, 1.0
            ,GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(3, 0, 3, 0), 130, 130)); 
  }

  void jButton1_actionPerformed(ActionEvent e) 
  {
  }
  
  public void actionPerformed( ActionEvent e ) 
  {
    // Only the test button triggers a validation.
    if ( e.getSource() == jButton1 )
      doGetStatus();
  }
  
  /**
   * Each result adds a translated severity line, its message and a translated separator; warnings
   * and errors are counted, information results are not. A null result vector yields only the
   * summary, with both counts 0. Example: one warning and two errors give summary args [1, 2] and
   * an error message arg of [2].
   */
  private void doGetStatus( ) 
  {
    int nInfo = 0;
    int nWarning = 0;
    int nError = 0;
    
    runtimeStore theStore = _parentDialog.getRuntimeStore( );
    runtimeRepos theRepos = _parentDialog.getRuntimeRepos( );
    
    Vector theResults = theStore.validateViaRuntimeRepos( theRepos, _parentDialog.getPassword() );
    String theText = "";
    if ( theResults != null )
    {
        for ( int i = 0; i < theResults.size(); i ++ )
        {
            validationResult result = (validationResult)theResults.elementAt( i );
            // isWarning is tested first, so a result that reports both is counted as a warning.
            if ( result.isWarning() )
            {
                theText += AssistantUtil.translate("migrate_mesg_warning")+"\n";
                nWarning ++ ;
            }
            else
                if ( result.isError() )
                {
                    theText += AssistantUtil.translate("migrate_mesg_error")+"\n";
                    nError ++ ;
                }
                else
                    theText += AssistantUtil.translate("migrate_mesg_information")+"\n";    
            
            theText += result.getMessage() + 
            		AssistantUtil.translate("connection_val_header");
        }
    }
    
	String[] args = new String[2];
	args[0] = new Integer(nWarning).toString();
	args[1] = new Integer(nError).toString();
    theText += AssistantUtil.translate("connection_val_summary", args);
  
    if ( nError > 0 )
    {
		String[] errorArgs = new String[1];
		errorArgs[0] = new Integer(nError).toString();
        theText += AssistantUtil.translate("connection_val_mess", errorArgs);
    }
    else
        theText += AssistantUtil.translate("connection_val_mess_complete");
        
    //Put all results into Locations output area.
    jTextArea1.setText( theText );
    
    // Passes this test's error count to the dialog.
    _parentDialog.setNErrors( nError );
  }
}
