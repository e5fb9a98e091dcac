/*
 * Runs the ABAP report of an SAP map and loads what it extracted. launch logs on to the SAP
 * application server over RFC and runs the report, in the foreground (ABAPDeploy) or as a
 * background job (ABAPBgDeploy). The report writes its data file, <report name>.dat, a SQL*Loader
 * control file with its data after BEGINDATA, into the FTP directory of the SAP host; launch
 * downloads it by FTP into the target directory and loads it with sqlldr (SqlldrUpload) into the
 * target schema. getStatus then gives 1 (loaded), 2 (loaded with rejected rows) or 3 (failed, with
 * getRuntimePlatformExceptionKey naming the step that failed); getLog gives the report's run log
 * and the transfer, getSQLLoaderLog the SQL*Loader log.
 */
package oracle.wh.runtime.platform.operator.sap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import oracle.ojrfc.SAPConnectHostCredentials;
import oracle.ojrfc.SAPRfcNativeInterface;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;

public class ABAPRun
{
    private static final String ABAP_FAILED = "SAPFailToExecuteABAPReportRPE1082";
    private static final String TRANSFER_FAILED = "SAPFailToTransferDataFile";
    private static final String LOAD_FAILED = "SAPFailToLoadDataFile";

    private String _code;
    private boolean _background;
    private String _appServer;
    private String _systemNo;
    private String _clientNo;
    private String _sapUser;
    private String _sapPassword;
    private String _ftpUser;
    private String _ftpPassword;
    private String _ftpDirectory;
    private String _tnsName;
    private String _schema;
    private String _password;
    private String _host;
    private String _port;
    private String _service;
    private String _sqlldrDirectory;
    private String _targetDirectory;
    private String _executionFM;

    private String _log = "";
    private String _sqlldrLog;
    private int _status = 3;
    private String _exceptionKey;

    public ABAPRun(String code, boolean background, String appServer, String systemNo, String clientNo,
                   String sapUser, String sapPassword, String ftpUser, String ftpPassword, String ftpDirectory,
                   String tnsName, String schema, String password, String host, String port, String service,
                   String sqlldrDirectory, String targetDirectory)
    {
        _code = code;
        _background = background;
        _appServer = appServer;
        _systemNo = systemNo;
        _clientNo = clientNo;
        _sapUser = sapUser;
        _sapPassword = sapPassword;
        _ftpUser = ftpUser;
        _ftpPassword = ftpPassword;
        _ftpDirectory = ftpDirectory;
        _tnsName = tnsName;
        _schema = schema;
        _password = password;
        _host = host;
        _port = port;
        _service = service;
        _sqlldrDirectory = sqlldrDirectory;
        _targetDirectory = targetDirectory;
    }

    public void setExecutionFM(String executionFM)
    {
        _executionFM = executionFM;
    }

    public void launch() throws Exception
    {
        SAPRfcNativeInterface sapIF = new SAPRfcNativeInterface();
        sapIF.setCredentials(new SAPConnectHostCredentials(_clientNo, _sapUser, _sapPassword, "EN", _appServer,
                                                           Integer.parseInt(_systemNo.trim())));
        String reportName = ABAPUtil.getReportName(_code).trim();

        boolean ran;
        if (_background)
        {
            ABAPBgDeploy deploy = new ABAPBgDeploy(sapIF, _code);
            deploy.setExecutionFM(_executionFM);
            ran = deploy.deploy();
            _log = deploy.getABAPExecutionLog();
        }
        else
        {
            ABAPDeploy deploy = new ABAPDeploy(sapIF, _code);
            if (_executionFM != null && _executionFM.length() > 0)
                deploy.setExecutionFM(_executionFM);
            ran = deploy.deploy();
            _log = deploy.getABAPExecutionLog();
        }
        if (!ran)
        {
            _exceptionKey = ABAP_FAILED;
            return;
        }

        String dataFile = reportName + ".dat";
        File localFile = new File(_targetDirectory, dataFile);
        try
        {
            _download(_ftpDirectory + "/" + dataFile, localFile);
            _log = _log + "\nTransferred " + _ftpDirectory + "/" + dataFile + " from " + _appServer + " to " + localFile + "\n";
        }
        catch (IOException e)
        {
            _log = _log + "\nERROR: " + e.getMessage() + "\n";
            _exceptionKey = TRANSFER_FAILED;
            return;
        }

        String logFile = new File(_targetDirectory, reportName + ".log").getPath();
        SqlldrUpload upload = new SqlldrUpload(_tnsName, _schema, _password, _host, _port, _service, _sqlldrDirectory,
                                               localFile.getPath(), null, logFile);
        boolean loaded = upload.upload();
        _sqlldrLog = upload.getLog();
        if (loaded)
            _status = 1;
        else if (_sqlldrLog != null && _sqlldrLog.indexOf(" successfully loaded.") >= 0)
            _status = 2;
        else
            _exceptionKey = LOAD_FAILED;
    }

    /** Downloads a file of the SAP host, as text, from its FTP server. */
    private void _download(String remoteFile, File localFile) throws IOException
    {
        FTPClient ftp = new FTPClient();
        try
        {
            ftp.connect(_appServer);
            if (!FTPReply.isPositiveCompletion(ftp.getReplyCode()) || !ftp.login(_ftpUser, _ftpPassword))
                throw new IOException("FTP login of " + _ftpUser + " to " + _appServer + " failed: " + ftp.getReplyString().trim());
            ftp.enterLocalPassiveMode();
            ftp.setFileType(FTP.ASCII_FILE_TYPE);
            localFile.getParentFile().mkdirs();
            OutputStream out = new FileOutputStream(localFile);
            try
            {
                if (!ftp.retrieveFile(remoteFile, out))
                    throw new IOException("FTP transfer of " + remoteFile + " from " + _appServer + " failed: " + ftp.getReplyString().trim());
            }
            finally
            {
                out.close();
            }
            ftp.logout();
        }
        finally
        {
            if (ftp.isConnected())
                ftp.disconnect();
        }
    }

    public String getLog()
    {
        return _log;
    }

    public int getStatus()
    {
        return _status;
    }

    public String getRuntimePlatformExceptionKey()
    {
        return _exceptionKey;
    }

    public String getSQLLoaderLog()
    {
        return _sqlldrLog;
    }
}
