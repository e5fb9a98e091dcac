/*
 * Stands in for Oracle Workflow's WF_LOAD package (registered in plsql-packages.properties): the
 * upload and delete procedures that load workflow definitions into the Workflow schema of the
 * caller, whose tables and WF_*_VL views are made by stubs/resources/standin/workflow/wf_install.sql.
 * Uploads replace the row they name. An activity uploaded again becomes a new version, and the
 * version it replaces is end-dated; a process activity keeps its instance id while its label is
 * the same. Every x_level_error comes back 0 (no protection or customization levels are kept).
 */
package standin.plsql;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

public class WfLoad
{
    private static int update(Connection conn, String sql, Object... values) throws SQLException
    {
        PreparedStatement stmt = conn.prepareStatement(sql);
        try
        {
            for (int i = 0; i < values.length; i++)
                stmt.setObject(i + 1, values[i]);
            return stmt.executeUpdate();
        }
        finally
        {
            stmt.close();
        }
    }

    private static Integer queryInt(Connection conn, String sql, Object... values) throws SQLException
    {
        PreparedStatement stmt = conn.prepareStatement(sql);
        try
        {
            for (int i = 0; i < values.length; i++)
                stmt.setObject(i + 1, values[i]);
            ResultSet rs = stmt.executeQuery();
            Integer _ret = null;
            if (rs.next() && rs.getObject(1) != null)
                _ret = Integer.valueOf(rs.getInt(1));
            rs.close();
            return _ret;
        }
        finally
        {
            stmt.close();
        }
    }

    private static void ok(Integer[] levelError)
    {
        if (levelError != null)
            levelError[0] = Integer.valueOf(0);
    }

    private static Timestamp now()
    {
        return new Timestamp(System.currentTimeMillis());
    }

    /** A default goes to the number column for NUMBER attributes, else to the text column. */
    private static Object[] defaults(String type, String value)
    {
        // Only NUMBER defaults are split off here, and anything else, DATE defaults included, is
        // kept as text. Real Workflow uses a separate date default column for DATE attributes.
        // Example: ("NUMBER", " 12 ") gives {null, 12}; ("NUMBER", "abc") gives {"abc", null}.
        if ("NUMBER".equalsIgnoreCase(type) && value != null && value.trim().length() > 0)
        {
            try
            {
                return new Object[] { null, new java.math.BigDecimal(value.trim()) };
            }
            catch (NumberFormatException e)
            {
            }
        }
        return new Object[] { value, null };
    }

    //------------------------------------------------------------------ item types and attributes

    public static void upload_item_type(Connection conn, String x_name, String x_display_name, String x_description,
                                        Object x_protect_level, Object x_custom_level, String x_wf_selector,
                                        String x_read_role, String x_write_role, String x_execute_role,
                                        String x_persistence_type, Object x_persistence_days, Integer[] x_level_error)
        throws SQLException
    {
        // The read, write and execute roles are accepted but never stored, unlike the real
        // WF_LOAD, which records them on the item type.
        update(conn, "delete from wf_item_types where name = ?", x_name);
        update(conn, "insert into wf_item_types (name, display_name, description, wf_selector, persistence_type, " +
               "persistence_days) values (?, ?, ?, ?, ?, ?)", x_name, x_display_name, x_description, x_wf_selector,
               x_persistence_type, x_persistence_days);
        ok(x_level_error);
    }

    public static void upload_item_attribute(Connection conn, String x_item_type, String x_name, String x_display_name,
                                             String x_description, Integer x_sequence, String x_type,
                                             Object x_protect_level, Object x_custom_level, String x_subtype,
                                             String x_format, String x_default, Integer[] x_level_error)
        throws SQLException
    {
        Object[] _default = defaults(x_type, x_default);
        update(conn, "delete from wf_item_attributes where item_type = ? and name = ?", x_item_type, x_name);
        update(conn, "insert into wf_item_attributes (item_type, name, sequence, type, subtype, format, text_default, " +
               "number_default, display_name, description) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", x_item_type, x_name,
               x_sequence, x_type, x_subtype, x_format, _default[0], _default[1], x_display_name, x_description);
        ok(x_level_error);
    }

