/*
 * Supplies the inspector's Canadian French strings as a table of key and value pairs, which
 * ResourceBundle.getBundle picks for a fr_CA locale before any less specific bundle. On the first
 * key lookup, ListResourceBundle calls getContents and loads the rows into its own map. A key
 * missing from the table is looked up in the parent bundle that the locale chain sets, if there is
 * one.
 */
package oracle.bali.inspector.resource;

import java.util.ListResourceBundle;

public class InspectorBundle_fr_CA extends ListResourceBundle
{
  /**
   * Returns the static array itself rather than a copy, so every instance reads the same 32 rows.
   */
  public Object[][] getContents()
  {
    return contents;
  }

  /**
   * Each row is {key, value}, and neither may be null. With a repeated key, the later row would
   * win when the map is filled. The trailing comma after the last row adds no empty row. The
   * values holding {0} to {2} read as MessageFormat patterns, so SHORT_ERROR formatted with the
   * argument font gives "...de la propriété font.".
   */
  static final Object[][] contents =
  {
    {
      "DESCRIPTION_ENABLED",
      "True si l'utilisateur peut interagir avec ce composant."
    },
    { "HELP", "&Aide" },
    {
      "DESCRIPTION_TEXT",
      "Texte affiché dans ce composant."
    },
    {
      "DESCRIPTION_FONT",
      "Police utilisée pour afficher du texte dans ce composant."
    },
    { "CANCEL", "Annuler" },
    { "OK", "OK" },
    {
      "DESCRIPTION_FOREGROUND",
      "Couleur utilisée pour peindre des objets dans ce composant."
    },
    { "FIND_NEXT", "Suivant" },
    { "LONG_ERROR",
      "Erreur lors de la tentative de paramétrage de la propriété {0} sur la valeur : {1}." },
    { "VISUAL", "Visuel" },
    { "LONG_ERROR_REASON",
      "Erreur lors de la tentative de définition de la propriété {0} sur la valeur : {1} pour la raison suivante :\n {2}" },
    { "PIN", "Fixe" },
    { "PROPERTIES", "&Propriétés" },
    { "GENERAL", "Général" },
    { "FONT_EDITOR_STRING", "Abcdefghijklmnopqratuvwxyz" },
    { "SHORT_ERROR",
      "Erreur lors de la tentative de définition de la propriété {0}." },
    { "SORTED", "Trié" },
    { "UNPIN", "Mobile" },
    { "MULTIPLE", "Multiple" },
    {
      "DESCRIPTION_NAME",
      "Nom permettant l'identification de ce composant."
    },
    {
      "DESCRIPTION_BACKGROUND",
      "Couleur utilisée pour peindre l'arrière-plan de ce composant."
    },
    { "FIND_PREVIOUS", "Précédent" },
    { "UNION", "Union" },
    {
      "DESCRIPTION_VISIBLE",
      "True si ce composant est visible dans son conteneur parent."
    },
    { "ADVANCED_EDITOR_TOOLTIP", "Modifier" },
    {
      "MULTIPLE_SELECTION",
      "Plusieurs propriétés sont sélectionnées"
    },
    { "INTERSECTION", "Intersection" },
    { "FIND_LABEL", "&Rechercher :" },
    { "FIND", "Rechercher" },
    { "TEAROFF_EDITOR_TOOLTIP", "Afficher l'éditeur détachable" },
    { "SHORT_ERROR_REASON",
      "Erreur lors de la tentative de définition de la propriété {0} pour la raison suivante :\n {1}" },
    { "CATEGORIZED", "Classé par catégorie" },
  };
}
