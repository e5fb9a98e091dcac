/*
 * Creates the runtime repository in the schema of the connected user: runs the install script
 * runtime_repository.sql, kept beside this class, one statement at a time as ScriptManager splits
 * it. Comments and SQL*Plus commands of the script are skipped.
 */
package oracle.wh.runtime.platform.service.install;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

import oracle.wh.runtime.server.script.ScriptManager;

public class RuntimeRepositoryInstaller
{
    public static final String SCRIPT = "runtime_repository.sql";

    /**
     * Runs the install script over the connection, which must be logged in as the repository
     * owner. A failing statement stops the run with an SQLException naming the statement.
     *
     * @param connection the repository owner's connection
     */
    public static void install(Connection connection) throws SQLException, IOException
    {
        ScriptManager scriptManager = new ScriptManager(readScript());
        while (scriptManager.nextStatement())
        {
            switch (scriptManager.getType())
            {
            case ScriptManager.TYPE_PROCEDURE_BLOCK:
            case ScriptManager.TYPE_DDL_STATEMENT:
            case ScriptManager.TYPE_DML_STATEMENT:
            case ScriptManager.TYPE_UNKNOWN:
                String statement = scriptManager.getStatement();
                Statement stmt = connection.createStatement();
                try
                {
                    stmt.execute(statement);
                }
                catch (SQLException except)
                {
                    SQLException error = new SQLException(except.getMessage() + "\nSQL : " + statement,
                                                          except.getSQLState(), except.getErrorCode());
                    error.initCause(except);
                    throw error;
                }
                finally
                {
                    stmt.close();
                }
                break;
            default:
                break;
            }
        }
    }

    private static String readScript() throws IOException
    {
        InputStream stream = RuntimeRepositoryInstaller.class.getResourceAsStream(SCRIPT);
        if (stream == null)
        {
            throw new IOException("Resource not found: " + SCRIPT);
        }
        try
        {
            return new String(stream.readAllBytes(), StandardCharsets.UTF_8);
        }
        finally
        {
            stream.close();
        }
    }

    /**
     * Creates the runtime repository: arguments host port service user password, the repository
     * owner's login.
     *
     * @param args arguments
     */
    public static void main(String[] args)
    {
        if (args.length != 5)
        {
            System.out.println("Usage: RuntimeRepositoryInstaller host port service user password");
            System.exit(-1);
        }
        int result = -1;
        try
        {
            Connection connection = ProfileManager.connect(args[0], args[1], args[2], args[3], args[4]);
            try
            {
                install(connection);
            }
            finally
            {
                connection.close();
            }
            System.out.println("Runtime repository created in schema " + args[3]);
            result = 0;
        }
        catch (Exception except)
        {
            except.printStackTrace();
        }
        System.exit(result);
    }
}
