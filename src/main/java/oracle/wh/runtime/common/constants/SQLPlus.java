/*
 * Constants of the SQLPlus operator: the ${...} variables that its parameter list and script may
 * name. The first five are the Shell operator's, in the same positions; then the target location's
 * Host, Port, Service, net service name, Schema, connect-as User, Password and JDBC URL.
 */
package oracle.wh.runtime.common.constants;

public class SQLPlus {
    public static final String OPERATOR = "SQLPlus";

    public static final String[] VARS_substitution_list =
    { "${Working.Host}", "${Working.User}", "${Working.Password}", "${Working.RootPath}", "${Task.Input}",
      "${Target.Host}", "${Target.Port}", "${Target.Service}", "${Target.TNS}", "${Target.Schema}",
      "${Target.User}", "${Target.Password}", "${Target.URL}" };

    private SQLPlus() {}
}
