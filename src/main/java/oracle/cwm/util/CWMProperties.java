/*
 * Holds process-wide configuration in public static fields and fills them once, when the class is
 * first loaded. The static initializer builds CONFIG_PATH from the OWB_HOME system property.
 * loadConfig then reads Preference.properties from that path or from the working directory, or
 * falls back to a resource bundle of that name, and copies the language, country and locale values
 * out through getValue. setLocale turns the locale value into a java.util.Locale and installs it
 * as the JVM default, which affects every later locale-sensitive call in the process. getValue
 * reads whichever source loadConfig left non-null, and it prefers the properties file.
 */
package oracle.cwm.util;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Locale;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

import oracle.wh.repos.impl.nls.WBLocaleConstants;

//-----------------------------------------------------------------------------
public class CWMProperties extends Properties
{
   /**
    * Overwritten during class loading. loadConfig first resets it to s_defaultLanguage and then,
    * on success, to the LocaleLanguage value, which is null if the loaded properties file lacks
    * that key.
    */
   public static String LANGUAGE = "en";
   public static String COUNTRY = "US";
   /**
    * Name passed to setLocale. loadConfig replaces it with the LOCALE value, and a null or blank
    * value makes setLocale leave the JVM default locale unchanged.
    */
   public static String DEFAULTLOCALE = "English_United States";
   
   //-------------------------------------------------------------------------
   public static boolean S_JOL_WATERMARK = true;

   //-------------------------------------------------------------------------
   public static int I_JOL_MAX_CACHE_SIZE;

   //-------------------------------------------------------------------------
   public static int I_JOL_MIN_PURGE_SIZE;

   //-------------------------------------------------------------------------
   public static boolean S_LOCKING_ON = true;
   
   //-------------------------------------------------------------------------
   public static String EXCEPTION_RESOURCE;

   //-------------------------------------------------------------------------
   //Flag indicating if CWM is to write the debug messages
   public static boolean DEBUG = false;
   
   //---------------------------------------------------------------------------
   // the configuration file
   public static String CONFIG_FILE = "Preference.properties";

   //---------------------------------------------------------------------------
   // the path where the config file is located
   public static String CONFIG_PATH = null;
   
   //---------------------------------------------------------------------------
   //OWB relative path
   public static String OWB_PATH = "/bin/admin/";
   
   //---------------------------------------------------------------------------
   // the system property which stores the configuration info
   public final static String SYSTEM_PROP_KEY = "oracle.cwm.util.CWMConfig.config";

   //---------------------------------------------------------------------------
   // Log configuration file
   public static String LOG_CONFIG_FILE;

   //---------------------------------------------------------------------------
   private static ResourceBundle s_resources = null;

   //---------------------------------------------------------------------------
   private static Properties s_properties = null;
   
   /**
    * Fallback language and country, copied into LANGUAGE and COUNTRY at the start of loadConfig
    * and again when loading fails.
    */
   private static String s_defaultLanguage = "en";
   private static String s_defaultCountry = "US";

   //---------------------------------------------------------------------------
   static
   {
      try
      {
         // With OWB_HOME unset this gives ../../bin/admin/ relative to the working directory. If
         // reading the property is refused, the exception is swallowed and CONFIG_PATH keeps its
         // null start value.
         CONFIG_PATH = System.getProperty("OWB_HOME", "../..")+OWB_PATH;
      }
      catch (Exception securityEx)
      {
      }
      
      try
      {
          // Any exception escaping loadConfig, including one raised by getValue or setLocale,
          // lands in the catch below.
          loadConfig();
      }
      catch( Exception e )
      {
          // Failure path: restores the default language and country, reapplies whatever
          // DEFAULTLOCALE holds at that moment, and sets EXCEPTION_RESOURCE to an empty string. No
          // other shown code assigns EXCEPTION_RESOURCE.
          e.printStackTrace();
          System.out.println("failed to load config");
          LANGUAGE = s_defaultLanguage;
          COUNTRY = s_defaultCountry;
          setLocale();        
          EXCEPTION_RESOURCE = "";
      }
   }
   
   /**
    * Converts DEFAULTLOCALE to an underscore-separated locale string through WBLocaleConstants and
    * installs it with Locale.setDefault.
    */
   private final static void setLocale() 
   {
       if(DEFAULTLOCALE==null || DEFAULTLOCALE.trim().length()==0)
           return;
       // When getReadableLocale yields a non-empty string, that string is converted; otherwise
       // DEFAULTLOCALE itself is passed to getLocaleString.
       String the_localeName = WBLocaleConstants.getReadableLocale(DEFAULTLOCALE);
       if(the_localeName.length()>0)
           the_localeName = WBLocaleConstants.getLocaleString(the_localeName);
       else
           the_localeName = WBLocaleConstants.getLocaleString(DEFAULTLOCALE);
       
       // Splits on underscores into at most three parts, and missing parts become empty strings.
       // For example, en_US gives language en, country US and an empty variant, and any tokens
       // after the third are dropped.
       StringTokenizer  st = new StringTokenizer(the_localeName, "_");
       String language = st.hasMoreTokens() ? st.nextToken() : "";
       String country = st.hasMoreTokens() ? st.nextToken() : "";
       String variant = st.hasMoreTokens() ? st.nextToken() : "";
       
       Locale.setDefault(new Locale(language, country, variant));
   }

