/*
 * Stand-in for the BI Beans metadata manager exception (outside code): OLAP metadata could not be
 * read.
 */
package oracle.dss.metadataManager.common;

public class MetadataManagerException extends RuntimeException
{
    public MetadataManagerException(String message)
    {
        super(message);
    }
}
