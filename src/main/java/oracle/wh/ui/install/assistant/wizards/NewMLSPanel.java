/*
 * Wizard page where the user picks one base language from a choice box and moves further languages
 * into the target pane of a two-pane shuttle. initLangs reads every language name from the MLS
 * dictionary once, sorts the names and keeps them in _allLanguages, which feeds both the choice
 * box and the shuttle. updateShuttle first calls getSelectedOtherMLSLang, which saves each pane's
 * current selection and rebuilds _hash, then fills the source pane with every language that is
 * neither the base nor already chosen. onEnter rebuilds all of this only while the wizard
 * definition says the page needs initialising, then clears that flag, so later visits keep earlier
 * choices. onExit copies the choices into the wizard's user info and validates them, showing the
 * validation report and staying on the page when validation throws.
 */
package oracle.wh.ui.install.assistant.wizards;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListModel;

import oracle.bali.ewt.shuttle.ListPicker;
import oracle.bali.ewt.shuttle.Shuttle;
import oracle.bali.ewt.util.WindowUtils;
import oracle.wh.repos.sdk.CMPException;
import oracle.wh.repos.sdk.DebugUtility;
import oracle.wh.service.impl.assistant.AssistantUtil;
import oracle.wh.service.impl.assistant.MLSDictionary;
import oracle.wh.service.impl.assistant.ValidationReport;
import oracle.wh.ui.common.help.HelpTopicDataItem;
import oracle.wh.ui.jcommon.WbChoice;
import oracle.wh.ui.jcommon.WhAlert;
import oracle.wh.ui.jcommon.WhLabel;
import oracle.wh.ui.jcommon.WhMultiLineLabel;
import oracle.wh.ui.owbcommon.OWBWizardDefinition;
import oracle.wh.ui.owbcommon.OWBWizardPanel;

/**
 * This panel prompts user to enter new base language and to select other languages
 * from a list
 *
 */
public class NewMLSPanel extends OWBWizardPanel
{
    private MLSDictionary _dictionary;
    /**
     * Languages offered in the source pane, with each name as both key and value.
     * getSelectedOtherMLSLang rebuilds it on every call and updateShuttle reads it afterwards, so
     * that call must come first; key order is unspecified and display order comes from the sorted
     * picker.
     */
    private Hashtable     _hash;
    /**
     * Every dictionary language name, sorted in place by initLangs; the only source for both the
     * choice box entries and _hash.
     */
    private Vector        _allLanguages;
    /**
     * Current base language, kept out of both shuttle panes; set by initLangs, cleanMLSLanguages,
     * setBaseLanguage and the choice listener, and never null once initLangs has run.
     */
    private String        _baselanguage;
    private static final String  FILLIN_LABEL = "";

    private WbChoice       _newBaseMLSChoice = new WbChoice( );

    private Shuttle         m_shuttle;
    private JList           m_fromList;
    private JList           m_toList;
    private ListPicker      m_fromPicker;
    private ListPicker      m_toPicker;

    private ValidationReport _report;
    private AssistantWizardDefinition      _asistantDef;
    /**
     * Pane selections saved by getSelectedOtherMLSLang before the panes are rebuilt, so
     * updateShuttle can restore them; null when that pane was empty.
     */
    private String _selectedFrom;
    private String _selectedTo;
    
    /**
     * Constructor
     * @param def the parent definition
     */
    public NewMLSPanel( OWBWizardDefinition def ,  HelpTopicDataItem helpTopicKey )
    {
        super( def, "newMLS_title", "newMLS_title", helpTopicKey, 9 );
        _asistantDef = (AssistantWizardDefinition)def;
        // Loading languages before building the UI also gives _baselanguage a non-null value,
        // which the choice listener's equalsIgnoreCase call relies on.
        initLangs();
        // If building the UI throws, the stack trace is printed and the panel is left only partly
        // built.
        try
        {
            jbInit();
        }
        catch( Exception e )
        {
            e.printStackTrace();
        }
    }


