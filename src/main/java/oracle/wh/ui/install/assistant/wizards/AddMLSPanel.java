/*
 * Builds the wizard page where the user adds more MLS languages to a repository that already has a
 * base language and possibly other languages. initLangs loads and sorts every language name from
 * the MLSDictionary singleton, and jbInit lays out three stacked sections: existing languages, a
 * from/to shuttle and a closing hint. onEnter loads the existing languages from the repository
 * through the wizard definition's validation engine and passes them to updateShuttle, which fills
 * the from list with every language not already in use. onExit blocks the move to the next page
 * after a failed load or an empty choice; otherwise it stores the chosen languages in the
 * definition's DB user info.
 */
package oracle.wh.ui.install.assistant.wizards;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.sql.Connection;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ListModel;
import javax.swing.border.BevelBorder;

import oracle.bali.ewt.shuttle.ListPicker;
import oracle.bali.ewt.shuttle.Shuttle;
import oracle.bali.ewt.util.WindowUtils;
import oracle.wh.repos.sdk.CMPException;
import oracle.wh.repos.sdk.DebugUtility;
import oracle.wh.service.impl.assistant.AssistantUtil;
import oracle.wh.service.impl.assistant.MLSDictionary;
import oracle.wh.service.impl.assistant.ValidationReport;
import oracle.wh.ui.common.help.HelpTopicDataItem;
import oracle.wh.ui.jcommon.WhAlert;
import oracle.wh.ui.jcommon.WhLabel;
import oracle.wh.ui.owbcommon.OWBWizardDefinition;
import oracle.wh.ui.owbcommon.OWBWizardPanel;

/**
 * Panel for adding more MLS languages.
 *
 */

/*
 * define  the layout:
 *
 *    _______________________________________------------------------
 *
 *   | addMlsExistingInfoTitle                                              |
 *   |     Base Language :                   <baseText>                   |
 *   |     other MLS languages :                                          |
 *   |                                   <otherText>                       |
 *
 *   ______________________________________------------------------
 *
 *   |add more MLS languages:                                             |
 *   |                  <m_shuttle>                                       |
 *
 *   ______________________________________------------------------
 *
 *   |clickNext introductory text                                        |
 *
 *   _______________________________________------------------------
 *
 */
public class AddMLSPanel extends OWBWizardPanel {

	private MLSDictionary _dictionary;
	private Vector _allLanguages;

	/**
	 * Languages still offered in the from list, with each name as both key and value;
	 * updateShuttle rebuilds it, and getSelectedOtherMoreMLSLang removes every chosen name from
	 * it.
	 */
	private Hashtable _hash;
	private String _existBaseMLSLanguage;
	/**
	 * Existing other languages joined with ", " for display; it stays empty when the repository
	 * reports none.
	 */
	private String _existOtherMLSLanguage = "";
	private Vector _existOtherMLSLang = new Vector();

	// pick one or more items from the list.
	private Shuttle m_shuttle;
	private JList m_fromList;
	private JList m_toList;
	private ListPicker m_fromPicker;
	private ListPicker m_toPicker;

	private JTextArea otherText;
	private WhLabel baseText;

	/**
	 * Set when the repository load in onEnter throws; onExit then shows _report again and refuses
	 * to leave the page.
	 */
	private boolean _initFail = false;
	private ValidationReport _report;

	private AssistantWizardDefinition _asistantDef;
	