    public static void delete_item_attributes(Connection conn, String x_item_type) throws SQLException
    {
        update(conn, "delete from wf_item_attributes where item_type = ?", x_item_type);
    }

    /**
     * Removes the item type and everything filed under it.
     */
    public static void delete_item_type(Connection conn, String x_name, Integer[] x_level_error) throws SQLException
    {
        String _instances = "(select instance_id from wf_process_activities where process_item_type = ?)";
        update(conn, "delete from wf_activity_transitions where from_process_activity in " + _instances, x_name);
        update(conn, "delete from wf_activity_attr_values where process_activity_id in " + _instances, x_name);
        update(conn, "delete from wf_process_activities where process_item_type = ?", x_name);
        update(conn, "delete from wf_activity_attributes where activity_item_type = ?", x_name);
        update(conn, "delete from wf_activities where item_type = ?", x_name);
        update(conn, "delete from wf_message_attributes where message_type = ?", x_name);
        update(conn, "delete from wf_messages where type = ?", x_name);
        update(conn, "delete from wf_lookups where lookup_type in (select lookup_type from wf_lookup_types where item_type = ?)",
               x_name);
        update(conn, "delete from wf_lookup_types where item_type = ?", x_name);
        update(conn, "delete from wf_item_attributes where item_type = ?", x_name);
        update(conn, "delete from wf_item_types where name = ?", x_name);
        ok(x_level_error);
    }

    //------------------------------------------------------------------ activities

    public static void upload_activity(Connection conn, String x_item_type, String x_name, String x_display_name,
                                       String x_description, String x_type, String x_rerun, Object x_protect_level,
                                       Object x_custom_level, Object x_effective_date, String x_function,
                                       String x_function_type, String x_result_type, Double x_cost, String x_read_role,
                                       String x_write_role, String x_execute_role, String x_icon_name, String x_message,
                                       String x_error_process, String x_expand_role, String x_error_item_type,
                                       String x_runnable_flag, Integer[] x_version, Integer[] x_level_error,
                                       String[] x_log_message)
        throws SQLException
    {
        // The new version's begin date is always the current time, and x_effective_date is
        // ignored, unlike the real WF_LOAD, which uses the effective date it is given as the
        // version's begin date.
        Timestamp _now = now();
        Integer _last = queryInt(conn, "select max(version) from wf_activities where item_type = ? and name = ?",
                                 x_item_type, x_name);
        int _version = _last == null ? 1 : _last.intValue() + 1;
        update(conn, "update wf_activities set end_date = ? where item_type = ? and name = ? and end_date is null",
               _now, x_item_type, x_name);
        update(conn, "insert into wf_activities (item_type, name, version, type, rerun, expand_role, function, " +
               "function_type, result_type, cost, icon_name, message, error_process, error_item_type, runnable_flag, " +
               "begin_date, end_date, display_name, description) " +
               "values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, null, ?, ?)",
               x_item_type, x_name, Integer.valueOf(_version), x_type, x_rerun, x_expand_role, x_function,
               x_function_type, x_result_type, x_cost, x_icon_name, x_message, x_error_process, x_error_item_type,
               x_runnable_flag, _now, x_display_name, x_description);
        x_version[0] = Integer.valueOf(_version);
        if (x_log_message != null)
            x_log_message[0] = null;
        ok(x_level_error);
    }

