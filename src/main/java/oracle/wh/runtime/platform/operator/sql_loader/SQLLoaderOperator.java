/*
 * Supplies the SQL*Loader subclasses with a command-line options string built from the context's
 * system parameters, with file paths joined from a store's RootPath and a file name, and with
 * conversions between NLS_LANG text and Java, NLS and IANA character set names.
 * getSQLLoaderOptionsString drives addSQLLoaderFile and addSQLLoaderOption, which read parameters
 * from the context and append to one shared buffer, with file paths coming from getFileName. The
 * class holds no fields. The NLS helpers each take their input as arguments, and getNLSLang
 * additionally queries the given connection.
 */
package oracle.wh.runtime.platform.operator.sql_loader;

import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import oracle.gss.util.NLSLocale;
import oracle.wh.runtime.platform.adapter.ExecutionContext;
import oracle.wh.runtime.platform.adapter.Store;
import oracle.wh.runtime.platform.service.util.TraceManager;

//------------------------------------------------------------------------------

/**
 * This is the superclass for the SQLLoader operators.
 */
public abstract class SQLLoaderOperator {

   /**
    * Returns the absolute path of the SQL*Loader ctl file.
    */
   protected String getControlFilePath( ExecutionContext context, String defaultDirectory,
                                        String defaultFileName, boolean unixSep ) {
      // When no parameters are set, the path is defaultDirectory joined with defaultFileName plus
      // ".ctl". For example, "/tmp" and "m1" give "/tmp/m1.ctl".
      return getFileName( context, "control_file_location",
                          "control_file_name",
                          defaultDirectory, defaultFileName, "ctl", unixSep );
   }

   /**
    * Returns the absolute path of the SQL*Loader log file.
    */
   protected String getLogFilePath( ExecutionContext context, String defaultDirectory,
                                    String defaultFileName, boolean unixSep ) {
      // Works the same way as the control file path, with the log parameters and a ".log"
      // extension.
      return getFileName( context, "log_file_location",
                          "log_file_name",
                          defaultDirectory, defaultFileName, "log", unixSep );
   }


   /**
    * Gets the SQL*Loader options string built from the execution parameters.
    *
    * @param context          the Execution Context.
    * @param escapeQuotes     if true, the double-quotes around the option values
    *                         are escaped with a backwards slash "\".
    * @param unixSep          if true, windows path separators in data file names
    *                         are converted to "/", the unix file separator.
    * @return a String containing the SQL*Loader options as per the settings,
    *         or null if there are no parameters.
    */
   protected String getSQLLoaderOptionsString( ExecutionContext context, boolean escapeQuotes,
                                               boolean unixSep ) {
      // Every appended option starts with a space, so a non-null result begins with a space. For
      // example, errors=50 with escaping gives the text space errors=\"50\".
      StringBuffer optionsBuff = new StringBuffer( 1024 );
      // File options pass no defaults, so data, discard and bad appear only when a location's
      // RootPath or a file name parameter is found.
      addSQLLoaderFile( context, optionsBuff, "data",
                        "data_file_location",
                        "data_file_name",
                        escapeQuotes, unixSep );
      addSQLLoaderFile( context, optionsBuff, "discard",
                        "discard_file_location",
                        "discard_file_name",
                        escapeQuotes, unixSep );
      addSQLLoaderFile( context, optionsBuff, "bad",
                        "bad_file_location",
                        "bad_file_name",
                        escapeQuotes, unixSep );
      addSQLLoaderOption( context, optionsBuff,
                          "discardmax",
                          false, escapeQuotes );
      addSQLLoaderOption( context, optionsBuff,
                          "skip",
                          false, escapeQuotes );
      // Only need to include load() option if we are loading more than zero
      // records.
      String loadValue =
         context.getSystemParameterValue(
                    "load" );
      // load is left out when it is absent or trims to "0". For example, " 0 " is skipped and
      // "100" gives load="100"; the untrimmed value is what gets written.
      if( loadValue != null && !loadValue.trim().equals("0") ) {
         addSQLLoaderOption( context, optionsBuff,
                             "load",
                             false, escapeQuotes );
      }
      addSQLLoaderOption( context, optionsBuff,
                          "errors",
                          false, escapeQuotes );
      addSQLLoaderOption( context, optionsBuff,
                          "rows",
                          false, escapeQuotes );
      addSQLLoaderOption( context, optionsBuff,
                          "bindsize",
                          false, escapeQuotes );
      addSQLLoaderOption( context, optionsBuff,
                          "readsize",
                          false, escapeQuotes );
      // For flag options, any value other than TRUE ignoring case is written as "false", so "yes"
      // becomes false.
      addSQLLoaderOption( context, optionsBuff,
                          "direct",
                          true, escapeQuotes );
      addSQLLoaderOption( context, optionsBuff,
                          "parallel",
                          true, escapeQuotes );
      addSQLLoaderOption( context, optionsBuff,
                          "skip_unusable_indexes",
                          true, escapeQuotes );
      addSQLLoaderOption( context, optionsBuff,
                          "skip_index_maintenance",
                          true, escapeQuotes );
      addSQLLoaderOption( context, optionsBuff,
                          "commit_discontinued",
                          true, escapeQuotes );
      // An empty buffer returns null rather than an empty string.
      String result = null;
      if( optionsBuff.length() != 0 ) {
         result = optionsBuff.toString();
      }
      return result;
   }

