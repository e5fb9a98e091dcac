/*
 * Constants of the Shell operator: the ${...} variables that its parameter list and task input
 * may name. Their positions matter: 0..3 are the working location's Host, User, Password and
 * RootPath (3 is the working path), 4 is the task input written to a temporary file.
 */
package oracle.wh.runtime.common.constants;

public class Shell {
    public static final String OPERATOR = "Shell";

    public static final String[] VARS_substitution_list =
    { "${Working.Host}", "${Working.User}", "${Working.Password}", "${Working.RootPath}", "${Task.Input}" };

    private Shell() {}
}
