/*
 * Stand-in for the change-management client's destination: the schema a plan is applied to
 * (CM_DESTINATIONS), its translated script and impact report (CM_DESTINATION_LINES), and the
 * execution of the script.
 *
 * Translation compares each exemplar with the destination's current object: an object that is
 * missing is created with the exemplar's DDL; a table that exists gets ALTER TABLE ADD for each
 * new column and MODIFY for each column whose type changed; another object that exists is
 * replaced when its DDL says OR REPLACE and kept otherwise. A directive's difference runs as it
 * is, except an added constraint that exists already. Each line keeps the statement that undoes
 * it, where there is one. Execution runs the lines not yet run (direction 2), undoes the lines
 * that ran, last first (3), or makes them final, so that they can no longer be undone (4).
 */
package oracle.sysman.vbo.vboz;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.sysman.vbo.VboDataSourceUpdateException;
import oracle.sysman.vbo.VboInitFailureException;
import oracle.sysman.vbo.VboInsufficientInitException;
import oracle.sysman.vbo.vboz.VbozDestinationPackage.VbozLogLine;
import oracle.sysman.vdb.VdbAutoCommitSession;
import oracle.sysman.vxx.VxxTargetCredentials;
import oracle.sysman.vxx.VxxTypeConstants;

public class VbozDestinationImpl
{
    public static final int DIRECTION_EXECUTE = 2;
    public static final int DIRECTION_UNDO = 3;
    public static final int DIRECTION_FINALIZE = 4;

    // translation results
    public static final short TRANSLATED = 1;
    public static final short TRANSLATED_WITH_WARNINGS = 2;
    public static final short TRANSLATION_FAILED = 3;

    private VdbAutoCommitSession m_repository;
    private String m_name;
    private int m_planId;
    private VxxTargetCredentials m_source;
    private VxxTargetCredentials m_destination;

    public void initCreating(String locale, VdbAutoCommitSession repository)
    {
        m_repository = repository;
    }

    public void setDestinationName(String name)
    {
        m_name = name;
    }

    public void setPlanId(int planId)
    {
        m_planId = planId;
    }

    public int getPlanId()
    {
        return m_planId;
    }

    public void setSourceCredentials(VxxTargetCredentials credentials)
    {
        m_source = credentials;
    }

    public void setDestinationCredentials(VxxTargetCredentials credentials)
    {
        m_destination = credentials;
    }

    public void updateDataSource(boolean commit) throws VboDataSourceUpdateException
    {
        Object[] key = { Integer.valueOf(m_planId), m_name };
        VbozRepository.update(m_repository, "delete from cm_destinations where plan_id = ? and destination_name = ?", key);
        VbozRepository.update(m_repository,
            "insert into cm_destinations (plan_id, destination_name, source_user, source_password, source_descriptor, " +
            "target_user, target_password, target_descriptor) values (?, ?, ?, ?, ?, ?, ?, ?)",
            new Object[] { key[0], key[1], m_source.getUser(), m_source.getPassword(), m_source.getDescriptor(),
                           m_destination.getUser(), m_destination.getPassword(), m_destination.getDescriptor() });
    }

    public void initExisting(String locale, VdbAutoCommitSession repository, String name, int version)
        throws VboInitFailureException, VboInsufficientInitException
    {
        m_repository = repository;
        m_name = name;
        try
        {
            List rows = VbozRepository.query(repository.getConnection(),
                "select source_user, source_password, source_descriptor, target_user, target_password, target_descriptor " +
                "from cm_destinations where plan_id = ? and destination_name = ?", new Object[] { Integer.valueOf(m_planId), name });
            if (rows.isEmpty())
                throw new VboInitFailureException("No destination " + name);
            String[] row = (String[]) rows.get(0);
            m_source = new VxxTargetCredentials(row[0], row[1], row[2], "NORMAL", locale);
            m_destination = new VxxTargetCredentials(row[3], row[4], row[5], "NORMAL", locale);
        }
        catch (SQLException e)
        {
            throw new VboInitFailureException(e.getMessage());
        }
    }

    /**
     * The script's lines (kind S) or the impact report's (I).
     */
    public VbozLogLine[] getLines(String kind) throws SQLException
    {
        List rows = VbozRepository.query(m_repository.getConnection(),
            "select line_text from cm_destination_lines where plan_id = ? and destination_name = ? and line_kind = ? order by position",
            new Object[] { Integer.valueOf(m_planId), m_name, kind });
        VbozLogLine[] lines = new VbozLogLine[rows.size()];
        for (int i = 0; i < lines.length; i++)
        {
            String text = ((String[]) rows.get(i))[0];
            lines[i] = new VbozLogLine(kind.equals("S") ? text + ";" : text + "\n");
        }
        return lines;
    }

