/*
 * Holds the connection settings and file paths for one loader run and performs it through
 * SQLLoaderHelper. upload builds the command and runs it, prints the child's output, stores the
 * log file's text for getLog, and reports success only for exit code 0.
 */
package oracle.wh.runtime.platform.operator.sap;

import java.util.Vector;

public class SqlldrUpload
{
  private String _tnsName;
  private String _user;
  private String _password;
  private String _tgtHost;
  private String _port;
  private String _serviceName;
  private String _sqlldr_directory;
  private String _ctlFile;
  private String _dataFile;
  private String _logFile;
  /**
   * Text of the log file from the last upload that got as far as reading it; null before that.
   */
  private String _log;

  public SqlldrUpload(String tnsName, String user, String password, String tgtHost, String port, String serviceName, String sqlldr_directory, String ctlFile, String dataFile, String logFile) {
    _tnsName = tnsName;
    _user   = user;
    _password = password;
    _tgtHost = tgtHost;
    _port = port;
    _serviceName =  serviceName;
    _sqlldr_directory = sqlldr_directory;
    _ctlFile  = ctlFile;
    _dataFile = dataFile;
    _logFile  = logFile;
    System.out.println("_sqlldr_directory = " + _sqlldr_directory);
    System.out.println("_ctlFile = " + _ctlFile);
    System.out.println("_dataFile = " + _dataFile);
    System.out.println("_logFile = " + _logFile);
  }
  public String getLog() {
    return _log;
  }
  /**
   * Any exception from running the command or reading the log is printed and makes the result
   * false. If the log read fails after a clean exit, the result is still false and _log keeps its
   * previous value.
   */
  public boolean upload(){
    boolean status = false;
    String command = SQLLoaderHelper.createSQLLoaderCommand(_tnsName,  _user, _password, _tgtHost, _port, _serviceName, _sqlldr_directory, _ctlFile, _dataFile, _logFile);
    // print the command with the password masked
    System.out.println(SQLLoaderHelper.createSQLLoaderCommand(_tnsName,  _user, "****", _tgtHost, _port, _serviceName, _sqlldr_directory, _ctlFile, _dataFile, _logFile));
    Vector msgVec = new Vector();
    try{
    int result = SQLLoaderHelper.execCommand(command, msgVec);
      System.out.println("DONE upload, return code = "+result);
        // execCommand appends exactly two elements on a normal return, so this fresh vector holds
        // stdout at index 0 and stderr at index 1.
        if (msgVec.size()==2) {
          System.out.println("STDOUT >" + msgVec.elementAt(0));
          System.out.println("STDERR >" + msgVec.elementAt(1));
        }
      _log = SQLLoaderHelper.readFile(_logFile);
      System.out.println("SQLLoader LOG FILE is :\n"+_log);
      // Only exit code 0 counts as success. A non-zero code still leaves the log text in _log.
      if (result == 0){
        status =true;
      }
    }catch (Exception e) {
      e.printStackTrace();
    }
    return status;
  }


  /**
   * Runs one upload with a null tnsName, so the userid uses a descriptor built from host, port and
   * service. The log is printed twice: once inside upload and again here.
   */
  public static void main(String[] args)
  {
      SqlldrUpload sqlldr = new SqlldrUpload(null, "RTS1", "<password>", "dbhost.example", "1521", "ora920",
                              "F:\\Oracle\\product\\10.1.0\\Db__1\\bin\\"
                              ,"F:\\Oracle\\product\\10.1.0\\Db__1\\owb\\temp\\bseg_map2.dat"
                              , null
                              ,"F:\\Oracle\\product\\10.1.0\\Db__1\\owb\\temp\\bseg_map2_test.log");


      sqlldr.upload();
      System.out.println(sqlldr.getLog());

  }

}
