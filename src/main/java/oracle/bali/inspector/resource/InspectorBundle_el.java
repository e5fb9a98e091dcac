/*
 * Supplies the Greek text for the inspector as a fixed table of key and value pairs, which
 * java.util.ResourceBundle lookup selects for a Greek locale. A key missing from this table falls
 * back to the parent bundle in the lookup chain.
 */
package oracle.bali.inspector.resource;

import java.util.ListResourceBundle;

/**
 * Keys must match those of the other locale bundles exactly, case included. A mismatched key makes
 * lookups for this locale silently return the parent's text.
 */
public class InspectorBundle_el extends ListResourceBundle {
	/**
	 * Must stay public and take no arguments, because ResourceBundle.getBundle creates the bundle
	 * reflectively.
	 */
	public InspectorBundle_el() {
	}

	/**
	 * Placeholders are matched by index, not by where they sit in the sentence. LONG_ERROR here
	 * names {1} before {0}, yet a caller passing the property and then the value still gets each
	 * in its right slot.
	 */
	static final Object[][] contents =
	{
    {"DESCRIPTION_ENABLED", "Αληθές αν υπάρχει δυνατότητα διαλογικής επικοινωνίας του χρήστη με αυτό το συστατικό μέρος."},
		{"HELP", "&Βοήθεια"},
    {"DESCRIPTION_TEXT", "Το κείμενο που εμφανίζεται σε αυτό το συστατικό μέρος."},
    {"DESCRIPTION_FONT", "Η γραμματοσειρά που χρησιμοποιείται για το κείμενο που εμφανίζεται σε αυτό το συστατικό μέρος."},
		{"CANCEL", "Άκυρο"},
		{"OK", "ΟΚ"},
    {"DESCRIPTION_FOREGROUND", "Το χρώμα που χρησιμοποιείται για τα αντικείμενα σε αυτό το συστατικό μέρος."},
		{"FIND_NEXT", "Εύρεση επομένου"},
		{"LONG_ERROR", "Παρουσιάστηκε σφάλμα κατά τον ορισμό τιμής {1} στην ιδιότητα {0}."},
		{"VISUAL", "Εικόνα"},
		{"LONG_ERROR_REASON", "Παρουσιάστηκε σφάλμα κατά τον ορισμό της τιμής {1} στην ιδιότητα {0} επειδή:\n {2}"},
		{"PIN", "Σταθεροποίηση"},
		{"PROPERTIES", "Ιδιό&τητες"},
		{"GENERAL", "Γενικά"},
		{"FONT_EDITOR_STRING", "Abcdefghijklmnopqratuvwxyz"},
		{"SHORT_ERROR", "Παρουσιάστηκε σφάλμα κατά τον ορισμό της ιδιότητας {0}."},
		{"SORTED", "Ταξινόμηση"},
		{"UNPIN", "Χωρίς σταθεροποίηση"},
		{"MULTIPLE", "Πολλαπλό"},
    {"DESCRIPTION_NAME", "Το όνομα με το οποίο αναγνωρίζεται αυτό το συστατικό μέρος."},
    {"DESCRIPTION_BACKGROUND", "Το χρώμα που χρησιμοποιείται για το φόντο αυτού του συστατικού μέρους."},
		{"FIND_PREVIOUS", "Εύρεση προηγουμένου"},
		{"UNION", "Ένωση"},
    {"DESCRIPTION_VISIBLE", "Αληθές αν αυτό το συστατικό μέρος είναι ορατό στο γονικό κοντέινερ."},
		{"ADVANCED_EDITOR_TOOLTIP", "Επεξεργασία"},
		{"MULTIPLE_SELECTION", "Έχουν επιλεχθεί πολλαπλές ιδιότητες"},
		{"INTERSECTION", "Τομή"},
		{"FIND_LABEL", "Εύ&ρεση"},
		{"FIND", "Εύρεση"},
		{"TEAROFF_EDITOR_TOOLTIP", "Πρόγραμμα επεξεργασίας αποσπώμενων στοιχείων"},
		{"SHORT_ERROR_REASON", "Παρουσιάστηκε σφάλμα κατά τον ορισμό της ιδιότητας {0} επειδή:\n {1}"},
		{"CATEGORIZED", "Κατηγοριοποίηση"}
  };

  /**
   * Returns the static array itself rather than a copy; ListResourceBundle reads it to build its
   * key lookup table.
   */
  public Object[][] getContents() {
    return contents;
  }
}