    /**
     * Initializes GUI components
     */
    private void jbInit()
    {
        // Next section shows description of this panel
        JPanel       panel_1     = new JPanel();
        // Four sub-panels, each with its own GridBagLayout, are stacked top to bottom at the end
        // by a vertical BoxLayout on this panel.
        GridBagLayout        panelLayout = new GridBagLayout();

        GridBagConstraints   gbc         = new   GridBagConstraints();
        panel_1.setLayout ( panelLayout );

        WhMultiLineLabel NewMLSDesc =
          new WhMultiLineLabel( AssistantUtil.translate("new_mls_desc") );
          
        gbc.gridx       = 0;
        gbc.gridy       = 0;
        gbc.gridwidth   = 1;
        gbc.gridheight  = 1;
        gbc.weightx     = 1.0;
        gbc.weighty     = 1.0;
        gbc.fill        = GridBagConstraints.BOTH;
        gbc.insets      = new Insets ( 5, 10, 5, 10);

        panelLayout.setConstraints( NewMLSDesc, gbc );
        panel_1.add( NewMLSDesc );


        // A fresh layout and constraints object per sub-panel keeps settings from the previous
        // sub-panel from carrying over.
        JPanel panel_2 = new JPanel();
        panelLayout      = new GridBagLayout();
        gbc              = new GridBagConstraints();
        panel_2.setLayout( panelLayout );

        // Next section selects base MLS language via a choice box
        gbc.gridx       = 0;
        gbc.gridy       = 2;
        gbc.gridwidth   = GridBagConstraints.RELATIVE;
        gbc.gridheight  = 2;
        gbc.weightx     = 0;
        gbc.weighty     = 2.0;
        gbc.insets      = new Insets ( 25, 10, 5,  5 );


        final WhLabel baseLanLabel  =
          new WhLabel( AssistantUtil.translate("base_mls_choose") );

        // The label gets no horizontal weight, so the choice box in column 2, with weightx 2.0,
        // takes all the extra width.
        gbc.gridx       = 0;
        gbc.gridy       = 2;
        gbc.anchor      = GridBagConstraints.WEST;
        gbc.fill        = GridBagConstraints.NONE;

        panelLayout.setConstraints( baseLanLabel, gbc );
        panel_2.add( baseLanLabel );

        gbc.gridwidth   = 1;
        gbc.gridheight  = 2;
        gbc.weightx     = 2.0;
        gbc.weighty     = 2.0;
        gbc.gridx       = 2;
        gbc.gridy       = 2;
        gbc.anchor      = GridBagConstraints.CENTER;
        gbc.fill        = GridBagConstraints.HORIZONTAL;
        gbc.insets      = new Insets ( 25, 10, 5,  10 );

        panelLayout.setConstraints( _newBaseMLSChoice, gbc );
        panel_2.add( _newBaseMLSChoice );
        baseLanLabel.setLabelFor(_newBaseMLSChoice);


        _newBaseMLSChoice.addItemListener
        (
            new ItemListener()
            {
                public void itemStateChanged( ItemEvent e )
                {
                    // Acts only on SELECTED events, only after onEnter has cleared the init flag,
                    // and only when the language differs ignoring case. While initialBaseMLSLang
                    // fills and selects the box the flag is still set, so the shuttle is not
                    // rebuilt half-way.
                    if ( ItemEvent.SELECTED == e.getStateChange()
                         && !_asistantDef.needInitNewMLSPanel()
                         && !_baselanguage.equalsIgnoreCase(getSelectedBaseMLSLang())
                       )
                    {
                        // _baselanguage must change before updateShuttle, which removes it from
                        // both panes. Example: base English with target [French, German]; choosing
                        // French gives target [German] and makes English available in the source
                        // pane.
                        _baselanguage = getSelectedBaseMLSLang();
                        updateShuttle();
                        m_shuttle.validate();
                        m_shuttle.repaint();
                    }
                }
        } );


        JPanel panel_3 = new JPanel();
        panelLayout      = new GridBagLayout();
        gbc              = new GridBagConstraints();
        panel_3.setLayout( panelLayout );


        // Next section selects other MLS languages via a double listbox
        final WhLabel   shuttle_nameLabel = new WhLabel( AssistantUtil.translate("other_mls_choose") );

        gbc.gridx       = 0;
        gbc.gridy       = 0;
        gbc.gridwidth   = 1;
        gbc.gridheight  = 1;
        gbc.weightx     = 1.0;
        gbc.weighty     = 1.0;
        gbc.fill        = GridBagConstraints.BOTH;
        gbc.insets      = new Insets ( 5, 10, 0, 10);

        panelLayout.setConstraints( shuttle_nameLabel, gbc );
        panel_3.add (shuttle_nameLabel  );


        m_fromList    = new JList();
        m_fromList.setVisibleRowCount( 15 );

        // Each JList is wrapped in a sorted ListPicker; updateShuttle later replaces both pickers
        // with new ones around the same lists.
        m_fromPicker = new ListPicker( m_fromList );
        m_fromPicker.setItemsSorted( true );

        m_toList      = new JList();
        m_toList.setVisibleRowCount( 15 );

        m_toPicker    = new ListPicker( m_toList );
        m_toPicker.setItemsSorted( true );

        WhLabel  from_label    = new WhLabel(
                                      AssistantUtil.translate("shuttle_from_title") );
        WhLabel  to_label      = new WhLabel(
                                     AssistantUtil.translate("shuttle_to_title") );


        // The shuttle links the source and target pickers and shows the translated header labels
        // above them.
        m_shuttle = new Shuttle();
        m_shuttle.setFromPicker( m_fromPicker );
        m_shuttle.setToPicker( m_toPicker );
        m_shuttle.add( from_label, "FromHeader");
        m_shuttle.add( to_label, "ToHeader");
        m_shuttle.setMode( 0 );
        m_shuttle.requestFocus();
        
        from_label.setLabelFor(m_fromList);
        to_label.setLabelFor(m_toList);
        
        gbc.gridx       = 0;
        gbc.gridy       = 1;
        gbc.gridwidth   = 1;
        gbc.gridheight  = 3;
        gbc.weightx     = 1.0;
        gbc.weighty     = 3.0;
        gbc.anchor      = GridBagConstraints.WEST;
        gbc.fill        = GridBagConstraints.BOTH;
        gbc.insets      = new Insets ( 0,15,5, 10);

        panelLayout.setConstraints( m_shuttle , gbc );
        panel_3.add (m_shuttle );

        JPanel panel_4 = new JPanel();
        panelLayout      = new GridBagLayout();
        gbc              = new GridBagConstraints();
        panel_4.setLayout( panelLayout );

        gbc.gridx       = 0;
        gbc.gridy       = 1;
        gbc.gridwidth   = GridBagConstraints.REMAINDER;
        gbc.anchor      = GridBagConstraints.WEST;
        gbc.gridheight  = 1;
        gbc.weightx     = 1.0;
        gbc.weighty     = 2.0;
        gbc.fill        = GridBagConstraints.BOTH;
        gbc.insets      = new Insets ( 5, 10, 0 , 10);

        final WhLabel label6  =
          new WhLabel( AssistantUtil.translate("clicknext") );

        gbc.gridx = 0;
        gbc.gridy = 2;
        gbc.anchor      = GridBagConstraints.LAST_LINE_START;
        panelLayout.setConstraints( label6, gbc );
        panel_4.add(label6);
        
        // The BoxLayout is built on this panel itself, so the four sub-panels appear vertically in
        // the order they are added.
        BoxLayout        leftBox = new BoxLayout ( this, BoxLayout.Y_AXIS );
        this.setLayout ( leftBox );

        this.add ( panel_1);
        this.add ( panel_2);
        this.add ( panel_3);
        this.add ( panel_4);
    }