   //-------------------------------------------------------------------------
   public final static String getValue( String property ) throws Exception
   {
      
      // Returned only when neither source has been loaded: COUNTRY or LANGUAGE for those two
      // names, and an empty string for any other name.
      String defrtn = "";
      // The comparison ignores case, so country, Country and COUNTRY all map to the LocaleCountry
      // key. A null property throws NullPointerException here.
      if(property.toUpperCase().equals("COUNTRY"))
      {
          property = "LocaleCountry";
          defrtn = COUNTRY;
      }
      else
      if(property.toUpperCase().equals("LANGUAGE"))
      {
          property = "LocaleLanguage";
          defrtn = LANGUAGE;
      }
      
      //Look in the properties file first, followed by the resource file.
      if( s_properties != null )
      {
         // Once a properties file is loaded it is the only source. A missing key returns null
         // rather than falling through to the resource bundle or defrtn.
         return s_properties.getProperty( property );
      }
      else if ( s_resources != null )
      {
         // ResourceBundle.getString throws MissingResourceException for an absent key, which
         // propagates through the throws clause.
         return s_resources.getString( property );
      }
      else
      {
         return defrtn;
      }
   }
   
   //-------------------------------------------------------------------------
   public String toString()
   {
      // Reports the static configuration, not the entries stored in this Properties instance, one
      // NAME = value line per field; null fields print as null.
      try
      {
         StringBuffer buffer = new StringBuffer( "CWM Properties:" );

         buffer = buffer.append("CONFIG_PATH = ").append( CONFIG_PATH );
         buffer = buffer.append( "\n" );
         buffer = buffer.append("CONFIG_FILE = ");
         buffer = buffer.append( CONFIG_FILE );
         buffer = buffer.append( "\n" );
         buffer = buffer.append("LANGUAGE = ");
         buffer = buffer.append( LANGUAGE );
         buffer = buffer.append( "\n" );
         buffer = buffer.append("COUNTRY = ");
         buffer = buffer.append( COUNTRY );
         buffer = buffer.append( "\n" );
         buffer = buffer.append("EXCEPTION_RESOURCE = ");
         buffer = buffer.append( EXCEPTION_RESOURCE );
         buffer = buffer.append( "\n" );
         buffer = buffer.append("LOG_CONFIG_FILE = ");
         buffer = buffer.append( LOG_CONFIG_FILE );
         buffer = buffer.append( "\n" );

         return buffer.toString();
      }
      catch( Exception e )
      {
         return "";
      }
   }

   //-------------------------------------------------------------------------
   private final static void loadConfig() throws Exception
   {
      FileInputStream propFile = null;

      // set up a default locale - it can be over-ridden by the config file
      LANGUAGE = s_defaultLanguage;
      // Defaults are set before any file access, so the early returns below leave LANGUAGE and
      // COUNTRY at en and US.
      COUNTRY = s_defaultCountry;

      try
      {
         // see if we can get the info from the properties file
         String configString = CONFIG_PATH + CONFIG_FILE;
         FileInputStream fis = null;

         // get the info from the properties file
         try
         {

            // check to see if we can find the config in the configured path
            fis = new FileInputStream( configString );

            // create a new properties object and load the properties file
            s_properties = new Properties();
            // An IOException from load is not a FileNotFoundException, so it reaches the outer
            // catch, and the resource bundle is tried next.
            s_properties.load( fis );
         }
         catch( FileNotFoundException e )
         {
            // not found in the configured path, so try the current directory
            s_properties = null;
            // Second attempt, which opens CONFIG_FILE relative to the working directory.
            try
            {
                fis = new FileInputStream( CONFIG_FILE );

                // create a new properties object and load the properties file
                s_properties = new Properties();
                s_properties.load( fis );
            }
            catch( FileNotFoundException fe )
            {
                // Neither location has the file. s_properties and s_resources are both left null
                // and the method returns without trying the bundle, so getValue answers with its
                // defaults.
                System.err.println("Checked for file \'" + CONFIG_FILE + "\' - not found");

                s_properties = null;
                System.err.println("Checked for file \'" + configString + "\' - not found");
                System.err.flush();
                return;
            }
            // Found in the working directory: the locale values are read below, as for the
            // configured path.

         }
         finally
         {
            if( fis != null )
            {
               try { fis.close(); } catch( IOException ce ) { }
            }
         }
      }
      catch( Exception e )
      {
          // fall back to the resource bundle
          s_properties = null;
          try
          {
              // Reached only when an exception other than FileNotFoundException escaped the
              // attempts above. The bundle is looked up under the same name, without the
              // .properties suffix, with the current default locale.
              s_resources = ResourceBundle.getBundle( CONFIG_FILE.endsWith( ".properties" ) ? CONFIG_FILE.substring( 0, CONFIG_FILE.length() - ".properties".length() ) : CONFIG_FILE, Locale.getDefault());
          }
          catch( Exception cfg )
          {
              // If the bundle is also missing, the method returns with the defaults still in
              // place.
              System.err.println("Checked for file \'" + CONFIG_FILE + "\' - not found");
              System.err.flush();
              return;
          }
      }

      // Reached only after a properties file loaded or the bundle fallback succeeded. The
      // values come from s_properties if it is non-null, otherwise from s_resources.
      LANGUAGE = getValue( "LocaleLanguage" );
      COUNTRY = getValue( "LocaleCountry" );
      
      DEFAULTLOCALE = getValue("LOCALE");
      // Applied last, so the JVM default locale follows the LOCALE entry; a missing entry yields
      // null in the properties case, which setLocale skips.
      setLocale();

   }

}