    /**
     * Writes the script and impact report of the plan for this destination; answers
     * TRANSLATED, TRANSLATED_WITH_WARNINGS (something stays as it is) or TRANSLATION_FAILED.
     */
    public short translate(String targetUser)
    {
        m_lines = new ArrayList();
        m_warnings = false;
        VdbAutoCommitSession target = null;
        short status = TRANSLATED;
        try
        {
            VbozRepository.update(m_repository, "delete from cm_destination_lines where plan_id = ? and destination_name = ?",
                                  new Object[] { Integer.valueOf(m_planId), m_name });
            target = new VdbAutoCommitSession(m_destination.getUser(), m_destination.getPassword(), m_destination.getDescriptor());
            List items = VbozRepository.query(m_repository.getConnection(),
                "select item_kind, object_type, object_schema, object_name, diff_kind, diff_name, item_text, column_list " +
                "from cm_plan_items where plan_id = ? order by case item_kind when 'E' then 0 else 1 end, position",
                new Object[] { Integer.valueOf(m_planId) });
            for (int i = 0; i < items.size(); i++)
            {
                String[] item = (String[]) items.get(i);
                int type = Integer.parseInt(item[1]);
                String name = ((item[2] != null) ? item[2] : targetUser.toUpperCase()) + "." + item[3];
                if (item[0].equals("D"))
                    translateDifference(target.getConnection(), item[2] != null ? item[2] : targetUser.toUpperCase(), name, item[4], item[5], item[6]);
                else if (type == VxxTypeConstants.TABLE)
                    translateTable(target.getConnection(), item[2] != null ? item[2] : targetUser.toUpperCase(), item[3], item[6], item[7]);
                else
                    translateObject(target.getConnection(), item[2] != null ? item[2] : targetUser.toUpperCase(), item[3], type, item[6]);
            }
            if (m_warnings)
                status = TRANSLATED_WITH_WARNINGS;
        }
        catch (Exception e)
        {
            impact("Translation failed: " + e.getMessage());
            status = TRANSLATION_FAILED;
        }
        finally
        {
            if (target != null)
                target.close();
        }
        try
        {
            for (int i = 0; i < m_lines.size(); i++)
            {
                String[] line = (String[]) m_lines.get(i);
                VbozRepository.update(m_repository,
                    "insert into cm_destination_lines (plan_id, destination_name, line_kind, position, line_text, undo_text, executed) " +
                    "values (?, ?, ?, ?, ?, ?, 0)", new Object[] { Integer.valueOf(m_planId), m_name, line[0], Integer.valueOf(i), line[1], line[2] });
            }
        }
        catch (VboDataSourceUpdateException e)
        {
            status = TRANSLATION_FAILED;
        }
        return status;
    }

    private void translateTable(Connection target, String schema, String table, String ddl, String columnList) throws SQLException
    {
        String name = schema + "." + table;
        Map current = new HashMap();
        List rows = VbozRepository.query(target,
            "select column_name, data_type, data_length, data_precision, data_scale from all_tab_columns " +
            "where owner = ? and table_name = ? order by column_id", new Object[] { schema, table });
        for (int i = 0; i < rows.size(); i++)
        {
            String[] row = (String[]) rows.get(i);
            current.put(row[0], row);
        }
        if (current.isEmpty())
        {
            script(ddl, "DROP TABLE " + name);
            impact("Table " + name + " is created.");
            return;
        }
        boolean changed = false;
        String[] columns = (columnList == null) ? new String[0] : columnList.split("\n");
        List kept = new ArrayList(current.keySet());
        for (int i = 0; i < columns.length; i++)
        {
            int blank = columns[i].indexOf(' ');
            String column = columns[i].substring(0, blank);
            String type = columns[i].substring(blank + 1);
            String[] old = (String[]) current.get(column);
            kept.remove(column);
            if (old == null)
            {
                script("ALTER TABLE " + name + " ADD (" + column + " " + type + ")", "ALTER TABLE " + name + " DROP COLUMN " + column);
                impact("Column " + column + " is added to table " + name + ".");
                changed = true;
            }
            else if (!sameType(type, old))
            {
                String oldType = typeOf(old);
                script("ALTER TABLE " + name + " MODIFY " + column + " " + type, "ALTER TABLE " + name + " MODIFY " + column + " " + oldType);
                impact("Column " + column + " of table " + name + " changes from " + oldType + " to " + type + ".");
                changed = true;
            }
        }
        for (int i = 0; i < kept.size(); i++)
        {
            impact("Column " + kept.get(i) + " of table " + name + " is not in the new definition; it is kept.");
            m_warnings = true;
        }
        if (!changed)
            impact("Table " + name + " is unchanged.");
    }

