/*
 * Drops, ahead of the table drops of a deployment, the foreign keys of the deploy schema that
 * reference the tables those scripts drop, so that no drop fails on a key of another table.
 */
package oracle.wh.runtime.platform.adapter.odb;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import oracle.wh.runtime.platform.adapter.Script;

public class ForeignKeyManager {
    /**
     * Drops every foreign key whose referenced key belongs to the object of one of the scripts.
     */
    public static void dropForeignKeys(Connection conn, List dropScripts) throws SQLException {
        if (dropScripts.isEmpty()) {
            return;
        }
        ArrayList keys = new ArrayList();
        PreparedStatement stmt = conn.prepareStatement(
            "select c.table_name, c.constraint_name from user_constraints c, user_constraints r " +
            "where c.constraint_type = 'R' and r.constraint_name = c.r_constraint_name and r.table_name = ?");
        try {
            for (int i = 0; i < dropScripts.size(); i++) {
                Script script = (Script) dropScripts.get(i);
                stmt.setString(1, script.getObjectDefinition().getName().toUpperCase());
                ResultSet rset = stmt.executeQuery();
                try {
                    while (rset.next()) {
                        keys.add(new String[] { rset.getString(1), rset.getString(2) });
                    }
                } finally {
                    rset.close();
                }
            }
        } finally {
            stmt.close();
        }
        Statement drop = conn.createStatement();
        try {
            for (int i = 0; i < keys.size(); i++) {
                String[] key = (String[]) keys.get(i);
                drop.execute("alter table \"" + key[0] + "\" drop constraint \"" + key[1] + "\"");
            }
        } finally {
            drop.close();
        }
    }
}
