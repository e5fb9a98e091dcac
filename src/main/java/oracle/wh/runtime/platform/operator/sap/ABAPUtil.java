/*
 * Builds and edits ABAP source text as Java strings and reads SAP background job data over an RFC
 * connection. wrapBg turns arbitrary ABAP into a submitter program: splitABAPLines converts each
 * source line into PT fill statements. Those statements form the body of the get_program form,
 * which the template calls before it syntax-checks, stores and submits the code as a background
 * job. getJobStatus reads a job's status and log name from TBTCO, and getJobLog puts that log name
 * into a small generated report that ABAPDeploy runs, returning its printed output. The remaining
 * helpers read and write files, replace substrings and rewrite PARAMETERS defaults; main runs the
 * wrapBg file round trip.
 */
package oracle.wh.runtime.platform.operator.sap;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Hashtable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.ojrfc.SAPConnectHostCredentials;
import oracle.ojrfc.SAPRfcNativeInterface;
import oracle.ojrfc.table.SAPTableQuery;

/**
 * Tool to wrap ABAP code into a background job submission program and to
 * query SAP background job status and logs.
 */
public class ABAPUtil {
	/**
	 * Matched case-sensitively and with its trailing space, so getReportName finds "REPORT NAME."
	 * but not the mixed-case "Report" header that wrapBg emits.
	 */
	private static String REPORT_STR = "REPORT ";

