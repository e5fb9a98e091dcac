/*
 * Shows a modal progress dialog that a long-running repository operation drives through the
 * WBProgressListener callbacks: percentages move the bar, messages replace the label text, and any
 * completion, interruption or fatal error ends in handleStop. The completion overloads first store
 * their payload in a field, so the code that opened the dialog can read the results, or the error
 * text, through the getters once the dialog has been hidden. Because the dialog is modal, showing
 * it blocks the caller until one of these callbacks or the Cancel confirmation hides it again.
 */
package oracle.wh.ui.install.assistant.wizards;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.DefaultBoundedRangeModel;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.border.EmptyBorder;

import oracle.bali.ewt.util.WindowUtils;
import oracle.wh.repos.sdk.WBExportMessage;
import oracle.wh.repos.sdk.WBExportedObject;
import oracle.wh.repos.sdk.WBImportedObject;
import oracle.wh.repos.sdk.WBInstallMessage;
import oracle.wh.repos.sdk.WBProgressListener;
import oracle.wh.repos.sdk.WBTestMessage;
import oracle.wh.repos.sdk.WBTransaction;
import oracle.wh.repos.sdk.metadataloader.WBMDLObjectStatistics;
import oracle.wh.service.impl.assistant.AssistantUtil;
import oracle.wh.ui.common.help.HelpTopicDataItem;
import oracle.wh.ui.jcommon.OWBSwingHelper;
import oracle.wh.ui.jcommon.UIUtils;
import oracle.wh.ui.jcommon.WhAlert;
import oracle.wh.ui.jcommon.WhButton;
import oracle.wh.ui.jcommon.WhLabel;
import oracle.wh.ui.jcommon.WhMultiLineLabel;
import oracle.wh.ui.owbcommon.IdeUtils;

