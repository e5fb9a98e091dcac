/*
 * Drives the FND_PROGRAM package to register and remove concurrent program executables,
 * concurrent programs and their parameters, and to ask whether they exist. A failing call raises
 * an SQLException; FND_PROGRAM.MESSAGE then holds the text of the failure. The connection belongs
 * to the caller.
 */
package oracle.wh.runtime.platform.adapter.apps_cm.fnd;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;

/**
 * Registers and removes concurrent executables, programs and their parameters through FND_PROGRAM
 * on the caller's connection. Every public method except message builds an anonymous block in
 * named notation. It hands that block, with its bind values in placeholder order, to the private
 * call helper, which prepares, binds, executes and closes one statement. The two existence checks
 * ask call for a leading integer OUT bind that carries the answer. No method commits or rolls
 * back, so transaction control stays with the connection's owner.
 */
public class FND_Program {
    private Connection m_connection = null;

    public FND_Program(Connection connection) throws SQLException {
        m_connection = connection;
    }

    /**
     * Runs the block with the values bound in order; a first value of Types.INTEGER is an OUT
     * bind whose value is returned.
     */
    private int call(String sql, Object[] values, boolean returnsFlag) throws SQLException {
        CallableStatement stmt = m_connection.prepareCall(sql);
        try {
            // Placeholder 1 holds the OUT flag when returnsFlag is set, so values start at 2; for
            // programExists that puts the program short name at 2 and the application at 3.
            int offset = 1;
            if (returnsFlag) {
                stmt.registerOutParameter(1, Types.INTEGER);
                offset = 2;
            }
            for (int i = 0; i < values.length; i++) {
                // Strings and boxed Integers are bound by setObject in array order, so each
                // caller's array must list its values exactly as the block's placeholders appear.
                stmt.setObject(offset + i, values[i]);
            }
            stmt.execute();
            // Methods that pass no flag get 0 back and ignore it.
            return returnsFlag ? stmt.getInt(1) : 0;
        } finally {
            // Closing in finally means a failed call does not leave an open statement on the
            // caller's connection.
            stmt.close();
        }
    }

    public void executable(String executable, String application, String shortName, String description,
                           String executionMethod, String executionFileName) throws SQLException {
        call("BEGIN FND_PROGRAM.EXECUTABLE(executable => ?, application => ?, short_name => ?, description => ?, " +
             "execution_method => ?, execution_file_name => ?); END;",
             new Object[] { executable, application, shortName, description, executionMethod, executionFileName }, false);
    }

    public void register(String program, String application, String enabled, String shortName, String description,
                         String executableShortName, String executableApplication) throws SQLException {
        call("BEGIN FND_PROGRAM.REGISTER(program => ?, application => ?, enabled => ?, short_name => ?, " +
             "description => ?, executable_short_name => ?, executable_application => ?); END;",
             new Object[] { program, application, enabled, shortName, description, executableShortName,
                            executableApplication }, false);
    }

    public void parameter(String programShortName, String application, int sequence, String parameter,
                          String description, String enabled, String valueSet, int displaySize, int descriptionSize,
                          int concatenatedDescriptionSize, String prompt) throws SQLException {
        // The sequence and the three sizes are boxed with Integer.valueOf because the values array
        // holds Objects; a sequence of 3, say, is bound as the Integer 3 at placeholder 3.
        call("BEGIN FND_PROGRAM.PARAMETER(program_short_name => ?, application => ?, sequence => ?, parameter => ?, " +
             "description => ?, enabled => ?, value_set => ?, display_size => ?, description_size => ?, " +
             "concatenated_description_size => ?, prompt => ?); END;",
             new Object[] { programShortName, application, Integer.valueOf(sequence), parameter, description, enabled,
                            valueSet, Integer.valueOf(displaySize), Integer.valueOf(descriptionSize),
                            Integer.valueOf(concatenatedDescriptionSize), prompt }, false);
    }

    public void deleteProgram(String programShortName, String application) throws SQLException {
        call("BEGIN FND_PROGRAM.DELETE_PROGRAM(program_short_name => ?, application => ?); END;",
             new Object[] { programShortName, application }, false);
    }

    public void deleteExecutable(String executableShortName, String application) throws SQLException {
        call("BEGIN FND_PROGRAM.DELETE_EXECUTABLE(executable_short_name => ?, application => ?); END;",
             new Object[] { executableShortName, application }, false);
    }

    public boolean programExists(String programShortName, String application) throws SQLException {
        // A PL/SQL BOOLEAN cannot be read back through JDBC, so the CASE maps it to 1 or 0 in the
        // integer OUT bind, and only 1 counts as true.
        return call("BEGIN ? := CASE WHEN FND_PROGRAM.PROGRAM_EXISTS(?, ?) THEN 1 ELSE 0 END; END;",
                    new Object[] { programShortName, application }, true) == 1;
    }

    public boolean executableExists(String executableShortName, String application) throws SQLException {
        // Same 1 or 0 mapping as programExists, applied to an executable.
        return call("BEGIN ? := CASE WHEN FND_PROGRAM.EXECUTABLE_EXISTS(?, ?) THEN 1 ELSE 0 END; END;",
                    new Object[] { executableShortName, application }, true) == 1;
    }

    /** The text of the last failure of an FND_PROGRAM call, or null. */
    public String message() throws SQLException {
        // This uses its own statement rather than call, because its result is a VARCHAR and call
        // can only return the integer flag.
        CallableStatement stmt = m_connection.prepareCall("BEGIN ? := FND_PROGRAM.MESSAGE; END;");
        try {
            stmt.registerOutParameter(1, Types.VARCHAR);
            stmt.execute();
            return stmt.getString(1);
        } finally {
            stmt.close();
        }
    }

    /** A parameter whose default is the constant defaultValue. */
    public void parameter(String programShortName, String application, int sequence, String parameter,
                          String description, String enabled, String valueSet, int displaySize, int descriptionSize,
                          int concatenatedDescriptionSize, String prompt, String defaultValue) throws SQLException {
        // This overload adds default_type and default_value to the plain one's binds, thirteen
        // values in all. default_type is always bound as the literal Constant and default_value as
        // defaultValue, both placed after value_set to match the placeholders.
        call("BEGIN FND_PROGRAM.PARAMETER(program_short_name => ?, application => ?, sequence => ?, parameter => ?, " +
             "description => ?, enabled => ?, value_set => ?, default_type => ?, default_value => ?, " +
             "display_size => ?, description_size => ?, concatenated_description_size => ?, prompt => ?); END;",
             new Object[] { programShortName, application, Integer.valueOf(sequence), parameter, description, enabled,
                            valueSet, "Constant", defaultValue, Integer.valueOf(displaySize),
                            Integer.valueOf(descriptionSize), Integer.valueOf(concatenatedDescriptionSize), prompt },
             false);
    }
}