	/**
	 * The template declares PT and the job structures, calls get_program to fill PT and
	 * syntax-checks it. It then creates a job with one fixed step, stores PT under PROGRAMNAME,
	 * submits it into that job and closes the job for immediate start; each failure is written to
	 * the list and ends the run. The caller's code only supplies the body of get_program, appended
	 * after the template's last line. The job name stays the literal '$JOB_NAME', since wrapBg
	 * substitutes nothing.
	 */
	public static String wrapBg(String code) {
		String s = "Report OWB_JOBSUBMIT.\n\n"
				+ "* Table containing the program to be executed.\n"
				+ "DATA: BEGIN OF PT OCCURS 0.\n"
				+ "        INCLUDE STRUCTURE PROGTAB.\n" + "DATA: END OF PT.\n\n"
				+ "* Structure for Transferring Job Header Data (BI-API)\n"
				+ "DATA BEGIN OF JOB_HEAD.\n"
				+ "        INCLUDE STRUCTURE TBTCJOB.\n"
				+ "DATA END OF JOB_HEAD.\n\n" + "* Description of step values (BI-API)\n"
				+ "DATA BEGIN OF JOB_STEP occurs 0.\n"
				+ "        INCLUDE STRUCTURE TBTCSTEP.\nDATA END OF JOB_STEP.\n\n"
				+ "* Start data description / Repetition period of background job \n"
				+ "DATA BEGIN OF JOB_START. \n" + "        INCLUDE STRUCTURE TBTCSTRT. \n"
				+ "DATA END OF JOB_START. \n\n" + "\n"
				+ "* ABAP/4: General structure for PARAMETERS and SELECT-OPTIONS \n"
				+ "DATA: BEGIN OF SELECT_PARAM OCCURS 0. \n"
				+ "        INCLUDE STRUCTURE  RSPARAMS. \n" + "DATA END OF SELECT_PARAM. \n\n"
				+ "\n"
				+ "* SELNAME - Name of parameter or select option \n"
				+ "* KIND - P = Parameter, S = Selectoption \n"
				+ "* SIGN - I = Include, E = Exclude \n"
				+ "* OPTION - EQ Equal \n"
				+ "*          BT BeTween  (For select options only) \n"
				+ "*          LE Less Equal \n"
				+ "*          GE Greater Equal \n"
				+ "*          CP Contains Pattern* \n"
				+ "* LOW - Value Low \n"
				+ "* HIGH - Value High (For select options only!!) \n\n"
				+ "\n"
				+ "DATA: PROGRAMNAME LIKE SY-REPID  value 'ZOWB123', \n"
				+ "      MESS(72), \n" + "      LIN(72), \n" + "      WRD(72), \n"
				+ "      JOBNAME LIKE TBTCO-JOBNAME value '$JOB_NAME', \n"
				+ "      TARGET_HOST LIKE TBTCO-BTCSYSREAX VALUE '', \n"
				+ "      JOBCLASS LIKE TBTCO-JOBCLASS VALUE 'A', \n"
				+ "      JOBCOUNT LIKE JOB_HEAD-JOBCOUNT, \n" + "* \n"
				+ "      BTC_SCHEDULED  LIKE TBTCO-STATUS VALUE 'P', \n"
				+ "      PROG_EXISTS_CHECK TYPE N. \n\n" + "tables: TRDIR. \n\n"
				+ "start-of-selection. \n" + "* Set the program name to uppercase as the program name \n"
				+ "* is stored in TRDIR in uppercase as well. \n"
				+ "  TRANSLATE PROGRAMNAME TO UPPER CASE. \n\n\n" + "*****************************************************"
				+ " \n* Load the progam to run here. \n"
				+ "* Append of one line should not exceed 72 characters! \n"
				+ "* This should be modified.  \n" + "***************************************************** \n"
				+ "  perform get_program. \n\n\n" + "*****************************************************"
				+ " \n* Check if the program to be created already exists \n"
				+ "* Should also be checked before submiting the ABAP \n"
				+ "* The check here is left in, in case the program is \n"
				+ "* created between the time the Name is created \n"
				+ "* in the NF connector and the actual time the program \n"
				+ "* is submitted. \n" + "***************************************************** \n"
				+ "  SELECT COUNT(*) INTO PROG_EXISTS_CHECK  FROM TRDIR \n"
				+ "  WHERE NAME = PROGRAMNAME. \n" + "*  IF PROG_EXISTS_CHECK > 0. \n"
				+ "*    WRITE: / ' ERROR: Program already exists', \n"
				+ "*     'and should not be overwritten!!'. \n" + "*    EXIT. \n"
				+ "*  ENDIF. \n\n\n\n" + "************************************************ \n"
				+ "* End of progam load. \n"
				+ "************************************************ \n"
				+ "* Populate SELECT_PARAM. \n" + "* PERFORM GET_SELECTION_PARAM. \n\n"
				+ "* Perform a syntax check before submiting the progam. \n"
				+ "  SYNTAX-CHECK FOR PT MESSAGE MESS LINE LIN WORD WRD. \n"
				+ "* In case of invalid syntax, exit. \n" + "  IF MESS <> SPACE. \n"
				+ "    WRITE: / 'ERROR: Syntax error detected by SAP'.\n"
				+ "    WRITE: / MESS. \n" + "    WRITE: / LIN. \n"
				+ "    WRITE: / WRD. \n" + "    EXIT. \n" + "  ENDIF. \n\n"
				+ "  REFRESH JOB_STEP. \n" + "  CLEAR   JOB_STEP. \n"
				+ "  CLEAR   JOB_HEAD. \n\n"
				+ "  JOB_HEAD-JOBNAME   = JOBNAME. \n"
				+ "  JOB_HEAD-JOBCLASS  = JOBCLASS. \n"
				+ "  JOB_HEAD-NEWFLAG   = 'O'. \n"
				+ "* Add one entry to the step table. \n" + "* Taken from function JOB_OPEN \n"
				+ "* Not sure why, but one step is required and this \n"
				+ "* one does not interfere with anything. \n"
				+ "  JOB_STEP-PROGRAM = 'RSBTCPT3'.  \n"
				+ "  JOB_STEP-TYP     = 'A'. \n" + "  JOB_STEP-STATUS  = 'P'. \n"
				+ "  JOB_STEP-AUTHCKNAM = SY-UNAME. \n"
				+ "  APPEND JOB_STEP. \n\n\n\n" + "* Create a batch job \n\n"
				+ "  CALL FUNCTION 'BP_JOB_CREATE' \n"
				+ "       EXPORTING \n" + "            JOB_CR_DIALOG       = 'N' \n"
				+ "            JOB_CR_HEAD_INP     = JOB_HEAD \n"
				+ "       IMPORTING \n" + "            JOB_CR_HEAD_OUT     = JOB_HEAD \n"
				+ "            JOB_CR_STDT_OUT     = JOB_START \n"
				+ "       TABLES \n" + "            JOB_CR_STEPLIST     = JOB_STEP \n"
				+ "       EXCEPTIONS \n" + "            CANT_CREATE_JOB     = 1 \n"
				+ "            INVALID_DIALOG_TYPE = 2 \n"
				+ "            INVALID_JOB_DATA    = 3 \n"
				+ "            JOB_CREATE_CANCELED = 4 \n"
				+ "            OTHERS              = 5. \n\n"
				+ "  if sy-subrc <> 0. \n"
				+ "    write : / 'ERROR: Error creating job.'. \n"
				+ "    write : / 'Return code: ', sy-subrc. \n" + "    exit. \n"
				+ "  endif. \n" + "  JOBCOUNT = JOB_HEAD-JOBCOUNT. \n\n"
				+ "\n  write: / 'JOBCOUNT = ' ,  jobcount. \n"
				+ "  write: / JOBNAME. \n\n" + "  INSERT REPORT PROGRAMNAME FROM PT. \n\n"
				+ "* Add the step With the generated progam \n"
				+ "  SUBMIT (PROGRAMNAME) AND RETURN \n" + "          USER SY-UNAME \n"
				+ "          VIA JOB JOBNAME NUMBER JOBCOUNT. \n\n"
				+ "* CLOSE JOB. \n" + "  CALL FUNCTION 'JOB_CLOSE' \n"
				+ "       EXPORTING \n" + "            JOBCOUNT             = JOBCOUNT \n"
				+ "            JOBNAME              = JOBNAME \n"
				+ "            STRTIMMED            = 'X' \n"
				+ "            TARGETSYSTEM         = TARGET_HOST \n"
				+ "       EXCEPTIONS \n" + "            CANT_START_IMMEDIATE = 1 \n"
				+ "            INVALID_STARTDATE    = 2 \n"
				+ "            JOBNAME_MISSING      = 3 \n"
				+ "            JOB_CLOSE_FAILED     = 4 \n"
				+ "            JOB_NOSTEPS          = 5 \n"
				+ "            JOB_NOTEX            = 6 \n"
				+ "            LOCK_FAILED          = 7 \n"
				+ "            OTHERS               = 8. \n"
				+ "  if sy-subrc <> 0. \n"
				+ "    write : / 'ERROR: Error closing job.'. \n"
				+ "    write : / 'Return code: ', sy-subrc. \n" + "    exit. \n"
				+ "  endif. \n\n\n" + "*---------------------------------------------------------------------* \n"
				+ "*       FORM get_program                                              * \n"
				+ "*---------------------------------------------------------------------* \n"
				+ "*       ........                                                      * \n"
				+ "*---------------------------------------------------------------------* \n"
				+ "form get_program. \n";
		// split drops trailing empty strings, so blank lines at the end of code add no PT rows,
		// while a blank line in the middle becomes an empty PT row.
		String[] lines = code.split("\n");
		for (int i = 0; i < lines.length; i++) {
			String tmp = lines[i];
			// Quotes are doubled before splitting so every line can sit inside an ABAP character
			// literal; the length limit in splitABAPLines is therefore measured on the doubled
			// text.
			tmp = tmp.replaceAll("'", "''");

			tmp = splitABAPLines(tmp);
			s = s + tmp;
		}
		// Closes get_program; the commented loop that would print PT is inert text in the
		// generated program.
		return s
				+ "*LOOP AT PT.\n* WRITE: / PT-LINE.\n*ENDLOOP.\n\nENDFORM.";
	}