    /**
    * Returns the default component for this panel.
    * @return   the default component for this panel
    */
    public Component  getDefaultComponent()
    {
        return _newBaseMLSChoice;
    }


    /**
     * Sets base language
     */
    public void setBaseLanguage( String bLang )
    {
        _baselanguage = bLang;
    }


    /**
     * Adds all languages to base MLS combo box and sets the default selected
     * item.
     */
    public void initialBaseMLSLang()
    {
        // Loop to add all languages
        for ( int i = 0; i < _allLanguages.size(); i++ )
        {
            // Items are added in the sorted order of _allLanguages; the select call afterwards
            // picks _baselanguage, which onEnter has just set to the locale default.
            _newBaseMLSChoice.addItem( ( String ) _allLanguages.elementAt( i ) );
        }

        // Default selects item
        _newBaseMLSChoice.select( _baselanguage );
    }


    /**
     * Returns base MLS language
     *
     * @return   the base MLS language as a String
     */
    public String getSelectedBaseMLSLang()
    {
        // Returns whatever item the choice box currently shows; the cast assumes only Strings were
        // added.
        return ( String ) _newBaseMLSChoice.getSelectedItem();
    }


    /**
    * Clean up existing other language list box selections
    * and update display
    */
    public void cleanMLSLanguages()
    {
        // Resets the base to the dictionary's default language for the current locale.
        _baselanguage = MLSDictionary.getInstance()
                                     .getDefaultLanguageNameByLocale();
        
        m_toList = new JList();
    }
    
