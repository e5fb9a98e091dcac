/*
 * Drives the FND_SET package to build a request set (the set, its stages, the program of each
 * stage with its parameter values, and the links between stages by outcome) and to delete it. A
 * failing call raises an SQLException. The connection belongs to the caller.
 */
package oracle.wh.runtime.platform.adapter.apps_cm.fnd;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;

/**
 * Each public method runs one anonymous PL/SQL block and keeps no state beyond the connection, so
 * the database sees the calls in the order the caller makes them. Later calls name the set, stage
 * and program of earlier ones by the same strings and sequence numbers.
 */
public class FND_Set {
    /**
     * Prepared on by every call and never closed here.
     */
    private Connection m_connection = null;

    /**
     * The connection is stored unchecked, so a null one fails only at the first call, with a
     * NullPointerException from prepareCall.
     */
    public FND_Set(Connection connection) throws SQLException {
        m_connection = connection;
    }

    /**
     * Binds values[i] to placeholder i + 1, so the array must list values in the order the ? marks
     * appear in sql. For example, addStage's displaySequence is the sixth value and fills
     * display_sequence.
     */
    private void call(String sql, Object[] values) throws SQLException {
        CallableStatement stmt = m_connection.prepareCall(sql);
        try {
            for (int i = 0; i < values.length; i++) {
                // If the array has fewer values than sql has placeholders, some are left unbound
                // and execute throws an SQLException.
                stmt.setObject(i + 1, values[i]);
            }
            stmt.execute();
        } finally {
            // Closing in finally releases the statement even when a bind or execute fails, and the
            // exception still reaches the caller.
            stmt.close();
        }
    }

    public void createSet(String name, String shortName, String application, String description, String owner,
                          java.sql.Date startDate, java.sql.Date endDate, String printTogether,
                          String incompatibilitiesAllowed, String languageCode) throws SQLException {
        // The PL/SQL named notation ties each value to its argument by name, so the binding order
        // follows this text rather than the procedure's declared order.
        call("BEGIN FND_SET.CREATE_SET(name => ?, short_name => ?, application => ?, description => ?, owner => ?, " +
             "start_date => ?, end_date => ?, print_together => ?, incompatibilities_allowed => ?, " +
             "language_code => ?); END;",
             new Object[] { name, shortName, application, description, owner, startDate, endDate, printTogether,
                            incompatibilitiesAllowed, languageCode });
    }

    public void addStage(String name, String requestSet, String setApplication, String shortName, String description,
                         int displaySequence, String functionShortName, String functionApplication, String critical,
                         String incompatibilitiesAllowed, String startStage, String languageCode) throws SQLException {
        // displaySequence is boxed because call takes an Object array; setObject then binds it as
        // an integer.
        call("BEGIN FND_SET.ADD_STAGE(name => ?, request_set => ?, set_application => ?, short_name => ?, " +
             "description => ?, display_sequence => ?, function_short_name => ?, function_application => ?, " +
             "critical => ?, incompatibilities_allowed => ?, start_stage => ?, language_code => ?); END;",
             new Object[] { name, requestSet, setApplication, shortName, description, Integer.valueOf(displaySequence),
                            functionShortName, functionApplication, critical, incompatibilitiesAllowed, startStage,
                            languageCode });
    }

    public void addProgram(String program, String programApplication, String requestSet, String setApplication,
                           String stage, int programSequence, String critical, int numberOfCopies, String saveOutput,
                           String style, String printer) throws SQLException {
        // Both int arguments, programSequence and numberOfCopies, are boxed the same way before
        // binding.
        call("BEGIN FND_SET.ADD_PROGRAM(program => ?, program_application => ?, request_set => ?, " +
             "set_application => ?, stage => ?, program_sequence => ?, critical => ?, number_of_copies => ?, " +
             "save_output => ?, style => ?, printer => ?); END;",
             new Object[] { program, programApplication, requestSet, setApplication, stage,
                            Integer.valueOf(programSequence), critical, Integer.valueOf(numberOfCopies), saveOutput,
                            style, printer });
    }

    public void programParameter(String program, String programApplication, String requestSet, String setApplication,
                                 String stage, int programSequence, String parameter, String display, String modify,
                                 String sharedParameter, String defaultType, String defaultValue) throws SQLException {
        // stage and programSequence repeat the pair given to addProgram, and together with program
        // they identify which program of the set the parameter belongs to.
        call("BEGIN FND_SET.PROGRAM_PARAMETER(program => ?, program_application => ?, request_set => ?, " +
             "set_application => ?, stage => ?, program_sequence => ?, parameter => ?, display => ?, modify => ?, " +
             "shared_parameter => ?, default_type => ?, default_value => ?); END;",
             new Object[] { program, programApplication, requestSet, setApplication, stage,
                            Integer.valueOf(programSequence), parameter, display, modify, sharedParameter, defaultType,
                            defaultValue });
    }

    public void linkStages(String requestSet, String setApplication, String fromStage, String toStage, String success,
                           String warning, String error) throws SQLException {
        // The three outcome arguments success, warning and error are bound as given, with no check
        // of their values on the Java side.
        call("BEGIN FND_SET.LINK_STAGES(request_set => ?, set_application => ?, from_stage => ?, to_stage => ?, " +
             "success => ?, warning => ?, error => ?); END;",
             new Object[] { requestSet, setApplication, fromStage, toStage, success, warning, error });
    }

    public void deleteSet(String requestSet, String application) throws SQLException {
        // Only the set name and application are passed here. Stages, programs and links are not
        // named by this call.
        call("BEGIN FND_SET.DELETE_SET(request_set => ?, application => ?); END;",
             new Object[] { requestSet, application });
    }
}
