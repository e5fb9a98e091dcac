/*
 * Supplies the French text for the inspector as key and value pairs, which ResourceBundle lookup
 * selects for a French locale. Keys absent here fall back to the parent bundle.
 */
package oracle.bali.inspector.resource;

import java.util.ListResourceBundle;

/**
 * Keys must match the other locale bundles exactly, case included, for the French values to be
 * found.
 */
public class InspectorBundle_fr extends ListResourceBundle {
	/**
	 * Kept public with no arguments because ResourceBundle.getBundle instantiates bundles
	 * reflectively.
	 */
	public InspectorBundle_fr() {
	}

	/**
	 * Several descriptions contain apostrophes, but the error patterns with placeholders have
	 * none. If these patterns are formatted with java.text.MessageFormat, a single apostrophe
	 * would open a quoted run and hide the placeholders after it. Any apostrophe added to an error
	 * entry would then need doubling.
	 */
	static final Object[][] contents =
	{
		{"DESCRIPTION_ENABLED", "True si l'utilisateur peut interagir avec ce composant."},
		{"HELP", "&Aide"},
		{"DESCRIPTION_TEXT", "Texte affiché dans ce composant."},
		{"DESCRIPTION_FONT", "Police utilisée pour afficher du texte dans ce composant."},
		{"CANCEL", "Annuler"},
		{"OK", "OK"},
		{"DESCRIPTION_FOREGROUND", "Couleur utilisée pour peindre des objets dans ce composant."},
		{"FIND_NEXT", "Suivant"},
		{"LONG_ERROR", "Erreur lors de la tentative de paramétrage de la propriété {0} sur la valeur : {1}."},
		{"VISUAL", "Visuel"},
		{"LONG_ERROR_REASON", "Erreur lors de la tentative de définition de la propriété {0} sur la valeur : {1} pour la raison suivante :\n {2}"},
		{"PIN", "Fixe"},
		{"PROPERTIES", "&Propriétés"},
		{"GENERAL", "Général"},
		{"FONT_EDITOR_STRING", "Abcdefghijklmnopqratuvwxyz"},
		{"SHORT_ERROR", "Erreur lors de la tentative de définition de la propriété {0}."},
		{"SORTED", "Trié"},
		{"UNPIN", "Mobile"},
		{"MULTIPLE", "Multiple"},
		{"DESCRIPTION_NAME", "Nom permettant l'identification de ce composant."},
		{"DESCRIPTION_BACKGROUND", "Couleur utilisée pour peindre l'arrière-plan de ce composant."},
		{"FIND_PREVIOUS", "Précédent"},
		{"UNION", "Union"},
		{"DESCRIPTION_VISIBLE", "True si ce composant est visible dans son conteneur parent."},
		{"ADVANCED_EDITOR_TOOLTIP", "Modifier"},
		{"MULTIPLE_SELECTION", "Plusieurs propriétés sont sélectionnées"},
		{"INTERSECTION", "Intersection"},
		{"FIND_LABEL", "&Rechercher :"},
		{"FIND", "Rechercher"},
		{"TEAROFF_EDITOR_TOOLTIP", "Afficher l'éditeur détachable"},
		{"SHORT_ERROR_REASON", "Erreur lors de la tentative de définition de la propriété {0} pour la raison suivante :\n {1}"},
		{"CATEGORIZED", "Classé par catégorie"}
  };

  /**
   * Lookup is by key, so the order of the pairs returned here does not affect results.
   */
  public Object[][] getContents() {
    return contents;
  }
}
