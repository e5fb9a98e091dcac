/*
 * Supplies the English texts for the name and address server's error and warning messages, keyed by
 * short identifiers. It is the base bundle of the NameAddrExceptions family: ResourceBundle.getBundle
 * uses it for English and every locale without a bundle of its own. Each text begins with its NAS
 * code and may hold numbered placeholders such as {0} for the caller to fill.
 */
package oracle.wh.resource.nas;

import java.util.ListResourceBundle;

/**
 * Callers look texts up with ResourceBundle.getString or getObject and one of the keys in
 * contents; a key that no bundle on the fallback chain holds ends in MissingResourceException. A
 * locale bundle of the same family that leaves a key out falls back to this class for that key. A
 * key renamed here must therefore be renamed in every caller and in each localized bundle as well,
 * or those lookups miss. Every value is a String, so getString can be used for any key.
 */
public class NameAddrExceptions extends ListResourceBundle
{

	/**
	 * ListResourceBundle calls this when the first lookup is made and builds its key-to-text map
	 * from the rows, so the order of the rows has no effect on lookups. The static table itself is
	 * handed back rather than a new array, so every instance of the bundle reads the same rows.
	 */
	public Object [][] getContents()
	{
		return contents;
	}

	/**
	 * Appended to texts that report internal, socket or I/O failures, such as sktIO, whose own
	 * text ends with a period; the leading space keeps the two sentences apart, giving "...to
	 * client {1}. Contact ...". It must stay declared above contents, because the language forbids
	 * a static initializer to refer by simple name to a static field declared after it.
	 */
	static final String SUPPORT = " Contact Oracle Support with the stack trace and the information needed to reproduce the error.";
	/**
	 * The same request without the stack trace. It is appended to svrConnObjStream, invalidClass
	 * and NAS-00068, and its leading space works as in SUPPORT.
	 */
	static final String SUPPORT_NO_TRACE = " Contact Oracle Support with the information needed to reproduce the error.";