    /**
     * A version below 1 names the activity's current version.
     */
    public static void upload_activity_attribute(Connection conn, String x_activity_item_type, String x_activity_name,
                                                 Integer x_activity_version, String x_name, String x_display_name,
                                                 String x_description, Integer x_sequence, String x_type,
                                                 Object x_protect_level, Object x_custom_level, String x_subtype,
                                                 String x_format, String x_default, String x_value_type,
                                                 Integer[] x_level_error)
        throws SQLException
    {
        Integer _version = x_activity_version;
        if (_version == null || _version.intValue() < 1)
            _version = queryInt(conn, "select version from wf_activities where item_type = ? and name = ? and end_date is null",
                                x_activity_item_type, x_activity_name);
        Object[] _default = defaults(x_type, x_default);
        update(conn, "delete from wf_activity_attributes where activity_item_type = ? and activity_name = ? and " +
               "activity_version = ? and name = ?", x_activity_item_type, x_activity_name, _version, x_name);
        update(conn, "insert into wf_activity_attributes (activity_item_type, activity_name, activity_version, name, " +
               "sequence, type, subtype, format, value_type, text_default, number_default, display_name, description) " +
               "values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", x_activity_item_type, x_activity_name, _version, x_name,
               x_sequence, x_type, x_subtype, x_format, x_value_type, _default[0], _default[1], x_display_name,
               x_description);
        ok(x_level_error);
    }

    //------------------------------------------------------------------ messages

    public static void upload_message(Connection conn, String x_type, String x_name, String x_display_name,
                                      String x_description, String x_subject, String x_body, String x_html_body,
                                      Object x_protect_level, Object x_custom_level, Object x_default_priority,
                                      String x_read_role, String x_write_role, Integer[] x_level_error)
        throws SQLException
    {
        update(conn, "delete from wf_messages where type = ? and name = ?", x_type, x_name);
        update(conn, "insert into wf_messages (type, name, display_name, description, subject, body, html_body, " +
               "default_priority) values (?, ?, ?, ?, ?, ?, ?, ?)", x_type, x_name, x_display_name, x_description,
               x_subject, x_body, x_html_body, x_default_priority);
        ok(x_level_error);
    }

    public static void upload_message_attribute(Connection conn, String x_message_type, String x_message_name,
                                                String x_name, String x_display_name, String x_description,
                                                Integer x_sequence, String x_type, String x_subtype,
                                                Object x_protect_level, Object x_custom_level, String x_format,
                                                String x_default, String x_value_type, String x_attach,
                                                Integer[] x_level_error)
        throws SQLException
    {
        Object[] _default = defaults(x_type, x_default);
        update(conn, "delete from wf_message_attributes where message_type = ? and message_name = ? and name = ?",
               x_message_type, x_message_name, x_name);
        update(conn, "insert into wf_message_attributes (message_type, message_name, name, sequence, type, subtype, " +
               "format, value_type, text_default, number_default, display_name, description) " +
               "values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", x_message_type, x_message_name, x_name, x_sequence, x_type,
               x_subtype, x_format, x_value_type, _default[0], _default[1], x_display_name, x_description);
        ok(x_level_error);
    }

    //------------------------------------------------------------------ lookups

    public static void upload_lookup_type(Connection conn, String x_lookup_type, String x_display_name,
                                          String x_description, Object x_protect_level, Object x_custom_level,
                                          String x_item_type, Integer[] x_level_error)
        throws SQLException
    {
        update(conn, "delete from wf_lookup_types where lookup_type = ?", x_lookup_type);
        update(conn, "insert into wf_lookup_types (lookup_type, item_type, display_name, description) values (?, ?, ?, ?)",
               x_lookup_type, x_item_type, x_display_name, x_description);
        ok(x_level_error);
    }

    public static void upload_lookup(Connection conn, String x_lookup_type, String x_lookup_code, String x_meaning,
                                     String x_description, Object x_protect_level, Object x_custom_level,
                                     Integer[] x_level_error)
        throws SQLException
    {
        update(conn, "delete from wf_lookups where lookup_type = ? and lookup_code = ?", x_lookup_type, x_lookup_code);
        update(conn, "insert into wf_lookups (lookup_type, lookup_code, meaning, description) values (?, ?, ?, ?)",
               x_lookup_type, x_lookup_code, x_meaning, x_description);
        ok(x_level_error);
    }