    /**
     * Updates shuttle box display and previous NewMLSPage list panes.
     */
    public void updateShuttle()
    {
    
     m_fromList.removeAll();

     Vector from = new Vector();
     // Must run before _hash is read: this call saves the current selections, rebuilds _hash as
     // all languages minus the base and the chosen ones, and returns the chosen languages without
     // the base.
     Vector to   = getSelectedOtherMLSLang();

     Enumeration langs = _hash.keys();

     while( langs.hasMoreElements() )
     {
         from.add( langs.nextElement() );
     }

     m_fromList.setListData( from );

     // Refresh and rebuild existing list.
     m_fromPicker    = new ListPicker( m_fromList );
     m_fromPicker.setItemsSorted( true );
     m_shuttle.setFromPicker( m_fromPicker );

     m_toList.setListData( to );
     m_toPicker    = new ListPicker( m_toList );
     m_toPicker.setItemsSorted( true );
     m_shuttle.setToPicker( m_toPicker );

     m_shuttle.validate();
     m_shuttle.repaint();
     
     // Restores the earlier source selection unless there was none or it has become the base
     // language, which no longer appears in either pane; in those cases the first row is selected.
     // Example: saved selection Spanish and new base Spanish selects row 0.
     if (_selectedFrom==null || _baselanguage.equalsIgnoreCase(_selectedFrom)) {
         m_fromList.setSelectedIndex(0);
     }
     else {
          m_fromList.setSelectedValue(_selectedFrom,true);
     }
     
     // The same rule applies to the target pane's saved selection.
     if (_selectedTo==null || _baselanguage.equalsIgnoreCase(_selectedTo)) {
       m_toList.setSelectedIndex(0);
     }
     else {
          m_toList.setSelectedValue(_selectedTo,true);
     }
    }
    
    /**
     * Returns a vector that contains other languages
     *
     * @return   the other MLS languages as a Vector
     */
    public Vector getSelectedOtherMLSLang()
    {
        // getSelectedValue gives null when nothing is selected, so _selectedTo can be null even
        // when the pane is not empty.
        if(m_toList.getModel().getSize()>0)
          _selectedTo = (String)m_toList.getSelectedValue();
            else
          _selectedTo = null;
          
        if(m_fromList.getModel().getSize()>0)
          _selectedFrom = (String)m_fromList.getSelectedValue();
          else
          _selectedFrom = null;
        
        // Scan through toList to move them into otherMLSLang.
        Vector    to  = new Vector();
        String s;
        ListModel lm  = m_toList.getModel();
        // Rebuilt on every call, including the one from onExit, so the source set always reflects
        // the current base and target pane.
        _hash = new Hashtable();

        // Start with all languages.
        for ( int i = 0; i < _allLanguages.size(); i++ )
        {
            _hash.put( ( String ) _allLanguages.elementAt( i ),
                       ( String ) _allLanguages.elementAt( i ) );
        }

        // Removing the base means the base can never be offered as an "other" language.
        _hash.remove(_baselanguage);

        // Every chosen language leaves the available set, and the base is kept out of the result.
        // Example: all [A, B, C, D], base B, target [B, C] gives _hash {A, D} and returns [C].
        for ( int i = 0; i < lm.getSize(); i++ )
        {
            s = ( String ) lm.getElementAt( i );
            _hash.remove( s );

            // base_mls_lang should not be put into toList
            if( !s.equals( _baselanguage ) ) {
                  to.add( s );
            }
        }

        return to;
    }