	/**
	 * Each row holds a key and its text, and the NAS codes run in row order from NAS-00002 to
	 * NAS-00075. Most keys are short names, but the rows for NAS-00068 to NAS-00072 use the code
	 * itself as key, so callers ask for "NAS-00068". Placeholders are numbered from {0} in each
	 * text: svrConn takes a host and then a port, reading "...server at dbhost:7001" for those
	 * two, and sktError takes connection, client and detail. Limits stated in texts such as
	 * invalidPort (above 1024) or invalidClientThreads (1 to 300) are only wording, because
	 * nothing in this class checks them.
	 */
	static final Object [][] contents = {
		{"vendorErr", "NAS-00002: Name and address service provider error: {0}"},
		{"NAInitErr", "NAS-00003: Error while initializing the name and address server: {0}." + SUPPORT},
		{"linkError", "NAS-00004: Error linking to the service provider library. The path may be wrong or a library may be missing."},
		{"clientBadExit", "NAS-00005: The client may have exited without closing its connection."},
		{"unknownHost", "NAS-00006: The name and address server host {0} cannot be found."},
		{"differentHost", "NAS-00007: The name and address server could not be started because it is installed on another host."},
		{"nullNASHome", "NAS-00008: The name and address server could not be started because its home directory path is not specified."},
		{"NASHomeNotFound", "NAS-00009: The name and address server could not be started because the home directory path given, {0}, does not exist."},
		{"noConnectInfo", "NAS-00010: The connection information was not found in the NAS_CONNECTION table."},
		{"svrNoStatus", "NAS-00011: The name and address server has not been started and no status file has been written."},
		{"svrConn", "NAS-00012: Unable to make a socket connection to the name and address server at {0}:{1}"},
		{"sktClientInit", "NAS-00013: Socket error while initializing the client connection." + SUPPORT},
		{"IOClientInit", "NAS-00014: I/O error while initializing the client connection." + SUPPORT},
		{"sktError", "NAS-00015: Data socket error on connection {0} to client {1}. {2}"},
		{"sktTO", "NAS-00016: Data socket timeout on connection {0} to client {1}"},
		{"sktEOF", "NAS-00017: Socket end-of-file error for connection {0} to client {1}"},
		{"sktIO", "NAS-00018: Socket I/O error for connection {0} to client {1}." + SUPPORT},
		{"serverConnEx", "NAS-00019: Error while connecting to the name and address server: {0}." + SUPPORT},
		{"clientInternalOptIOErr", "NAS-00020: Internal error: unable to send the options to the server: {0}." + SUPPORT},
		{"clientRequestIO", "NAS-00021: I/O error while sending a parse request to the server: {0}"},
		{"clientInternalReqIOErr", "NAS-00022: Internal error while sending a parse request to the server: {0}." + SUPPORT},
		{"lowSocketTO", "NAS-00023: The socket timeout value given, {0}, is too low - it is reset to 60 seconds."},
		{"invalidSocketTO", "NAS-00024: The socket timeout value given, {0}, is not valid. Give a number greater than 60."},
		{"svrSktBind", "NAS-00025: The port given, {0}, is already in use by another process. Give another port."},
		{"SvrStatFailed", "NAS-00026: The server is not running. The log shows that its startup failed."},
		{"SvrStatFNF", "NAS-00027: The server status file cannot be found. The server is not running or the NAS home path is wrong."},
		{"propertiesNotFound", "NAS-00028: The properties file, {0}, cannot be found. The server cannot start without this file."},
		{"invalidTraceLevel", "NAS-00029: The trace level given, {0}, is not valid. Give 0 to turn tracing off or 1 to turn it on."},
		{"invalidClientThreads", "NAS-00030: The number of client threads given, {0}, is not valid. Give a whole number from 1 to 300."},
		{"svcProviderClassNotSpecified", "NAS-00031: The service provider class given by the NAME_ADDR_SVC_CLASS environment variable or the NAME_ADDR_SVC_CLASS property is not set."},
		{"svrStartErr", "NAS-00032: The name and address server could not be started."},
		{"svrConnObjStream", "NAS-00033: The input and output data streams could not be created on the client connection to the name and address server." + SUPPORT_NO_TRACE},
		{"serverStatEx", "NAS-00034: Internal error while reading the server status file: {0}." + SUPPORT},
		{"svcProviderInvalidClassSpec", "NAS-00035: The service provider class given, {0}, cannot be found."},
		{"svcProviderIllegalAccess", "NAS-00036: An illegal access exception was caught while creating the service provider class object."},
		{"svcProviderInstantiation", "NAS-00037: An instantiation exception was caught while creating the service provider class object."},
		{"svcProviderCreate", "NAS-00038: An exception was caught while creating the service provider object: {0}"},
		{"shutdownIOErr", "NAS-00039: I/O error while shutting down the server: {0}." + SUPPORT},
		{"streamCorrupted", "NAS-00040: Corrupted data stream error on connection {0} to client {1}"},
		{"svrSktOpen", "NAS-00041: Unable to open a server socket: {0}." + SUPPORT},
		{"tooManyGroups", "NAS-00042: Too many name and address groups have been created by this session. No more groups are available."},
		{"invalidOption", "NAS-00043: A processing option that is not valid was given."},
		{"invalidDualAddrOption", "NAS-00044: The dual address assignment option, {0}, is not valid."},
		{"dualAddrOptSvr", "NAS-00045: A dual address processing option that is not valid, {0}, was received for group {1}."},
		{"invalidGroupTypeOption", "NAS-00046: The name and address group type option, {0}, is not valid."},
		{"groupTypeOptSvr", "NAS-00047: A group type option that is not valid, {0}, was received for group {1}."},
		{"invalidCompID", "NAS-00048: The output component ID, {0}, is not valid."},
		{"compIDSvr", "NAS-00049: An output component ID that is not valid, {0}, was received for group {1}."},
		{"invalidCompInstance", "NAS-00050: The output component instance, {0}, of component {1} is not valid."},
		{"compInstSvr", "NAS-00051: The output component instance, {0}, of component {1} of group {2} is not valid."},
		{"invalidRoleID", "NAS-00052: The input role ID, {0}, is not valid."},
		{"IOreadExcepPropfile", "NAS-00053: I/O exception while reading the name and address server properties file, {0}: {1}." + SUPPORT},
		{"IOwriteExcep", "NAS-00054: I/O exception while writing {0}: {1}"},
		{"traceWriteErr", "NAS-00055: Error while writing to the trace file."},
		{"clientSktErr", "NAS-00056: Error while creating a new client thread and socket." + SUPPORT},
		{"sessionConnInvalid", "NAS-00057: The session connection to the name and address server has been closed and is no longer valid." + SUPPORT},
		{"propertiesErr", "NAS-00058: Internal error while setting the properties: {0}." + SUPPORT},
		{"optionalData", "NAS-00059: Unexpected data found while reading the socket for connection {0} to client {1}"},
		{"invalidClass", "NAS-00060: A message class mismatch occurred. The message received from connection {0} to client {1} may have another version." + SUPPORT_NO_TRACE},
		{"roleErr", "NAS-00061: Error while setting role {0}: {1}"},
		{"optErr", "NAS-00062: Error while setting option {0}: {1}"},
		{"svrProcessReq", "NAS-00063: Exception while processing a parse request: {0}." + SUPPORT},
		{"clientReqNoComm", "NAS-00064: Unable to process the parse request. Communication with the server has not been initialized."},
		{"clientOptNoComm", "NAS-00065: Unable to send the options to the server. Communication has not been initialized."},
		{"invalidPort", "NAS-00066: The port given, {0}, is not valid. Select a port number greater than 1024."},
		{"shutdownException", "NAS-00067: An exception occurred during shutdown: {0}." + SUPPORT},
		{"NAS-00068", "NAS-00068: An exception occurred while starting the name and address server: {0}." + SUPPORT_NO_TRACE},
		{"NAS-00069", "NAS-00069: The name and address service provider's CLASSPATH elements do not exist: {0}."},
		{"NAS-00070", "NAS-00070: Error while resolving the dependencies of the service provider class: {0}."},
		{"NAS-00071", "NAS-00071: Error while creating the service provider class: {0}."},
		{"NAS-00072", "NAS-00072: The name and address server failed to start or has not finished initializing."},
		{"sktTOClient", "NAS-00073: Data socket timeout while reading results from the name and address server."},
		{"traceCharSetErr", "NAS-00074: The trace character set property {0} is not valid. The system's default character set is used."},
		{"noCountriesInstalled", "NAS-00075: The service provider's list of installed countries is empty. Check its installation."}
	};
}
