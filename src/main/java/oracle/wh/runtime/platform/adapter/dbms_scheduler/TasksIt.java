/*
 * Reads task rows through a SQLJ named iterator in the same way as AuditTasksIt. Its columns are
 * keyed by TASK_ID and WAREHOUSE_OBJECT_ID, and it has no creation columns. Column positions are
 * resolved by label when the object is built. The accessors read the current row of the Oracle
 * result set, so the cursor must be advanced with the inherited next first. Integer columns throw
 * SQLNullException on NULL, while string and CLOB columns return null.
 */
package oracle.wh.runtime.platform.adapter.dbms_scheduler;

import java.sql.Clob;
import java.sql.SQLException;

import oracle.jdbc.OracleResultSet;

import sqlj.runtime.NamedIterator;
import sqlj.runtime.SQLNullException;
import sqlj.runtime.profile.RTResultSet;
import sqlj.runtime.ref.ResultSetIterImpl;

class TasksIt extends ResultSetIterImpl implements NamedIterator
{
  /**
   * The Oracle JDBC result set under the iterator, which every accessor reads from directly.
   */
  private OracleResultSet m_rs;
  /**
   * These initializers run after super(resultSet), so findColumn can already resolve labels
   * against the result set. Every label listed must be present in the query that feeds this
   * iterator.
   */
  private int taskIdIndex=findColumn("TASK_ID");
  private int warehouseObjectIdIndex=findColumn("WAREHOUSE_OBJECT_ID");
  private int operatorNameIndex=findColumn("OPERATOR_NAME");
  private int executionStoreNameIndex=findColumn("EXECUTION_STORE_NAME");
  private int executionStoreUoidIndex=findColumn("EXECUTION_STORE_UOID");
  private int executionOperatorIdIndex=findColumn("EXECUTION_OPERATOR_ID");
  private int executionObjectUoidIndex=findColumn("EXECUTION_OBJECT_UOID");
  private int executionObjectTypeIdIndex=findColumn("EXECUTION_OBJECT_TYPE_ID");
  private int objectTypeNameIndex=findColumn("OBJECT_TYPE_NAME");
  private int executionObjectStoreNameIndex=findColumn("EXECUTION_OBJECT_STORE_NAME");
  private int executionObjectStoreUoidIndex=findColumn("EXECUTION_OBJECT_STORE_UOID");
  private int executionObjectStoreTypeIdIndex=findColumn("EXECUTION_OBJECT_STORE_TYPE_ID");
  private int taskNameIndex=findColumn("TASK_NAME");
  private int taskInputIndex=findColumn("TASK_INPUT");

  /**
   * The cast assumes the runtime result set wraps an Oracle JDBC result set.
   */
  public TasksIt(RTResultSet resultSet) throws SQLException {
    super(resultSet);
    m_rs=(OracleResultSet)resultSet.getJDBCResultSet();
  }

  /**
   * The wasNull check must follow getInt immediately, because getInt reports NULL as 0. A NULL id
   * is turned into SQLNullException instead of a silent 0.
   */
  public int TASK_ID() throws SQLException {
    int value=m_rs.getInt(taskIdIndex);
    if (m_rs.wasNull()) throw new SQLNullException();
    return value;
  }

  public int WAREHOUSE_OBJECT_ID() throws SQLException {
    int value=m_rs.getInt(warehouseObjectIdIndex);
    if (m_rs.wasNull()) throw new SQLNullException();
    return value;
  }

  /**
   * Returns null for a NULL column rather than throwing, as all the string accessors here do.
   */
  public String OPERATOR_NAME() throws SQLException {
    return m_rs.getString(operatorNameIndex);
  }

  public String EXECUTION_STORE_NAME() throws SQLException {
    return m_rs.getString(executionStoreNameIndex);
  }

  public String EXECUTION_STORE_UOID() throws SQLException {
    return m_rs.getString(executionStoreUoidIndex);
  }

  public int EXECUTION_OPERATOR_ID() throws SQLException {
    int value=m_rs.getInt(executionOperatorIdIndex);
    if (m_rs.wasNull()) throw new SQLNullException();
    return value;
  }

  public String EXECUTION_OBJECT_UOID() throws SQLException {
    return m_rs.getString(executionObjectUoidIndex);
  }

  public int EXECUTION_OBJECT_TYPE_ID() throws SQLException {
    int value=m_rs.getInt(executionObjectTypeIdIndex);
    if (m_rs.wasNull()) throw new SQLNullException();
    return value;
  }

  public String OBJECT_TYPE_NAME() throws SQLException {
    return m_rs.getString(objectTypeNameIndex);
  }

  public String EXECUTION_OBJECT_STORE_NAME() throws SQLException {
    return m_rs.getString(executionObjectStoreNameIndex);
  }

  public String EXECUTION_OBJECT_STORE_UOID() throws SQLException {
    return m_rs.getString(executionObjectStoreUoidIndex);
  }

  public int EXECUTION_OBJECT_STORE_TYPE_ID() throws SQLException {
    int value=m_rs.getInt(executionObjectStoreTypeIdIndex);
    if (m_rs.wasNull()) throw new SQLNullException();
    return value;
  }

  public String TASK_NAME() throws SQLException {
    return m_rs.getString(taskNameIndex);
  }

  /**
   * Returns the driver's CLOB for the row, or null when the column is NULL.
   */
  public Clob TASK_INPUT() throws SQLException {
    return m_rs.getClob(taskInputIndex);
  }

}
