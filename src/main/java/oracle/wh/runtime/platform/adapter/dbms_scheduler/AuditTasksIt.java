/*
 * Reads the rows of an audit-task query through a SQLJ named iterator, giving one accessor per
 * column. Column positions are looked up once, by label, when the object is built. Each accessor
 * then reads that position from the current row of the underlying Oracle result set, so the caller
 * must advance the cursor with the inherited next before reading. Integer columns throw
 * SQLNullException on SQL NULL, while string and CLOB columns return null.
 */
package oracle.wh.runtime.platform.adapter.dbms_scheduler;

import java.sql.Clob;
import java.sql.SQLException;

import oracle.jdbc.OracleResultSet;

import sqlj.runtime.NamedIterator;
import sqlj.runtime.SQLNullException;
import sqlj.runtime.profile.RTResultSet;
import sqlj.runtime.ref.ResultSetIterImpl;

class AuditTasksIt extends ResultSetIterImpl implements NamedIterator
{
  /**
   * The JDBC result set beneath the iterator. Accessors read from it directly instead of going
   * through the SQLJ profile layer.
   */
  private OracleResultSet m_rs;
  /**
   * Field initializers run after the superclass constructor has received the result set, so
   * findColumn can resolve labels here. The query must return every one of these labels, including
   * aliases such as EXECUTION_STORE_NAME and EXECUTION_OBJECT_STORE_NAME.
   */
  private int auditTaskIdIndex=findColumn("AUDIT_TASK_ID");
  private int auditObjectIdIndex=findColumn("AUDIT_OBJECT_ID");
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
  private int creationDateIndex=findColumn("CREATION_DATE");
  private int createdByIndex=findColumn("CREATED_BY");

  /**
   * The cast assumes the runtime result set wraps an Oracle JDBC result set.
   */
  public AuditTasksIt(RTResultSet resultSet) throws SQLException {
    super(resultSet);
    m_rs=(OracleResultSet)resultSet.getJDBCResultSet();
  }

  /**
   * getInt returns 0 for a NULL column, so wasNull must be checked right after it. Without the
   * check a NULL id could not be told apart from an id of 0.
   */
  public int AUDIT_TASK_ID() throws SQLException {
    int value=m_rs.getInt(auditTaskIdIndex);
    if (m_rs.wasNull()) throw new SQLNullException();
    return value;
  }

  public int AUDIT_OBJECT_ID() throws SQLException {
    int value=m_rs.getInt(auditObjectIdIndex);
    if (m_rs.wasNull()) throw new SQLNullException();
    return value;
  }

  /**
   * String columns pass SQL NULL through as null instead of throwing.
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
   * Returns the CLOB as the driver hands it over, or null when the column is NULL.
   */
  public Clob TASK_INPUT() throws SQLException {
    return m_rs.getClob(taskInputIndex);
  }

  /**
   * The date is read with getString, so its text form is whatever the driver's string conversion
   * produces.
   */
  public String CREATION_DATE() throws SQLException {
    return m_rs.getString(creationDateIndex);
  }

  public String CREATED_BY() throws SQLException {
    return m_rs.getString(createdByIndex);
  }

}