    /**
     * Returns a string representation for all other languages
     *
     * @return   the other MLS languages as a String
     */
    public String getSelectedOtherMLSLang_toString()
    {
        // Joins the target pane's names with ", ", for example [French, German] gives "French,
        // German". Returns an empty string when the pane is empty. Unlike getSelectedOtherMLSLang,
        // it does not filter out the base language.
        String otherLangString = "";

        ListModel lm  = m_toList.getModel();

        for ( int i = 0; i < lm.getSize(); i++ )
        {
            String s = ( String ) lm.getElementAt( i );

            otherLangString = otherLangString.concat( s );
            
            // The separator goes only between names, so there is no trailing comma.
            if ( i < lm.getSize() - 1 )
            {
                otherLangString = otherLangString.concat( ", " );
            }
        }
        
        return otherLangString;
    }


    /**
     * Initializes language list
     */
    public void initLangs()
    {
        DebugUtility.debug( "... I'm in  initLangs()..." );

        // The base starts as FILLIN_LABEL until cleanMLSLanguages or setBaseLanguage replaces it.
        _baselanguage              = FILLIN_LABEL;
        _allLanguages              = new Vector();
        _dictionary                = MLSDictionary.getInstance();

        Enumeration langs = _dictionary.getAllLanguageNames();
        
        while ( langs.hasMoreElements() )  {
            _allLanguages.add( langs.nextElement() );
        }

        // Sort _allLanguages
        Object[] sortArray = new Object[_allLanguages.size()];
        
        // Copies the names into an array, sorts them by String natural order, and writes them back
        // by index, so the Vector keeps its size and ends up sorted.
        _allLanguages.copyInto(sortArray);
        
        Arrays.sort(sortArray);
        
        
        for(int i=0; i < sortArray.length; i++) {
          _allLanguages.setElementAt(sortArray[i],i);
        }   
    }

    /**
     * Initializes the language selections when the panel needs it
     * @exception  CMPException
     */
    public void onEnter() throws CMPException
    {
        // The Finish button is enabled on every entry to this page, whether or not it is
        // reinitialised.
        _asistantDef.enableFinishButton( true );
        
        // clean up existing other language list box selections
        // and update display
        if (_asistantDef.needInitNewMLSPanel())
        {   
            // The order matters: reset the base, fill the choice box and select the base, then
            // rebuild the shuttle so the base is excluded from both panes.
            cleanMLSLanguages();

            initialBaseMLSLang();
            updateShuttle();
    
            m_fromList.requestFocus();
            // After the rebuild the first source row is selected and the source list gets focus.
            m_fromList.setSelectedIndex(0);
            
            // Clearing the flag lets the choice listener react, so later base changes rebuild the
            // shuttle.
            _asistantDef.setInitNewMLSFlag(false);
        } // otherwise we just keep the selection on the list as it already is.        
    }

    /**
     * Validates the selected languages
     * @return  boolean
     */
    public boolean onExit() throws CMPException
    {                  
        DebugUtility.debug( "[validateNewMLSPage] ... I am in NewMLSPage ..." );
        DebugUtility.debug( "[validateNewMLSPage] ... baseLanguage = "
                                         + getSelectedBaseMLSLang() );
        
        // The values are stored before validation runs, so they stay in the user info even when
        // validation fails.
        _asistantDef.getDBUserInfo().setBaseLanguage( getSelectedBaseMLSLang() );
        _asistantDef.getDBUserInfo().setOtherLanguages( getSelectedOtherMLSLang() );
                                                             
        // Validate the languages chosen by the user. 
        // If some languages fail validation, 
        // popup an alert dialog and stay on this page.   
        try {
         // Any exception counts as failure; the engine's report then supplies the alert title and
         // text.
         _asistantDef.getValidationEngine().validateNewMLS( _asistantDef.getDBUserInfo() );
        }
        catch( Exception e ) {
            _report = _asistantDef.getValidationEngine().getReport();            

            // The default cursor is restored before the modal alert is shown.
            this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));               
            displayErrorAlert();
            // Returning false keeps the wizard on this page.
            return false;
        }       
                       
        DebugUtility.debug( "[validateNewMLSPage] ... complete ..." );        
        return true;
    }    
            
    /**
     * Bring up the report in a alert dialog
     */    
    private void displayErrorAlert(){
       // The alert is parented to this panel's frame and shows the report description, with the
       // report title passed to runAlert.
       WhAlert errorAlert = new WhAlert( 
                            WindowUtils.parentFrame( this ), 
                            _report.getResultDesc(),
                            0, 8 );
       errorAlert.runAlert( _report.getResultTitle() );       
    }   
}
