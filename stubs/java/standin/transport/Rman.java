/*
 * Stands in for the recovery manager client (rman), for what a transportable tablespace move asks
 * of it: it reads commands from standard input - CONNECT TARGET (accepted; the stand-in's files
 * need no instance), CONVERT DATAFILE 'file',... FROM PLATFORM '...' DB_FILE_NAME_CONVERT
 * 'from','to',...; and QUIT or EXIT - and converts each data file by copying it to its name with
 * the first matching "from" text replaced by its "to". It prints what rman prints on standard
 * output ("Finished backup at", or "ORA-19625: error identifying file" for a missing file) and
 * exits 0, or 1 when a command failed.
 */
package standin.transport;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Rman
{
    public static void main(String[] args) throws Exception
    {
        System.out.println("\nRecovery Manager: Release 10.2.0.1.0 - Production on " +
                           new SimpleDateFormat("EEE MMM d HH:mm:ss yyyy").format(new Date()));
        BufferedReader _in = new BufferedReader(new InputStreamReader(System.in));
        StringBuffer _command = new StringBuffer();
        int _status = 0;
        for (String _line = _in.readLine(); _line != null; _line = _in.readLine())
        {
            String _text = _line.trim();
            if (_command.length() == 0 && _text.toLowerCase().startsWith("connect"))
            {
                // the login is not shown
                System.out.println("RMAN> " + _text.replaceFirst("\\S+$", "*"));
                System.out.println("connected to target database");
                continue;
            }
            System.out.println("RMAN> " + _text);
            if (_command.length() == 0 && (_text.equalsIgnoreCase("quit") || _text.equalsIgnoreCase("exit")))
                break;
            else
            {
                _command.append(_text).append(' ');
                if (_text.endsWith(";"))
                {
                    _status = Math.max(_status, run(_command.toString().trim()));
                    _command.setLength(0);
                }
            }
        }
        System.out.println("\nRecovery Manager complete.");
        System.exit(_status);
    }

    /** The texts of the quoted strings from the first one after the keyword to the next keyword. */
    private static List quoted(String command, String keyword)
    {
        List _values = new ArrayList();
        int _at = command.toLowerCase().indexOf(keyword);
        if (_at < 0)
            return _values;
        Matcher _matcher = Pattern.compile("\\s*,?\\s*'((?:[^']|'')*)'").matcher(command.substring(_at + keyword.length()));
        for (int _end = 0; _matcher.find() && _matcher.start() == _end; _end = _matcher.end())
            _values.add(_matcher.group(1).replace("''", "'"));
        return _values;
    }

    private static int run(String command) throws IOException
    {
        if (!command.toLowerCase().startsWith("convert datafile"))
        {
            System.out.println("RMAN-00558: error encountered while parsing input commands");
            return 1;
        }
        List _files = quoted(command, "convert datafile");
        List _names = quoted(command, "db_file_name_convert");
        String _day = new SimpleDateFormat("dd-MMM-yy").format(new Date()).toUpperCase();
        System.out.println("Starting backup at " + _day);
        System.out.println("using channel ORA_DISK_1");
        for (int i = 0; i < _files.size(); i++)
        {
            String _file = (String) _files.get(i);
            if (!new File(_file).isFile())
            {
                System.out.println("RMAN-03009: failure of conversion command on ORA_DISK_1 channel");
                System.out.println("ORA-19625: error identifying file " + _file);
                return 1;
            }
            String _converted = _file;
            for (int n = 0; n + 1 < _names.size(); n += 2)
                if (_file.indexOf((String) _names.get(n)) >= 0)
                {
                    _converted = _file.replaceFirst(Pattern.quote((String) _names.get(n)),
                                                    Matcher.quoteReplacement((String) _names.get(n + 1)));
                    break;
                }
            System.out.println("channel ORA_DISK_1: starting datafile conversion");
            System.out.println("input filename=" + _file);
            Files.copy(new File(_file).toPath(), new File(_converted).toPath(), StandardCopyOption.REPLACE_EXISTING);
            System.out.println("converted datafile=" + _converted);
            System.out.println("channel ORA_DISK_1: datafile conversion complete, elapsed time: 00:00:01");
        }
        System.out.println("Finished backup at " + _day);
        return 0;
    }
}