   /**
    * Appends a keyword="value" pair to the options string
    * if the parameter setting corresponding to the option is set.
    * The keyword is assumed to be the same as the parameter name, and the value
    * is set to the setting of the parameter in the ExecutionContext.
    *
    * @param context          the Execution Context.
    * @param paramName        the name of the SQL*Loader parameter to check for
    *                         in the context.
    * @param buff             the StringBuffer to which the SQL*Loader clause
    *                         will be appended.
    * @param isFlag           if true, the ExecutionContext parameter is a flag
    *                         and should be converted to "true"/"false" before
    *                         inclusion in the options.
    * @param escapeQuotes     if true, the double-quotes around the value
    *                         are escaped with a backwards slash "\".
    */
   private void addSQLLoaderOption( ExecutionContext context, StringBuffer buff,
                                    String paramName, boolean isFlag, boolean escapeQuotes ) {
      // The option keyword is the parameter name itself.
      addSQLLoaderOption( context, buff, paramName, paramName, isFlag, escapeQuotes );
   }

   /**
    * Appends a keyword="value" pair to the options string
    * if the parameter setting corresponding to the option is set.
    *
    * @param context          the Execution Context.
    * @param paramName        the name of the SQL*Loader parameter to check for
    *                         in the context.
    * @param buff             the StringBuffer to which the SQL*Loader clause
    *                         will be appended.
    * @param optionName       the keyword to use in the options.
    * @param isFlag           if true, the ExecutionContext parameter is a flag
    *                         and should be converted to "true"/"false" before
    *                         inclusion in the options.
    * @param escapeQuotes     if true, the double-quotes around the value
    *                         are escaped with a backwards slash "\".
    */
   private void addSQLLoaderOption( ExecutionContext context, StringBuffer buff, String paramName,
                                    String optionName, boolean isFlag, boolean escapeQuotes ) {
      // Only a null value skips the option; an empty value still writes keyword="".
      String paramValue = context.getSystemParameterValue( paramName );
      if( paramValue != null ) {
         // With escapeQuotes the text becomes rows=\"100\", and without it rows="100".
         buff.append( ' ' ).append( optionName ).append( '=' );
         if( escapeQuotes )
            buff.append( '\\' );
         buff.append( '"' );
         if( isFlag ) {
            if( paramValue.equalsIgnoreCase( "TRUE" ) ) {
               buff.append( "true" );
            }
            else {
               buff.append( "false" );
            }
         }
         else {
            buff.append( paramValue );
         }
         if( escapeQuotes )
            buff.append( '\\' );
         buff.append( '"' );
      }
   }