    public static void delete_lookup_type(Connection conn, String x_lookup_type, String x_item_type,
                                          Integer[] x_level_error)
        throws SQLException
    {
        update(conn, "delete from wf_lookups where lookup_type = ?", x_lookup_type);
        update(conn, "delete from wf_lookup_types where lookup_type = ? and (item_type = ? or ? is null)",
               x_lookup_type, x_item_type, x_item_type);
        ok(x_level_error);
    }

    public static void delete_lookup(Connection conn, String x_lookup_type, String x_lookup_code,
                                     Integer[] x_level_error)
        throws SQLException
    {
        update(conn, "delete from wf_lookups where lookup_type = ? and lookup_code = ?", x_lookup_type, x_lookup_code);
        ok(x_level_error);
    }

    //------------------------------------------------------------------ processes

    /**
     * The instance id is the one of the process version's activity with the same label, else a
     * new one.
     */
    public static void upload_process_activity(Connection conn, String x_process_item_type, String x_process_name,
                                               Integer x_process_version, String x_activity_item_type,
                                               String x_activity_name, Integer[] x_instance_id, String x_instance_label,
                                               Object x_protect_level, Object x_custom_level, String x_start_end,
                                               String x_default_result, String x_icon_geometry, String x_perform_role,
                                               String x_perform_role_type, String x_user_comment,
                                               Integer[] x_level_error)
        throws SQLException
    {
        Integer _id = queryInt(conn, "select instance_id from wf_process_activities where process_item_type = ? and " +
                               "process_name = ? and process_version = ? and instance_label = ?", x_process_item_type,
                               x_process_name, x_process_version, x_instance_label);
        if (_id == null)
        {
            Integer _last = queryInt(conn, "select max(instance_id) from wf_process_activities");
            _id = Integer.valueOf(_last == null ? 1 : _last.intValue() + 1);
        }
        update(conn, "delete from wf_process_activities where instance_id = ?", _id);
        update(conn, "insert into wf_process_activities (instance_id, process_item_type, process_name, process_version, " +
               "activity_item_type, activity_name, instance_label, start_end, default_result, icon_geometry, " +
               "perform_role, perform_role_type, user_comment) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", _id,
               x_process_item_type, x_process_name, x_process_version, x_activity_item_type, x_activity_name,
               x_instance_label, x_start_end, x_default_result, x_icon_geometry, x_perform_role, x_perform_role_type,
               x_user_comment);
        x_instance_id[0] = _id;
        ok(x_level_error);
    }

    public static void upload_activity_attr_value(Connection conn, Integer x_process_activity_id, String x_name,
                                                  Object x_protect_level, Object x_custom_level, String x_value,
                                                  String x_value_type, Object x_effective_date,
                                                  Integer[] x_level_error)
        throws SQLException
    {
        update(conn, "delete from wf_activity_attr_values where process_activity_id = ? and name = ?",
               x_process_activity_id, x_name);
        update(conn, "insert into wf_activity_attr_values (process_activity_id, name, value_type, text_value) " +
               "values (?, ?, ?, ?)", x_process_activity_id, x_name, x_value_type, x_value);
        ok(x_level_error);
    }

    public static void upload_activity_transition(Connection conn, Integer x_from_process_activity, String x_result_code,
                                                  Integer x_to_process_activity, Object x_protect_level,
                                                  Object x_custom_level, String x_arrow_geometry,
                                                  Integer[] x_level_error)
        throws SQLException
    {
        update(conn, "delete from wf_activity_transitions where from_process_activity = ? and result_code = ? and " +
               "to_process_activity = ?", x_from_process_activity, x_result_code, x_to_process_activity);
        update(conn, "insert into wf_activity_transitions (from_process_activity, result_code, to_process_activity, " +
               "arrow_geometry) values (?, ?, ?, ?)", x_from_process_activity, x_result_code, x_to_process_activity,
               x_arrow_geometry);
        ok(x_level_error);
    }
}