	/**
	 * Returns the text between the first "REPORT " and the next period, e.g. "REPORT ZTEST.\n"
	 * gives "ZTEST". The code must contain that upper-case keyword and a later period for the two
	 * indexes to bracket the name.
	 */
	public static String getReportName (String code) {
		int index1 = code.indexOf (REPORT_STR);
		int index2 = code.indexOf (".",index1);
		String reportName = code.substring (index1+REPORT_STR.length (),index2);
		return reportName;
	}

	// split ABAP string `line` into a sequence of ABAP statements of 72
	// char in
	// total size (72 is a program line max length limit in ABAP).
	// Statements has a form PT='.....'
	// APPEND PT.
	public static String splitABAPLines (String line) {
		char[] ABAP_SEPARATOR = new char[] {' ',','};
		// buffer "PT =' ';\n"
		int	ABAP_MAX_CHAR_LINE = 72-"PT =".length ()-3;
		int	NOT_FOUND_INDEX=-1;

		// Lines of up to 65 characters become a single assignment plus APPEND, one PT row per
		// source line.
		if (line.length () <= ABAP_MAX_CHAR_LINE) {
			return "PT ='"+line+"'.\n"
				+"APPEND PT.\n\n";
		} else {
			int index = -1;
			// Scans backwards from index 64 for the last space or comma, so the first literal
			// stays within 65 characters; the inner break only leaves the separator loop, and the
			// check below ends the outer one.
			for (int i=ABAP_MAX_CHAR_LINE-1; i >= 0; i--) {
				for (int j=0; j < ABAP_SEPARATOR.length;j++) {
					if (line.charAt (i) == ABAP_SEPARATOR[j]) {
						index = i;
						break;
					}
				}
				if (index != NOT_FOUND_INDEX) { break; }
			}
			// With no space or comma in the first 65 characters, the whole line is emitted unsplit
			// after a console message.
			if (index == NOT_FOUND_INDEX) {
				// error
				System.out.println ("Error: ABAP code >"+line+"< "+
					"TOO LONG");
				return "PT ='"+line+"'.\n"
					+"APPEND PT.\n\n";
			}
			// Example: for a 100-character line whose last separator before index 65 is a space at
			// index 60, PT gets characters 0 to 59 and CONCATENATE appends the text from index 60
			// on, separator included, still yielding one PT row. The line is split at most once, so
			// the appended tail is not measured again.
			return "PT ='"+line.substring (0,index)+"'.\n"
				+"CONCATENATE PT '"+line.substring (index)+"' INTO PT.\n"
				+"APPEND PT.\n\n";
		}
	}