	public AddMLSPanel(OWBWizardDefinition def, HelpTopicDataItem helpTopicKey) 
	{
		super(def, "addMLS_title", "addMLS_title", helpTopicKey, 9);
		
		//keep a copy
		_asistantDef = (AssistantWizardDefinition)def;

		/**
		 * Initialize Panel;
		 */
	
		initLangs();


		// A failure while building components is only printed, so the panel can be left partly
		// built.
		try 
		{
				jbInit();
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	
	}
    
	/**
	 * Copies every dictionary name into _allLanguages and sorts it in natural order. The names are
	 * later cast to String, so Arrays.sort uses String.compareTo, which is case-sensitive: "Zulu"
	 * sorts before "arabic".
	 */
	public void initLangs()
	{
		_allLanguages = new Vector();

	
		_dictionary = MLSDictionary.getInstance();

		Enumeration langs = _dictionary.getAllLanguageNames();


		while (langs.hasMoreElements())
			_allLanguages.add(langs.nextElement());

		// Sort allLanguage list
		Object sortArray[] = new Object[_allLanguages.size()];
		// Vector has no sort of its own here, so the names are copied out, sorted, and written
		// back to the same indices.
		_allLanguages.copyInto(sortArray);
		java.util.Arrays.sort(sortArray);
		for(int i = 0; i < sortArray.length; i++) {
			_allLanguages.setElementAt(sortArray[i], i);
		}



	}

	
	/**
	 * Component initialization
	 */
	private void jbInit() 
	{
		JPanel panel_top = new JPanel();

			GridBagLayout              panelLayout_top    = new GridBagLayout();
			GridBagConstraints         gbc_top            = new GridBagConstraints();

			panel_top.setLayout(panelLayout_top);

			WhLabel addMlsExistingInfoLabel = new WhLabel(AssistantUtil.translate("addMlsExistingInfoTitle"));

			gbc_top.gridx   = 0;
			gbc_top.gridy   = 0;

			gbc_top.gridwidth  = 1;
			gbc_top.gridheight = 1;

			gbc_top.weightx    = 1.0;
			gbc_top.weighty    = 1.0;

			gbc_top.fill   = 1;  // BOTH

			gbc_top.insets = new Insets(5,10,0,10);



			// The title label takes row 0 of the top section; rows 1 and 2 hold the language grid
			// and the scroll area.
			panelLayout_top.setConstraints(addMlsExistingInfoLabel, gbc_top);
			panel_top.add(addMlsExistingInfoLabel);

		JPanel mlsPanel = new JPanel();

			GridBagLayout              panelLayout    = new GridBagLayout();
			GridBagConstraints         gbc            = new GridBagConstraints();

			mlsPanel.setLayout(panelLayout);
			
			// These gridx and gridy values are overwritten before the first component is added;
			// only the RELATIVE width, height 2 and the weights carry over to the two labels.
			gbc.gridx      = 0;
			gbc.gridy      = 3;
			gbc.gridwidth  = GridBagConstraints.RELATIVE;
			gbc.gridheight = 2;
			gbc.weightx    = 0.0;
			gbc.weighty    = 2.0;

			WhLabel baseLanLabel = new WhLabel(AssistantUtil.translate("base_mls_choose_text"));
			gbc.gridx = 0;
			gbc.gridy = 1;
			gbc.anchor = GridBagConstraints.WEST;
			panelLayout.setConstraints(baseLanLabel, gbc);
			mlsPanel.add(baseLanLabel);



			WhLabel otherLanLabel = new WhLabel(AssistantUtil.translate("other_mls_choose"));
			gbc.gridx = 0;
			gbc.gridy = 3;
			gbc.anchor = GridBagConstraints.WEST;
			panelLayout.setConstraints(otherLanLabel, gbc);
			mlsPanel.add(otherLanLabel);


			// The labels in column 0 have weightx 0 and the value in column 2 has weightx 2, so
			// any extra width goes to the value, not the labels.
			gbc.gridwidth  = GridBagConstraints.REMAINDER;
			gbc.gridheight = 2;
			gbc.weightx    = 2.0;
			gbc.weighty    = 2.0;


			baseText  = new WhLabel();

			gbc.gridx = 2;
			gbc.gridy = 1;
			gbc.anchor = GridBagConstraints.WEST;
			panelLayout.setConstraints(baseText, gbc);
			mlsPanel.add(baseText);



			// This read-only area shows the comma-joined existing languages; wrapping by word and
			// an always-visible vertical bar keep long lists readable inside the fixed 100 by 60
			// scroll pane.
			otherText = new JTextArea();
			otherText.setRows(2);
			otherText.setEditable(false);
			otherText.setLineWrap(true);
			otherText.setBackground(Color.lightGray);
			otherText.setLineWrap(true);
			otherText.setWrapStyleWord(true);
			JScrollPane areaScrollPane = new JScrollPane(otherText);
			areaScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
			areaScrollPane.setPreferredSize(new Dimension(100, 60));
			areaScrollPane.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
			
			
			// gbc_top is reused, so mlsPanel and the scroll pane inherit the title label's fill
			// and weights; only the insets and the row change.
			gbc_top.insets = new Insets(0,15,0,10);
			
			gbc_top.gridx   = 0;
			gbc_top.gridy   = 1;

			panelLayout_top.setConstraints(mlsPanel, gbc_top);
			panel_top.add(mlsPanel);
		
			
			gbc_top.gridx   = 0;
			gbc_top.gridy   = 2;
			
			panelLayout_top.setConstraints(areaScrollPane, gbc_top);
			panel_top.add(areaScrollPane);


		JPanel textControlsPane_bottom = new JPanel();

			panelLayout    = new GridBagLayout();
			gbc            = new GridBagConstraints();

			textControlsPane_bottom.setLayout(panelLayout);


			WhLabel shuttle_nameLabel = new WhLabel(AssistantUtil.translate("add_mls_choose"));

			gbc.gridx = 0;
			gbc.gridy = 0;
			gbc.gridwidth = 1;
			gbc.gridheight = 1;
			gbc.weightx = 1.0;
			gbc.weighty = 1.0;
			gbc.fill   = 1;  // BOTH
			gbc.insets = new Insets(10,10,0,10);

			panelLayout.setConstraints(shuttle_nameLabel, gbc);
			textControlsPane_bottom.add(shuttle_nameLabel);


			m_fromList = new JList();
			m_fromList.setVisibleRowCount(15);  // 15 choice

			m_fromPicker = new ListPicker(m_fromList);

			// Both pickers keep their items sorted, so the Hashtable order that updateShuttle
			// passes in never reaches the screen.
			m_fromPicker.setItemsSorted(true);

			m_toList = new JList();

			m_toList.setVisibleRowCount(15);

			m_toPicker = new ListPicker(m_toList);

			m_toPicker.setItemsSorted(true);


			WhLabel from_label = new WhLabel(AssistantUtil.translate("shuttle_from_title"));
			WhLabel to_label   = new WhLabel(AssistantUtil.translate("shuttle_to_title"));

			// The shuttle moves names between the from picker (still available) and the to picker
			// (chosen to add); updateShuttle later swaps in new pickers.
			m_shuttle = new Shuttle();
			m_shuttle.setFromPicker(m_fromPicker);
			m_shuttle.setToPicker(m_toPicker);

			m_shuttle.add(from_label, "FromHeader");

			m_shuttle.add(to_label, "ToHeader");
			m_shuttle.setMode(0);
			m_shuttle.requestFocus();

			from_label.setLabelFor(m_fromList);
			to_label.setLabelFor(m_toList);

			/**
			 * Arrange the GUI components
			 */
			gbc.gridx      = 0;
			gbc.gridy      = 1;
			gbc.gridwidth  = 1;
			gbc.gridheight = 3;
			gbc.weightx    = 1.0;
			gbc.weighty    = 3.0;

			gbc.insets      = new Insets(0,15,5,10);


			gbc.anchor     = GridBagConstraints.WEST;
			gbc.fill       = GridBagConstraints.BOTH;
			panelLayout.setConstraints(m_shuttle, gbc);

			textControlsPane_bottom.add(m_shuttle);
			
			
		JPanel clickNextPanel = new JPanel();

			panelLayout    = new GridBagLayout();
			gbc            = new GridBagConstraints();
			clickNextPanel.setLayout(panelLayout);
					
			gbc.insets = new Insets(10,10,0,10);
			
			
			WhLabel clickNextLabel = new WhLabel(AssistantUtil.translate("clicknext"));
			gbc.gridx    = 0;
			gbc.gridy    = 0;
			gbc.gridwidth  = 1;
			gbc.gridheight = 1;
			gbc.weightx    = 1.0;
			gbc.weighty    = 1.0;
			gbc.fill     = 1;  // BOTH
			gbc.anchor   = 25; // LAST_LINE_START
			panelLayout.setConstraints(clickNextLabel, gbc);

			clickNextPanel.add(clickNextLabel);
		
			// The four sections are stacked top to bottom; the empty WhLabel acts as a spacer
			// between the existing-language section and the shuttle.
			BoxLayout leftBox = new BoxLayout(this, BoxLayout.Y_AXIS);
			

			setLayout(leftBox);
					
			add(panel_top);
			add(new WhLabel());
			add(textControlsPane_bottom);
			add(clickNextPanel);

	}

	// Get the Component that should receive the focus when the page is initially
	// displayed in the wizard.
	public Component getDefaultComponent() {
		// The from list gets first focus so the user can start choosing languages straight away.
		return m_fromList;
	}


	/**
	 * Resets the list of selected languages.
	 */
	public void cleanMLSLanguages() {

		// Only the field is replaced with an empty list; the shuttle shows the new list once
		// updateShuttle wraps it in a fresh to-picker.
		m_toList = new JList();
	}


	/**
	 * Fills the shuttle with all languages except the existing base and
	 * other languages, and shows the existing ones.
	 *
	 * @param exBase the existing base language
	 * @param exOther the existing other languages
	 */
	public void updateShuttle(String exBase, Vector exOther) {

		Vector from = new Vector();

		cleanMLSLanguages();



		String name = "";
		String key = "";
		java.util.Enumeration e = null;



		// Existing-language state is cleared first so names from an earlier call do not carry
		// over.
		_existOtherMLSLang.clear();   // initlize.
		_existOtherMLSLanguage = "";

			
	
		
			// Example: with all languages [A, B, C, D], exBase B and exOther [D, C], the hash ends
			// as {A}, _existOtherMLSLang as [C, D], the display text as "C, D", and the from list
			// offers only A.
			_hash = new Hashtable();
			// Put all languages into _hash;
			for (int i = 0; i < _allLanguages.size(); i++) {
				_hash.put((String)_allLanguages.elementAt(i), (String)_allLanguages.elementAt(i));
					
				
			}


			System.out.println("000 ... _hash.size() = "+_hash.size());
			// delete existing base.
			if (exBase != null) {
				// When exBase is null the base language from an earlier call is kept and shown.
				_existBaseMLSLanguage = exBase;

				_hash.remove(_existBaseMLSLanguage);
				System.out.println("remove:  _existBaseMLSLanguage = "+_existBaseMLSLanguage);
			}


			// delete existing others.
			if (exOther != null) {
				for (int i = 0; i < exOther.size(); i++) {
					name = (String)exOther.elementAt(i);


					System.out.println("remove otherLang:  name = "+name);

					_hash.remove(name);
					_existOtherMLSLang.add(name);
				}

			// Sorting and joining run only when exOther is not null; a separator goes after every
			// name but the last.
			Object sortArray[] = new Object[_existOtherMLSLang.size()];
			_existOtherMLSLang.copyInto(sortArray);
			java.util.Arrays.sort(sortArray);
			for(int i = 0; i < sortArray.length; i++) {
				_existOtherMLSLang.setElementAt(sortArray[i], i);
				_existOtherMLSLanguage = _existOtherMLSLanguage.concat((String)sortArray[i]);
				if ( i < (sortArray.length - 1))
					_existOtherMLSLanguage = _existOtherMLSLanguage.concat(", ");
			}



			}
			// This reads the to list, which is normally the empty list that cleanMLSLanguages just
			// created; any names it holds are also removed from _hash before the from list is
			// built.
			Vector to = getSelectedOtherMoreMLSLang();

			java.util.Enumeration langs = _hash.keys();
			while (langs.hasMoreElements())
				from.add(langs.nextElement());


			m_fromList.setListData(from);


			// New pickers are needed because m_toList may be a new JList object; validate and
			// repaint then update the shuttle on screen.
			m_fromPicker = new ListPicker(m_fromList);
			m_fromPicker.setItemsSorted(true); 
			m_shuttle.setFromPicker(m_fromPicker);

			m_toList.setListData(to);
			m_toPicker = new ListPicker(m_toList);

			m_toPicker.setItemsSorted(true); 
			m_shuttle.setToPicker(m_toPicker);
			
			m_shuttle.validate();
			m_shuttle.repaint();
			
			
			baseText.setText(_existBaseMLSLanguage);
			otherText.setText(_existOtherMLSLanguage);

	}


	public String getExistBaseLanguage() {

		return _existBaseMLSLanguage;

	}

	/**
	 * Returns the comma-joined existing other languages as last set by updateShuttle, or the empty
	 * string before any load.
	 */
	public String getExistOtherLanguage() {

		return _existOtherMLSLanguage;

	}

	/**
	 * Collects every name in the to list, in model order. As a side effect it removes each name
	 * from _hash, so _hash must already exist; updateShuttle must have run before this is called.
	 */
	public Vector getSelectedOtherMoreMLSLang() {

		Vector to = new Vector();

		ListModel lm = m_toList.getModel();
		for (int i=0; i<lm.getSize(); i++) {

			String s = (String)lm.getElementAt(i);

			_hash.remove(s);

			to.add(s);
		}

		return to;
	}

		/**
		 * Joins the chosen names with single spaces and no trailing space: [X, Y] gives "X Y", and
		 * an empty list gives "".
		 */
		public String getSelectedOtherMoreMLSLang_toString() {

		String temp = "";                               
		ListModel lm = m_toList.getModel();
		for (int i=0; i<lm.getSize(); i++) {

			String s = (String)lm.getElementAt(i);
			temp = temp.concat(s);

			if (i<(lm.getSize()-1) )
				temp = temp.concat(" ");
			

		}

		return temp;
	}



    /**
     * Disables the finish button and, if needed, loads the existing
     * languages from the repository into the shuttle.
     */
    public void onEnter() throws oracle.wh.repos.sdk.CMPException
    {
    			
    		// The finish button stays disabled on this page, whichever branch is taken below.
    		_asistantDef.enableFinishButton(false);
    	
    	 		if (_asistantDef.needCleanMLSLanguages())
    	 	 	{

    	 			cleanMLSLanguages();
    	 			// The flag is cleared before the load, so a failed load is not retried on the
    	 			// next entry; _initFail keeps the page blocked instead.
    	 			_asistantDef.setCleanMLSLanguagesFlag(false);
					
					
					Connection conn = null;
					String exBase = "";
    	 			String temp = "";
					Vector exOther = new Vector();
		   			try {
		   			
			             //fill up MLS from Repository
						 _asistantDef.getValidationEngine().initLanguageFromRepository(_asistantDef.getDBUserInfo());
						 exBase = _asistantDef.getValidationEngine().getBaseLanFromRepository();
						 exOther = _asistantDef.getValidationEngine().getOtherLanFromRepository();
						 
						 // The DB user info gets the existing languages before the shuttle is
						 // filled, so later pages see the repository's values.
						 _asistantDef.getDBUserInfo().setBaseLanguage(exBase);
						 _asistantDef.getDBUserInfo().setOtherLanguages(exOther);
						 updateShuttle(exBase, exOther) ;
					
    	 				 
    	 				 // The first available language is preselected so an add move has an item
    	 				 // to act on.
    	 				 m_fromList.setSelectedIndex(0);   
    	 				 _initFail = false;
    	 				 
    	 				 
		   			}
		   			catch(Exception ex) {
		   			      DebugUtility.debug("AssistantUtil.UPGRADE_MLS -- Exception:"+ex.toString());
		   				  ex.printStackTrace();
		   				 setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));   // reset cursor.

			            // The engine's report is kept in _report so onExit can show the same
			            // message again.
			            _report = _asistantDef.getValidationEngine().getReport();
			            WhAlert errorAlert = new WhAlert(WindowUtils.parentFrame(AddMLSPanel.this),
			                                   _report.getResultDesc(), 0, 8);
			            errorAlert.runAlert(_report.getResultTitle());

			             _initFail = true;
		   			}
		    		    		   			    
				}
    }
	
	/**
	 * This event occurs just before the wizard switches
	 * to the next page in the sequence. It's a good time to validate the
	 * data the user has entered on this page. Check the data the user
	 * has entered on the page.  If there is a problem, display an alert
	 * and return false to prevent the wizard from switching to the next panel.  If
	 * there is no problem, return true to allow the wizard to proceed.
	 */
	public boolean onExit() throws oracle.wh.repos.sdk.CMPException
	{
			// After a failed load, the stored report is shown again and the page refuses to
			// advance.
			if (_initFail) {
					WhAlert errorAlert = new WhAlert(WindowUtils.parentFrame(this),
								   _report.getResultDesc(), 0, 8);
					errorAlert.runAlert(_report.getResultTitle());

					 return false;
			} else {
    		DebugUtility.debug("[validateAddMLSPage] ... I am in validateAddMLSPage ...");

			// The same call removes the chosen names from _hash.
			Vector otherMore = getSelectedOtherMoreMLSLang();



		    // At least one new language must be chosen; an empty to list shows a translated error
		    // and keeps the user on the page.
		    if ( otherMore.size() == 0) {


				WhAlert errorAlert = new WhAlert(WindowUtils.parentFrame(this),
							   AssistantUtil.translate("error_nomoreLansSelected"), 0, 8);
				errorAlert.runAlert();
				return false;

			 }
	
			// Only the newly chosen languages are stored here; the existing base and other
			// languages were already stored in onEnter.
			_asistantDef.getDBUserInfo().setOtherLanguagesMore(otherMore);
		
			DebugUtility.debug("[validateAddMLSPage] ... complete ...");
			return true;
			}
	}

    
}