public class ProgressDialog extends JDialog
    implements WBProgressListener
{

  private JProgressBar          m_bar;
  private DefaultBoundedRangeModel  m_model;
  private WhLabel                 m_msg;
  private WhMultiLineLabel        m_title;
  private WhButton                m_help;
  private WhButton                m_cancel;
  private WBTransaction    m_txn;
  /**
   * Stays null unless notifyFatalError runs, so a null here after the dialog closes means no fatal
   * error was reported.
   */
  private String           m_err               = null;
  /**
   * The result arrays start out empty rather than null, so callers can loop over them even when no
   * matching completion callback arrived.
   */
  private WBInstallMessage[] m_installmsg          = new WBInstallMessage[0];
  private WBTestMessage      m_testmsg          = null;
  private WBExportMessage[]  m_exportmsg        = new WBExportMessage[0];
  private WBExportedObject[]
    m_exportedObjects = new WBExportedObject[0];
  private WBImportedObject[]
    m_importedObjects = new WBImportedObject[0];

  private WBMDLObjectStatistics m_MDLObjectStatistics = new WBMDLObjectStatistics();


  private String[]          m_completionmsg    = null;  
  private HelpTopicDataItem   m_helptag;
  
  // Constructor
  public ProgressDialog(Frame parent) {
    // Passing true makes the dialog modal, which is what makes the caller wait until the dialog is
    // hidden.
    super(parent, true);
    debug("begin ProgressDialog... ");
    m_helptag = null;

    // set up dialog GUI
    getContentPane().setLayout(new BorderLayout());

    // add border to box and set spacing
    JPanel base = new JPanel();
    base.setBorder(new EmptyBorder(10,10,10,10));
    base.setLayout(new BorderLayout(10,10));
    getContentPane().add(base, BorderLayout.CENTER);

    // add title
    m_title = new WhMultiLineLabel("");
    base.add(m_title, BorderLayout.NORTH);

    // add content space
    JPanel content = new JPanel();
    content.setLayout(new GridBagLayout());
    base.add(content, BorderLayout.CENTER);

    
    GridBagConstraints cs = new GridBagConstraints();
    // add progress bar, message
    JPanel barContainer = new JPanel();
    barContainer.setLayout(new GridLayout(2,1));
    // gridy starts as GridBagConstraints.RELATIVE (-1), so the increment places the bar container
    // in row 0.
    cs.gridy++;
    cs.fill = GridBagConstraints.HORIZONTAL;
    cs.weightx = 1.0;
    cs.weighty = 1.0;
    cs.anchor = GridBagConstraints.CENTER;
    // The 25-pixel left and right insets keep the label and the bar away from the dialog edges.
    cs.insets = new Insets(0,25,0,25);
    content.add(barContainer,cs);

    // add progress bar object
    m_msg = new WhLabel();
    barContainer.add(m_msg);
    m_model = new DefaultBoundedRangeModel(0,100,0,100);
    m_bar = new JProgressBar(m_model);
    m_bar.setStringPainted(true);
    barContainer.add(m_bar);

    // add button panel
    JPanel buttons = new JPanel();
    buttons.setBorder(new EmptyBorder(10,0,0,0));
    buttons.setLayout(new GridBagLayout());
    base.add(buttons, BorderLayout.SOUTH);

    // add cancel button
    m_cancel = new WhButton(AssistantUtil.translate("CancelButton"));
    m_cancel.setLeftmost(true);
    m_cancel.setRightmost(true);
    // The same constraints object is reused for the button panel, so every field is set again here
    // so that nothing carries over from the bar layout.
    cs.gridx = 1;
    cs.gridy = 1;
    cs.gridwidth = 1;
    cs.gridheight = 1;
    cs.fill = GridBagConstraints.NONE;
    cs.weightx = 1.0;
    cs.weighty = 0.0;
    cs.anchor = GridBagConstraints.NORTHEAST;
    cs.insets = new Insets(0,0,0,0);
    buttons.add(m_cancel, cs);
    
    //Define Action for the Cancel button;
    m_cancel.addActionListener(
            new ActionListener() {
              public void actionPerformed(ActionEvent e) {
                WhAlert errorAlert = new WhAlert
                  (ProgressDialog.this,AssistantUtil.translate("prog_alert_exit"),
                   1, 24);
                // The dialog is hidden only when runAlert returns 8; any other result leaves it
                // open and the operation running.
                switch (errorAlert.runAlert(AssistantUtil.translate("prog_alert_exit_title"))) {
                case 8:
                	setVisible(false);
                default:
                }

              }
            });  


    // when the window is closed, hide the dialog
    addWindowListener (new WindowAdapter() {
      // Closing the window through the title bar hides the dialog directly, without the
      // confirmation that the Cancel button asks for.
      public void windowClosing (WindowEvent evt) {
        handleStop();
      }
    });

    // size and center window
    setSize(500, 200);
    setResizable(false);
    WindowUtils.centerWindow(this,parent);
  }

  // Public Methods

  public void setContentTitle (String title) {
    m_title.setText(title);
  }

  public void setMessage (String msg) {
    m_msg.setText(msg);
  }

  public void setTransaction (WBTransaction txn) {
    m_txn = txn;
  }
  
  public void setHelpTag(HelpTopicDataItem helptag) {
    m_helptag = helptag;
  }

  /**
   * Every completion, interruption and fatal-error callback ends here, passing false to
   * OWBSwingHelper.makeVisible.
   */
  void handleStop() {
    OWBSwingHelper.makeVisible(this, false);
  }

  void handleHelp() {
    // Does nothing until setHelpTag has supplied a topic.
    if (m_helptag != null)
      IdeUtils.showHelpTopic(m_helptag);
  }
  
  public void showProgressPercentage (double pcDone) {
    // The cast truncates toward zero, so 42.9 becomes 42 and 99.99 becomes 99.
    int value = (int)pcDone;
    m_model.setValue(value);
    // Builds text such as "42%" and passes it, with this dialog, to
    // UIUtils.speakWizardDescription.
    UIUtils.speakWizardDescription(this, new StringBuffer().append(value).append("%").toString());
  }
  
  public void showProgressMessage (String msg) {
    setMessage(msg);
  }

  public void notifyCompletion () {
    handleStop();
  }

  public void notifyCompletion (String[] mesg) {
    // Each overload stores its payload before closing, so the value is already in place when the
    // modal call returns to the caller.
    m_completionmsg = mesg;
    notifyCompletion();
  }
  
  public void notifyCompletion (WBInstallMessage[] msg) {
    m_installmsg = msg;
    notifyCompletion();
  }

  public void notifyCompletion(WBExportedObject[] exportedObjects) {
    m_exportedObjects = exportedObjects;
    notifyCompletion();
  }

  public void notifyCompletion(WBImportedObject[] importedObjects) {
    m_importedObjects = importedObjects;
    notifyCompletion();
  }

  public void notifyCompletion (WBMDLObjectStatistics mdlStats) {
    m_MDLObjectStatistics = mdlStats;
    notifyCompletion();
  }

  public void notifyCompletion (WBTestMessage msg) {
    m_testmsg = msg;
    notifyCompletion();
  }

  public void notifyCompletion (WBExportMessage[] msg) {
  }

  public void notifyInterrupted () {
    handleStop();
  }

  public void notifyFatalError(int errCode, String errMsg) {
    // The error code is not kept; only the message text is available afterwards.
    m_err = errMsg;
    handleStop();
  }

  /**
   * Returns the same field as getErrorMessage.
   */
  public String getErrMessage() {
    return m_err;
  }

  public String getErrorMessage() {
    return m_err;
  }
  
  public String[] getCompletionMessage() {
    return m_completionmsg;
  }

  public WBInstallMessage[] getWBInstallMessage() {
    return m_installmsg;
  }

  public WBExportedObject[] getWBExportedObject() {
    return m_exportedObjects;
  }

  public WBImportedObject[] getWBImportedObject() {
    return m_importedObjects;
  }

  public WBMDLObjectStatistics getMDLObjectStatistics() {
    return m_MDLObjectStatistics;
  }


  public WBTestMessage getWBTestMessage() {
    return m_testmsg;
  }

  public WBExportMessage[] getWBExportMessage() {
    return null;
  }

  private void debug(String s) {
    // Writes straight to standard output.
    System.out.println(s);
  }
}
