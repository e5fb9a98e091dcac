/*
 * A system or custom parameter of a task execution: its mode (3001 in, 3002 out, other in/out),
 * its type (2001 boolean, 2002 a type that needs a declared PL/SQL variable), its input value,
 * and the output value the operator sets. It also binds itself into a PL/SQL call.
 */
package oracle.wh.runtime.platform.adapter;

import java.sql.CallableStatement;
import java.sql.SQLException;

public interface ExecutionParameter
{
    public String getName();

    public int getMode();

    public int getType();

    public long getAuditId();

    public String getInputValue();

    public void setOutputValue(String value) throws InfrastructureException;

    public String getPLSQLConstrainedType();

    public String getPLSQLToConversion(String expression);

    public String getPLSQLFromConversion(String expression);

    public void setCallableObject(CallableStatement statement, int index) throws SQLException;

    public void registerCallableOutParameter(CallableStatement statement, int index) throws SQLException;

    public String getCallableObject(CallableStatement statement, int index) throws SQLException;
}
