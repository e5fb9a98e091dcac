/*
 * Checks that preferences are read from bin/admin/Preference.properties under the directory named
 * by the OWB_HOME system property. It also checks that the stored language and country come back
 * and that the default locale becomes Germany.
 */
package oracle.cwm.util;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileWriter;
import java.util.Locale;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CWMPropertiesTest
{
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void readsPreferencesUnderTheHomeAndSetsTheLocale() throws Exception
  {
    File admin = tmp.newFolder("bin", "admin");
    try (FileWriter w = new FileWriter(new File(admin, "Preference.properties")))
    {
      w.write("LocaleLanguage=de\nLocaleCountry=DE\nLOCALE=German_Germany\n");
    }
    Locale before = Locale.getDefault();
    // OWB_HOME is set before CWMProperties is first used here, and the finally block restores it
    // and the locale so other tests are unaffected.
    System.setProperty("OWB_HOME", tmp.getRoot().getPath());
    try
    {
      assertEquals("de", CWMProperties.LANGUAGE);
      assertEquals("DE", CWMProperties.getValue("country"));
      assertEquals(Locale.GERMANY, Locale.getDefault());
    }
    finally
    {
      System.clearProperty("OWB_HOME");
      Locale.setDefault(before);
    }
  }
}
