/*
 * Stands in for the FND_PROGRAM package of an applications database: registers and deletes
 * concurrent program executables, concurrent programs and their parameters (whose application
 * columns are ATTRIBUTE1, ATTRIBUTE2, ... in the order they are added), tells whether they exist,
 * and gives the text of the last failure through MESSAGE.
 */
package standin.apps;

import java.sql.Connection;
import java.sql.SQLException;

public class FndProgram
{
    /** Execution methods by the names FND_PROGRAM.EXECUTABLE takes; the stand-in's manager runs 'I'. */
    private static final String[][] s_methods = { { "PL/SQL Stored Procedure", "I" }, { "Java Stored Procedure", "K" },
                                                  { "Host", "H" }, { "SQL*Plus", "Q" } };

    public static void executable(Connection conn, String executable, String application, String short_name,
                                  String description, String execution_method, String execution_file_name)
        throws SQLException
    {
        Fnd.Session _session = Fnd.begin(conn);
        long _appId = Fnd.applicationId(conn, _session, application);
        if (executable_exists(conn, short_name, application))
            throw Fnd.fail(_session, "Executable " + application + " " + short_name + " already exists");
        // Only four execution method names are accepted here, so any other method gives an Invalid
        // execution method failure; the real FND_PROGRAM.EXECUTABLE also accepts others, such as
        // Spawned, Oracle Reports and SQL*Loader.
        String _code = null;
        for (int i = 0; i < s_methods.length; i++)
            if (s_methods[i][0].equalsIgnoreCase(execution_method))
                _code = s_methods[i][1];
        if (_code == null)
            throw Fnd.fail(_session, "Invalid execution method " + execution_method);
        Fnd.update(conn, "insert into fnd_executables values (?, ?, ?, ?, ?, ?, ?)", Long.valueOf(Fnd.nextId(conn)),
                   Long.valueOf(_appId), short_name, executable, description, _code, execution_file_name);
    }

    public static void register(Connection conn, String program, String application, String enabled, String short_name,
                                String description, String executable_short_name, String executable_application)
        throws SQLException
    {
        Fnd.Session _session = Fnd.begin(conn);
        long _appId = Fnd.applicationId(conn, _session, application);
        if (program_exists(conn, short_name, application))
            throw Fnd.fail(_session, "Concurrent program " + application + " " + short_name + " already exists");
        long _exeId = Fnd.number(conn, "select e.executable_id from fnd_executables e, fnd_application a " +
                                 "where a.application_id = e.application_id and e.executable_name = ? " +
                                 "and a.application_short_name = ?", executable_short_name, executable_application);
        if (_exeId < 0)
            throw Fnd.fail(_session, "Executable " + executable_application + " " + executable_short_name +
                           " does not exist");
        Fnd.update(conn, "insert into fnd_concurrent_programs values (?, ?, ?, ?, ?, ?, ?)",
                   Long.valueOf(Fnd.nextId(conn)), Long.valueOf(_appId), short_name, program, description,
                   Long.valueOf(_exeId), enabled == null ? "Y" : enabled);
    }

    public static void parameter(Connection conn, String program_short_name, String application, int sequence,
                                 String parameter, String description, String enabled, String value_set,
                                 String default_type, String default_value, int display_size, int description_size,
                                 int concatenated_description_size, String prompt) throws SQLException
    {
        Fnd.Session _session = Fnd.begin(conn);
        Long _programId = Long.valueOf(Fnd.programId(conn, _session, program_short_name, application));
        if (Fnd.text(conn, "select end_user_column_name from fnd_concurrent_program_params where " +
                     "concurrent_program_id = ? and (column_seq_num = ? or end_user_column_name = ?)", _programId,
                     Integer.valueOf(sequence), parameter) != null)
            throw Fnd.fail(_session, "Parameter " + parameter + " or sequence " + sequence + " already exists");
        long _column = Fnd.number(conn, "select count(*) from fnd_concurrent_program_params where " +
                                  "concurrent_program_id = ?", _programId) + 1;
        // The value set name is stored as given, without the lookup the real FND_PROGRAM.PARAMETER
        // makes to fail on a value set that does not exist.
        Fnd.update(conn, "insert into fnd_concurrent_program_params values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                   _programId, Integer.valueOf(sequence), parameter, "ATTRIBUTE" + _column, description,
                   enabled == null ? "Y" : enabled, value_set, default_type, default_value, Integer.valueOf(display_size),
                   Integer.valueOf(description_size), Integer.valueOf(concatenated_description_size), prompt);
    }

    public static void delete_program(Connection conn, String program_short_name, String application) throws SQLException
    {
        Fnd.Session _session = Fnd.begin(conn);
        Long _programId = Long.valueOf(Fnd.programId(conn, _session, program_short_name, application));
        Fnd.update(conn, "delete from fnd_concurrent_program_params where concurrent_program_id = ?", _programId);
        Fnd.update(conn, "delete from fnd_concurrent_programs where concurrent_program_id = ?", _programId);
    }

    public static void delete_executable(Connection conn, String executable_short_name, String application)
        throws SQLException
    {
        Fnd.Session _session = Fnd.begin(conn);
        long _appId = Fnd.applicationId(conn, _session, application);
        if (Fnd.update(conn, "delete from fnd_executables where executable_name = ? and application_id = ?",
                       executable_short_name, Long.valueOf(_appId)) == 0)
            throw Fnd.fail(_session, "Executable " + application + " " + executable_short_name + " does not exist");
    }

    public static boolean program_exists(Connection conn, String program, String application) throws SQLException
    {
        return Fnd.text(conn, "select p.concurrent_program_id from fnd_concurrent_programs p, fnd_application a " +
                        "where a.application_id = p.application_id and p.concurrent_program_name = ? " +
                        "and a.application_short_name = ?", program, application) != null;
    }

    public static boolean executable_exists(Connection conn, String executable_short_name, String application)
        throws SQLException
    {
        return Fnd.text(conn, "select e.executable_id from fnd_executables e, fnd_application a " +
                        "where a.application_id = e.application_id and e.executable_name = ? " +
                        "and a.application_short_name = ?", executable_short_name, application) != null;
    }

    public static String message(Connection conn) throws SQLException
    {
        return Fnd.session(conn).m_programMessage;
    }
}
