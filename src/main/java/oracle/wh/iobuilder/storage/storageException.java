/*
 * A failure to store or find derived objects in the business definition module.
 */
package oracle.wh.iobuilder.storage;

import oracle.wh.iobuilder.iobuilderException;

public class storageException extends iobuilderException
{
  public storageException(String key, Exception caught)
  {
    super(key, caught);
  }
}