    private void translateObject(Connection target, String schema, String objectName, int type, String ddl) throws SQLException
    {
        String typeName = VxxTypeConstants.getTypeName(type);
        String name = schema + "." + objectName;
        String kind = typeName.substring(0, 1) + typeName.substring(1).toLowerCase();
        boolean exists = !VbozRepository.query(target, "select 1 from all_objects where owner = ? and object_name = ? and object_type = ?",
                                               new Object[] { schema, objectName, typeName }).isEmpty();
        if (!exists)
        {
            script(ddl, (type == VxxTypeConstants.MATERIALIZED_VIEW_LOG) ? "DROP MATERIALIZED VIEW LOG ON " + name : "DROP " + typeName + " " + name);
            impact(kind + " " + name + " is created.");
        }
        else if (ddl.toUpperCase().replaceAll("\\s+", " ").startsWith("CREATE OR REPLACE "))
        {
            script(ddl, null);
            impact(kind + " " + name + " is replaced; this cannot be undone.");
        }
        else
        {
            impact(kind + " " + name + " exists; it is kept.");
            m_warnings = true;
        }
    }

    private void translateDifference(Connection target, String schema, String name, String kind, String part, String statement)
        throws SQLException
    {
        if ("ADD CONSTRAINT".equals(kind))
        {
            if (!VbozRepository.query(target, "select 1 from all_constraints where owner = ? and constraint_name = ?",
                                      new Object[] { schema, part }).isEmpty())
            {
                impact("Constraint " + part + " of " + name + " exists; it is kept.");
                m_warnings = true;
                return;
            }
            script(statement, "ALTER TABLE " + name + " DROP CONSTRAINT " + part);
            impact("Constraint " + part + " is added to " + name + ".");
            return;
        }
        script(statement, null);
        impact("A " + kind + " statement is run on " + name + "; it cannot be undone.");
    }

    private static boolean sameType(String type, String[] old)
    {
        String wanted = type.toUpperCase().replaceAll("\\s+", "").replaceAll("^VARCHAR\\(", "VARCHAR2(").replaceAll("(BYTE|CHAR)\\)$", ")");
        String current = typeOf(old);
        // a type without a size keeps any size the column has
        return wanted.equals(current) || (wanted.indexOf('(') < 0 && current.startsWith(wanted));
    }

    private static String typeOf(String[] column)
    {
        String type = column[1];
        if (type.endsWith("CHAR") || type.endsWith("CHAR2") || type.equals("RAW"))
            return type + "(" + column[2] + ")";
        if (type.equals("NUMBER") && column[3] != null)
            return type + "(" + column[3] + ((column[4] != null && !column[4].equals("0")) ? "," + column[4] : "") + ")";
        return type;
    }

    private void script(String line, String undo)
    {
        m_lines.add(new String[] { "S", line, undo });
    }

    private void impact(String line)
    {
        m_lines.add(new String[] { "I", line, null });
    }

    /**
     * Runs the script in the given direction on the target, reporting each statement to the
     * listener; answers whether all ran.
     */
    public boolean execute(VxxTargetCredentials credentials, int direction, LineListener listener)
    {
        VdbAutoCommitSession target = null;
        try
        {
            Object[] key = { Integer.valueOf(m_planId), m_name };
            if (direction == DIRECTION_FINALIZE)
            {
                VbozRepository.update(m_repository, "update cm_destination_lines set undo_text = null where plan_id = ? and destination_name = ? " +
                                      "and line_kind = 'S' and executed = 1", key);
                listener.line("The upgrade is final.\n");
                return true;
            }
            if (direction != DIRECTION_EXECUTE && direction != DIRECTION_UNDO)
            {
                listener.line("Unknown direction " + direction + "\n");
                return false;
            }
            boolean undo = (direction == DIRECTION_UNDO);
            List lines = VbozRepository.query(m_repository.getConnection(),
                "select position, line_text, undo_text from cm_destination_lines where plan_id = ? and destination_name = ? " +
                "and line_kind = 'S' and executed = ? order by position " + (undo ? "desc" : "asc"),
                new Object[] { key[0], key[1], Integer.valueOf(undo ? 1 : 0) });
            target = new VdbAutoCommitSession(credentials.getUser(), credentials.getPassword(), credentials.getDescriptor());
            for (int i = 0; i < lines.size(); i++)
            {
                String[] line = (String[]) lines.get(i);
                String sql = undo ? line[2] : line[1];
                if (sql != null)
                {
                    Statement stmt = target.getConnection().createStatement();
                    try
                    {
                        stmt.execute(sql);
                    }
                    catch (SQLException e)
                    {
                        listener.line("Failed: " + sql + "\n" + e.getMessage() + "\n");
                        return false;
                    }
                    finally
                    {
                        stmt.close();
                    }
                    listener.line("Executed: " + sql + "\n");
                }
                VbozRepository.update(m_repository, "update cm_destination_lines set executed = ? where plan_id = ? and destination_name = ? " +
                                      "and line_kind = 'S' and position = ?",
                                      new Object[] { Integer.valueOf(undo ? 0 : 1), key[0], key[1], Integer.valueOf(line[0]) });
            }
            return true;
        }
        catch (Exception e)
        {
            listener.line("Failed: " + e.getMessage() + "\n");
            return false;
        }
        finally
        {
            if (target != null)
                target.close();
        }
    }

    /**
     * Receives the execution's log lines.
     */
    public interface LineListener
    {
        public void line(String text);
    }

    private List m_lines;
    private boolean m_warnings;
}
