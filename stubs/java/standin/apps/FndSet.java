/*
 * Stands in for the FND_SET package of an applications database: creates a request set, its
 * stages, the programs of a stage and their parameter values, links a stage to the stage that
 * follows it on success, warning or error, and deletes a set with all of its parts. A failure's
 * text is given by FND_PROGRAM.MESSAGE.
 */
package standin.apps;

import java.sql.Connection;
import java.sql.SQLException;

public class FndSet
{
    public static void create_set(Connection conn, String name, String short_name, String application,
                                  String description, String owner, java.sql.Date start_date, java.sql.Date end_date,
                                  String print_together, String incompatibilities_allowed, String language_code)
        throws SQLException
    {
        Fnd.Session _session = Fnd.begin(conn);
        long _appId = Fnd.applicationId(conn, _session, application);
        if (Fnd.number(conn, "select request_set_id from fnd_request_sets where request_set_name = ? and " +
                       "application_id = ?", short_name, Long.valueOf(_appId)) >= 0)
            throw Fnd.fail(_session, "Request set " + application + " " + short_name + " already exists");
        if (owner != null && Fnd.text(conn, "select user_id from fnd_user where user_name = ?", owner) == null)
            throw Fnd.fail(_session, "Invalid owner " + owner);
        Fnd.update(conn, "insert into fnd_request_sets values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                   Long.valueOf(Fnd.nextId(conn)), Long.valueOf(_appId), short_name, name, description, owner,
                   start_date, end_date, print_together, incompatibilities_allowed, language_code);
    }

    public static void add_stage(Connection conn, String name, String request_set, String set_application,
                                 String short_name, String description, int display_sequence,
                                 String function_short_name, String function_application, String critical,
                                 String incompatibilities_allowed, String start_stage, String language_code)
        throws SQLException
    {
        Fnd.Session _session = Fnd.begin(conn);
        Long _setId = Long.valueOf(Fnd.setId(conn, _session, request_set, set_application));
        if (Fnd.text(conn, "select stage_name from fnd_request_set_stages where request_set_id = ? and stage_name = ?",
                     _setId, short_name) != null)
            throw Fnd.fail(_session, "Stage " + short_name + " already exists");
        if ("Y".equals(start_stage))
            Fnd.update(conn, "update fnd_request_set_stages set start_stage = 'N' where request_set_id = ?", _setId);
        // The function_application argument is never used, and function_short_name is stored as
        // text; the real FND_SET.ADD_STAGE uses both together to find the stage function.
        Fnd.update(conn, "insert into fnd_request_set_stages values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, null, null, null)",
                   Long.valueOf(Fnd.nextId(conn)), _setId, short_name, name, description,
                   Integer.valueOf(display_sequence), function_short_name, critical, incompatibilities_allowed,
                   start_stage == null ? "N" : start_stage);
    }

    public static void add_program(Connection conn, String program, String program_application, String request_set,
                                   String set_application, String stage, int program_sequence, String critical,
                                   int number_of_copies, String save_output, String style, String printer)
        throws SQLException
    {
        Fnd.Session _session = Fnd.begin(conn);
        long _setId = Fnd.setId(conn, _session, request_set, set_application);
        long _stageId = Fnd.stageId(conn, _session, _setId, stage);
        long _programId = Fnd.programId(conn, _session, program, program_application);
        if (Fnd.text(conn, "select request_set_program_id from fnd_request_set_programs where request_set_stage_id = ? " +
                     "and sequence = ?", Long.valueOf(_stageId), Integer.valueOf(program_sequence)) != null)
            throw Fnd.fail(_session, "Stage " + stage + " already has a program at sequence " + program_sequence);
        // The number_of_copies, save_output, style and printer arguments are dropped here, while
        // the real FND_SET.ADD_PROGRAM keeps them as the program's print and output options.
        Fnd.update(conn, "insert into fnd_request_set_programs values (?, ?, ?, ?, ?, ?)", Long.valueOf(Fnd.nextId(conn)),
                   Long.valueOf(_setId), Long.valueOf(_stageId), Long.valueOf(_programId),
                   Integer.valueOf(program_sequence), critical);
    }

    public static void program_parameter(Connection conn, String program, String program_application,
                                         String request_set, String set_application, String stage,
                                         int program_sequence, String parameter, String display, String modify,
                                         String shared_parameter, String default_type, String default_value)
        throws SQLException
    {
        Fnd.Session _session = Fnd.begin(conn);
        long _setId = Fnd.setId(conn, _session, request_set, set_application);
        long _stageId = Fnd.stageId(conn, _session, _setId, stage);
        long _programId = Fnd.programId(conn, _session, program, program_application);
        long _setProgramId = Fnd.number(conn, "select request_set_program_id from fnd_request_set_programs " +
                                        "where request_set_stage_id = ? and sequence = ? and concurrent_program_id = ?",
                                        Long.valueOf(_stageId), Integer.valueOf(program_sequence),
                                        Long.valueOf(_programId));
        if (_setProgramId < 0)
            throw Fnd.fail(_session, "Program " + program + " is not in stage " + stage + " at sequence " +
                           program_sequence);
        String _column = Fnd.text(conn, "select application_column_name from fnd_concurrent_program_params " +
                                  "where concurrent_program_id = ? and end_user_column_name = ?",
                                  Long.valueOf(_programId), parameter);
        if (_column == null)
            throw Fnd.fail(_session, "Program " + program + " has no parameter " + parameter);
        Fnd.update(conn, "delete from fnd_request_set_program_args where request_set_program_id = ? and " +
                   "application_column_name = ?", Long.valueOf(_setProgramId), _column);
        Fnd.update(conn, "insert into fnd_request_set_program_args values (?, ?, ?, ?, ?, ?, ?)",
                   Long.valueOf(_setProgramId), _column, display, modify, shared_parameter, default_type, default_value);
    }

    public static void link_stages(Connection conn, String request_set, String set_application, String from_stage,
                                   String to_stage, String success, String warning, String error) throws SQLException
    {
        Fnd.Session _session = Fnd.begin(conn);
        long _setId = Fnd.setId(conn, _session, request_set, set_application);
        Long _fromId = Long.valueOf(Fnd.stageId(conn, _session, _setId, from_stage));
        Long _toId = Long.valueOf(Fnd.stageId(conn, _session, _setId, to_stage));
        if ("Y".equals(success))
            Fnd.update(conn, "update fnd_request_set_stages set success_link = ? where request_set_stage_id = ?", _toId, _fromId);
        if ("Y".equals(warning))
            Fnd.update(conn, "update fnd_request_set_stages set warning_link = ? where request_set_stage_id = ?", _toId, _fromId);
        if ("Y".equals(error))
            Fnd.update(conn, "update fnd_request_set_stages set error_link = ? where request_set_stage_id = ?", _toId, _fromId);
    }

    public static void delete_set(Connection conn, String request_set, String application) throws SQLException
    {
        Fnd.Session _session = Fnd.begin(conn);
        Long _setId = Long.valueOf(Fnd.setId(conn, _session, request_set, application));
        Fnd.update(conn, "delete from fnd_request_set_program_args where request_set_program_id in (select " +
                   "request_set_program_id from fnd_request_set_programs where request_set_id = ?)", _setId);
        Fnd.update(conn, "delete from fnd_request_set_programs where request_set_id = ?", _setId);
        Fnd.update(conn, "delete from fnd_request_set_stages where request_set_id = ?", _setId);
        Fnd.update(conn, "delete from fnd_request_sets where request_set_id = ?", _setId);
    }
}