	/**
	 * Only the wrapBg file test is reachable from the command line.
	 */
	public static void main (String[] args) {
	// for testing: java oracle.wh.runtime.platform.operator.sap.ABAPUtil <srcFile>
	// <targetFile>
		_testWrapBg	(args);
	}

	/**
	 * Reads the source file line by line, re-adding a newline after each, wraps it with wrapBg and
	 * writes the result; any failure is printed and the method returns normally.
	 */
	private static void _testWrapBg	(String[] args) {
		if (args.length != 2) {
			System.out.println ("ABAPUtil srcFile tgtFile");
			return;
		}
		String srcFile = args[0];
		String tgtFile = args[1];
		String srcCode = "";
		try {
			BufferedReader br = new BufferedReader (new FileReader (srcFile));
			String line;
			while ((line = br.readLine ()) != null) {
				srcCode = srcCode + line + "\n";
			}
			br.close ();
			String tgtCode = wrapBg (srcCode);
			FileWriter writer = new FileWriter (tgtFile);
			writer.write (tgtCode);
			writer.close ();
		} catch (Exception e) { e.printStackTrace (); }
	}

	/**
	 * Shows the call order the job functions expect: getJobStatus first, then getJobLog with the
	 * JOBLOG value it found, stopping when no job row was read.
	 */
	private static void _testJobStatus	() {
		// test of the batch job status functions for the job with
		// jobName = '$JOB_NAME', jobCount = '19421501'
		try {
			SAPRfcNativeInterface sapIF = new SAPRfcNativeInterface ();
			SAPConnectHostCredentials credentials =	new SAPConnectHostCredentials ("800","owb","<password>","EN","sapdev.example",70);
			sapIF.setCredentials (credentials);
			String jobCount = "19421501";
			String jobName = "$JOB_NAME";
			String[] res = getJobStatus (sapIF,jobCount,jobName);
			if (res[1] == null) {
				System.out.println  ("ERROR: can't locate the job entry for "+jobCount+"/"+jobName);
				return;
			}
			getJobLog (sapIF,res[1]);
		} catch (Exception e) {e.printStackTrace ();}
	}


