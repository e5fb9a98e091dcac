/*
 * Stand-in for the SQLJ runtime's sqlj.runtime.NamedIterator: the marker of iterators whose
 * columns are read by name.
 */
package sqlj.runtime;

public interface NamedIterator
{
}
