/*
 * Holds the inspector's Hungarian strings under the same 32 keys, in the same order, as the other
 * locale bundles. ResourceBundle.getBundle finds the class by its _hu suffix, and
 * ListResourceBundle fills its lookup map from getContents on first use. Any key missing here is
 * resolved in the parent bundle.
 */
package oracle.bali.inspector.resource;

import java.util.ListResourceBundle;

/**
 * Also chosen for a Hungarian locale with a country, such as hu_HU, when no class exists for it,
 * because candidate lookup drops the country part before trying less specific bundles.
 */
public class InspectorBundle_hu extends ListResourceBundle
{
  public Object[][] getContents()
  {
    // Hands back the shared static table, so no per-instance copy is made.
    return contents;
  }

  static final Object[][] contents =
  {
    {
      "DESCRIPTION_ENABLED",
      "Igaz, ha a felhasználó adatokat cserélhet az összetevővel."
    },
    { "HELP", "&Súgó" },
    {
      "DESCRIPTION_TEXT",
      "Az összetevőben megjelenített név"
    },
    {
      "DESCRIPTION_FONT",
      "Az összetevő szövegeinek megjelenítéséhez használt bet\u0171típus"
    },
    { "CANCEL", "Mégse" },
    { "OK", "OK" },
    {
      "DESCRIPTION_FOREGROUND",
      "Az összetevő objektumainak kitöltésére használt szín"
    },
    { "FIND_NEXT", "Keresés előre" },
    { "LONG_ERROR",
      "Hiba történt a következő érték {0} tulajdonságának beállítása közben: {1}." },
    { "VISUAL", "Vizuális" },
    { "LONG_ERROR_REASON",
      "Hiba történt a(z) {0} tulajdonság {1} értékre állításakor a következő miatt:\n {2}" },
    { "PIN", "Rögzített" },
    { "PROPERTIES", "&Tulajdonságok" },
    { "GENERAL", "Általános" },
    { "FONT_EDITOR_STRING", "Abcdefghijklmnopqratuvwxyz" },
    { "SHORT_ERROR",
      "Hiba történt a(z) {0} tulajdonság beállítása közben." },
    { "SORTED", "Rendezett" },
    { "UNPIN", "Nem rögzített" },
    { "MULTIPLE", "Több" },
    {
      "DESCRIPTION_NAME",
      "Az összetevő azonosítására használatos név"
    },
    {
      "DESCRIPTION_BACKGROUND",
      "Az összetevő hátterének kitöltésére használt szín"
    },
    { "FIND_PREVIOUS", "Keresés visszafelé" },
    { "UNION", "Unió" },
    {
      "DESCRIPTION_VISIBLE",
      "Igaz, ha az összetevő látható a szülőtárolójában."
    },
    { "ADVANCED_EDITOR_TOOLTIP", "Szerkesztés" },
    {
      "MULTIPLE_SELECTION",
      "Több tulajdonság van kiválasztva."
    },
    { "INTERSECTION", "Metszet" },
    { "FIND_LABEL", "&Keresés:" },
    { "FIND", "Keresés" },
    { "TEAROFF_EDITOR_TOOLTIP", "Leválasztható szerkesztő megjelenítése" },
    { "SHORT_ERROR_REASON",
      "Hiba történt a(z) {0} tulajdonság beállítása közben a következő miatt:\n {1}" },
    { "CATEGORIZED", "Kategorizált" },
  };
}