	// query table TBTCO with select on `jobName` and `jobCount`.
	// Retrieve job `jobName` status from STATUS table column and log file
	// identifier `JOBLOG`, and return them in a string array of size 2.
	public static String[] getJobStatus (SAPRfcNativeInterface sapIF, String jobCount,String jobName) {
		// res[0] receives STATUS and res[1] JOBLOG; both stay null when no row matches or the RFC
		// call throws, which callers detect by checking res[1].
		String[] res = new String[2];
		try {
			// Connects lazily, so a caller may pass an interface that has credentials set but no
			// open connection.
			if (!sapIF.isConnected()) {
				sapIF.connect ();
			}
			SAPTableQuery tbtcoQuery = new SAPTableQuery ("TBTCO",sapIF);
			tbtcoQuery.addColumn ("STATUS");
			tbtcoQuery.addColumn ("JOBLOG");
			// quotes are doubled so the values stay inside the ABAP literals
			tbtcoQuery.appendCondition (" JOBNAME = '"+String.valueOf (jobName).replace ("'","''")+"' AND ");
			tbtcoQuery.appendCondition (" JOBCOUNT = '"+String.valueOf (jobCount).replace ("'","''")+"'");
			tbtcoQuery.query ();
			if (!tbtcoQuery.hasEmptyResultSet()) {
				// Only the row returned by getRow is read, and each column value is trimmed of
				// padding.
				Object[] objs = tbtcoQuery.getRow(); 
				res[0] =((String)objs[0]).trim();
				res[1] =((String)objs[1]).trim();

			}
		} catch (Exception e) { e.printStackTrace (); }
		System.out.println ("STATUS = "+res[0]);
		System.out.println ("JOBLOG = "+res[1]);
		return res;
	}

	// get T100 log messages of the job log `jobLog`.
	public static String getJobLog	(SAPRfcNativeInterface sapIF,String jobLog) {

		// Placeholder inside the generated report; it contains no regex metacharacters, so
		// replaceAll matches it literally, and quoteReplacement keeps $ or backslash in the log
		// name from being read as group references.
		final String PATTERN = "&1";
		ABAPDeploy ad = null;

		// A null log name, as getJobStatus leaves when no job row was found, returns at once
		// without contacting SAP.
		if (jobLog == null) { return null; }
		try {
			// The generated report reads the job log through COMMON_LOG_READ_T100 for the current
			// client and writes each message text as a list line; that list is the standard output
			// read back below.
			String code = "REPORT ZOWB_BG_JOB_LOG.\n\n"+
				"DATA: LOG_TAB like BTCTL1 occurs 5 with header line.\n\n"+
				"CALL FUNCTION 'COMMON_LOG_READ_T100'\n"+
				"  EXPORTING\n"+
				"    CLIENT                = SY-MANDT\n"+
				"    DECODE_MESSAGE        = 'X'\n"+
				"    LOGNAME               = '&1'\n"+
				"  TABLES\n"+
				"    LOGTABLE              = LOG_TAB\n"+
				"  EXCEPTIONS\n"+
				"    LOGNAME_MISSING       = 1\n"+
				"    LOG_HANDLE_ERROR      = 2\n"+
				"    LOG_IS_EMPTY          = 3\n"+
				"    LOG_NOT_FOUND         = 4\n"+
				"    TEMSE_CONVERSION_NOT_POSSIBLE = 5\n"+
				"    TEMSE_ERROR           = 6\n"+
				"    TEMSE_FUNCTION_ERROR  = 7\n"+
				"    OTHERS                = 8.\n\n"+

				"LOOP AT LOG_TAB.\n"+
				"  WRITE: / LOG_TAB-MSGTEXT.\n"+
				"ENDLOOP.";
	
			// the log name is put into an ABAP literal, so quotes are doubled
			code = code.replaceAll (PATTERN,Matcher.quoteReplacement (jobLog.replace ("'","''")));
			boolean status;
			// deploy's boolean result is only printed; the text handed back to the caller is the
			// captured output either way.
			ad = new ABAPDeploy (sapIF,code);
			status = ad.deploy ();
			System.out.println ("Deployment Status: "+status);
			System.out.println	(ad.getABAPExecutionSTDOUT ());
		} catch (Exception e) { e.printStackTrace (); }
		// ad is null only when something before or inside the ABAPDeploy constructor threw; once
		// it exists, its standard output is returned even if deploy failed.
		return (ad == null ? "There is no log entry for job "+jobLog :
					ad.getABAPExecutionSTDOUT ());
	}

