/*
 * Stand-in for the OLAP API's model assignment (outside code), as a type only: a model's
 * assignment state copies its assignments through createCopy.
 */
package oracle.olapi.data.source;

public abstract class Assignment
{
    public abstract Assignment createCopy();
}
