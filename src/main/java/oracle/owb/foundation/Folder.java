/*
 * A design-repository object that holds other objects (the repository, a project, a module).
 */
package oracle.owb.foundation;

public interface Folder extends Component
{
}