	/**
	 * Normalizes line endings to a newline and appends one after every line, including the last,
	 * so an empty file yields an empty string.
	 */
	public static String readFile (String filePath) throws IOException{
		StringBuffer buffer = new StringBuffer (1024);
		BufferedReader reader = new BufferedReader(new FileReader(filePath));
		try
		{
			String line = reader.readLine ();
			while (line != null)
			{
				buffer.append(line+"\n");
				line = reader.readLine ();
			}
		} finally {
			reader.close ();
		}
		return buffer.toString ();
	}

	/**
	 * FileWriter creates or truncates the file and uses the platform default encoding; the finally
	 * block closes it even when the write throws.
	 */
	public static void writeFile(String fileText,String filePath) throws IOException{
		FileWriter writer = new FileWriter (filePath);
		try 
		{
			writer.write  (fileText);
		} finally {
			writer.close ();
		}
	}

	/**
	 * Replaces every occurrence of oldStr from left to right: it replaces the first, keeps
	 * everything up to the end of newStr and recurses on the rest, so inserted text is never
	 * searched again. Example: s = "aXbXc", oldStr = "X", newStr = "YY" gives "aYY" +
	 * replaceString("bXc") = "aYYbYYc".
	 */
	public static String replaceString (String s, String oldStr, String newStr) {
		int index = s.indexOf (oldStr);
		if (index == -1) { return s; }
		StringBuffer sb  = new StringBuffer (s);
		sb.replace (index,index+oldStr.length (),newStr);
		return sb.substring (0,index+newStr.length ())+ 
			replaceString (sb.substring (index+newStr.length()),oldStr,newStr);
	}
	/**
	 * Anchored at the start of the line and case-sensitive, so only unindented upper-case
	 * PARAMETERS declarations followed by whitespace are rewritten.
	 */
	private static String PARAM_REGEX = "^PARAMETERS\\s+";

	// hashtable `ht` key is a parameter name, and the value is its new default
	// value.
	public static String setParameters	(String code, Hashtable ht) {
		// Rebuilds code line by line. Non-matching lines are copied; on a match, the second
		// whitespace-separated word is the parameter name and the last word is replaced by the
		// quoted new value plus a period. Example: PARAMETERS VAR1 TYPE C DEFAULT 'EUR'. with VAR1
		// mapped to USD becomes PARAMETERS VAR1 TYPE C DEFAULT 'USD'. with one space after each
		// word.
		Pattern p = Pattern.compile (PARAM_REGEX);
		String[] lines = code.split("\n");
		String s = "";
		for (int i = 0; i < lines.length;i++) {
			Matcher m = p.matcher (lines[i]);
			if (!m.find ()) {
				s = s + lines[i] + "\n";
			} else {
				String[] words = lines[i].split ("\\s+");
				System.out.println (i+": "+lines[i]);
				for (int j = 0; j < words.length;j++) {
					System.out.println ("words["+j+"] = >"+words[j]+"<");
				}

				String value = (String)ht.get (words[1]);
				// A parameter without an entry in ht keeps its original line unchanged.
				if (value == null) {
					System.out.println ("Warning: can't locate default value for parameter "+words[1]);
					s = s + lines[i] + "\n";
				} else {
					words[words.length-1] = "'"+value+"'.";
					for (int j = 0; j < words.length;j++) { s = s +words[j]+ " "; }
					s = s + "\n";
				}
			}
		}
		System.out.println (s);
		return s;
	}

	private static void _testParameters (String[] args) {
		if (args.length != 2) {
			System.out.println ("ABAPUtil srcFile tgtFile");
			return;
		}
		String srcFile = args[0];
		String tgtFile = args[1];
		String srcCode = "";
		try {
			BufferedReader br = new BufferedReader (new FileReader (srcFile));
			String line;
			while ((line = br.readLine ()) != null) {
				srcCode = srcCode + line + "\n";
			}
			br.close ();

			// Sample map from parameter name to new default, used to exercise setParameters on the
			// source file.
			Hashtable ht = new Hashtable (5);
			ht.put ("VAR1","USD");
			ht.put ("MY_VAR","DEM");
			ht.put ("VAR_W","RUR");
			ht.put ("VAR_ISCO","KRW");
			String tgtCode = setParameters (srcCode,ht);
			FileWriter writer = new FileWriter (tgtFile);
			writer.write (tgtCode);
			writer.close ();
		} catch (Exception e) { e.printStackTrace ();
		}
	}

}
