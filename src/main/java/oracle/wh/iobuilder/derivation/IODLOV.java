/*
 * The list of values (IODListValue) a derivation parameter may take.
 */
package oracle.wh.iobuilder.derivation;

import java.util.Vector;

public class IODLOV extends Vector
{
}
