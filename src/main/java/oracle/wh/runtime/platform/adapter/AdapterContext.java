/*
 * Declares what an adapter can ask of the runtime context it runs in: whether the run is in
 * recovery mode or has been asked to abort, the command and audit id, a JDBC connection and the
 * platform user, password, host, port, service and net names, stores by default, id or name,
 * property values, and trace output. Named attributes can be set, read and deleted by id in
 * textual (Reader), binary (InputStream), object and string form. Because it extends
 * PersistentItem, an implementation must also meet that type's contract.
 */
package oracle.wh.runtime.platform.adapter;

import java.io.InputStream;
import java.io.Reader;
import java.sql.Connection;
import java.sql.Timestamp;

/**
 * The AdapterContext interface specifies the methods available in each 
 * Adapter Context.
 */
public interface AdapterContext extends PersistentItem {

	public boolean inRecoveryMode();
	
	public int getCommand();

	public long getAuditId();

	public Connection getPlatformConnection();

	public String getPlatformUser();

	public String getPlatformPassword();

	public int getPlatformPasswordNotm();

	public String getPlatformHost();

	public String getPlatformPort();

	public String getPlatformService();

	public String getPlatformNetServiceName() throws InfrastructureException;
	
	public String getPlatformNetHostName() throws InfrastructureException;

	public boolean isAbortRequested();

	public String getAdapterName();

	public void trace(String message);

	public void trace(Exception ex);

	/**
	 * Both overloads take a path name, a default store name and a separator and return a string;
	 * the second also takes the AuditableItem process the path belongs to.
	 */
	public String replaceStoreParameters(String pathName, String defaultStoreName, String separator) throws InfrastructureException;

	public String replaceStoreParameters(AuditableItem process, String pathName, String defaultStoreName, String separator) throws InfrastructureException;

	public String getPropertyValue(String attributeName) throws InfrastructureException;

	public String getPlatformPropertyValue(String platformPropertyName) throws InfrastructureException;

	public Store getStore() throws InfrastructureException;

	public Store getStore(String name) throws InfrastructureException;

	public Store getStoreByName(String name) throws InfrastructureException;

	public Reader getTextualContextAttribute(String id) throws InfrastructureException;

	public void setTextualContextAttribute(String name, Reader value) throws InfrastructureException;

	public InputStream getBinaryContextAttribute(String id) throws InfrastructureException;

	public void setBinaryContextAttribute(String id, InputStream stream) throws InfrastructureException;

	public Object getObjectContextAttribute(String id) throws InfrastructureException;

	public void setObjectContextAttribute(String id, Object value) throws InfrastructureException;

	public void deleteTextualContextAttribute(String id) throws InfrastructureException;

	public void deleteBinaryContextAttribute(String id) throws InfrastructureException;

	/**
	 * The string accessors come in pairs with and without a long limit, so callers that need a
	 * bounded value should use the limit overloads.
	 */
	public String getStringContextAttribute(String id) throws InfrastructureException;

	public String getStringContextAttribute(String id, long limit) throws InfrastructureException;

	public void setStringContextAttribute(String id, String value) throws InfrastructureException;

	public void setStringContextAttribute(String id, String value, long limit) throws InfrastructureException;

	public Timestamp getCreationDate() throws InfrastructureException;
}