   /**
    * Appends a path name to the options string if the path
    * of the file could be determined.
    *
    * @param  context            the ExecutionContext.
    * @param  optionName         the name of the option to insert into the options.
    * @param  locationParamName  the name of the execution parameter which defines the
    *                            store in which the file is located.
    * @param  fileParamName      the name of the execution parameter which defines the
    *                            name of the file.
    * @param  escapeQuotes       if true, the double-quotes around the path
    *                            are escaped with a backwards slash "\".
    */
   private void addSQLLoaderFile( ExecutionContext context, StringBuffer buff, String optionName,
                                  String locationParamName, String fileParamName,
                                  boolean escapeQuotes, boolean unixSep ) {
      // The file path is looked up with no default directory, name or extension.
      String fileName = getFileName( context, locationParamName, fileParamName, null, null, null, unixSep );
      if( fileName != null ) {
         buff.append( ' ' ).append( optionName ).append( '=' );
         if( escapeQuotes )
            buff.append( '\\' );
         buff.append( '"' ).append( fileName );
         if( escapeQuotes )
            buff.append( '\\' );
         buff.append( '"' );
      }
   }

   /**
    * Builds the absolute path of a SQL*Loader file.
    *
    * @param  context              the ExecutionContext.
    * @param  locationParamName    the name of the execution parameter which defines the
    *                              store in which the file is located.
    * @param  fileParamName        the name of the execution parameter which defines the
    *                              name of the file.
    *
    * @param  defaultDirectory     the default directory in which the file resides.
    * @param  defaultFileName      the default file name of the file.
    * @param  defaultFileExtension the default file extension of the file.
    * @return the absolute path of the given file, or null if no path information
    *         could be found.
    */
   private String getFileName( ExecutionContext context, String locationParamName,
                               String fileParamName, String defaultDirectory, String defaultFileName,
                               String defaultFileExtension, boolean unixSep ) {

      String result = null;

      // Get the directory name from the appropriate Store
      String storeUoid = context.getSystemParameterValue( locationParamName );
      // A failed store lookup is swallowed and treated like a missing store, so the path falls
      // back to defaultDirectory.
      if( storeUoid != null ) {
         Store fileStore = null;
         try {
            fileStore = context.getStore( storeUoid );
         }
         catch( Exception except ) {
         }
         if( fileStore != null ) {
            result = fileStore.getParameter( "RootPath" );
         }
      }
      if( result == null ) {
         result = defaultDirectory;
      }

      // Get the file name from the context. Use the default if none is found.
      String fileName = context.getSystemParameterValue( fileParamName );
      // The default extension is added only when a default name is used. A name taken from the
      // parameter is kept as it is.
      if( fileName == null ) {
         if( defaultFileName != null ) {
            fileName = defaultFileName;
            if( defaultFileExtension != null ) {
               fileName = fileName + "." + defaultFileExtension;
            }
         }
      }

      // Append the file name to the directory name with the appropriate
      // path separator character.
      if( fileName != null ) {
         // With no directory, the bare file name is returned. With no file name, the directory
         // alone is returned, and with neither the result is null.
         if( result == null ) {
            result = fileName;
         }
         else {
            // The separator follows the directory's style: "/" if it contains one, otherwise "\".
            // For example, "/u01/data" plus "emp.dat" gives "/u01/data/emp.dat", and "C:\data"
            // gives "C:\data\emp.dat".
            if( !result.endsWith( "\\" ) && !result.endsWith( "/" ) ) {
               if( result.indexOf( "/" ) >= 0 )
                  result += "/";
               else
                  result += "\\";
            }
            result += fileName;
         }
      }
      // unixSep turns every backslash into "/", so "C:\data\emp.dat" becomes "C:/data/emp.dat".
      if( result != null && unixSep ) {
         result = result.replace( '\\', '/' );
      }
      return result;
   }

   //------------------------ get NLS_LANG ------------------------

