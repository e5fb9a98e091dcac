/*
 * Stand-in for the installer wizard's conditional operation (host): the wizard calls initialize,
 * then doOperation, goes on to the step getNext names, and disposes of the operation.
 */
package oracle.sysman.oii.oiif.oiifb;

public interface OiifbCondWizOperation
{
    public void initialize() throws OiifbEndIterateException;

    public int doOperation(boolean skipCheck) throws OiifbEndIterateException;

    public int getNext();

    public String getName();

    public void dispose();
}
