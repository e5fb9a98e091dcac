/*
 * Stand-in for the BI Beans step argument exception (outside code): a step was given a value it
 * cannot take.
 */
package oracle.dss.selection.step;

public class InvalidStepArgException extends RuntimeException
{
    public InvalidStepArgException(String message)
    {
        super(message);
    }
}