   protected String getNLSLang( Connection mapConnection )
      throws SQLException
   {
     // The query joins the language, territory and character set rows, preferring the instance
     // value over the database value through the outer joins and NVL. For example, AMERICAN,
     // AMERICA and AL32UTF8 give "AMERICAN_AMERICA.AL32UTF8". A null connection returns null, and
     // only the first row is read.
     String _nlsLang = null;

     if (mapConnection != null)
     {
       PreparedStatement stmt = mapConnection.prepareStatement(
        "select " +
        "  (NVL(li.value,ld.value) || " +
        "  '_' || " +
        "  NVL(ti.value,td.value) || " +
        "  '.' || " +
        "  NVL(ci.value,cd.value)) NLS_LANG " +
        "from " +
        "  nls_database_parameters ld, " +
        "  nls_instance_parameters li, " +
        "  nls_database_parameters td, " +
        "  nls_instance_parameters ti, " +
        "  nls_database_parameters cd, " +
        "  nls_instance_parameters ci " +
        "where " +
        "  ld.parameter in ('NLS_LANGUAGE') and " +
        "  ld.parameter = li.parameter (+) and " +
        "  td.parameter in ('NLS_TERRITORY') and " +
        "  td.parameter = ti.parameter (+) and " +
        "  cd.parameter in ('NLS_CHARACTERSET') and " +
        "  cd.parameter = ci.parameter (+)"
       );
       // The nested finally blocks close the result set and then the statement, even when the
       // query or the read throws; the SQLException still propagates.
       try
       {
         ResultSet rset = stmt.executeQuery();

         try
         {
           if (rset.next())
           {
             _nlsLang = rset.getString(1);
           }
         }
         finally
         {
           if (rset != null)
           {
             rset.close();
           }
         }
       }
       finally
       {
         stmt.close();
       }
     }
     return _nlsLang;
   }

   /**
    * Returns the text after the first dot. "AMERICAN_AMERICA.UTF8" gives "UTF8", while a null or
    * empty value, no dot, or a trailing dot as in "AMERICAN_AMERICA." gives null.
    */
   protected String getNLSCharset(String nlsLang)
   {
     String _nlsCharset = null;

     if (nlsLang != null && nlsLang.length() > 0)
     {
       int _dotPos = nlsLang.indexOf('.');
       if (_dotPos >= 0 && _dotPos < (nlsLang.length() - 1))
       {
         _nlsCharset = nlsLang.substring(_dotPos + 1);
       }
     }
     return _nlsCharset;
   }

   /**
    * Returns the text before the first dot. "AMERICAN_AMERICA.UTF8" gives "AMERICAN_AMERICA", and
    * a missing dot or a leading one as in ".UTF8" gives null.
    */
   protected String getNLSLanguageAndTerritory(String nlsLang)
   {
     String _nlsLangTerr = null;

     if (nlsLang != null && nlsLang.length() > 0)
     {
       int _dotPos = nlsLang.indexOf('.');
       if (_dotPos >= 1)
       {
         _nlsLangTerr = nlsLang.substring(0, _dotPos);
       }
     }
     return _nlsLangTerr;
   }

   /**
    * Maps a database character set to a Java charset name through NLSLocale. Any Throwable is
    * traced and null is returned, and a found name is traced.
    */
   protected String getJavaEncoding(String dbCharSet)
   {
     String _javaEncoding = null;

     try
     {
       _javaEncoding = NLSLocale.getInstance().getJavaCharset(dbCharSet);
       if (_javaEncoding != null)
       {
         TraceManager.trace("SQL*Loader equivalent DB Java Encoding = " +
                             _javaEncoding);
       }
     }
     catch(Throwable t)
     {
       TraceManager.trace(t);
     }
     return _javaEncoding;
   }

   /**
    * A null charset returns null without calling NLSLocale; otherwise the NLSLocale result is
    * returned as it is.
    */
   protected String getIANAEncoding(String dbCharSet)
   {
     String _IANAEncoding = null;

     if (dbCharSet != null)
     {
       _IANAEncoding =
                 NLSLocale.getInstance().getIANACharset(0, dbCharSet);
     }
     return _IANAEncoding;
   }

   /**
    * Reads the platform default encoding from an InputStreamReader made without an explicit
    * charset. The single byte is never read; it only gives the reader a stream.
    */
   protected String getDefaultJavaEncoding()
   {
      byte[] _bytes = new byte[]{1};

      InputStreamReader _reader =
                 new InputStreamReader(new ByteArrayInputStream(_bytes));

      return _reader.getEncoding();
   }

   /**
    * Maps a Java charset name to its NLS name through NLSLocale, with no exception handling here.
    * createTclParams wraps this call and checks the result for null or empty.
    */
   protected String getJavaToNLSCharset(String javaCharSet)
   {
      String _javaEncoding = NLSLocale.getInstance().getNLSCharset(javaCharSet);
      return _javaEncoding;
   }
}
