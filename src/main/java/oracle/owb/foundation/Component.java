/*
 * An object of the design repository as the public design API shows it.
 */
package oracle.owb.foundation;

public interface Component
{
}
