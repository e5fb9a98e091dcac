/*
 * Deploys the generated scripts of a set of object definitions into a database schema, then
 * records a final status for every object and sub-object. deploy opens a connection from the store
 * parameters and checks the database version and schema kind. It sorts every script into one of
 * many create or drop lists by object type and action, and runs the lists in a fixed order through
 * deployScriptList and deployScript, which split script text into statements and report compile
 * errors. TTSSet scripts take a separate multi-step path that moves tablespace datafiles between
 * hosts with generated shell scripts, ftp, rman and import runs; on failure, tmAbortCleanup undoes
 * whatever the cleanup fields recorded. The m_command field is shared by all these methods:
 * message reports and abort checks write it, and the script loops read it to decide whether to
 * continue, retry or stop.
 */
package oracle.wh.runtime.platform.adapter.odb;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.net.UnknownHostException;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import oracle.wh.runtime.platform.adapter.DeploymentAdapter;
import oracle.wh.runtime.platform.adapter.DeploymentContext;
import oracle.wh.runtime.platform.adapter.InfrastructureException;
import oracle.wh.runtime.platform.adapter.ObjectDefinition;
import oracle.wh.runtime.platform.adapter.ObjectDefinitions;
import oracle.wh.runtime.platform.adapter.Script;
import oracle.wh.runtime.platform.adapter.ScriptRun;
import oracle.wh.runtime.platform.adapter.ScriptRuns;
import oracle.wh.runtime.platform.adapter.Scripts;
import oracle.wh.runtime.platform.adapter.Store;
import oracle.wh.runtime.platform.common.DatabaseConnectionFactory;
import oracle.wh.runtime.platform.operator.sqlplus.NativeSQLPlusOperator;
import oracle.wh.runtime.server.script.ScriptManager;

/**
 * Instance fields carry state from one step of a TTSSet deployment to the next and into
 * tmAbortCleanup. The two connections and the helper are static, so every instance of the adapter
 * shares them.
 */
public class OdbDeploymentAdapter implements DeploymentAdapter {
    /**
     * Command value that drives the script loops. deployScriptList starts no further script once
     * it is 22002. deployScript repeats its loop while it is 22001 and leaves it at 22003 after a
     * normal run. Most other assignments take whatever script.reportMessage returns, so the
     * caller's answer to a reported message decides whether a script is retried, continued or
     * stopped.
     */
    private int m_command;
  
    /**
     * Source connection for a create TTSSet script; it is opened in step 2 only when tablespaces
     * are transported. deployScriptList closes it through the helper after every TTSSet script,
     * and tmAbortCleanup uses it to restore source tablespace statuses.
     */
    private static Connection m_srcConn = null;
    /**
     * Target connection for TTSSet scripts. Both the create and drop paths open it, step 6 reopens
     * it after dropping tablespaces, and it is closed through the helper after each TTSSet script.
     */
    private static Connection m_tgtConn = null;

    /**
     * One shared helper instance. It holds the TTSSet log context, runs the long ALTER TABLESPACE
     * work as a Runnable on its own thread, and keeps the last exception and import error message
     * that alterTablespace and step 11 read back.
     */
    private static TMAdapterHelper m_tmHelper = TMAdapterHelper.getInstance();
    /**
     * Work directory for generated shell scripts, the log file and DEFAULT datafile names. It is
     * set from the TARGET_WORK_DIRECTORY parameter line, and the runtime_home platform property is
     * used when that line is empty or says DEFAULT. The TARGET_DATAFILES line is parsed after it
     * and uses it as a prefix, so that line must come later in the script text.
     */
    private String m_tgtWorkDir = null;

    /**
     * Separator of the machine running this code. It is used only to split the directory-object
     * statement text in deployScript.
     */
    private String m_jvmFileSep = File.separator;
    /**
     * Separator of the target OS, chosen in step 1 of the create TTSSet path. Until then it is
     * null, and tmAbortCleanup builds its delete script path with it.
     */
    private String m_tgtFileSep = null;

    /**
     * Shell prefix used to run generated scripts: "cmd /q/c " on Windows, "/bin/sh " elsewhere. It
     * is set in step 1 together with m_rmCmd, and both are passed to removeTgtFile.
     */
    private String m_shellCmd = null;
    private String m_rmCmd = null;

    /**
     * Source tablespaces whose original statuses were read in step 3. This is assigned only when
     * the statuses were retrieved without an exception. Step 12 and tmAbortCleanup pass it, with
     * the status array, to restoreTablespaceStatus.
     */
    private String[] m_srcTablespacesToRestore = null;
    /**
     * Statuses of the source tablespaces, held by index in the same order as
     * m_srcTablespacesToRestore.
     */
    private String[] m_srcTablespaceOriginalStatuses = null;
    /**
     * Target files that tmAbortCleanup deletes. It gets the temporary .owbtmp copies when a
     * datafile needs conversion, and the final datafile names once rman has converted them. It is
     * a set, so the same path added twice is deleted only once. It is cleared before each TTSSet
     * script.
     */
    private HashSet m_filesToRemoveAtCleanup = new HashSet(5);
    /**
     * Target users created in step 8, including users dropped and re-created for the Replace
     * action, so that a later failure drops them again. It is cleared before each TTSSet script.
     */
    private HashSet m_usersToDropAtCleanup = new HashSet(2);
    /**
     * Set to the target tablespace list only after a transportable-tablespace import returns -1 or
     * 0. Before that point, cleanup leaves target tablespaces in place.
     */
    private String[] m_tablespacesToDropAtCleanup = null;
    /**
     * File name of the delete script that tmAbortCleanup writes into the work directory for each
     * file it removes.
     */
    private String m_cleanupDelScriptName = "cleanupDel";

    public OdbDeploymentAdapter() {
    }

    /**
     * Runs every script of the context's object definitions against the store's schema and sets a
     * final status on each object. A connection or check failure is reported through
     * context.reportMessage rather than thrown. Only InfrastructureException from reporting or
     * script handling leaves this method, and the connection is closed in every case.
     */
    public void deploy(DeploymentContext context)
        throws InfrastructureException {
        // The command is stored before any script runs, so deployScriptList sees it: 22001 lets
        // 15001 scripts actually run, and 22002 stops every list at once.
        m_command = context.getCommand();
        Store store = context.getStore();
        // The store's type version must equal the database's reported version exactly (compared
        // with equals), or nothing is deployed.
        String version = store.getTypeVersion();

        // When a net service name is given and no service, the service name is registered on the
        // platform side once the connection opens.
        String tnsName = (String) store.getParameter(
                "NetServiceName");
        String host = (String) store.getParameter("Host");
        String port = (String) store.getParameter("Port");
        String service = (String) store.getParameter("Service");
        String schema = (String) store.getParameter("Schema");
        String connectAs = (String) store.getParameter("ConnectAs");
        // Password and ConnectAs are used both for the JDBC connection here and again inside
        // deployScript to build the SQL*Plus login for directory-object scripts.
        String passwd = (String) store.getParameter("Password");
        // A role of TMTGT changes error handling: connection or check failures are not reported,
        // and deployment goes ahead even when deployConn stays null, since TTSSet scripts open
        // their own connections.
        String role = (String) store.getParameter("Role");

        // Stays null when the open fails. The finally block closes it only when it was opened.
        Connection deployConn = null;

        // Cleared when the version differs or the schema is the platform schema. An exception
        // thrown by the checks leaves it true.
        boolean deploymentPermitted = true;
        // schema kinds: 1 = platform schema, 2 = owned target schema, 3 = other target schema
        int schemaKind = 3;
        // The outer try exists only for its finally block, which closes deployConn however
        // classification or deployment ends.
        try {
            try {
                deployConn = DatabaseConnectionFactory.open(
                                 tnsName, host, port, service,
                                 schema, connectAs, passwd);

                // True when the platform user's runtime roles were enabled on the new connection.
                // Only that case may turn a kind 3 schema into an owned one below.
                boolean hasRuntimeRole =
                   DatabaseConnectionFactory.enableRuntimeRoles(
                                 deployConn,
                                 context.getPlatformUser());

                if ((tnsName != null) && (service == null)) {
                    DatabaseObjectStatusManager.registerServiceName(context.getPlatformConnection(), store.getId());
                }
                // Reported with code 7003. Classification is skipped, so no script runs and no
                // final status is set.
                if (!version.equals(DatabaseObjectStatusManager.getDatabaseVersion(deployConn))) {
                    context.reportMessage(7003, new TargetVersionIncompatibilityError());
                    deploymentPermitted = false;
                } else {
                    // Kind 1 is the platform schema itself, which is never a deployment target.
                    schemaKind = DatabaseObjectStatusManager.getSchemaKind(deployConn);
                    if (schemaKind == 1) {
                        context.reportMessage(7003, new CannotDeployToPlatformSchema());
                        deploymentPermitted = false;
                    } else {
                        // If we have the runtime role and the schema is a
                        // "regular" target, create the target schema synonyms
                        if (hasRuntimeRole && (schemaKind == 3)) {
                            context.trace(new StringBuffer().append("Creating target schema synonyms for target schema ").append(schema).toString());
                            String reposOwner = context.getPlatformUser();
                            // The platform user is placed both as the package owner and as the
                            // quoted argument, for example {call
                            // RT.wb_rt_target_schema_objs.create_objs(upper('RT'))} for user RT.
                            CallableStatement callStmt =
                                deployConn.prepareCall(new StringBuffer().append("{call ").append(reposOwner).append(
                                    ".wb_rt_target_schema_objs.create_objs(upper('").append(reposOwner).append("'))}").toString());
                            try {
                                callStmt.execute();
                                // The schema counts as owned only when the call returned normally.
                                // An exception skips this assignment, goes through the finally
                                // close, and reaches the catch below with schemaKind still 3.
                                schemaKind = 2;
                            } finally {
                                callStmt.close();
                            }
                        }

                        // An owned schema counts as owned only when it is in the same database
                        // instance as the platform and is owned by this platform or by none.
                        // Otherwise it is treated as kind 3, so PLSQLMap and DataAuditor scripts
                        // are refused.
                        if (schemaKind == 2) {
                            if (!DatabaseObjectStatusManager.areInSameDatabaseInstance(context.getPlatformConnection(), deployConn)) {
                                schemaKind = 3;
                            } else {
                                String thisPlatformName = context.getPlatformUser();
                                String owningPlatformName = DatabaseObjectStatusManager.getPlatformName(deployConn);
                                // A null owning platform name keeps kind 2, so a schema with no
                                // recorded owner counts as owned.
                                if ((owningPlatformName != null) && !owningPlatformName.equalsIgnoreCase(thisPlatformName)) {
                                    schemaKind = 3;
                                }
                            }
                        }
                    }
                }
            } catch (Exception except) {
                // With the TMTGT role the failure is silent, and the condition below lets
                // deployment continue without a connection.
                if ((role == null) || !role.equalsIgnoreCase("TMTGT")) {
                    context.reportMessage(7003, except);
                }
            }

            // Deployment needs a connection, or the TMTGT role, and neither a version mismatch nor
            // a platform schema. Any exception caught above still lets it proceed when the
            // connection opened.
            if (((deployConn != null) || ((role != null) && role.equalsIgnoreCase("TMTGT"))) && deploymentPermitted) {

                // Every list below collects scripts in the order the objects and their scripts are
                // visited. The lists are run later in a fixed order, so the list a type lands in
                // decides when it runs relative to the others.
                ArrayList preDeployObjects = new ArrayList();
                ArrayList postDeployObjects = new ArrayList();

                ArrayList preDropObjects = new ArrayList();
                ArrayList postDropObjects = new ArrayList();

                // PL/SQL drops are split into stages, so that staging objects, grants and
                // redefinitions are dropped after the map packages but before cubes and tables.
                ArrayList dropPrePLSQL = new ArrayList();
                ArrayList dropPLSQL = new ArrayList();
                ArrayList dropPostPLSQL_1 = new ArrayList();
                ArrayList dropPostPLSQL_2 = new ArrayList();
                ArrayList dropPostPLSQL_3 = new ArrayList();

                ArrayList dropMatViewCubes = new ArrayList();
                ArrayList dropAggregationCubes = new ArrayList();
                ArrayList dropCubes = new ArrayList();
                ArrayList dropDimensions = new ArrayList();

                ArrayList dropViewsEtc = new ArrayList();
                ArrayList dropTables = new ArrayList();
                ArrayList dropMiscDataObjects = new ArrayList();
                ArrayList dropDirectories = new ArrayList();
                ArrayList dropMiningModels = new ArrayList();

                // Create lists run after all drop lists. Their order puts directories and types
                // first, then tables and their keys, views and queues, dimensions before cubes,
                // then library code, materialized views, foreign keys and mapping PL/SQL last.
                ArrayList createDirectories = new ArrayList();
                ArrayList createUserDefinedTypes = new ArrayList();
                ArrayList createTablesEtc = new ArrayList();
                ArrayList createTabIndexes = new ArrayList();
                ArrayList createMvIndexes = new ArrayList();
                ArrayList createPrimaryKeysEtc = new ArrayList();
                ArrayList createViewsEtc = new ArrayList();
                ArrayList createDimensions = new ArrayList();
                ArrayList createOlapDimensions = new ArrayList();
                ArrayList createEnablerDimensions = new ArrayList();
                ArrayList createAccessViewDimensions = new ArrayList();
                ArrayList createCubes = new ArrayList();
                ArrayList createOlapCubes = new ArrayList();
                ArrayList createAggregationCubes = new ArrayList();
                ArrayList createMatViewCubes = new ArrayList();
                ArrayList createEnablerCubes = new ArrayList();
                ArrayList createAccessViewCubes = new ArrayList();
                ArrayList createMatViews = new ArrayList();
                ArrayList createForeignKeysEtc = new ArrayList();

                ArrayList createLibPLSQL = new ArrayList();

                ArrayList createPreMapPLSQL_1 = new ArrayList();
                ArrayList createPreMapPLSQL_2 = new ArrayList();
                ArrayList createPreMapPLSQL_3 = new ArrayList();
                ArrayList createMapPLSQL = new ArrayList();
                ArrayList createPostMapPLSQL = new ArrayList();

                // TTSSet scripts are the only ones whose lists also take validTTSSets, which
                // collects names for the final status of TTSSet objects.
                ArrayList dropTTSSet = new ArrayList();
                ArrayList createTTSSet = new ArrayList();
           
                ArrayList createQueues = new ArrayList();
                ArrayList createCaptures = new ArrayList();
           
                ArrayList createQueueTables = new ArrayList();
                ArrayList createQueuePropagations = new ArrayList();

                ArrayList dropQueues = new ArrayList();
                ArrayList dropCaptures = new ArrayList();
           
                ArrayList dropQueueTables = new ArrayList();
                ArrayList dropQueuePropagations = new ArrayList();

                ArrayList createMiningModels = new ArrayList();

                // Filled by deployScriptList with the name of a TTSSet object whenever one of its
                // scripts returns 15002.
                HashSet validTTSSets = new HashSet();

                // First pass: each top-level object's own scripts are classified by type name and
                // action, then the scripts of its sub-objects are classified. Type names are
                // compared case-sensitively, so a name that matches no branch falls through to the
                // library default.
                ObjectDefinitions objectDefs = context.getObjectDefinitions();
                for (int t=0; t<objectDefs.getNumberOfObjects(); t++) {
                    ObjectDefinition objectDef = objectDefs.getObjectDefinition(t);

                    Scripts scripts = objectDef.getScripts();
                    for (int ts=0; ts<scripts.getNumberOfScripts(); ts++) {
                        Script script = scripts.getScript(ts);
                        // action 6002 is a drop script
                        if (objectDef.getTypeName().equals("Table")) {
                            // Only action 6002 counts as a drop, so any other action value is
                            // treated as a create.
                            if (script.getAction() == 6002) {
                                dropTables.add(script);
                            } else {
                                createTablesEtc.add(script);
                            }
                        } else if (objectDef.getTypeName().equals("Sequence") ||
                                   objectDef.getTypeName().equals("DatabaseLink") ||
                                   objectDef.getTypeName().equals("ExternalTable")) {
                            // Treat external tables in the same way as tables
                            if (script.getAction() == 6002) {
                                // Sequences, database links and external tables are dropped with
                                // the miscellaneous objects after tables, and created together
                                // with tables.
                                dropMiscDataObjects.add(script);
                            } else {
                                createTablesEtc.add(script);
                            }
                        } else if (objectDef.getTypeName().equals("Directory")) {
                            if (script.getAction() == 6002) {
                                dropDirectories.add(script);
                            } else {
                                createDirectories.add(script);
                            }
                        } else if (objectDef.getTypeName().equals("Dimension")) {
                            if (script.getAction() == 6002) {
                                dropDimensions.add(script);
                            } else {
                                createDimensions.add(script);
                            }
                        } else if (objectDef.getTypeName().equals("Cube")) {
                            if (script.getAction() == 6002) {
                                dropCubes.add(script);
                            } else {
                                createCubes.add(script);
                            }
                        } else if (objectDef.getTypeName().equals("TimeDimension")) {
                            // A TimeDimension drop runs with the view drops, while its create runs
                            // with the dimensions.
                            if (script.getAction() == 6002) {
                                dropViewsEtc.add(script);
                            } else {
                                createDimensions.add(script);
                            }
                        } else if (objectDef.getTypeName().equals("MaterializedView")) {
                            // Materialized views are dropped with views but created late, after
                            // library PL/SQL, so objects they depend on already exist.
                            if (script.getAction() == 6002) {
                                dropViewsEtc.add(script);
                            } else {
                                createMatViews.add(script);
                            }
                        }  else if (objectDef.getTypeName().equals("ObjectType") ||
                                    objectDef.getTypeName().equals("SQLCollection")) {
                            // Object types and collections are created before tables, which may
                            // use them as column types.
                            if (script.getAction() == 6002) {
                                dropMiscDataObjects.add(script);
                            } else {
                                createUserDefinedTypes.add(script);
                            }
                        } else if (objectDef.getTypeName().equals("View")) {
                	if (script.getAction() == 6002) {
	                    dropViewsEtc.add(script);
			} else {
  	                    createViewsEtc.add(script);
			}
                        } else if (objectDef.getTypeName().equals("StreamsCapture")) {
                	if (script.getAction() == 6002) {
	                    System.out.println("devuser:added the drop script");
                            dropCaptures.add(script);
			} else {
                            System.out.println("devuser: added the create script");
  	                    createCaptures.add(script);
			}
                        } else if (objectDef.getTypeName().equals("QueuePropagation")) {
                	// Propagations are dropped after captures and before queues, and created after
                	// queues.
                	if (script.getAction() == 6002) {
	                    dropQueuePropagations.add(script);
			} else {
  	                    createQueuePropagations.add(script);
			}
                        } else if (objectDef.getTypeName().equals("AdvancedQueue") ||
				   objectDef.getTypeName().equals("StreamsQueue")) {
                	// AdvancedQueue and StreamsQueue share one list. Queues are dropped before
                	// their queue tables and created after them.
                	if (script.getAction() == 6002) {
	                    dropQueues.add(script);
			} else {
	                    createQueues.add(script);
			}
                        } else if (objectDef.getTypeName().equals("QueueTable")) {
                	if (script.getAction() == 6002) {
	                    dropQueueTables.add(script);
			} else {
  	                    createQueueTables.add(script);
			}
                        } else if (objectDef.getTypeName().equals("CHANGESET")) {
                            // We process drop CHANGESET the same as DROP VIEW, and create CHANGESET 
                            // the same as create VIEW.
                	    if (script.getAction() == 6002) {
	                        // Changeset scripts follow the same lists as views.
	                        dropViewsEtc.add(script);
  			    } else {
  	                        createViewsEtc.add(script);
			    }
                        } else if (objectDef.getTypeName().equals("MiningModel")) {
                	    // Mining models are dropped after tables and created almost last, just
                	    // before PostGeneric objects.
                	    if (script.getAction() == 6002) {
	                        dropMiningModels.add(script);
			    } else {
  	                        createMiningModels.add(script);
			    }
                        } else if (objectDef.getTypeName().equals("PLSQLMap") ||
				   objectDef.getTypeName().equals("DataProfile") ||
				   objectDef.getTypeName().equals("DataAuditor") ) {
                            // PLSQLMap, DataProfile and DataAuditor scripts are dropped early and
                            // created in the mapping phase, after all data objects exist.
                            if (script.getAction() == 6002) {
                                dropPLSQL.add(script);
                            } else {
                                createMapPLSQL.add(script);
                            }
                        } else if (objectDef.getTypeName().equals("SupplementalLog")) {
                            // A SupplementalLog script is added to two lists, so the same script
                            // runs twice in one deployment: with the pre-PL/SQL drops and the view
                            // drops, or with the views and the post-map PL/SQL.
                            if (script.getAction() == 6002) {
                                dropPrePLSQL.add(script);
	                	dropViewsEtc.add(script);
			    } else {
  	                        createPostMapPLSQL.add(script);
	                        createViewsEtc.add(script);
			    }

                        } else if (objectDef.getTypeName().equals("StreamObjects")) {
                            // StreamObjects drop before map packages and create after them.
                            if (script.getAction() == 6002) {
                                dropPrePLSQL.add(script);
			    } else {
  	                        createPostMapPLSQL.add(script);
		            }

                        } else if (objectDef.getTypeName().equals("AQSubsciption") ||
                                   objectDef.getTypeName().equals("CDCSetup")) {
                            // The type name AQSubsciption is matched exactly as written here, so
                            // the definitions must use this spelling.
                            if (script.getAction() == 6002) {
                                dropPostPLSQL_1.add(script);
                            } else {
                                createPreMapPLSQL_3.add(script);
                            }
                        } else if (objectDef.getTypeName().equals("TTSSet")) {
                            // TTSSet scripts are kept apart because deployScriptList sends them to
                            // deployTTSSetScript instead of deployScript.
                            if (script.getAction() == 6002) {
                                dropTTSSet.add(script);
                            } else {
                                createTTSSet.add(script);
                            }
                        } else if (objectDef.getTypeName().equals("PreGeneric")) {
                            // PreGeneric creates run first among the creates; PreGeneric drops run
                            // first among the drops after the TTSSet lists.
                            if (script.getAction() == 6002) {
                                preDropObjects.add(script);
                            } else {
                                preDeployObjects.add(script);
                            }
                        } else if (objectDef.getTypeName().equals("PostGeneric")) {
                            // PostGeneric drops end the drop phase; PostGeneric creates end the
                            // whole deployment.
                            if (script.getAction() == 6002) {
                                postDropObjects.add(script);
                            } else {
                                postDeployObjects.add(script);
                            }
                        } else {    //LibraryFunction, LibraryPackage, LibraryProcedure, 
				    //LibraryTableFunction, etc..

                            if (script.getAction() == 6002) {
                                // Every unmatched type lands here, so a new top-level type deploys
                                // as library PL/SQL unless a branch is added above.
                                dropPLSQL.add(script);
                            } else {
                                createLibPLSQL.add(script);
                            }
                        }

                    } 
          
                    // Sub-object scripts are classified with the parent's type available, since an
                    // index goes to a different list depending on whether its parent is a table.
                    ObjectDefinitions subObjectDefs =
                        objectDef.getSubObjectDefinitions();
                    // Only one level of sub-objects is visited; sub-objects of sub-objects are not
                    // classified.
                    for (int s=0; s<subObjectDefs.getNumberOfObjects(); s++) {

                        ObjectDefinition subObjectDef = subObjectDefs.getObjectDefinition(s);
                        Scripts subScripts = subObjectDef.getScripts();
                        for (int ss=0; ss<subScripts.getNumberOfScripts(); ss++) {

                            Script script = subScripts.getScript(ss);
                            // The action is not checked for indexes, foreign keys, time units or
                            // comments, so any script of theirs, drop included, runs in the create
                            // phase.
                            if (subObjectDef.getTypeName().equals("Index")) {
                                if (objectDef.getTypeName().equals("Table")) {
                                    createTabIndexes.add(script);
                                } else {
                                    createMvIndexes.add(script);
                                }
                            } else if (subObjectDef.getTypeName().equals("ForeignKey") ||
                                       subObjectDef.getTypeName().equals("TimeUnits") ||
                                       subObjectDef.getTypeName().equals("Comment")) {
                                // Foreign keys run after tables, views, dimensions, cubes and
                                // materialized views have been created, so the tables they
                                // reference exist.
                                createForeignKeysEtc.add(script);

                            } else if (subObjectDef.getTypeName().equals("AQPayloadType")) {
                                // Payload types are created with tables, ahead of the queue tables
                                // that use them.
                                if (script.getAction() == 6002) {
	                            dropMiscDataObjects.add(script);
                                } else {
                                    createTablesEtc.add(script);
			        }
                            } else if (subObjectDef.getTypeName().equals("ShadowTable")) {
                                // Shadow table drops run with the table drops, so
                                // ForeignKeyManager also purges foreign keys that reference them.
                                if (script.getAction() == 6002) {
                                    dropTables.add(script);
                                } else {
                                    createTablesEtc.add(script);
                                }
                            } else if (subObjectDef.getTypeName().equals("OlapDimension")) {
                                // Drop scripts of OLAP, enabler and access-view dimensions and
                                // cubes match no list, so deployScriptList never sees them and
                                // never reports a run for them.
                                if (script.getAction() != 6002) {
                                    createOlapDimensions.add(script);
                                }
                            } else if (subObjectDef.getTypeName().equals("EnablerDimension")) {
                                if (script.getAction() != 6002) {
                                    createEnablerDimensions.add(script);
                                }
                            } else if (subObjectDef.getTypeName().equals("AccessViewDimension")) {
                                if (script.getAction() != 6002) {
                                    createAccessViewDimensions.add(script);
                                }
                            } else if (subObjectDef.getTypeName().equals("OlapCube")) {
                                if (script.getAction() != 6002) {
                                    createOlapCubes.add(script);
                                }
                            } else if (subObjectDef.getTypeName().equals("AggregationCube")) {
                                // Aggregation and materialized-view cubes are dropped before the
                                // cubes themselves and created after them.
                                if (script.getAction() == 6002) {
                                    dropAggregationCubes.add(script);
                                } else {
                                    createAggregationCubes.add(script);
                                }
                            } else if (subObjectDef.getTypeName().equals("MatViewCube")) {
                                if (script.getAction() == 6002) {
                                    dropMatViewCubes.add(script);
                                } else {
                                    createMatViewCubes.add(script);
                                }
                            } else if (subObjectDef.getTypeName().equals("EnablerCube")) {
                                if (script.getAction() != 6002) {
                                    createEnablerCubes.add(script);
                                }
                            } else if (subObjectDef.getTypeName().equals("AccessViewCube")) {
                                if (script.getAction() != 6002) {
                                    createAccessViewCubes.add(script);
                                }
                            } else if (subObjectDef.getTypeName().equals("StagingObjects")) {
                                // Staging objects are created first among the pre-map PL/SQL and
                                // dropped last among the post-PL/SQL drops, which is the reverse
                                // order.
                                if (script.getAction() == 6002) {
                                    dropPostPLSQL_3.add(script);
                                } else {
                                    createPreMapPLSQL_1.add(script);
                                }
                            } else if (subObjectDef.getTypeName().equals("AccessGrants")) {
                                // Access grants are created between staging objects and view
                                // redefinitions.
                                if (script.getAction() == 6002) {
                                    dropPostPLSQL_2.add(script);
                                } else {
                                    createPreMapPLSQL_2.add(script);
                                }
                            } else if (subObjectDef.getTypeName().equals("ViewRedefinition") ||
                                       subObjectDef.getTypeName().equals("DataMiningSetup")) {
                                if (script.getAction() == 6002) {
                                    dropPostPLSQL_1.add(script);
                                } else {
                                    createPreMapPLSQL_3.add(script);
                                }
                            } else if (subObjectDef.getTypeName().equals("Column") ||
                                       subObjectDef.getTypeName().equals("Partition")) {
                                // Columns and partitions have no scripts of their own to run
                            } else if (subObjectDef.getTypeName().equals("DataMiningBuildMap")) {
                		// Mining build maps follow PLSQLMap: dropped with the PL/SQL drops and
                		// created as mapping PL/SQL.
                		if (script.getAction() == 6002) {
	                            dropPLSQL.add(script);
			        } else {
  	                            createMapPLSQL.add(script);
                                }
                            } else {
                                // Any other sub-object type, such as PrimaryKey, UniqueKey or
                                // CheckConstraint, runs after table indexes whatever its action.
                                createPrimaryKeysEtc.add(script);
                            }
                        } 
                    }
                }
                        // Purge all foreign keys referencing the tables
                try {
                    // Runs before any drop list, so the table drops are not stopped by foreign
                    // keys from other tables. A failure is reported with 7001 and the drops still
                    // go ahead.
                    ForeignKeyManager.dropForeignKeys(deployConn, dropTables);
                } catch (SQLException except) {
                    context.reportMessage(7001, except);
                }

                // Now deploy the scripts in the appropriate order
                // Target database owned or not
                boolean isOwnedLocation =
                    (schemaKind != 3);

                // Process Drop TTSSet here.
                deployScriptList(deployConn, isOwnedLocation, context, dropTTSSet, validTTSSets);

                // TTSSet drops and creates run before every other list, both collecting names into
                // validTTSSets.
                deployScriptList(deployConn, isOwnedLocation, context, createTTSSet, validTTSSets);

                // From here on the drop lists run. Each call starts no script once m_command is
                // 22002, so an abort in one list skips the rest.
                deployScriptList(deployConn, isOwnedLocation, context, preDropObjects);

                // Supplemental log and stream object drops run before the map packages are
                // dropped.
                deployScriptList(deployConn, isOwnedLocation, context, dropPrePLSQL);

                // Map packages and library PL/SQL are dropped before the objects they read or
                // write.
                deployScriptList(deployConn, isOwnedLocation, context, dropPLSQL);

                // The three post-PL/SQL drop stages run in the reverse of their create order:
                // redefinitions and subscriptions, then grants, then staging objects.
                deployScriptList(deployConn, isOwnedLocation, context, dropPostPLSQL_1);
                deployScriptList(deployConn, isOwnedLocation, context, dropPostPLSQL_2);
                deployScriptList(deployConn, isOwnedLocation, context, dropPostPLSQL_3);

                // Derived cubes go before base cubes, and cubes before dimensions.
                deployScriptList(deployConn, isOwnedLocation, context, dropMatViewCubes);
                deployScriptList(deployConn, isOwnedLocation, context, dropAggregationCubes);
                deployScriptList(deployConn, isOwnedLocation, context, dropCubes);
                deployScriptList(deployConn, isOwnedLocation, context, dropDimensions);

                // The Streams and queue chain is taken down from capture through propagation and
                // queue to queue table.
                deployScriptList(deployConn, isOwnedLocation, context, dropCaptures);

                deployScriptList(deployConn, isOwnedLocation, context, dropQueuePropagations);

                deployScriptList(deployConn, isOwnedLocation, context, dropQueues);

                deployScriptList(deployConn, isOwnedLocation, context, dropQueueTables);

                // Views and materialized views are dropped before the tables under them.
                deployScriptList(deployConn, isOwnedLocation, context, dropViewsEtc);
                // Foreign keys that reference these tables were already purged above.
                deployScriptList(deployConn, isOwnedLocation, context, dropTables);

                // Mining models are dropped after tables.
                deployScriptList(deployConn, isOwnedLocation, context, dropMiningModels);

                deployScriptList(deployConn, isOwnedLocation, context, dropMiscDataObjects);

                // Directories are dropped last among real objects, after external tables that
                // refer to them.
                deployScriptList(deployConn, isOwnedLocation, context, dropDirectories);

                deployScriptList(deployConn, isOwnedLocation, context, postDropObjects);

                // The create phase begins with PreGeneric objects.
                deployScriptList(deployConn, isOwnedLocation, context, preDeployObjects);

                // Directories come before external tables, which are in the table list.
                deployScriptList(deployConn, isOwnedLocation, context, createDirectories);

                // Types come before tables that may use them as column types.
                deployScriptList(deployConn, isOwnedLocation, context, createUserDefinedTypes);
     
                // Tables, sequences, database links, external tables, shadow tables and payload
                // types are created together.
                deployScriptList(deployConn, isOwnedLocation, context, createTablesEtc);
                // Indexes on tables run straight after the tables, before keys, since key
                // constraints can use these indexes.
                deployScriptList(deployConn, isOwnedLocation, context, createTabIndexes);
                // Primary keys and other unlisted sub-objects.
                deployScriptList(deployConn, isOwnedLocation, context, createPrimaryKeysEtc);    
                // Views run after tables and keys, ahead of queue tables.
                deployScriptList(deployConn, isOwnedLocation, context, createViewsEtc);
                // The queue chain is built in the reverse of its drop order: tables, queues,
                // captures, propagations.
                deployScriptList(deployConn, isOwnedLocation, context, createQueueTables);

                deployScriptList(deployConn, isOwnedLocation, context, createQueues);
           
                deployScriptList(deployConn, isOwnedLocation, context, createCaptures);

                deployScriptList(deployConn, isOwnedLocation, context, createQueuePropagations);

                // Relational dimensions, then OLAP, enabler and access-view dimension scripts, all
                // before any cube.
                deployScriptList(deployConn, isOwnedLocation, context, createDimensions);
                deployScriptList(deployConn, isOwnedLocation, context, createOlapDimensions);
                deployScriptList(deployConn, isOwnedLocation, context, createEnablerDimensions);
                deployScriptList(deployConn, isOwnedLocation, context, createAccessViewDimensions);

                // Base cubes come before their OLAP, aggregation and materialized-view forms, then
                // the enabler and access-view cubes.
                deployScriptList(deployConn, isOwnedLocation, context, createCubes);
                deployScriptList(deployConn, isOwnedLocation, context, createOlapCubes);
                deployScriptList(deployConn, isOwnedLocation, context, createAggregationCubes);
                deployScriptList(deployConn, isOwnedLocation, context, createMatViewCubes);

                deployScriptList(deployConn, isOwnedLocation, context, createEnablerCubes);
                deployScriptList(deployConn, isOwnedLocation, context, createAccessViewCubes);

                // Library PL/SQL is created after all data objects and before materialized views,
                // which may call it.
                deployScriptList(deployConn, isOwnedLocation, context, createLibPLSQL);

                // Materialized views, then foreign keys and comments, then indexes on non-table
                // parents, which need the materialized views to exist.
                deployScriptList(deployConn, isOwnedLocation, context, createMatViews);
                // Foreign keys come after materialized views, so a key between any created objects
                // can be resolved.
                deployScriptList(deployConn, isOwnedLocation, context, createForeignKeysEtc);
                deployScriptList(deployConn, isOwnedLocation, context, createMvIndexes);

                // Pre-map stages: staging objects, grants, then redefinitions and subscriptions.
                deployScriptList(deployConn, isOwnedLocation, context, createPreMapPLSQL_1);
                deployScriptList(deployConn, isOwnedLocation, context, createPreMapPLSQL_2);
                deployScriptList(deployConn, isOwnedLocation, context, createPreMapPLSQL_3);

                // Map packages run once all their sources, targets and staging objects exist.
                deployScriptList(deployConn, isOwnedLocation, context, createMapPLSQL);

                deployScriptList(deployConn, isOwnedLocation, context, createPostMapPLSQL);

                // Mining models come after the maps, since build maps are in the map list.
                deployScriptList(deployConn, isOwnedLocation, context, createMiningModels);

                // PostGeneric creates end the run.
                deployScriptList(deployConn, isOwnedLocation, context, postDeployObjects);
   
                // Set the final status for each top-level object
                for (int t=0; t<objectDefs.getNumberOfObjects(); t++) {
                    // Second pass: every top-level object gets a final status, and then each of
                    // its sub-objects does.
                    ObjectDefinition objectDef = objectDefs.getObjectDefinition(t);

	            // 10004 is the value the status queries below also return when they cannot tell.
	            int topLevelObjectFinalStatus = 10004;
                    // A TTSSet counts as 10001 when its name is in validTTSSets, else 10002. A
                    // successful TTSSet script adds only the name of its own object, so with
                    // TTSSets A and B, a success for A alone marks only A 10001.
                    if (objectDef.getTypeName().equals("TTSSet")) {
                        if (validTTSSets.contains(objectDef.getName())) {
                            topLevelObjectFinalStatus = 10001;
                        } else {
                            topLevelObjectFinalStatus = 10002;
                        }                    
                    } else if ((objectDef.getTypeName().equals("SupplementalLog")) || 
                            (objectDef.getTypeName().equals("AQSubsciption")) || 
                            (objectDef.getTypeName().equals("StreamObjects")) || 
                            (objectDef.getTypeName().equals("CDCSetup"))  ||
                            (objectDef.getTypeName().equals("Cube")) ||
                            (objectDef.getTypeName().equals("DataProfile")) ||
                            (objectDef.getTypeName().equals("PreGeneric")) ||
                            (objectDef.getTypeName().equals("PostGeneric")) ||
                            (objectDef.getTypeName().equals("QueuePropagation")) ||
                            (objectDef.getTypeName().equals("Dimension") &&
                                ((objectDef.getImplTypeName() == null) ||
                                 objectDef.getImplTypeName().equals("AWDimension")))) {
		    // The status follows the scripts: active if any script is not a drop
                    topLevelObjectFinalStatus = 10003;
                    // For these types the status follows their scripts, not the database. For
                    // example, a Cube with only a drop script gets 10003, and one with any create
                    // script gets 10001. A Dimension qualifies only with no implementation type or
                    // AWDimension.
                    Scripts scripts = objectDef.getScripts();
                    int numScripts = scripts.getNumberOfScripts();
                    // A qualifying Dimension with no scripts at all is taken as 10001.
                    if ((numScripts == 0) && objectDef.getTypeName().equals("Dimension")) {
                        topLevelObjectFinalStatus = 10001;
                    } else {
                        for (int s=0; s<numScripts; s++) {
                            Script script = scripts.getScript(s);
                            if (script.getAction() != 6002) {
                                topLevelObjectFinalStatus = 10001;
                            }
                        }
                    }
                    } else if (objectDef.getTypeName().equals("DataAuditor")) {
		    // DataAuditor objects take the status of their PL/SQL map package
		    topLevelObjectFinalStatus = getObjectStatus(deployConn, context, objectDef.getName(),
								"PLSQLMap", "PLSQLMap", schema);
                    } else {
	            // Other types are looked up in the database by name, type and implementation type
	            // in the store schema. A failed lookup is reported and gives 10004.
	            topLevelObjectFinalStatus = getObjectStatus(deployConn, context, objectDef.getName(),
							        objectDef.getTypeName(), 
							        objectDef.getImplTypeName(), schema);
                    }
                    // Sub-object statuses are set after this one, because the default branch
                    // copies it.
                    objectDef.setFinalStatus(topLevelObjectFinalStatus);

                    ObjectDefinitions subObjectDefs =
                        objectDef.getSubObjectDefinitions();
                    for (int s=0; s<subObjectDefs.getNumberOfObjects(); s++) {
                        ObjectDefinition subObjectDef = subObjectDefs.getObjectDefinition(s);
                        String subType = subObjectDef.getTypeName();
                        // Keys and check constraints are checked as constraints by name in the
                        // schema.
                        if (subType.equals("ForeignKey") ||
                            subType.equals("PrimaryKey") ||
                            subType.equals("UniqueKey") ||
                            subType.equals("CheckConstraint")) {
                            subObjectDef.setFinalStatus(
                                getConstraintStatus(deployConn, context,
                                                    subObjectDef.getName(), schema));
                        } else if (subType.equals("DataMiningBuildMap")) {
                            String scriptName = subObjectDef.getName();
                            // The package name is the build map name before its last underscore;
                            // MAP_01 gives MAP. The name must contain an underscore for this
                            // substring to work.
                            String packageName =
                                scriptName.substring(0, scriptName.lastIndexOf('_'));
                            subObjectDef.setFinalStatus(
                                getObjectStatus(deployConn, context, packageName, subObjectDef.getTypeName(),
                                                subObjectDef.getImplTypeName(), schema));
                        } else if (subType.equals("Index") ||
                                   subType.equals("AQPayloadType") ||
                                   subType.equals("ShadowTable") ||
                                   subType.equals("OlapDimension") ||
                                   subType.equals("OlapCube")) {
                            // Indexes, payload types, shadow tables and OLAP dimensions and cubes
                            // are looked up as database objects of their own.
                            subObjectDef.setFinalStatus(
                              getObjectStatus(deployConn, context,
						      subObjectDef.getName(),
						      subObjectDef.getTypeName(),
						      subObjectDef.getImplTypeName(), schema));
                        } else {
                            // Every other sub-object, columns and partitions included, takes the
                            // parent's status.
                            subObjectDef.setFinalStatus(topLevelObjectFinalStatus);
                        }
                    }
                }
            }
        } finally {
            if (deployConn != null) {
                try {
                    // A close failure is reported with 7003 and not rethrown, so it does not hide
                    // an exception already leaving the try block.
                    DatabaseConnectionFactory.close(deployConn);
                } catch (Exception except) {
                    context.reportMessage(7003, except);
                }
            }
        }
    }

    /**
     * Does nothing. Abort is seen by polling isAbortRequested on the context and on the object
     * definition's context.
     */
    public void abort() {
    }

    /**
     * Query the database to determine whether the object is deployed or not.
     *
     * @return the object status, 10004 if it cannot be determined
     */
    private int getObjectStatus(Connection deployConn, DeploymentContext context,
                                String name, String type, String implType, String containingSchema) 
      throws InfrastructureException {

        // 10004 is kept when the lookup throws; the exception is reported with 7001 and not
        // rethrown, so one failed lookup does not stop the status pass.
        int result = 10004;
        try {
 	    // The platform user is passed as well, so the lookup knows which platform the object
 	    // belongs to.
 	    result = DatabaseObjectStatusManager.getObjectStatus(deployConn, name, type, 
                                                                 implType, containingSchema, context.getPlatformUser());
        } catch (Exception except) {
            context.reportMessage(7001, except);
        }
        return result;
    }

    /**
     * Query the database to determine whether the constraint is deployed or not.
     *
     * @return the constraint status, 10004 if it cannot be determined
     */
    private int getConstraintStatus(Connection deployConn, DeploymentContext context,
                                    String name, String containingSchema) 
      throws InfrastructureException {

        // Same handling as getObjectStatus: 10004 and a 7001 report on any exception.
        int result = 10004;
        try {
 	    result = DatabaseObjectStatusManager.getConstraintStatus(deployConn, name, containingSchema);
        } catch (Exception except) {
            context.reportMessage(7001, except);
        }
        return result;
    }

    /**
     * Variant for lists whose successful runs need not be collected.
     */
    private void deployScriptList(Connection deployConn,
                                  boolean isOwnedLocation, DeploymentContext context, List list)
        throws InfrastructureException {

        deployScriptList(deployConn, isOwnedLocation, context, list, null);
    }

    /**
     * Runs the scripts of one list in order, choosing per script by its run audit status. Names go
     * into validObjects only when it is non-null and a script returns 15002.
     */
    private void deployScriptList(Connection deployConn,
                                  boolean isOwnedLocation,
                                  DeploymentContext context,
                                  List list, HashSet validObjects)
        throws InfrastructureException {

        // stop when an abort (22002) has been requested
        for (int s=0; s<list.size() && (m_command != 22002); s++) {
            // The loop test is made before each script, so a 22002 left by a previous script or
            // list keeps any script from starting.
            Script script = (Script) list.get(s);
            // 15001 scripts are reported as ended without a start; 15005 scripts are started and
            // ended around a real run; any other status is skipped with no report.
            int runStatus = script.getRunAuditStatus();
            switch (runStatus) {
            case 15001 :
                // Such a script runs only while m_command is 22001. deployScript leaves 22003
                // after a normal run, so a 15001 script reached after another script has run is
                // reported as 15003 without being executed.
                int status = 15003;
                if (m_command == 22001) {
                    status = deployScript(deployConn, isOwnedLocation, context, script);
                }
                // Only the name of this script's object is added.
                if ((status == 15002)
                        && (validObjects != null)) {
                    validObjects.add(script.getObjectDefinition().getName());
                }
                script.reportOperationEnd(status);
                break;
            case 15005 :
                // A script whose parent's create script failed is skipped with no start or end
                // report.
                if (shouldAttemptScriptRun(script)) {
                    script.reportOperationStart();
                    int status1 = -1;
                    if (script.getObjectDefinition().getTypeName().equals("TTSSet")) {
                        // TTSSet scripts get their own path. The static connections and the helper
                        // are closed after each one, whatever status it returned.
                        status1 = deployTTSSetScript(deployConn, isOwnedLocation, context, script);
                        // release shared tm connections
                        m_tmHelper.closeConnection(m_srcConn);
                        m_tmHelper.closeConnection(m_tgtConn);
                        m_tmHelper.close();
                    } else {
                        // Every other script is split into statements and executed on the deploy
                        // connection.
                        status1 = deployScript(deployConn, isOwnedLocation, context, script);
                    }
                    if ((status1 == 15002)
                            && (validObjects != null)) {
                        validObjects.add(script.getObjectDefinition().getName());
                    }

                    // Always paired with the reportOperationStart above.
                    script.reportOperationEnd(status1);
                }
                break;
            default :
                break;
            }
        }


    }

    /**
     * Returns false only when the parent has a create script (action 6001) with exactly one run,
     * and that run's audit status is 15004. A parent with no such script, or with several runs,
     * allows the run, and so does a script with no parent. With several create scripts, the last
     * one that has exactly one run decides.
     */
    private boolean shouldAttemptScriptRun(Script script)
       throws InfrastructureException {

        boolean result = true;

        ObjectDefinition parentDef =
            script.getObjectDefinition().getParentObject();
        if (parentDef != null) {
            Scripts parentScripts = parentDef.getScripts();
            for (int ps=0; ps<parentScripts.getNumberOfScripts(); ps++) {
                Script parentScript = parentScripts.getScript(ps);
                // only the parent's create script (6001) counts
                if (parentScript.getAction() == 6001) {
                    ScriptRuns parentScriptRuns =
                        parentScript.getRuns();
                    if (parentScriptRuns.getNumberOfRuns() == 1) {

                        ScriptRun parentScriptRun =
                            parentScriptRuns.getRun(0);
                        // For example, when a table's create run failed with 15004, its index
                        // scripts are not started.
                        result = (parentScriptRun.getAuditStatus() !=
                            15004);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Runs one script's statements on the deploy connection and returns 15002 when all ran, or
     * 15004 on failure or refusal. While reportMessage or compile-error reporting returns 22001,
     * the whole text is run again from its first statement, including statements that already
     * succeeded.
     */
    private int deployScript(Connection deployConn,
            boolean isOwnedLocation,
            DeploymentContext context,
            Script script) throws InfrastructureException {

        int result = 15003;
        ObjectDefinition objectDef = script.getObjectDefinition();
        String text = script.getText();

        // DB Link scripts reference {{<dblink>.User}}; substitute
        // {{<dblink>.Schema}} before replacing the embedded tokens
        // by the real parameter values.
        if (objectDef.getTypeName().equals("DatabaseLink")) {
            // Only the first ".User}}" is changed, so a link script naming the user token twice
            // keeps the second one. For example {{L1.User}} becomes {{L1.Schema}} before the
            // parameters are filled in.
            text =
                replaceSubstring(text, ".User}}", ".Schema}}");
        }
        // Store parameters replace the {{...}} tokens once, before the loop, so every retry runs
        // the same text.
        text = context.replaceStoreParameters(script, text, "{{", "}}");

        // Forces at least one pass; the loop ends as soon as the outcome sets any other value.
        m_command = 22001;
        while (m_command == 22001) {
            // Map packages and data auditors may only go to an owned location. A retry answer of
            // 22001 only repeats this refusal.
            if (((objectDef.getTypeName().equals("PLSQLMap")) ||
                 (objectDef.getTypeName().equals("DataAuditor")))
		&& !isOwnedLocation) {

                result = 15004;
                m_command = script.reportMessage(7003, new TargetLocationOwnershipError());
            } else {
                // A new ScriptManager is made on every pass, so a retry starts again from the
                // first statement.
                ScriptManager scriptManager = new ScriptManager(text);
                try {
                    while (scriptManager.nextStatement()) {
                        switch (scriptManager.getType()) {
                        // Type 7 is a SQL*Plus script kept in a database directory object. Its
                        // file is read through the platform connection and fed to a native
                        // SQL*Plus run that logs in to the store database.
                        case 7 :
                            // SQL*Plus script read from a directory object
                            Store store = context.getStore();

                            store.getParameter("NetServiceName");
                            // Host, port and service build a connect descriptor here, whereas the
                            // JDBC connection in deploy may use a net service name.
                            String host =
                                (String) store.getParameter("Host");
                            String port =
                                (String) store.getParameter("Port");
                            String service =
                                (String) store.getParameter("Service");
                            store.getParameter("Schema");
                            String connectAs =
                                (String) store.getParameter("ConnectAs");
                            String passwd =
                                (String) store.getParameter("Password");
                            String stmtText =
                                scriptManager.getStatement();
    
	                    NativeSQLPlusOperator op = new NativeSQLPlusOperator();
                            java.util.Vector cmdArgs = new java.util.Vector();
    
                            // With host h, port 1600 and service s this gives
                            // (DESCRIPTION=(ADDRESS=(HOST=h)(PROTOCOL=tcp)(PORT=1600))(CONNECT_DATA=(SERVICE_NAME=s))).
                            StringBuffer connStringBuffer = new StringBuffer(
                                               "(DESCRIPTION=")
                                               .append("(ADDRESS=")
                                               .append("(HOST=")
                                               .append(host)
						                       .append(")")
						               .append("(PROTOCOL=tcp)")
						               .append("(PORT=")
						               .append(port)
						               .append("))")
						        .append("(CONNECT_DATA=")
						        .append("(SERVICE_NAME=")
						        .append(service)
						        .append(")))");

                                String connString = connStringBuffer.toString();
    
                            // The login argument takes the form connectAs/password@descriptor.
                            cmdArgs.addElement(
                                new StringBuffer().append(connectAs).append("/")
                                                  .append(passwd)
                                                  .append("@")
                                                  .append(connString).toString());
                            // The operator gets the literal @${Task.Input} as its script argument;
                            // the file text goes in as the output argument below.
                            cmdArgs.addElement("@${Task.Input}");
                            String fileName = null;
                            String dirName = null;
				        	// The first character of the statement is always dropped. With the
				        	// separator /, statement xDIR/sub/a.sql gives directory DIR and file
				        	// a.sql, while xDIR alone gives DIR for both.
				        	if (stmtText.lastIndexOf(m_jvmFileSep) != -1){
				        		 fileName = stmtText.substring(stmtText.lastIndexOf(m_jvmFileSep)+1);
				        	}
					else{
				                 fileName = stmtText.substring(1);
					}
    
					if (stmtText.indexOf(m_jvmFileSep) != -1){
				        	dirName = stmtText.substring(1,stmtText.indexOf(m_jvmFileSep));
					}
					else{
				                dirName = stmtText.substring(1);
					}

                            // The file is read through the platform connection rather than the
                            // deploy connection, so the directory object must be visible to the
                            // platform user.
                            String output = getFileContents(context,
                                                            context.getPlatformConnection(), dirName, fileName);

                            // Any failure in the operator leads to the catch below, as any
                            // statement failure does.
                            op.executeCommand(context, cmdArgs, output, null);

                            break;
                        // Types 3 to 6 run as plain JDBC statements; every other type is skipped
                        // with no error.
                        case 3 :
                        case 4 :
                        case 5 :
                        case 6 :
                            // A new statement is made for every SQL statement and closed even when
                            // execution fails.
                            Statement jdbcStmt = deployConn.createStatement();

                            try {
                                stmtText = scriptManager.getStatement();
                                // executeQuery is used for every kind of statement, so the driver
                                // must accept DDL and PL/SQL through it.
                                jdbcStmt.executeQuery(stmtText);
                            } finally {
                                jdbcStmt.close();
                            }
                            break;
                        default :
                            break;
                        }

                    }
                    // Reached only after every statement ran; 22003 ends the loop unless
                    // compile-error reporting changes it.
                    result = 15002;
                    m_command = 22003;
                } catch (Exception except) {
                    // Any exception, SQL or otherwise, gives 15004. When reportMessage answers
                    // 22001 the script is retried, and any other answer ends the loop.
                    result = 15004;
                    m_command = script.reportMessage(7003, except);

                }
            }


            // Compile errors are read only after a normal finish and only for create scripts.
            // reportCompileErrors returns the last reportMessage answer, so a 22001 from it makes
            // the loop run the script again.
            if (m_command == 22003 &&
                script.getAction() != 6002) {
                String objectType = objectDef.getTypeName();
                // The object type maps to the type names used in the user_errors view: VIEW,
                // MATERIALIZED VIEW, PROCEDURE, TYPE, FUNCTION or PACKAGE.
                if (objectType.equals("View")) {
                    m_command = reportCompileErrors(deployConn, objectDef,
                                                    script, "VIEW");
                } else if (objectType.equals("MaterializedView")) {
                    m_command = reportCompileErrors(deployConn, objectDef,
                                                    script, "MATERIALIZED VIEW");
	  
                } else if (objectType.equals("LibraryProcedure")) {
                    m_command = reportCompileErrors(deployConn, objectDef,
                                                    script, "PROCEDURE");
                } else if (objectType.equals("ObjectType") ||
                           objectType.equals("SQLCollection")) {
                    m_command = reportCompileErrors(deployConn, objectDef,
                                                    script, "TYPE");
                } else if (objectType.equals("LibraryFunction") ||
                           objectType.equals("LibraryTableFunction")) {
                    m_command = reportCompileErrors(deployConn, objectDef,
                                                    script, "FUNCTION");
                } else if (objectType.equals("PLSQLMap") ||
			   objectType.equals("DataAuditor") ||
                           objectType.equals("LibraryPackage") ||
                           objectType.equals("DataMiningBuildMap")) {
                    // Package-like objects are checked first as PACKAGE and then as PACKAGE BODY.
                    m_command = 
                        reportCompileErrors(deployConn, objectDef, script,
                                            "PACKAGE");
                    if (m_command == 22003) {
                        // Reporting on the package was not interrupted,
                        // so report errors on the package body as well.
                        m_command =
                            reportCompileErrors(deployConn, objectDef, script,
                                                "PACKAGE BODY");
                    }
                }
            }
        }
        // An abort request on the object's context turns any outcome into 22002, which stops
        // deployScriptList before its next script.
        if (objectDef.getContext().isAbortRequested()) {
            m_command = 22002;
        }

        return result;
    }

    /**
     * Chooses the TTSSet path by action: 6002 drops the target tablespaces, and anything else runs
     * the full transport.
     */
    private int deployTTSSetScript(Connection deployConn,
                                   boolean isOwnedLocation,
                                   DeploymentContext context,
                                   Script script)
        throws InfrastructureException {

        // cleanup records belong to one TTSSet script only
        m_srcTablespacesToRestore = null;
        m_srcTablespaceOriginalStatuses = null;
        m_tablespacesToDropAtCleanup = null;
        m_filesToRemoveAtCleanup.clear();
        m_usersToDropAtCleanup.clear();

        if (script.getAction() == 6002) {
            return deployDropTTSSetScript(deployConn,
				          isOwnedLocation, context, script);
        } else {
            return deployCreateTTSSetScript(deployConn,
				            isOwnedLocation, context, script);
        }
    }
  
    /**
     * Runs a TTSSet create script in sixteen steps. It parses parameters, object lists and command
     * sections from the script text, connects to target and source, makes source tablespaces read
     * only, exports, copies or transfers by ftp, manages users, converts with rman, imports,
     * restores statuses, creates directories and transfers flat files. Every failure reports with
     * 7003, runs tmAbortCleanup and returns 15004, and an abort request is checked between steps.
     * Only a full run returns 15002.
     */
    private int deployCreateTTSSetScript(Connection deployConn,
                                         boolean isOwnedLocation,
                                         DeploymentContext context,
                                         Script script)
        throws InfrastructureException {
       
        // Stays 15003 until the end; every early exit returns 15004 directly.
        int result = 15003;

	// parse the script buffer to get the context parameters
	String transportTablespaces = null;
	String deployAll = null;
	String srcLocName = null;
	String srcHostName = null;
	String srcService = null;
	String srcPort = null;
	String[] srcTablespaces = null;
	String[] srcDatafiles = null;
	String[] srcSchemas = null;
	String tgtLocName = null;
	String tgtOSType = null;
        String[] tgtTablespaces = null;
	String[] tgtDropTablespaces = null;
        String[] tgtDatafiles = null;
	String[] tgtReuseDatafiles = null;
        String[] tgtSchemas = null;
	String[] tgtSchemaDefaultTablespaces = null;
	String[] tgtSchemaExistsActions = null;
	String[] tgtSchemaDoesntExistActions = null;
	String[] tgtSchemaCopySourceSchemas = null;
	String[] tgtSchemaLocations = null;

	// Maps each schema name from the object section to a Hashtable of object type to the objects
	// added by the helper. Step 9 reads each value back as a HashSet.
	Hashtable schemaToContent = new Hashtable();
	// Collects source schemas whose copy flag is Yes.
	HashSet schemasToCopy = new HashSet();
	
	// Get store for the current tts deployment.
	Store ttsStore = context.getStore();

        // Host, service and port of the target come from the store, not from the script text.
        String tgtHostName = (String)ttsStore.getParameter("Host");
        String tgtService = (String)ttsStore.getParameter("Service");
        String tgtPort = (String)ttsStore.getParameter("Port");

	String tgtUsername = (String)ttsStore.getParameter("ConnectAs");
	String tgtPassword = (String)ttsStore.getParameter("Password");

	// One tokenizer is consumed by all the parsing loops below in turn, so the sections must
	// appear in the order they are read. StringTokenizer skips empty lines.
	StringTokenizer tokenizer = new StringTokenizer(script.getText(), "\n");
	// Parameter section: reads lines until TARGET_SCHEMA_LOCATIONS or the end of the text.
	while (true) {

            // Read the next script line
	    if (!tokenizer.hasMoreTokens()) {
		break;
	    }
            String nextLine = tokenizer.nextToken();

	    // Lines starting with two spaces and # are comments.
	    if (nextLine.startsWith("  #")) {
		continue;
	    }

	    String curLine = nextLine;
      
	    // Each parameter is read from a line such as "  - SOURCE_HOST: h1", with the value
	    // starting two characters after the first colon, so here h1. The trailing colon in each
	    // key keeps TARGET_TABLESPACES from matching TARGET_TABLESPACES_DROP_EXISTING_TABLESPACES,
	    // and TARGET_DATAFILES from matching its REUSE key.
	    if (curLine.indexOf("- TRANSPORT_TABLESPACES:") != -1) {
		transportTablespaces = curLine.substring(curLine.indexOf(":") + 2);
	    } else if (curLine.indexOf("- DEPLOY_ALL_OBJECTS:") != -1) {
		deployAll = curLine.substring(curLine.indexOf(":") + 2);
	    } else if (curLine.indexOf("- SOURCE_LOCATION_NAME:") != -1) {
		srcLocName = curLine.substring(curLine.indexOf(":") + 2);
	    } else if (curLine.indexOf("- SOURCE_HOST:") != -1) {
		srcHostName = curLine.substring(curLine.indexOf(":") + 2);
	    } else if (curLine.indexOf("- SOURCE_SERVICE:") != -1) {
		srcService = curLine.substring(curLine.indexOf(":") + 2);
	    } else if (curLine.indexOf("- SOURCE_PORT:") != -1) {
		srcPort = curLine.substring(curLine.indexOf(":") + 2);
	    } else if (curLine.indexOf("- SOURCE_TABLESPACES:") != -1) {
		// List values are split by listToArray on commas and spaces, so "A, B" gives [A, B].
		// Arrays such as source datafiles, target datafiles and reuse flags are matched by index
		// and must line up.
		srcTablespaces = listToArray(curLine.substring(curLine.indexOf(":") + 2), ", ");
	    } else if (curLine.indexOf("- SOURCE_DATAFILES:") != -1) {
		srcDatafiles = listToArray(curLine.substring(curLine.indexOf(":") + 2), ", ");
	    } else if (curLine.indexOf("- SOURCE_SCHEMAS:") != -1) {
		srcSchemas = listToArray(curLine.substring(curLine.indexOf(":") + 2), ", ");
	    } else if (curLine.indexOf("- TARGET_LOCATION_NAME:") != -1) {
		tgtLocName = curLine.substring(curLine.indexOf(":") + 2);
	    } else if (curLine.indexOf("- TARGET_OS_TYPE:") != -1) {
		tgtOSType = curLine.substring(curLine.indexOf(":") + 2);
	    } else if (curLine.indexOf("- TARGET_WORK_DIRECTORY:") != -1) {
		// A line with nothing after the colon would make substring throw, so the line must carry a
		// value or DEFAULT.
		m_tgtWorkDir = curLine.substring(curLine.indexOf(":") + 2);
		if ((m_tgtWorkDir == null) || m_tgtWorkDir.equals("") || m_tgtWorkDir.equalsIgnoreCase("DEFAULT")) {
		    // The fallback directory is the runtime_home platform property.
		    m_tgtWorkDir = context.getPlatformPropertyValue("runtime_home");
		}
	    } else if (curLine.indexOf("- TARGET_TABLESPACES:") != -1) {
		tgtTablespaces = listToArray(curLine.substring(curLine.indexOf(":") + 2), ", ");
	    } else if (curLine.indexOf("- TARGET_TABLESPACES_DROP_EXISTING_TABLESPACES:") != -1) {
		tgtDropTablespaces = listToArray(curLine.substring(curLine.indexOf(":") + 2), ", ");
	    } else if (curLine.indexOf("- TARGET_DATAFILES:") != -1) {
		tgtDatafiles = listToArray(curLine.substring(curLine.indexOf(":") + 2), ", ");
		// process DEFAULT's
		for (int i=0; tgtDatafiles != null && i<tgtDatafiles.length; i++) {
		    // A DEFAULT prefix is replaced by the work directory, so with work directory /w,
		    // DEFAULT/ts1.dbf becomes /w/ts1.dbf. substring(7) drops exactly the seven letters of
		    // DEFAULT.
		    if (tgtDatafiles[i].startsWith("DEFAULT")) {
			tgtDatafiles[i] = new StringBuffer().append(m_tgtWorkDir).append(tgtDatafiles[i].substring(7)).toString();
		    }
		}
	    } else if (curLine.indexOf("- TARGET_DATAFILES_REUSE_DATAFILES:") != -1) {
		tgtReuseDatafiles = listToArray(curLine.substring(curLine.indexOf(":") + 2), ", ");
	    } else if (curLine.indexOf("- TARGET_SCHEMAS:") != -1) {
		// SOURCE_SCHEMAS must come earlier in the text, since DEFAULT target schemas are filled
		// from it by index.
		tgtSchemas = listToArray(curLine.substring(curLine.indexOf(":") + 2), ", ");
		// process DEFAULT's
		for (int i=0; i<tgtSchemas.length; i++) {
		    if (tgtSchemas[i].equalsIgnoreCase("DEFAULT") || tgtSchemas[i].equals("")) {
			// For example, target list [DEFAULT, T2] with source list [S1, S2] becomes [S1, T2].
			tgtSchemas[i] = srcSchemas[i];
		    }
		}   	    
	    } else if (curLine.indexOf("- TARGET_SCHEMA_DEFAULT_TABLESPACES:") != -1) {
		tgtSchemaDefaultTablespaces = listToArray(curLine.substring(curLine.indexOf(":") + 2), ", ");
	    } else if (curLine.indexOf("- TARGET_SCHEMA_EXISTS_ACTIONS:") != -1) {
		tgtSchemaExistsActions = listToArray(curLine.substring(curLine.indexOf(":") + 2), ", ");
	    } else if (curLine.indexOf("- TARGET_SCHEMA_DOESNT_EXIST_ACTIONS:") != -1) {
		tgtSchemaDoesntExistActions = listToArray(curLine.substring(curLine.indexOf(":") + 2), ", ");
	    } else if (curLine.indexOf("- TARGET_SCHEMA_COPY_SOURCE_SCHEMAS:") != -1) {
		tgtSchemaCopySourceSchemas = listToArray(curLine.substring(curLine.indexOf(":") + 2), ", ");

		// Needs SOURCE_SCHEMAS parsed first; each Yes adds the source schema at the same index.
		for (int i=0; i<tgtSchemaCopySourceSchemas.length; i++) {
		    if (tgtSchemaCopySourceSchemas[i].equalsIgnoreCase("Yes")) {
			schemasToCopy.add(srcSchemas[i]);
		    }
		}
	    } else if (curLine.indexOf("- TARGET_SCHEMA_LOCATIONS:") != -1) {
		// The last parameter line. The break leaves the tokenizer just after it for the
		// object-list section.
		tgtSchemaLocations = listToArray(curLine.substring(curLine.indexOf(":") + 2), ", ");
		// last parameter line, schema contents follow
		break;
	    } else {
		continue;
	    }
	}
	
	// read the schema contents
        String currentSchema = null;
	Hashtable currentContent = null;
	// NONE until a type header is seen, so item lines before the first header are ignored.
	String currentObjType = "NONE";

	// Object-list section: each Schema: header is followed by type headers and item lines, up to
	// the Section 5 line.
	while (true) {
            // Read the next script line
	    if (!tokenizer.hasMoreTokens()) {
		break;
	    }
            String nextLine = tokenizer.nextToken();

	    String curLine = nextLine;
	    // A repeated Schema: header reuses that schema's existing table, so its lists merge. Each
	    // header resets the type to NONE.
	    if (curLine.indexOf("Schema:") != -1) {
		// Get the name of the object
		currentSchema = curLine.substring(curLine.indexOf(":") + 2);
		currentContent = (Hashtable)schemaToContent.get(currentSchema);
		if (currentContent == null) {
		    currentContent = new Hashtable();
		    schemaToContent.put(currentSchema, currentContent);
		}
		currentObjType = "NONE";
	    } else if (curLine.indexOf("TABLE:") != -1) {
		currentObjType = "TABLE";
	    } else if (curLine.indexOf("MATERIALIZED_VIEW:") != -1) {
		// MATERIALIZED_VIEW is tested before VIEW, because a MATERIALIZED_VIEW: line also contains
		// VIEW:. Headers are all tested before item lines, so an item line containing any header
		// text switches the type instead of being added.
		currentObjType = "MATERIALIZED_VIEW";
	    } else if (curLine.indexOf("VIEW:") != -1) {
		currentObjType = "VIEW";
	    } else if (curLine.indexOf("SEQUENCE:") != -1) {
		currentObjType = "SEQUENCE";
	    } else if (curLine.indexOf("DIMENSION:") != -1) {
		currentObjType = "DIMENSION";
	    } else if (curLine.indexOf("CUBE:") != -1) {
		currentObjType = "CUBE";
	    } else if (curLine.indexOf("ET:") != -1) {
		// The test is for the text ET: anywhere in the line, so any line containing it counts as
		// an ET header.
		currentObjType = "ET";
	    } else if (curLine.indexOf("AQ:") != -1) {
		currentObjType = "AQ";
	    } else if (curLine.indexOf("FUNCTION:") != -1) {
		currentObjType = "FUNCTION";
	    } else if (curLine.indexOf("PROCEDURE:") != -1) {
		currentObjType = "PROCEDURE";
	    } else if (curLine.indexOf("PACKAGE:") != -1) {
		currentObjType = "PACKAGE";
	    } else if (currentObjType.equals("TABLE") && curLine.indexOf("-") != -1) {
		// An item line needs a dash and a current type; the helper parses the object from the
		// whole line.
		m_tmHelper.addObj(currentContent, "TABLE", curLine);
	    } else if (currentObjType.equals("MATERIALIZED_VIEW") && curLine.indexOf("-") != -1) {
		m_tmHelper.addObj(currentContent, "MATERIALIZED_VIEW", curLine);
	    } else if (currentObjType.equals("VIEW") && curLine.indexOf("-") != -1) {
		m_tmHelper.addObj(currentContent, "VIEW", curLine);
	    } else if (currentObjType.equals("SEQUENCE") && curLine.indexOf("-") != -1) {
		m_tmHelper.addObj(currentContent, "SEQUENCE", curLine);
	    } else if (currentObjType.equals("DIMENSION") && curLine.indexOf("-") != -1) {
		m_tmHelper.addObj(currentContent, "DIMENSION", curLine);
	    } else if (currentObjType.equals("CUBE") && curLine.indexOf("-") != -1) {
		m_tmHelper.addObj(currentContent, "CUBE", curLine);
	    } else if (currentObjType.equals("ET") && curLine.indexOf("-") != -1) {
		m_tmHelper.addObj(currentContent, "ET", curLine);
	    } else if (currentObjType.equals("AQ") && curLine.indexOf("-") != -1) {
		m_tmHelper.addObj(currentContent, "AQ", curLine);
	    } else if (currentObjType.equals("FUNCTION") && curLine.indexOf("-") != -1) {
		m_tmHelper.addObj(currentContent, "FUNCTION", curLine);
	    } else if (currentObjType.equals("PROCEDURE") && curLine.indexOf("-") != -1) {
		m_tmHelper.addObj(currentContent, "PROCEDURE", curLine);
	    } else if (currentObjType.equals("PACKAGE") && curLine.indexOf("-") != -1) {
		m_tmHelper.addObj(currentContent, "PACKAGE", curLine);
            } else if (curLine.indexOf("Section 5:") != -1) {
		// Item tests come first, so the Section 5 line must not contain a dash while a type is
		// current, or it is added as an object.
		break;
	    } else {
		continue;
	    }
	}

        String expScriptName = null;
	String cpyScriptName = null;
        String impScriptName = null;
	String rmanScriptName = null;
	String delScriptName = null;
        String rmfilesScriptName = null;
        String impParName = null;
	
	String srcUsername = null;
	String srcPassword = null;
        String srcConnString = null;
	
	// Parse section 5 of script text into Vector elements
        Vector exps = new Vector();
	// Skips to the export section marker.
	while (true) {
            if (!tokenizer.hasMoreTokens()) {
                break;
            }
            String nextLine = tokenizer.nextToken();
	    if (nextLine.startsWith("# begin exp")) {
                break;
            }
        }
	// Command sections are blocks separated by lines starting with ;. The first line after the
	// begin marker and after every ; line is dropped.
	StringBuffer expBuffer = new StringBuffer();
        // For example, lines "# begin exp", h1, a, b, ;, h2, c, "# end exp" give exps [a\nb\n,
        // c\n].
        boolean skipNextLine = true;
	while (true) {
            if (!tokenizer.hasMoreTokens()) {
                break;
            }
            String nextLine = tokenizer.nextToken();
	    if (skipNextLine) {
                skipNextLine = false;
                continue;
            }
	    if (nextLine.startsWith(";")) {
                if (expBuffer.length() > 0) {
                    exps.addElement(expBuffer.toString());
		}
                expBuffer = new StringBuffer();
                skipNextLine = true;
                continue;
            }
	    if (nextLine.startsWith("# end exp")) {
                if (expBuffer.length() > 0) {
                    exps.addElement(expBuffer.toString());
		}
		break;
	    } else {
                expBuffer.append(new StringBuffer().append(nextLine).
                                 append("\n").toString());
            }
        }
	// Skips to the ftp section, whose lines are joined unchanged into one command text.
	while (true) {
            if (!tokenizer.hasMoreTokens()) {
                break;
            }
            String nextLine = tokenizer.nextToken();
	    if (nextLine.startsWith("# begin ftp")) {
                break;
            }
        }
	// Each line ends with a newline, so the ftp text always ends in one. The step 7 ftp run keeps
	// it as is.
	String ftp = null;
	StringBuffer ftpBuffer = new StringBuffer();
	while (true) {
            if (!tokenizer.hasMoreTokens()) {
                break;
            }
            String nextLine = tokenizer.nextToken();
	    if (nextLine.startsWith("# end ftp")) {
                break;
            } else {
                ftpBuffer.append(new StringBuffer().append(nextLine).
                                 append("\n").toString());
            }
        }
	// ftpBuffer is never null, so ftp is always set; an empty section is caught by the length test
	// below.
	if (ftpBuffer != null) {
            ftp = ftpBuffer.toString();
        }
	// Transportable-tablespace import blocks, split the same way as the export blocks.
	Vector ttsImps = new Vector();
	while (true) {
            if (!tokenizer.hasMoreTokens()) {
                break;
            }
            String nextLine = tokenizer.nextToken();
	    if (nextLine.startsWith("# begin tts imp")) {
                break;
            }
        }
	StringBuffer impBuffer = new StringBuffer();
	skipNextLine = true;
	while (true) {
            if (!tokenizer.hasMoreTokens()) {
                break;
            }
            String nextLine = tokenizer.nextToken();
	    if (skipNextLine) {
                skipNextLine = false;
                continue;
            }
	    if (nextLine.startsWith(";")) {
                if (impBuffer.length() > 0) {
                    ttsImps.addElement(impBuffer.toString());
		}
                impBuffer = new StringBuffer();
                skipNextLine = true;
                continue;
            }
	    if (nextLine.startsWith("# end tts imp")) {
                if (impBuffer.length() > 0) {
                    ttsImps.addElement(impBuffer.toString());
		}
		break;
	    } else {
                impBuffer.append(new StringBuffer().append(nextLine).
                                 append("\n").toString());
            }
        }
	// Non-tablespace import blocks, split the same way; step 14 runs them and treats failures as
	// warnings.
	Vector nonTTSImps = new Vector();
	while (true) {
            if (!tokenizer.hasMoreTokens()) {
                break;
            }
            String nextLine = tokenizer.nextToken();
	    if (nextLine.startsWith("# begin non tts imp")) {
                break;
            }
        }
	impBuffer = new StringBuffer();
        skipNextLine = true;
	while (true) {
            if (!tokenizer.hasMoreTokens()) {
                break;
            }
            String nextLine = tokenizer.nextToken();
	    if (skipNextLine) {
                skipNextLine = false;
                continue;
            }
	    if (nextLine.startsWith(";")) {
                if (impBuffer.length() > 0) {
                    nonTTSImps.addElement(impBuffer.toString());
		}
                impBuffer = new StringBuffer();
                skipNextLine = true;
                continue;
            }
	    if (nextLine.startsWith("# end non tts imp")) {
                if (impBuffer.length() > 0) {
                    nonTTSImps.addElement(impBuffer.toString());
		}
		break;
	    } else {
                impBuffer.append(new StringBuffer().append(nextLine).
                                 append("\n").toString());
            }
        }
	// SQL to create the flat-file directories on the target, run as one text in step 15. A text
	// starting with NO_OP skips that step.
	String createDirs = null;
	while (true) {
            if (!tokenizer.hasMoreTokens()) {
                break;
            }
            String nextLine = tokenizer.nextToken();
	    if (nextLine.startsWith("# begin create directory")) {
                break;
            }
        }
	StringBuffer createDirsBuffer = new StringBuffer();
	while (true) {
            if (!tokenizer.hasMoreTokens()) {
                break;
            }
            String nextLine = tokenizer.nextToken();
	    if (nextLine.startsWith("# end create directory")) {
                break;
	    } else {
                createDirsBuffer.append(new StringBuffer().append(nextLine)
                                            .append("\n").toString());
            }
        }
	createDirs = createDirsBuffer.toString();
	// SQL using dbms_file_transfer to move flat files, with <dblink> replaced in step 16; NO_OP
	// skips it too.
	String fileTransfers = null;
	while (true) {
            if (!tokenizer.hasMoreTokens()) {
                break;
            }
            String nextLine = tokenizer.nextToken();
	    if (nextLine.startsWith("# begin dbms_file_transfer")) {
                break;
            }
        }
	StringBuffer fileTransfersBuffer = new StringBuffer();
	while (true) {
            if (!tokenizer.hasMoreTokens()) {
                break;
            }
            String nextLine = tokenizer.nextToken();
	    if (nextLine.startsWith("# end dbms_file_transfer")) {
                break;
	    } else {
                fileTransfersBuffer.append(new StringBuffer()
                                               .append(nextLine)
                                               .append("\n").toString());
            }
        }
	fileTransfers = fileTransfersBuffer.toString();
	// One copy spec per line, in the form srcDir:srcFile==>tgtDir:tgtFile, used only when the
	// file-transfer SQL fails.
	Vector copyFlatFiles = new Vector();
	while (true) {
            if (!tokenizer.hasMoreTokens()) {
                break;
            }
            String nextLine = tokenizer.nextToken();
	    if (nextLine.startsWith("# begin copy flat files (optional)")) {
                break;
            }
        }
	while (true) {
            if (!tokenizer.hasMoreTokens()) {
                break;
            }
            String nextLine = tokenizer.nextToken();
	    if (nextLine.startsWith("# end copy flat files (optional)")) {
                break;
	    } else {
                copyFlatFiles.addElement(nextLine);
            }
        }

	// the required sections must all be present
        if (exps.isEmpty() || (ftp == null) || ftp.length() == 0 ||
            (ttsImps.isEmpty() && nonTTSImps.isEmpty()) ||
            (createDirs == null) || 
            (createDirs.length() == 0) ||
            (fileTransfers == null) || 
            (fileTransfers.length() == 0)) {
	    // The run stops when there is no export block, an empty ftp, create-directory or
	    // file-transfer section, or no import block of either kind.
	    m_command = script.reportMessage(7003,
					     new TTSSetIncompleteScriptError());
	    // clean up. drop created users, set srctbsps readwrite,
	    // remove unconverted files, drop tgtbsps
	    tmAbortCleanup(context, script);
	    return 15004;
	}

	// use inet addresses, how would you ftp to "loc" as is?
        String srcIP = null;
        // Host names are resolved so that step 7 and step 16 can compare source and target by
        // address and choose a local copy over ftp.
        String tgtIP = null;
	try {
            // An unknown source host fails the run before any connection is made.
            srcIP = m_tmHelper.getHostIP(srcHostName);
        } catch (UnknownHostException e) {
            m_command = script.reportMessage(7003, new TTSSetConnectToSourceError());
	    // clean up. drop created users, set srctbsps readwrite,
	    // remove unconverted files, drop tgtbsps
	    tmAbortCleanup(context, script);
	    return 15004;
        }
	try {
            tgtIP = m_tmHelper.getHostIP(tgtHostName);
        } catch (UnknownHostException e) {
            m_command = script.reportMessage(7003, new TTSSetConnectToTargetError());
	    // clean up. drop created users, set srctbsps readwrite,
	    // remove unconverted files, drop tgtbsps
	    tmAbortCleanup(context, script);
	    return 15004;
        }

        // * create a temp work directory, where log will be placed etc.
	// get current object
        ObjectDefinition objectDef = script.getObjectDefinition();
        // The object name prefixes the log and every generated script file name.
        String objName = objectDef.getName();
        // Only the last directory level is created. The run fails when the directory still does
        // not exist or was never set.
        File workDir = new File(m_tgtWorkDir);
        if (!workDir.exists()) {
            workDir.mkdir();
        }
        // The work directory is checked on the machine running this code, where all generated
        // scripts are also written and run.
        if (m_tgtWorkDir == null || !workDir.exists()) {
            m_command = script.reportMessage(7003, new TTSSetNoWorkingDirError());
            // clean up. drop created users, set srctbsps readwrite,
            // remove unconverted files, drop tgtbsps
            tmAbortCleanup(context, script);
            return 15004;
        }

	// Call Tm to set up whole context, including log file, etc.
	// It is now ok to use logging
	m_tmHelper.initiateContext(context, 
				  new StringBuffer().append(m_tgtWorkDir).
				  append(File.separator).append(objName).
				  append(".log").toString());
	// find out source and target database versions
	// get src location version
        Store srcStore = context.getStoreByName(srcLocName);
	// The source location named in the script text must be known to the context as a store.
	String srcLocVersion = srcStore.getTypeVersion();

	// get tgt location version
	String tgtLocVersion = ttsStore.getTypeVersion();

	// set majorVersion
	int srcMajorVersion = Integer.parseInt(
           srcLocVersion.indexOf(".") != -1 ? srcLocVersion.substring(0, srcLocVersion.indexOf(".")) : srcLocVersion);
	// The major version is the text before the first dot, so 10.2 gives 10 and 9 gives 9.
	int tgtMajorVersion = Integer.parseInt(
           tgtLocVersion.indexOf(".") != -1 ? tgtLocVersion.substring(0, tgtLocVersion.indexOf(".")) : tgtLocVersion);

	// set 10g+ boolean flag
	boolean oracle10gOrLater = (srcMajorVersion >= 10 && tgtMajorVersion >= 10);

        // * Check for abort
        Runtime rt = Runtime.getRuntime();

	// Each abort check between steps sets 22002, undoes what has been recorded so far and returns
	// 15004.
	if (context.isAbortRequested()) {
            m_command = 22002;
	    // clean up. drop created users, set srctbsps readwrite,
	    // remove unconverted files, drop tgtbsps
	    tmAbortCleanup(context, script);
	    return 15004;
        }
        // * make connection to tgt db
	m_tmHelper.log("step1 begin: making connection to target db ...");
        // The target connect string is built from the store host, service and port.
        String tgtConnString = m_tmHelper.composeConnString(tgtHostName, tgtService, tgtPort);
	try {
            // For major version 10 or later, a normal connection is opened and all roles are
            // enabled. Older versions get a DBA connection. A null result or any Throwable fails
            // the step.
            if (oracle10gOrLater) {
                if ((m_tgtConn = m_tmHelper.createConnection(tgtUsername, tgtPassword, tgtConnString, "normal")) == null) {
                    m_tmHelper.log("connecting to target failed.");
                    m_command = script.reportMessage(7003, new TTSSetConnectToTargetError());
                    // clean up. drop created users, set srctbsps readwrite,
                    // remove unconverted files, drop tgtbsps
                    tmAbortCleanup(context, script);
                    return 15004;
                }
                // Enables all granted roles, so the normal connection gets the privileges the
                // later DBA-level steps need.
                m_tmHelper.execute(m_tgtConn, "set role all");
            } else {
                if ((m_tgtConn = m_tmHelper.createDBAConnection(tgtUsername, tgtPassword, tgtConnString)) == null) {
                    m_tmHelper.log("connecting to target failed.");
                    m_command = script.reportMessage(7003, new TTSSetConnectToTargetError());
                    // clean up. drop created users, set srctbsps readwrite,
                    // remove unconverted files, drop tgtbsps
                    tmAbortCleanup(context, script);
                    return 15004;
                }
            }
	} catch (Throwable t) {
            // Any Throwable, errors included, fails the step.
            m_tmHelper.log("connecting to target failed.");
            m_command = script.reportMessage(7003, new TTSSetConnectToTargetError());
            // clean up. drop created users, set srctbsps readwrite,
            // remove unconverted files, drop tgtbsps
            tmAbortCleanup(context, script);
            return 15004;
	}

	// get the target ORACLE_HOME and OS type
        String oracleHome = m_tmHelper.getOracleHome(m_tgtConn, context);

	// The platform name is read only for version 10 or later. A lookup failure falls back to
	// TARGET_OS_TYPE from the script, which must then be present.
	String platformName = null;
	if (oracle10gOrLater) {
            try {
                platformName = m_tmHelper.getPlatform(m_tgtConn);
            } catch (SQLException ex) {
                platformName = null;
            }
        }

	if (platformName != null) {
            // A name containing Windows gives Windows, one containing Linux gives Linux, and any
            // other name gives Unix.
            if (platformName.indexOf("Windows") != -1) {
                tgtOSType = "Windows";
            } else if (platformName.indexOf("Linux") != -1) {
                tgtOSType = "Linux";
            } else {
                tgtOSType = "Unix";
            }
        }

	if (!tgtOSType.equalsIgnoreCase("Windows")) {
            // On non-Windows targets the ftp text is run by absolute path, so ftp -n srchost
            // becomes /usr/bin/ftp -n srchost.
            ftp = new StringBuffer().append("/usr/bin/").append(ftp).toString();
        }
	m_shellCmd = tgtOSType.equals("Windows") ? "cmd /q/c " : "/bin/sh ";
	// Copy and delete commands for the generated scripts follow the target OS.
	String cpyCmd = tgtOSType.equals("Windows") ? "copy " : "/bin/cp ";
	m_rmCmd = tgtOSType.equals("Windows") ? "del " : "/bin/rm -f";
	// Separator for building paths of files in the work directory.
	m_tgtFileSep = tgtOSType.equals("Windows") ? "\\" : "/";

	// set file names to be generated and used
        expScriptName = new StringBuffer().append(objName).append("_").append(tgtOSType.
	 equals("Windows") ? "exptts.bat" : "exptts.sh").toString();
	// Script names combine object name, purpose and OS extension; object TS1 on Linux gets
	// TS1_cpfiles.sh, and on Windows TS1_cpfiles.bat.
	cpyScriptName = new StringBuffer().append(objName).append("_").append(tgtOSType.
	 equals("Windows") ? "cpfiles.bat" : "cpfiles.sh").toString();
        impScriptName = new StringBuffer().append(objName).append("_").append(tgtOSType.
	 equals("Windows") ? "imptts.bat" : "imptts.sh").toString();
	rmanScriptName = new StringBuffer().append(objName).append("_").append(tgtOSType.
	 equals("Windows") ? "rman.bat" : "rman.sh").toString();
	delScriptName = new StringBuffer().append(objName).append("_").append(tgtOSType.
	 equals("Windows") ? "del.bat" : "del.sh").toString();
	rmfilesScriptName = new StringBuffer().append(objName).append("_").append(tgtOSType.
	 equals("Windows") ? "rmfiles.bat" : "rmfiles.sh").toString();
	// The parameter file name has no OS extension: TS1_imptts.par.
	impParName = new StringBuffer().append(objName).append("_").append("imptts.par").toString();

	m_tmHelper.log("step1 end: connected to target");
        // Logged so a failure in a later generated script can be traced to the home it used.
        m_tmHelper.log(new StringBuffer().append("Target ORACLE_HOME = ").append(oracleHome).toString());

        // * Check for abort
	if (context.isAbortRequested()) {
            m_command = 22002;
	    // clean up. drop created users, set srctbsps readwrite,
	    // remove unconverted files, drop tgtbsps
	    tmAbortCleanup(context, script);
	    return 15004;
        }
            	    
        // * make connection to src db    
	m_tmHelper.log("step2 begin: making connection to source db...");
	// get connection params
	srcUsername = (String)srcStore.getParameter("ConnectAs");
	// Source credentials come from the source store, not from the script text.
	srcPassword = (String)srcStore.getParameter("Password");
	// create connection from conn params
        srcConnString = m_tmHelper.composeConnString(srcHostName, srcService, srcPort);
	// The source connection is needed only to change tablespace status and read the platform; it
	// is skipped when no tablespaces are transported. TRANSPORT_TABLESPACES must be present, or
	// this test throws.
	if (transportTablespaces.equalsIgnoreCase("Yes")) {
            try {
                if (oracle10gOrLater) {
                    if ((m_srcConn = m_tmHelper.createConnection(srcUsername, srcPassword, srcConnString, "normal")) == null) {
                        m_tmHelper.log("connecting to source failed.");
                        m_command = script.reportMessage(7003, new TTSSetConnectToSourceError());
                        // clean up. drop created users, set srctbsps readwrite,
                        // remove unconverted files, drop tgtbsps
                        tmAbortCleanup(context, script);
                        return 15004;
                    }
                    // The role is enabled so the source session has export privileges.
                    m_tmHelper.execute(m_srcConn, "set role exp_full_database");
                } else {
                    if ((m_srcConn = m_tmHelper.createDBAConnection(srcUsername, srcPassword, srcConnString)) == null) {
                        m_tmHelper.log("connecting to source failed");
                        m_command = script.reportMessage(7003, new TTSSetConnectToSourceError());
                        // clean up. drop created users, set srctbsps readwrite,
                        // remove unconverted files, drop tgtbsps
                        tmAbortCleanup(context, script);
                        return 15004;
                    }
                }
            } catch (Throwable t) {
                m_tmHelper.log("connecting to source failed");
                m_command = script.reportMessage(7003, new TTSSetConnectToSourceError());
                // clean up. drop created users, set srctbsps readwrite,
                // remove unconverted files, drop tgtbsps
                tmAbortCleanup(context, script);
                return 15004;
            }
	    m_tmHelper.log("step2 end: connected to source");
        } else {
            m_tmHelper.log("step2 end: skipped.");
        }
            	    
        // * Check for abort
	if (context.isAbortRequested()) {
            m_command = 22002;
	    // clean up. drop created users, set srctbsps readwrite,
	    // remove unconverted files, drop tgtbsps
	    tmAbortCleanup(context, script);
	    return 15004;
        }

	// * make the source tablespaces read only
	m_tmHelper.log("step3 begin: making source tablespaces read only...");
        if (!transportTablespaces.equalsIgnoreCase("Yes")) {
            m_tmHelper.log("step3 end: skipped.");
        } else {
            // Statuses are read before anything changes, so step 12 and cleanup can put them back.
            m_srcTablespaceOriginalStatuses = new String[srcTablespaces.length];
            // try retrieving source tablespace statuses - used later to restore the statuses.
            try {
                m_tmHelper.retrieveTablespaceStatuses(m_srcConn, srcTablespaces,
                                                      m_srcTablespaceOriginalStatuses);
                // Set only after a successful read, so restores use recorded statuses or none.
                m_srcTablespacesToRestore = srcTablespaces;
            } catch (Exception e) {
                // statuses are not restored if they cannot be retrieved
            }
            // alterTablespace returns 15004 only after an abort, and it has already run
            // tmAbortCleanup by then; a warning from the operation gives 15003 and the run goes
            // on.
            if ((alterTablespace(context, m_srcConn, srcTablespaces, "READ ONLY", script)) == 15004) {
                // clean up. drop created users, set srctbsps readwrite,
                // remove unconverted files, drop tgtbsps
                tmAbortCleanup(context, script);
                return 15004;
            }
            m_tmHelper.log("step3 end: completed altering source tablespace to read only");
        }

        // * Check for abort
	if (context.isAbortRequested()) {
            m_command = 22002;
	    // clean up. drop created users, set srctbsps readwrite,
	    // remove unconverted files, drop tgtbsps
	    tmAbortCleanup(context, script);
	    return 15004;
        }
            	    
	// Run the export scripts from the exps vector (before 10g only).
	m_tmHelper.log("step4 begin: exporting tts...");
	// The export runs only for versions before 10 with tablespaces transported. Later versions
	// import through a database link in step 11 instead.
	if (!oracle10gOrLater && transportTablespaces.equalsIgnoreCase("Yes")) {
            Enumeration enumeration = exps.elements();
            while (enumeration.hasMoreElements()) {
                // exp can contain cr/lf, get rid of that.
                String exp = (String)enumeration.nextElement();
                // Newlines are turned into spaces so each export block becomes one command line.
                exp = m_tmHelper.replaceAllSubstring(exp, "\n", " ");
                try {
                    String expScriptFullPath = new StringBuffer().append(m_tgtWorkDir).
                        append(m_tgtFileSep).append(expScriptName).toString();
                    // The same script file is rewritten for every export block.
                    BufferedWriter expScriptWtr = new BufferedWriter(new FileWriter(expScriptFullPath));
                    if (tgtOSType.equalsIgnoreCase("Windows")) {
                        expScriptWtr.write(new StringBuffer().append("set ORACLE_HOME=").append(oracleHome).
                                           append("\n").toString());
                    } else {
                        // On Unix the script starts with a : line and sets and exports
                        // ORACLE_HOME; on Windows it sets ORACLE_HOME.
                        expScriptWtr.write(new StringBuffer().append(":").append("\n").toString());
                        expScriptWtr.write(new StringBuffer().append("ORACLE_HOME=").append(oracleHome).
                                           append(" export ORACLE_HOME\n").toString());
                    }
                    // Runs exp from the target home with the block's arguments.
                    expScriptWtr.write(new StringBuffer().append(oracleHome).append(m_tgtFileSep).append("bin").
                                       append(m_tgtFileSep).append("exp ").append(exp).toString());
                    expScriptWtr.close();
                    Process expProc = rt.exec(new StringBuffer().append(m_shellCmd).append(expScriptFullPath).toString());
                    // The login, with " as sysdba" appended, is written to the process's input
                    // instead of the command line.
                    m_tmHelper.passOnInput(expProc,
                                           new StringBuffer().append(srcUsername).append("/").append(srcPassword).
					   append("@").append(srcConnString).append(" as sysdba").toString());
                    // wait on output
                    int expStatus = m_tmHelper.waitOnExpOutput(expProc);
                    // Export status 2, 3 and 1 are failures, and any other status continues.
                    switch (expStatus) {
                    case 2:
                        m_command = script.reportMessage(7003, new TTSSetExpLoginFailedError());
                        // clean up. drop created users, set srctbsps readwrite,
                        // remove unconverted files, drop tgtbsps
                        tmAbortCleanup(context, script);
                        return 15004;
                    case 3:
                        m_command = script.reportMessage(7003, new TTSSetExpCreateFailedError());
                        // clean up. drop created users, set srctbsps readwrite,
                        // remove unconverted files, drop tgtbsps
                        tmAbortCleanup(context, script);
                        return 15004;
                    case 1:
                        m_command = script.reportMessage(7003, new TTSSetExpFailedError());
                        // clean up.
                        // remove unconverted files, drop tgtbsps
                        tmAbortCleanup(context, script);
                        return 15004;
                    default:
                        break;
                    }
                } catch (Exception e) {
                    // Any exception while writing or running the script fails the step.
                    m_tmHelper.log(e.toString());
                    m_command = script.reportMessage(7003, e);
                    // clean up. drop created users, set srctbsps readwrite,
                    // remove unconverted files, drop tgtbsps
                    tmAbortCleanup(context, script);
                    return 15004;
                }
            }
            m_tmHelper.log("step4 end: export tts is successful");
        } else {
            m_tmHelper.log("step4 end: skipped.");
        }
  
        // * Check for abort
	if (context.isAbortRequested()) {
            m_command = 22002;
	    // clean up. drop created users, set srctbsps readwrite,
	    // remove unconverted files, drop tgtbsps
	    tmAbortCleanup(context, script);
	    return 15004;
        }

	// * before copying the datafiles to target dir,
	// check that they don't already exist on target.
	// If any of them exist, then clean up
	m_tmHelper.log("step 5 begin: checking for existing datafiles on target...");
        if (!transportTablespaces.equalsIgnoreCase("Yes")) {
            m_tmHelper.log("step5 end: skipped.");
        } else {
            // A datafile marked for reuse may already exist. Any other existing target datafile
            // fails the run before anything is copied, so existing files are not overwritten.
            for (int i=0; i<tgtDatafiles.length; i++) {

                if (!tgtReuseDatafiles[i].equalsIgnoreCase("Yes")) {
                    // Existence is checked with java.io.File, so the datafile paths must be
                    // visible on the machine running this code.
                    File datafile = new File(tgtDatafiles[i]);
                    if (datafile.exists()) {
                        m_tmHelper.log(new StringBuffer().append("datafile ").append(tgtDatafiles[i]).
                                       append(" already exists.").toString());
                        m_command = script.reportMessage(7003, new TTSSetDatafileExistsError(tgtDatafiles[i]));
                        // clean up.
                        // remove unconverted files, drop tgtbsps
                        tmAbortCleanup(context, script);
                        return 15004;
                    }
                }
            }
            m_tmHelper.log("step5 end: target storage is ready for new datafiles");
        }

	// * Check for abort
	if (context.isAbortRequested()) {
            m_command = 22002;
	    // clean up. drop created users, set srctbsps readwrite,
	    // remove unconverted files, drop tgtbsps
	    tmAbortCleanup(context, script);
	    return 15004;
        }
            	    
	// * drop tgt tbsps (DR)
	m_tmHelper.log("step 6 begin: drop existing tablespaces");
        if (!transportTablespaces.equalsIgnoreCase("Yes")) {
            m_tmHelper.log("step6 end: skipped.");
        } else {
            boolean tablespaceDropped = false;
            // Each existing target tablespace must be marked for dropping, or the run fails; a
            // marked one is dropped.
            for (int i=0; i<tgtTablespaces.length; i++) {
                if (m_tmHelper.tablespaceExists(m_tgtConn, tgtTablespaces[i])) {
                    if (!tgtDropTablespaces[i].equalsIgnoreCase("Yes")) {
                        m_tmHelper.log(new StringBuffer().append("Tablespace ").append(tgtTablespaces[i]).append(" already exists.").toString());
                        m_command = script.reportMessage(7003, new TTSSetTablespaceExistsError(tgtTablespaces[i]));
                        // clean up. drop created users, set srctbsps readwrite,
                        // remove unconverted files, drop tgtbsps
                        tmAbortCleanup(context, script);
                        return 15004;
                    } else if (!m_tmHelper.dropTablespace(m_tgtConn, tgtTablespaces[i])) {
                        m_tmHelper.log(new StringBuffer().append("Failed to drop tablespace ").append(tgtTablespaces[i]).toString());
                        m_command = script.reportMessage(7003, new TTSSetDropTablespaceError(tgtTablespaces[i]));
                        // clean up. drop created users, set srctbsps readwrite,
                        // remove unconverted files, drop tgtbsps
                        tmAbortCleanup(context, script);
                        return 15004;
                    } else {
                        m_tmHelper.log(new StringBuffer().append("tablespace ").append(tgtTablespaces[i]).append(" dropped.").toString());
                        // Remembered so the target connection is reopened once after all drops.
                        tablespaceDropped = true;
                    }
                }
            }
            // Reconnect to the target after dropping tablespaces.
            if (tablespaceDropped) {
                try {
                    // The connection is closed and reopened the same way as in step 1, including
                    // the role setting.
                    m_tmHelper.closeConnection(m_tgtConn);
                    if (oracle10gOrLater) {
                        if ((m_tgtConn = m_tmHelper.createConnection(tgtUsername, tgtPassword, tgtConnString, "normal")) == null) {
                            m_tmHelper.log("reconnecting to target failed.");
                            m_command = script.reportMessage(7003, new TTSSetConnectToTargetError());
                            // clean up. drop created users, set srctbsps readwrite,
                            // remove unconverted files, drop tgtbsps
                            tmAbortCleanup(context, script);
                            return 15004;
                        }
                        m_tmHelper.execute(m_tgtConn, "set role all");
                    } else if ((m_tgtConn = m_tmHelper.createDBAConnection(tgtUsername, tgtPassword, tgtConnString)) == null) {
                        m_tmHelper.log("reconnecting to target failed.");
                        m_command = script.reportMessage(7003, new TTSSetConnectToTargetError());
                        // clean up. drop created users, set srctbsps readwrite,
                        // remove unconverted files, drop tgtbsps
                        tmAbortCleanup(context, script);
                        return 15004;
                    }
                } catch (Exception e) {
                    m_tmHelper.log("reconnecting to target failed.");
                    m_command = script.reportMessage(7003, new TTSSetConnectToTargetError());
                    // clean up. drop created users, set srctbsps readwrite,
                    // remove unconverted files, drop tgtbsps
                    tmAbortCleanup(context, script);
                    return 15004;
                }
            }
            m_tmHelper.log("step6 end: free of tablespace conflict.");
        }
	// * Check for abort
	if (context.isAbortRequested()) {
            m_command = 22002;
	    // clean up. drop created users, set srctbsps readwrite,
	    // remove unconverted files, drop tgtbsps
	    tmAbortCleanup(context, script);
	    return 15004;
        }
            	    
	// * copy the datafiles to the target
	m_tmHelper
	    .log("step7 begin: transporting datafiles...");
        // FTPUser and FTPPassword on the source store decide between ftp and a local copy.
        String srcLoginUsername = srcStore.getParameter("FTPUser");
        String srcLoginPassword = srcStore.getParameter("FTPPassword");
        // Conversion is needed only when, on version 10 or later, source and target report
        // different platforms. Converted files are first written with an .owbtmp suffix.
        boolean needFileConversion = false; // decide later
        String srcPlatform = null;
        String tgtPlatform = null;
        if (!transportTablespaces.equalsIgnoreCase("Yes")) {
            m_tmHelper
                .log("step7 end: skipped.");
        } else {
            if (oracle10gOrLater) {
                try {
                    // A failure to read either platform fails the step.
                    srcPlatform = m_tmHelper.getPlatform(m_srcConn);
                    tgtPlatform = m_tmHelper.getPlatform(m_tgtConn);
                } catch (SQLException ex) {
                    m_tmHelper.log(new StringBuffer().append("step7: ").
                                   append(ex.getMessage()).toString());
                    m_command = script.reportMessage(7003, ex);
                    // clean up.
                    // remove incomplete files, drop tgtbsps
                    tmAbortCleanup(context, script);
                    return 15004;
                }
                if (!srcPlatform.equals(tgtPlatform)) {
                    needFileConversion = true;
                }
            }

            // Same-address hosts, a missing FTPUser, or the password text "null" lead to a local
            // copy. A null FTPPassword makes this test throw, which the catch below turns into a
            // failure.
            try {
                // if src and tgt are same machine or FTPUser is not given, 
                // then do copy instead of ftp
                if (srcIP.equals(tgtIP) || 
                    srcLoginUsername == null || srcLoginPassword.equalsIgnoreCase("null")) {
                    m_tmHelper
                        .log("performing local copy ...");
                    // make and run copy command
                    String cpyScriptFullPath = new StringBuffer().append(m_tgtWorkDir).
                        append(m_tgtFileSep).append(cpyScriptName).toString();
                    BufferedWriter cpyScriptWtr = 
                        new BufferedWriter(new FileWriter(cpyScriptFullPath));
                    // One copy line per datafile, matched by index, for example /bin/cp  /a/x.dbf
                    // /w/x.dbf.owbtmp when conversion is needed.
                    for (int i=0; i<srcDatafiles.length; i++) {
                        String tgtPath = new StringBuffer().
                            append(tgtDatafiles[i]).append(needFileConversion ? ".owbtmp" : "").toString();
                        cpyScriptWtr.write(
                                           new StringBuffer().append(cpyCmd).append(" ").
                                           append(srcDatafiles[i]).append(" ").append(tgtPath).
                                           append("\n").toString());
                        // Temporary copies are recorded for cleanup only when they will be
                        // converted; unconverted copies are kept as the final datafiles.
                        if (needFileConversion) {
                            m_filesToRemoveAtCleanup.add(tgtPath);
                        }
                    }
                    cpyScriptWtr.close();
                    // The copy script runs through the shell prefix; its output decides the
                    // status, and the process is destroyed afterwards.
                    Process cpyProc = rt.exec(new StringBuffer().append(m_shellCmd).
                                              append(cpyScriptFullPath).toString());
                    // wait on output
                    int cpyStatus = m_tmHelper.waitOnCpyOutput(cpyProc);
                    cpyProc.destroy();
                    switch (cpyStatus) {
                    // Status 0 still checks that every expected file exists; 1 and 2 fail, and any
                    // other status goes on.
                    case 0:
                        for (int i=0; i<tgtDatafiles.length; i++) {
                            File tgtFile = new File(new StringBuffer().
                                                    append(tgtDatafiles[i]).append(needFileConversion ? ".owbtmp" : "").toString());
                            if (!tgtFile.exists()) {
                                m_command = script.reportMessage(7003, new TTSSetCpyFileNotFoundError());
                                // clean up. incomplete files, drop tgtbsps
                                tmAbortCleanup(context, script);
                                return 15004;
                            }
                        }
                        break;
                    case 1:
                        m_command = script.reportMessage(7003, new TTSSetCpyLocalFileFailedError());
                        // clean up.
                        // remove partial files, drop tgtbsps
                        tmAbortCleanup(context, script);
                        return 15004;
                    case 2:
                        m_command = script.reportMessage(7003, new TTSSetCpyFileNotFoundError());
                        // clean up. delete files, drop tgtbsps
                        tmAbortCleanup(context, script);
                        return 15004;
                    default:
                        break;
                    }
                } else {
                    // Each datafile is fetched by its own ftp process, retrying with shorter
                    // source paths when the file is not found.
                    m_tmHelper
                        .log("performing ftp ...");
                    // make and run ftp command
                    for (int i=0; i<srcDatafiles.length; i++) {
                        String srcPath = srcDatafiles[i];
                        String tgtPath = new StringBuffer().
                            append(tgtDatafiles[i]).append(needFileConversion ? ".owbtmp" : "").toString();
                        if (needFileConversion) {
                            m_filesToRemoveAtCleanup.add(tgtPath);
                        }
                        // some platforms might use \ as source dir separator, and
			// some others use / as src dir separator.
			// convert all source dir sep to take / 
                        if (srcPath.indexOf(":\\") != -1) {
                            // A drive path loses its colon and gets forward slashes: C:\dir\f.dbf
                            // becomes C\dir\f.dbf and then C/dir/f.dbf.
                            int indx = srcDatafiles[i].indexOf(":\\");
                            srcPath = new StringBuffer().append(srcDatafiles[i].substring(0,indx)).append(srcDatafiles[i].substring(indx+1)).toString();
                            srcPath = m_tmHelper.replaceAllSubstring(srcPath, "\\", "/");
                        }
                        // The loop ends on a confirmed download, once no shorter path is left, or
                        // when an attempt ends without a confirmed file or with an unlisted status.
                        boolean downloaded = false;
                        boolean failed = false;
                        do {
                            Process ftpProc = null;
                            // On Windows the ftp text is passed quoted to the shell; elsewhere it
                            // is run directly.
                            if (tgtOSType.equalsIgnoreCase("Windows")) {
                                ftpProc = rt.exec(new StringBuffer().append(m_shellCmd).append("\"").append(ftp).append("\"").toString());
                            } else {
                                ftpProc = rt.exec(ftp);
                            }
                            // Commands are written to ftp's input: user with name and password,
                            // binary mode, get source to target, quit.
                            String ftpCommands = new StringBuffer().
                                append("user ").
                                append(srcLoginUsername).append(" ").
                                append(srcLoginPassword).append("\n ").
                                append("binary\n ").
                                append("get ").append(srcPath).append(" ").append(tgtPath).append("\n ").
                                append("quit").toString();
                    
                            m_tmHelper.passOnInput(ftpProc, ftpCommands);
                            int ftpStatus = m_tmHelper.waitOnFtpOutput(ftpProc);
                            // wait on output
                            switch (ftpStatus) {
                            // Success counts only when the target file exists afterwards;
                            // otherwise the attempt fails.
                            case 0:
                                // check that the file has been transported
                                File tgtFile = new File(tgtPath);
                                if (tgtFile.exists()) {
                                    downloaded = true;
                                } else {
                                    failed = true;
                                }
                                break;
                            // Status 1 fails the run at once, without retrying.
                            case 1:
                                // give up
                                m_command = script.reportMessage(7003, new TTSSetFtpLoginFailedError());
                                // clean up.
                                // remove partial files, drop tgtbsps
                                tmAbortCleanup(context, script);
                                return 15004;
                            case 2:
                                // file not found: strip the leading directory and retry.
                                // try finding "/" or "\\"
                                int sepIdx = srcPath.indexOf("\\");
                                // The backslash is tried first, then the slash.
                                if (sepIdx == -1) {
                                    sepIdx = srcPath.indexOf("/");
                                }
                                if (sepIdx == -1) { // no separators, absolute file name
                                    // no more possibility to find file
                                    failed = true;
                                    break;
                                } else { // take the path after first sep
                                    // Drops the part up to the first separator: C/dir/f.dbf
                                    // becomes dir/f.dbf and then f.dbf, and after that the file
                                    // cannot be found.
                                    srcPath = srcPath.substring(sepIdx+1);
                                }
                                // try with new path
                                break;
                            case 3:
                                m_command = script.reportMessage(7003, new TTSSetFtpLocalFileFailedError());
                                // clean up.
                                // remove partial files, drop tgtbsps
                                tmAbortCleanup(context, script);
                                return 15004;
                            default:
                                failed = true;
                                break;
                            }
                            // The process is destroyed after every attempt, before any retry.
                            ftpProc.destroy();
                        } while (!downloaded && !failed);
                        // The report names the original source datafile, not the shortened path.
                        if (!downloaded) {
                            m_command = script.reportMessage(7003, new TTSSetFtpFileNotFoundError(srcDatafiles[i]));
                            // clean up. delete files, drop tgtbsps
                            tmAbortCleanup(context, script);
                            return 15004;
                        }
                    }
                }
            } catch (Exception e) {
                // Any exception from process or file handling in step 7 fails the run.
                m_tmHelper.log(e.getMessage());
                m_command = script.reportMessage(7003, e);
                // clean up.
                // remove partial files, drop tgtbsps
                tmAbortCleanup(context, script);
                return 15004;
            }
            m_tmHelper.log("step7 end: datafiles are in place.");
        }
            	    
	// * Check for abort
	if (context.isAbortRequested()) {
            m_command = 22002;
	    // clean up. drop created users, set srctbsps readwrite,
	    // remove unconverted files, drop tgtbsps
	    tmAbortCleanup(context, script);
	    return 15004;
        }
            	    
	m_tmHelper
	    .log("step8 begin: managing schemas/users ...");

        // The statement is prepared once and reused for every target schema.
        PreparedStatement pStatement = null;
        try {

            pStatement = m_tgtConn.prepareStatement(
                       "select count(*) from dba_users where username = ?");
            for (int i=0; i<tgtSchemas.length; i++) {
                boolean createSchema = false;
                pStatement.setString(1, tgtSchemas[i]);
                ResultSet rs = null;
                try {
                    // count(*) always gives one row, so next() is not checked.
                    rs = pStatement.executeQuery();
                    rs.next();
                    int count = rs.getInt(1);
                    // An existing user with Abort fails the run; with Replace it is dropped and
                    // re-created; any other action keeps it as it is.
                    if (count != 0) {
                        if (tgtSchemaExistsActions[i].equalsIgnoreCase("Abort")) {
                            m_tmHelper.log(new StringBuffer().append("User ").
                                           append(tgtSchemas[i]).append(" already exists.").toString());
                            m_command = script.reportMessage(7003, 
				   new TTSSetTargetSchemaAlreadyExistsError(tgtSchemas[i]));
                            // clean up. set srctbs status back,
                            // remove unconverted files, drop tgtbs
                            tmAbortCleanup(context, script);
                            return 15004;
                        } else if (tgtSchemaExistsActions[i].equalsIgnoreCase("Replace")) {
                            if (!m_tmHelper.dropUser(m_tgtConn, tgtSchemas[i])) {
                                m_tmHelper.log(new StringBuffer().append("dropping user ").append(tgtSchemas[i]).append(" failed.").toString());
                                m_command = script.reportMessage(7003, new TTSSetTargetSchemasAutoCreateError());
                                // clean up. delete created user, incomplete files, drop tgtbsps
                                tmAbortCleanup(context, script);
                                return 15004;
                            } else {
                                m_tmHelper.log(new StringBuffer().append("dropped user ").append(tgtSchemas[i]).toString());
                                // Resetting the count sends a replaced user into the create branch
                                // below.
                                count = 0;
				createSchema = true;
                            }   
                        }
                    }
                    // A missing user is created when its action is Create or it was just dropped;
                    // any other action fails the run.
                    if (count == 0) {
                        if (tgtSchemaDoesntExistActions[i].equalsIgnoreCase("Create") || createSchema) {
                            // The new user's password comes from the store named by the schema
                            // location at the same index, and its default tablespace from the
                            // parallel list.
                            Store tgtSchemaStore = context.getStoreByName(tgtSchemaLocations[i]);
                            if (m_tmHelper.createUser(context.getPlatformConnection(), m_tgtConn,
                                                tgtSchemas[i], 
                                                tgtSchemaStore.getParameter("Password"),
                                                tgtSchemaDefaultTablespaces[i])) {
                                // Recorded so a later failure drops the user again.
                                m_usersToDropAtCleanup.add(tgtSchemas[i]);
                                m_tmHelper.log(new StringBuffer().append("user ").append(tgtSchemas[i]).append(" created.").toString());
                            } else {
                                m_tmHelper.log(new StringBuffer().append("create user ").append(tgtSchemas[i]).append(" failed.").toString());
                                m_command = script.reportMessage(7003, new TTSSetTargetSchemasAutoCreateError());
                                // clean up. delete created user, incomplete files, drop tgtbsps
                                tmAbortCleanup(context, script);
                                return 15004;
                            }
                        } else {
                            m_tmHelper.log(new StringBuffer().append("cannot find user ").append(tgtSchemas[i]).toString());
                            m_command = script.reportMessage(7003, new TTSSetTargetSchemasDoesNotExistError());
                            // clean up. delete created user, incomplete files, drop tgtbsps
                            tmAbortCleanup(context, script);
                            return 15004;
                        }
                    }
                } finally {
                    // The result set is closed on every path, including the early returns above.
                    try {
                        if (rs != null) {
                            rs.close();
                        }
                    } catch (Throwable t) {
                        // ignore
                    }
                }
            }
        } catch (Exception e) {
            // Any SQL or other exception in step 8 fails the run.
            m_tmHelper.log(e.toString());
            m_command = script.reportMessage(7003, e);
            // clean up. delete created user, incomplete files, drop tgtbsps
            tmAbortCleanup(context, script);
            return 15004;
        } finally {
            try {
                if (pStatement != null) {
                    pStatement.close();
                }
            } catch (Throwable t) {
                // ignore
            }
        }

	m_tmHelper
	    .log("step8 end: completed setting up target schemas");
            	    
	// * Check for abort
	if (context.isAbortRequested()) {
            m_command = 22002;
	    // clean up. delete created user, incomplete files, drop tgtbsps
	    tmAbortCleanup(context, script);
	    return 15004;
        }
            	    
	// * drop tgt objects which are not tables in SCs.
	m_tmHelper
	    .log("step9 begin: drop non-table schema objects...");
        // DEPLOY_ALL_OBJECTS NO, compared case-sensitively, skips the step.
        if (deployAll.equals("NO")) {
            m_tmHelper
                .log("step9 end: skipped.");
        } else {
            HashSet schemasToProcess = new HashSet();
            // A schema is chosen when its content has any type other than TABLE: {TABLE} is
            // skipped, while {TABLE, VIEW} and {VIEW} are chosen.
            Enumeration enumeration = schemaToContent.keys();
            while (enumeration.hasMoreElements()) {
                String schemaName = (String)enumeration.nextElement();
                Hashtable content = (Hashtable)schemaToContent.get(schemaName);
                if ((content.containsKey("TABLE") && content.size() > 1) ||
                     !content.containsKey("TABLE")) {
                    schemasToProcess.add(schemaName);
                }
            }
            if (schemasToProcess.isEmpty()) {
                // nothing to drop
                m_tmHelper
                    .log("step9 end: nothing to drop.");
            } else {
                boolean warning = false;
                // Schemas are matched through the source name at each index, while the connection
                // uses the target name and password.
                for (int i=0; i<tgtSchemas.length; i++) {
                    if (schemasToProcess.contains(srcSchemas[i])) {
                        Connection tgtSchemaConn = null;
                        try {
                            Store tgtSchemaStore = context.getStoreByName(tgtSchemaLocations[i]);
                            String tgtSchemaPassword = tgtSchemaStore.getParameter("Password");
                            // Connects as the target schema itself, so the drops act on its own
                            // objects. A failed connection is only a warning.
                            tgtSchemaConn = m_tmHelper.createConnection(tgtSchemas[i], 
			                                          tgtSchemaPassword, tgtConnString, "");
                        } catch (Exception connExcept) { 
                            m_tmHelper.log(new StringBuffer().append("Cannot connect to tgt schema ").
				           append(tgtSchemas[i]).toString());
                            warning = true;
                        }
                            
                        if (tgtSchemaConn != null) {
                            Hashtable content = (Hashtable)schemaToContent.get(srcSchemas[i]);
                            Enumeration enu = content.keys();
                            while (enu.hasMoreElements()) {
                            String type = (String)enu.nextElement();
                                // drop all objs of type if type is not "TABLE"
                            if (!type.equals("TABLE")) {
                                // Every non-table type's objects are dropped; tables are kept for
                                // the import. A false result is only a warning.
                                if (!m_tmHelper.dropSchemaObjects(tgtSchemaConn, type, (HashSet)content.get(type))) {
                                    warning = true;
                                }
                            }
                        }
                        try {
                            DatabaseConnectionFactory.close(tgtSchemaConn);
                            } catch (Exception closeExcept) {}
                        } 
                    }
                }
	        // Warnings are only logged; step 9 never fails the run.
	        if (warning) {
                    m_tmHelper
                        .log("step9 end: drop non-table schema objects completes with warnings.");
                } else {
                    m_tmHelper
                        .log("step9 end: drop non-table schema objects is successful.");
                }
	    }
        }
            	    
	// * Check for abort
	if (context.isAbortRequested()) {
            m_command = 22002;
	    // clean up. delete created user, incomplete files, drop tgtbsps
	    tmAbortCleanup(context, script);
	    return 15004;
        }
            	    
	// * convert datafile if necessary
	m_tmHelper
	    .log("step10 begin: converting datafiles...");
        if (!transportTablespaces.equalsIgnoreCase("Yes")) {
            m_tmHelper
                .log("step10 end: skipped.");
        } else {
            // Conversion has three parts: remove files at the final datafile names, convert the
            // .owbtmp copies into those names with rman, then delete the copies.
            if (needFileConversion) {
                try {
                    // make and run del command
                    String delScriptFullPath = new StringBuffer().append(m_tgtWorkDir).
                        append(m_tgtFileSep).append(delScriptName).toString();
                    for (int i=0; i<tgtDatafiles.length; i++) {
                        // Removes any file already at the final path before rman writes there.
                        // Status 1 fails the run.
                        int delStatus = m_tmHelper.removeTgtFile(m_shellCmd, m_rmCmd, tgtDatafiles[i], delScriptFullPath);
                        switch (delStatus) {
                        case 1:
                            m_command = script.reportMessage(7003, new TTSSetDelFileFailedError(tgtDatafiles[i]));
                            // clean up. delete created user, incomplete files, drop tgtbsps
                            tmAbortCleanup(context, script);
                            return 15004;
                        default:
                            break;
                        }
                    }
                } catch (Exception e) {
                    m_tmHelper.log(e.getMessage());
                    m_command = script.reportMessage(7003, e);
                    // clean up. delete created user, incomplete files, drop tgtbsps
                    tmAbortCleanup(context, script);
                    return 15004;
                }
                try {
                    // make and run rman command
                    String rmanScriptFullPath = new StringBuffer().append(m_tgtWorkDir).
                        append(m_tgtFileSep).append(rmanScriptName).toString();
                    // Launcher script for rman from the target home. Its commands are written to
                    // its input below.
                    BufferedWriter rmanScriptWtr = 
                        new BufferedWriter(new FileWriter(rmanScriptFullPath));
                    if (tgtOSType.equalsIgnoreCase("Windows")) {
                        rmanScriptWtr.write(new StringBuffer().append("set ORACLE_HOME=").append(oracleHome).
                                            append("\n").toString());
                    } else {
                        rmanScriptWtr.write(new StringBuffer().append(":").append("\n").toString());
                        rmanScriptWtr.write(new StringBuffer().
                                            append("ORACLE_HOME=").append(oracleHome).append(" export ORACLE_HOME\n").toString());
                    }
                    rmanScriptWtr.write(new StringBuffer().append(oracleHome).append(m_tgtFileSep).
                                        append("bin").append(m_tgtFileSep).append("rman").toString());
                    rmanScriptWtr.close();
                    Process rmanProc = rt.exec(new StringBuffer().append(m_shellCmd).append(rmanScriptFullPath).toString());
                    String fileConvertList = "";
                    String fileNameConvertList = "";
                    // For files /w/a.dbf and /w/b.dbf this gives the list
                    // '/w/a.dbf.owbtmp','/w/b.dbf.owbtmp' and the name pairs
                    // '/w/a.dbf.owbtmp','/w/a.dbf','/w/b.dbf.owbtmp','/w/b.dbf'.
                    for (int i=0; i<tgtDatafiles.length; i++) {
                        fileConvertList = new StringBuffer().append(fileConvertList).append("'").append(tgtDatafiles[i]).append(".owbtmp'").toString();
                        fileNameConvertList = new StringBuffer().append(fileNameConvertList).
                            append("'").append(tgtDatafiles[i]).append(".owbtmp',").append("'").append(tgtDatafiles[i]).append("'").toString();
                        if (i != tgtDatafiles.length-1) {
                            fileConvertList = new StringBuffer().append(fileConvertList).append(",").toString();
                            fileNameConvertList = new StringBuffer().append(fileNameConvertList).append(",").toString();
                        }
                    }
                    String rmanCommands = 
                        new StringBuffer().
                        append("connect target ").append(tgtUsername).append("/").append(tgtPassword).append("\n").
                        append("convert datafile ").append(fileConvertList).append("\n").
                        append("from platform '").append(srcPlatform).append("'\n").
                        append("db_file_name_convert ").append(fileNameConvertList).append(";\n").
                        append("quit").toString();
                    // The logged copy of the commands masks the password.
                    String rmanCommandsForLog = 
                        new StringBuffer().
                        append("connect target ").append(tgtUsername).append("/").append("******").append("\n").
                        append("convert datafile ").append(fileConvertList).append("\n").
                        append("from platform '").append(srcPlatform).append("'\n").
                        append("db_file_name_convert ").append(fileNameConvertList).append(";\n").
                        append("quit").toString();
                    m_tmHelper.log(rmanCommandsForLog);
                    m_tmHelper.passOnInput(rmanProc, rmanCommands);
                    // rman status 1 and 2 fail the run. Otherwise the converted files are recorded
                    // so a later failure deletes them.
                    int rmanStatus = m_tmHelper.waitOnRmanOutput(rmanProc);
                    // wait on output
                    switch (rmanStatus) {
                    case 1:
                        m_command = script.reportMessage(7003, new TTSSetConvertFileFailedError());
                        // clean up. delete created user, incomplete files, drop tgtbsps
                        tmAbortCleanup(context, script);
                        return 15004;
                    case 2:
                        m_command = script.reportMessage(7003, new TTSSetInvalidDatafileError());
                        // clean up. delete created user, incomplete files, drop tgtbsps
                        tmAbortCleanup(context, script);
                        return 15004;
                    default:
                        for (int i=0; i<tgtDatafiles.length; i++) {
                            m_filesToRemoveAtCleanup.add(tgtDatafiles[i]);
                        }
                        break;
                    }
                } catch (Exception e) {
                    m_tmHelper.log(e.toString());
                    m_command = script.reportMessage(7003, new TTSSetConvertFileFailedError());
                    // clean up. delete created user, incomplete files, drop tgtbsps
                    tmAbortCleanup(context, script);
                    return 15004;
                }
                // Deleting the temporary copies is best effort; a failure is reported with 7002
                // and the run goes on.
                try {
                    // make and run del command
                    String delScriptFullPath = new StringBuffer().append(m_tgtWorkDir).
                        append(m_tgtFileSep).append(delScriptName).toString();
                    for (int i=0; i<tgtDatafiles.length; i++) {
                        int delStatus = m_tmHelper.removeTgtFile(m_shellCmd, m_rmCmd, new StringBuffer().
                                                                append(tgtDatafiles[i]).append(".owbtmp").toString(), delScriptFullPath);
                        switch (delStatus) {
                        case 1:
                            m_command = script.reportMessage(7002, new TTSSetDelFileFailedError(
                                                                            new StringBuffer().append(tgtDatafiles[i]).
                                                                            append(".owbtmp").toString()));
                            break;
                        default:
                            break;
                        }
                    }
                } catch (Exception e) {
                    m_tmHelper.log(e.getMessage());
                    m_command = script.reportMessage(7002, e);
                }
            }
            m_tmHelper.log("step10 end: converting datafiles is successful.");
        }
	
	// * Check for abort
	if (context.isAbortRequested()) {
            m_command = 22002;
	    // clean up. delete created user, incomplete files, drop tgtbsps
	    tmAbortCleanup(context, script);
	    return 15004;
        }
            	    
	// * run import tts commands for tts
	m_tmHelper.log("step 11 begin: importing tts ...");
	// Stays null before version 10, where imports run without a database link.
	String srcDBLinkName = null;

	// for 10g deploy, first try to find a useable dblink to source
	if (oracle10gOrLater) {
            m_tmHelper.log("find or create a useable dblink to source.");
            try {
                // Reuses or creates a target link to the source with the source credentials.
                // Imports and the <dblink> placeholder of step 16 use it.
                srcDBLinkName = m_tmHelper.findOrCreateDBLink(m_tgtConn, srcUsername, srcPassword, srcConnString);
                if (srcDBLinkName == null) {
                    m_tmHelper.log("failed dblink creation.");
                    m_command = script.reportMessage(7003, new TTSSetCreateDBLinkFailedError());
                    // clean up. delete created user, incomplete files, drop tgtbsps
                    tmAbortCleanup(context, script);
                    return 15004;
                }
            } catch (Exception e) {
                m_tmHelper.log(e.toString());
                m_command = script.reportMessage(7003, new TTSSetCreateDBLinkFailedError());
                // clean up. delete created user, incomplete files, drop tgtbsps
                tmAbortCleanup(context, script);
                return 15004;
            }
        }
        
        // Only the transportable-tablespace imports are skipped here; the non-tablespace imports
        // of step 14 still run.
        if (!transportTablespaces.equalsIgnoreCase("Yes")) {
            m_tmHelper
                .log("step11 end: importing tts is not requested by user.");
        } else {
            Enumeration enumeration = ttsImps.elements();
            while (enumeration.hasMoreElements()) {
                String imp = (String)enumeration.nextElement();
                try {
                    // Each import block is run by the helper with the version, link, work
                    // directory, script names and target login.
                    int impStatus = m_tmHelper.execImport(imp, oracle10gOrLater, srcDBLinkName, m_tgtWorkDir, m_tgtFileSep, impScriptName, impParName, tgtOSType, oracleHome, m_shellCmd, tgtUsername, tgtPassword, tgtConnString);
                    switch (impStatus) {
                    // Statuses -1 and 0 succeed, and from then on cleanup also drops the imported
                    // tablespaces; 2 and 1 fail; any other status continues.
                    case -1:
                    case 0:
                        // imported tablespaces are dropped again on a later abort
                        m_tablespacesToDropAtCleanup = tgtTablespaces;
                        break;
                    case 2:
                        m_command = script.reportMessage(7003, new TTSSetImpLoginFailedError());
                        // clean up. delete created user, incomplete files, drop tgtbsps
                        tmAbortCleanup(context, script);
                        return 15004;
                    case 1:
                        m_command = script.reportMessage(7003, new TTSSetImpFailedError(m_tmHelper.getCurrentErrorMessage()));
                        // clean up. delete created user, incomplete files, drop tgtbsps
                        tmAbortCleanup(context, script);
                        return 15004;
                    default:
                        break;
                    }
                } catch (Exception e) {
                    m_tmHelper.log(e.toString());
                    m_command = script.reportMessage(7003, new TTSSetImpFailedError(e.getMessage()));
                    // clean up. delete created user, incomplete files, drop tgtbsps
                    tmAbortCleanup(context, script);
                    return 15004;
                }
            }
        }
        
	m_tmHelper
	    .log("step 11 end: import tts is successful");
            	    
	// * Check for abort
	if (context.isAbortRequested()) {
            m_command = 22002;
	    // clean up. delete created user, incomplete files, drop tgtbsps
	    tmAbortCleanup(context, script);
	    return 15004;
        }
            	    
        // * restore the original status of the source tablespaces
          m_tmHelper
	    .log("step 12 begin: restore source tablespaces original status ...");
        if (!transportTablespaces.equalsIgnoreCase("Yes")) {
            m_tmHelper
                .log("step12 end: skipped.");
        } else {
            // Puts back the statuses recorded in step 3; a return of 1 fails the run.
            if ((m_tmHelper.restoreTablespaceStatus(m_srcConn, m_srcTablespacesToRestore,
                                                    m_srcTablespaceOriginalStatuses)) == 1) {
                // clean up, drop tgt tbs, remove files, drop created users
                tmAbortCleanup(context, script);
                return 15004;
            }
            m_tmHelper
                .log("step12 end: completed altering src tablespace to read write.");
        }

        // * Check for abort
	if (context.isAbortRequested()) {
            m_command = 22002;
	    // clean up. delete created user, incomplete files, drop tgtbsps
	    tmAbortCleanup(context, script);
	    return 15004;
        }

        // * set status of tgt objs to read write
        if (!transportTablespaces.equalsIgnoreCase("Yes")) {
            m_tmHelper
                .log("step13 end: skipped.");
        } else {
            m_tmHelper
                .log("step13 begin: making target tablespaces read write...");
            // Target tablespaces arrive read only and are opened here; as in step 3, only an abort
            // fails this call.
            if ((alterTablespace(context, m_tgtConn, tgtTablespaces, "READ WRITE", script)) == 15004) {
                // clean up. delete created user, incomplete files, drop tgtbsps
                tmAbortCleanup(context, script);
                return 15004;
            }
            m_tmHelper
                .log("step13 end: completed altering tgt tablespace to read write.");
        }

	// * Check for abort
	if (context.isAbortRequested()) {
            m_command = 22002;
	    // clean up. delete created user, incomplete files, drop tgtbsps
	    tmAbortCleanup(context, script);
	    return 15004;
        }
	
	// * do non-tts imp.
	m_tmHelper
	    .log("step14 begin: non-tts import ...");
        // Non-tablespace imports never fail the run on status 1 or 2, only log a warning; only an
        // exception is fatal.
        boolean warning = false;
        if (nonTTSImps.isEmpty()) {
            m_tmHelper
                .log("step14 end: non-tts import skipped.");
        } else {
            Enumeration enumeration = nonTTSImps.elements();
            while (enumeration.hasMoreElements()) {
                String imp = (String)enumeration.nextElement();
                try {
                    int impStatus = m_tmHelper.execImport(imp, oracle10gOrLater, srcDBLinkName, m_tgtWorkDir, m_tgtFileSep, impScriptName, impParName, tgtOSType, oracleHome, m_shellCmd, tgtUsername, tgtPassword, tgtConnString);
                    switch (impStatus) {
                    case 1:
                        warning = true;
                        m_tmHelper.log("step14: import has failures.");
                        break;
                    case 2:
                        m_tmHelper.log("step14: log in failed.");
                        warning = true;
                        break;
                    default:
                        break;
                    }
                } catch (Exception e) {
                    m_tmHelper.log(e.toString());
                    m_command = script.reportMessage(7003, new TTSSetImpFailedError(e.getMessage()));
                    // clean up. delete created user, incomplete files, drop tgtbsps
                    tmAbortCleanup(context, script);
                    return 15004;
                }
            }
        }
        if (!warning) {
            m_tmHelper
                .log("step14 end: non-tts import is successful");
        } else {
            m_tmHelper
                .log("step14 end: non-tts import completed with warnings");
        }

        // * Check for abort
	if (context.isAbortRequested()) {
            m_command = 22002;
	    // clean up. delete created user, incomplete files, drop tgtbsps
	    tmAbortCleanup(context, script);
	    return 15004;
        }

        // * create the directories. After tts and non tts
	//  are imported, the directories must be created on tgt.
	if (createDirs.startsWith("NO_OP")) {
	    // A create-directory section starting with NO_OP is skipped.
	    m_tmHelper.log("step15 end: create flat file directories skipped.");
	} else {
	    m_tmHelper.
		log("step15 begin: creating directories on target ...");

	    try {
                // The whole text is executed at once on the target connection. A failure cleans up
                // and returns 15004 without a message report, so m_command keeps its earlier
                // value.
                m_tmHelper.execute(m_tgtConn, createDirs);
            } catch (Exception e) {
                // clean up. delete created user, incomplete files, drop tgtbsps
                tmAbortCleanup(context, script);
                return 15004;
            }
            m_tmHelper.log("step15 end: created directories on target.");	
	}

        // * Check for abort
	if (context.isAbortRequested()) {
            m_command = 22002;
	    // clean up. delete created user, incomplete files, drop tgtbsps
	    tmAbortCleanup(context, script);
	    return 15004;
        }
           
	// * transfer the flat files: dbms_file_transfer first,
	// then ftp or local copy of each file
	if (fileTransfers.startsWith("NO_OP")) {
	    m_tmHelper.log("step16 end: transporting flat files skipped.");
        } else {
	    m_tmHelper.
		log("step16 begin: transfer flat files ...");

	    // Every <dblink> placeholder becomes the link from step 11.
	    fileTransfers = m_tmHelper.replaceAllSubstring(fileTransfers, "<dblink>", srcDBLinkName);
	    boolean failed = false;
	    
	    // First try the dbms_file_transfer script
	    try {
                // The file-transfer SQL is tried first; only its failure leads to the per-file
                // copy below.
                m_tmHelper.execute(m_tgtConn, fileTransfers);
            } catch (Exception e) {
                m_tmHelper.log(e.toString());
                failed = true;
            }

	    if (failed && copyFlatFiles != null) {
                Enumeration enumeration = copyFlatFiles.elements();
                while (enumeration.hasMoreElements()) {
                    String copySpec = (String)enumeration.nextElement();
			
		    // A spec /data/in:a.csv==>/tgt/in:a.csv gives source /data/in/a.csv and target
		    // /tgt/in/a.csv. The split uses the first colon, so a directory must not contain one.
		    int idx = copySpec.indexOf("==>");
		    String sourcePath = copySpec.substring(0, idx);
		    String targetPath = copySpec.substring(idx+3);

		    idx = sourcePath.indexOf(":");
		    String srcDir = sourcePath.substring(0, idx);
		    String srcFile = sourcePath.substring(idx + 1);
		    // The separator follows the directory text: a backslash anywhere in it selects
		    // backslash.
		    String srcSep = srcDir.indexOf("\\") != -1 ? "\\" : "/";
		    String srcPath = new StringBuffer().append(srcDir).append(srcSep).append(srcFile).toString();

		    idx = targetPath.indexOf(":");
		    String tgtDir = targetPath.substring(0, idx);
		    String tgtFile = targetPath.substring(idx + 1);
		    String tgtSep = tgtDir.indexOf("\\") != -1 ? "\\" : "/";
		    String tgtPath = new StringBuffer().append(tgtDir).append(tgtSep).append(tgtFile).toString();
			
		    try {
			failed = false;
			// ftp if src and tgt differ and FTPUser is given
			if (!srcIP.equals(tgtIP) &&
			    srcLoginUsername != null && !srcLoginPassword.equalsIgnoreCase("null")) {
			    // Flat files use ftp under the same rule as datafiles in step 7: different
			    // addresses and FTP credentials given.
			    boolean downloaded = false;      
			    do {
				Process ftpProc = null;
                                if (tgtOSType.equalsIgnoreCase("Windows")) {
                                    // The ftp command is built here from the source address with
                                    // -n, not taken from the ftp section.
                                    ftpProc = rt.exec(new StringBuffer().append(m_shellCmd).append(" \"ftp -n ").append(srcIP).append("\" ").toString());
				} else {
				    ftpProc = rt.exec(new StringBuffer().append("/usr/bin/ftp -n ").append(srcIP).toString());
				}
				String ftpCommands = new StringBuffer().
				    append("user ").
				    append(srcLoginUsername).append(" ").
				    append(srcLoginPassword).append("\n").
				    append("binary\n ").
				    append("get ").append(srcPath).append(" ").append(tgtPath).append("\n").
				    append("quit").toString();
				m_tmHelper.passOnInput(ftpProc, ftpCommands);
				int ftpStatus = m_tmHelper.waitOnFtpOutput(ftpProc);
                                // wait on output
                                switch (ftpStatus) {
				// As for datafiles, status 0 needs the file to exist. Status 2 shortens the path
				// by the source separator, and 1 or 3 ends the attempts.
				case 0:
				    // check that the file has been transported
				    File tgtJavaFile = new File(tgtPath);
				    if (tgtJavaFile.exists()) {
					downloaded = true;
					m_tmHelper.log(new StringBuffer().append("Ftp ").
						       append(tgtPath).append(" is successful.").toString());
				    }
				    break;
				case 1:
				    failed = true;
				    break;
				case 2:
				    // file not found: strip the leading directory and retry
				    int sepIdx = srcPath.indexOf(srcSep);
				    if (sepIdx == -1) { // no separators, absolute file name
					// no more possibility to find file
					failed = true;
					break;
				    } else { // take the path after first sep
					srcPath = srcPath.substring(sepIdx+1);
				    }
				    // try with new path
				    break;
				case 3:
				    failed = true;
				    break;
				default:
				    break;
				}
				ftpProc.destroy();
			    } while (!failed && !downloaded);
			    // The next spec follows whether or not the download worked, so a failed flat-file
			    // ftp does not fail the run.
			    continue;
			}
			// make and run copy command
			String cpyScriptFullPath = new StringBuffer().append(m_tgtWorkDir).
			    append(m_tgtFileSep).append(cpyScriptName).toString();
			// The same copy script name as step 7 is rewritten for each flat file.
			BufferedWriter cpyScriptWtr = 
			    new BufferedWriter(new FileWriter(cpyScriptFullPath));
			cpyScriptWtr.write(
				new StringBuffer().append(cpyCmd).append(" ").
				      append(srcPath).append(" ").append(tgtPath).
				      append("\n").toString());
							   
			cpyScriptWtr.close();
			Process cpyProc = rt.exec(new StringBuffer().append(m_shellCmd).append(cpyScriptFullPath).toString());
			// wait on output
			int cpyStatus = m_tmHelper.waitOnCpyOutput(cpyProc);
			cpyProc.destroy();
			// Status 0 needs the target file to exist; 1 and 2 fail the run.
			switch (cpyStatus) {
			case 0:
			    File tgtJavaFile = new File(tgtPath);
			    if (!tgtJavaFile.exists()) {
				m_command = script.reportMessage(7003, new TTSSetCpyFileNotFoundError());
				// clean up. incomplete files, drop tgtbsps
				tmAbortCleanup(context, script);
				return 15004;
			    }
			    break;
			case 1:
			    m_command = script.reportMessage(7003, new TTSSetCpyLocalFileFailedError());
			    // clean up.
			    // remove partial files, drop tgtbsps
			    tmAbortCleanup(context, script);
			    return 15004;
			case 2:
			    m_command = script.reportMessage(7003, new TTSSetCpyFileNotFoundError());
			    // clean up. incomplete files, drop tgtbsps
			    tmAbortCleanup(context, script);
			    return 15004;
			default:
			    break;
			}
		    } catch (Exception e) {
			String errMsg = e.getMessage();
			// <create> in the message is shown as "create" in quotes before reporting.
			errMsg = m_tmHelper.replaceAllSubstring(errMsg, "<create>", "\"create\"");
			m_command = script.reportMessage(7003, new TTSSetTransferFlatFileFailedError(errMsg));
			// clean up.
			// remove partial files, drop tgtbsps
			tmAbortCleanup(context, script);
			return 15004;

		    }
                }
            }
            m_tmHelper
                .log("step16 end: transfer flat files.");
        }

        // Reached only after all sixteen steps. The cleanup fields still hold this run's records.
        result = 15002;
        m_command = 22003;

        // An abort seen now keeps the success result but stops deployScriptList's remaining
        // scripts.
        if ((objectDef.getContext()).isAbortRequested()) {
            m_command = 22002;
        }

	return result;
    }

    /**
     * Drops the TTSSet's target tablespaces. Only TARGET_TABLESPACES is read from the script text,
     * and the version of the target alone decides how to connect.
     */
    private int deployDropTTSSetScript(Connection deployConn,
                                       boolean isOwnedLocation, 
                                       DeploymentContext context,
                                       Script script)
        throws InfrastructureException {

        int result = 15003;

	ObjectDefinition objectDef = script.getObjectDefinition();
	String[] tgtTablespaces = null;

	// Get store and version for the current tts deployment.
        Store ttsStore = context.getStore();
        String tgtHostName = (String)ttsStore.getParameter("Host");
        String tgtService = (String)ttsStore.getParameter("Service");
        String tgtPort = (String)ttsStore.getParameter("Port");
	String tgtUsername = (String)ttsStore.getParameter("ConnectAs");
	String tgtPassword = (String)ttsStore.getParameter("Password");

	String tgtLocVersion = ttsStore.getTypeVersion();
	// The major version is the text before the first dot, as in the create path.
	int tgtMajorVersion = Integer.parseInt(tgtLocVersion.indexOf(".") != -1 ? tgtLocVersion.substring(0, tgtLocVersion.indexOf(".")) : tgtLocVersion);
	boolean oracle10gOrLater = (tgtMajorVersion >= 10);

	StringTokenizer tokenizer = new StringTokenizer(script.getText(), "\n");
	while (true) {

            // Read the next script line
	    if (!tokenizer.hasMoreTokens()) {
		break;
	    }
            String nextLine = tokenizer.nextToken();

	    String curLine = nextLine;
      
	    // Only the first TARGET_TABLESPACES line is used; the line must be present.
	    if (curLine.indexOf("- TARGET_TABLESPACES:") != -1) {
		tgtTablespaces = listToArray(curLine.substring(curLine.indexOf(":") + 2), ", ");
		break;
	    }
	}

	// The target connection is opened as in step 1 of the create path, including the role setting.
	String tgtConnString = m_tmHelper.composeConnString(tgtHostName, tgtService, tgtPort);
	try {
            if (oracle10gOrLater) {
                if ((m_tgtConn = m_tmHelper.createConnection(tgtUsername, tgtPassword, tgtConnString, "normal")) == null) {
                    m_command = script.reportMessage(7003, new TTSSetConnectToTargetError());
                    // clean up.
                    tmAbortCleanup(context, script);
                    return 15004;
                }
                m_tmHelper.execute(m_tgtConn, "set role all");
            } else if ((m_tgtConn = m_tmHelper.createDBAConnection(tgtUsername, tgtPassword, tgtConnString)) == null) {
                m_command = script.reportMessage(7003, new TTSSetConnectToTargetError());
                // clean up.
                tmAbortCleanup(context, script);
                return 15004;
            }
	} catch (Throwable t) {
            m_command = script.reportMessage(7003, new TTSSetConnectToTargetError());
            // clean up.
            tmAbortCleanup(context, script);
            return 15004;
	}

	boolean tablespaceDropped = false;

        // Tablespaces that do not exist are skipped, so dropping an already dropped set still
        // succeeds.
        for (int i=0; i<tgtTablespaces.length; i++) {
            if (m_tmHelper.tablespaceExists(m_tgtConn, tgtTablespaces[i])) {
                if (!m_tmHelper.dropTablespace(m_tgtConn, tgtTablespaces[i])) {
                    m_command = script.reportMessage(7003, new TTSSetDropTablespaceError(tgtTablespaces[i]));
                    // clean up. incomplete files, drop tgtbsps
                    tmAbortCleanup(context, script);
                    return 15004;
                } else {
                    tablespaceDropped = true;
                }
            }
        }

	// We successfully dropped the tablespaces.
	result = 15002;
	m_command = 22003;
	
	// An abort seen now keeps the success result but stops the remaining scripts.
	if ((objectDef.getContext()).isAbortRequested()) {
            m_command = 22002;
	}
	
	return result;
    }

    /**
     * Runs the helper's ALTER TABLESPACE operation on its own thread and polls for completion or
     * abort every five seconds. It returns 15004 only on abort, after interrupting the thread and
     * running tmAbortCleanup; an exception from the operation is reported as a 7002 warning and
     * still returns 15003.
     */
    private int alterTablespace(DeploymentContext context,
                                Connection conn, String[] tablespaces,
                                String what, Script script)
    {
        // The helper must be prepared before the thread starts, since the thread runs the helper's
        // own run method.
        m_tmHelper.prepareLongOp_alterTablespace(conn, tablespaces, what);
        Thread longOp = new Thread(m_tmHelper);
        longOp.start();
        // Completion is noticed up to five seconds late because of the sleep.
        while (!context.isAbortRequested() && longOp.isAlive()) {
            try {
                Thread.sleep(5000);
            } catch (Exception ex) {
                // ignore
            }
        }
        // handle case: abort request
        if (context.isAbortRequested()) {
            // inform alter db that it should stop
            if (longOp.isAlive()) {
                // The thread is only interrupted, not waited for.
                longOp.interrupt();
            }
            m_command = 22002;
	    tmAbortCleanup(context, script);
            return 15004;
        }
        // handle exception
        Exception e = m_tmHelper.getException();
        // The helper keeps the operation's exception for the caller to read after the thread ends.
        if (e != null) {
            m_tmHelper.log(new StringBuffer().append("Warning: ").
                           append(e.toString()).toString());
            try {
                m_command = script.reportMessage(7002, e);
            } catch (InfrastructureException infExcpt) {
                // ignore
            }
        }
        return 15003;
    }
    
    /**
     * Reports each compile error of the named object from the user_errors view as a SQLException
     * with code 6550 and a message giving line, column and text. It stops at the first
     * reportMessage answer other than 22003 and returns that answer. A query failure is reported
     * with 7003, and that answer is returned instead.
     */
    private int reportCompileErrors(Connection deployConn,
                                    ObjectDefinition objectDef,
                                    Script script,
                                    String scriptType)
        throws InfrastructureException {

        int result = 22003;
        try {
            PreparedStatement stmt =
                deployConn.prepareStatement(
                   "select text, line, position from user_errors " +
                   "where name = ? and type = ?");
            try {
                // Name and type are upper-cased to match the dictionary's stored names; only the
                // connecting user's own errors are visible.
                stmt.setString(1, objectDef.getName().toUpperCase());
                stmt.setString(2, scriptType.toUpperCase());
                ResultSet rset = null;
                try {
                    rset = stmt.executeQuery();
                    // The loop ends once any report changes the answer from 22003.
                    while (rset.next() &&
                           (result == 22003)) {
                        String text = rset.getString(1);
                        int line = rset.getInt(2);
                        int position = rset.getInt(3);
                        SQLException except =
                            new SQLException(new StringBuffer()
                                                 .append("ORA-06550: line ")
                                                 .append(line).append(", ")
                                                 .append("column ")
                                                 .append(position).append(":")
                                                 .append("\n").append(text)
                                                 .toString(),
                                             (String) null, 6550);
                        result = script.reportMessage(7002, except);
                    }
                } finally {
                    try {
                        if (rset != null) {
                            rset.close();
                        }
                    } catch (Throwable t) {
                        // ignore
                    }
                }
            } finally {
                stmt.close();
            }
        } catch (SQLException except) {
            result = script.reportMessage(7003, except);
        }
        return result;
    }

    /**
     * Replaces only the first occurrence. The string comes back unchanged when any argument is
     * null or empty, or when the pattern is absent.
     */
    private static String replaceSubstring(String str, String pattern, String replacement) {
        if ((str == null) || (pattern == null) || (replacement == null) ||
            (str.length() == 0) || (pattern.length() == 0) || (replacement.length() == 0)) {
            return str;
        }
        int indx = str.indexOf(pattern);
        if (indx == -1) {
            return str;
        }
        // For example, "a.User}} b.User}}" with ".User}}" to ".Schema}}" gives "a.Schema}}
        // b.User}}".
        return new StringBuffer().append(str.substring(0, indx)).append(replacement).append(str.substring(indx + pattern.length())).toString();
    }

    /**
     * Splits on every character of the delimiter string, so ", " splits on commas and on spaces.
     * Empty fields are dropped, so "A,,B" gives [A, B] and later entries move to lower indexes.
     */
    private String[] listToArray(String list, String delimiters) {

	StringTokenizer tokenizer = new StringTokenizer(list, delimiters);
	String[] result = new String[tokenizer.countTokens()];
	for (int i=0; tokenizer.hasMoreTokens(); i++) {
	    result[i] = tokenizer.nextToken();
	}
	return result;
    }

    /**
     * Reads a whole file from a database directory object into one string through an anonymous
     * PL/SQL block. An SQL failure is reported with 7003, and an empty string is returned.
     */
    private String getFileContents(DeploymentContext context,
                                   Connection conn, String dirObjName,
                                   String fileName)
        throws InfrastructureException {

        String theBuffer = new String();
        try {
            String theCommand = null;

            // read the whole file through utl_file into a single out parameter
            theCommand = new String("declare\n"+
              "   l_theFile utl_file.file_type := null;\n"+
              "   l_clob clob;\n"+
              "   l_line varchar2(4000);\n"+
              "   l_fileend integer :=0;\n"+
              "   l_length integer;\n"+
              "begin\n"+
              "  l_theFile := utl_file.fopen(?, ?, ?);\n"+
              "  dbms_lob.createtemporary(l_clob, true);\n"+
              "  begin\n"+
              "    while (l_fileend=0) loop\n"+
              "      utl_file.get_line(l_theFile, l_line, 4000);\n"+
              "      l_line := l_line || chr(13);\n"+
              "      dbms_lob.writeappend(l_clob, length(l_line), l_line);\n"+
              "    end loop;\n"+
              "    exception\n"+
              "\t     when no_data_found\n"+
              "      then\n"+
              "\t        l_length := dbms_lob.getlength(l_clob);\n"+
              "\t        dbms_lob.read(l_clob, l_length, 1, ?);\n"+
              "  end;\n"+
              "  utl_file.fclose(l_theFile);\n"+
              "end;\n");
            // The block opens the file with utl_file and appends each line plus a carriage return
            // to a temporary CLOB. When get_line raises no_data_found at the end, it reads the
            // CLOB into the out parameter.
            CallableStatement theStmt = conn.prepareCall(theCommand);

            try {
                theStmt.setString(1, dirObjName);
                theStmt.setString(2, fileName);
                theStmt.setString(3, "r");
                // The fourth placeholder is the out parameter that receives the whole CLOB text.
                theStmt.registerOutParameter(4, Types.VARCHAR);

                theStmt.execute();

                // Taken only after a successful execute; an exception leaves the empty string.
                theBuffer = theStmt.getString(4);
            } finally {
                if (theStmt != null) {
                    theStmt.close();
                }
            }
        } catch (SQLException except) {
            context.reportMessage(7003, except);
        }
        return theBuffer;
    }

    /**
     * Reads a file through the wb_rt_utl_file package instead: one call opens it, repeated
     * get_line calls append each line with a newline, and fclose runs in the finally block even
     * when opening fails.
     */
    private String getFileContents1(DeploymentContext context,
                                   Connection conn, String dirObjName,
                                   String fileName)
        throws InfrastructureException {

        StringBuffer theBuffer = new StringBuffer();
        String theCommand = null;
        try {

            theCommand = new String("begin\n"+
                                   "wb_rt_utl_file.fopen(?, ?, ?);\n"+
                                   "end;\n");
            CallableStatement theStmt = conn.prepareCall(theCommand);
            try {
                theStmt.setString(1, dirObjName);
                theStmt.setString(2, fileName);
                theStmt.setString(3, "r");

                theStmt.execute();
            } finally {
                try {
                    if (theStmt != null) {
                        theStmt.close();
                    }
                } catch (Throwable t) {
                    // ignore
                }
                theStmt = null;
            }

            // read line by line until the end of the file
            boolean fileEnd = false;
            // get_line returns 1 at end of file. An SQLException from one call is swallowed and
            // get_line is called again.
            do {
              try {

                theCommand = new String("begin\n"+
                                       "? := wb_rt_utl_file.get_line(?);\n"+
                                       "end;\n");
                theStmt = conn.prepareCall(theCommand);
                try {

                    theStmt.registerOutParameter(1, Types.INTEGER, 0);
                    theStmt.registerOutParameter(2, Types.VARCHAR, 0);

                    theStmt.execute();

                    fileEnd = (theStmt.getInt(1) == 1);
                    if (!fileEnd) {
                      // A line is appended only when end of file was not signalled, so the end
                      // marker adds nothing.
                      theBuffer.append(theStmt.getString(2)+"\n");
                    }

                } finally {
                    try {
                        if (theStmt != null) {
                            theStmt.close();
                        }
                    } catch (Throwable t) {
                        // ignore
                    }
                    theStmt = null;
                }

              } catch (SQLException sex) {
              }

            } while (!fileEnd);

        } catch (SQLException except) {
            context.reportMessage(7003, except);
        } finally {
          try {
            PreparedStatement closeStmt = null;
            theCommand = new String("begin\n"+
                                   "wb_rt_utl_file.fclose();\n"+
                                   "end;\n");
            // The close call runs on every path, and its own failure is reported with 7003.
            closeStmt = conn.prepareStatement(theCommand);
            try {
              closeStmt.execute();
            } finally {
              try {
                if (closeStmt != null) {
                    closeStmt.close();
                    }
              } catch (Throwable t) {
              }
            }
          } catch (SQLException except) {
            context.reportMessage(7003, except);
          }
        }
        return theBuffer.toString();
    }

    /**
     * Undoes a failed TTSSet run in a fixed order: restore source tablespace statuses, drop
     * imported target tablespaces, delete recorded files, drop created users, then close the
     * helper. Each part ignores its own errors, so one failing undo does not stop the rest.
     */
    private void tmAbortCleanup(DeploymentContext context, Script script) {
	// cleanup, first restore src tablespace rw status
	m_tmHelper.restoreTablespaceStatus(m_srcConn, m_srcTablespacesToRestore,
					   m_srcTablespaceOriginalStatuses);
	// drop the imported tablespaces
	if (m_tablespacesToDropAtCleanup != null) {
	    // Filled only after a successful import, so before step 11 no target tablespace is dropped
	    // here.
	    for (int i=0; i<m_tablespacesToDropAtCleanup.length; i++) {
		try {
		    m_tmHelper.dropTablespace(m_tgtConn, m_tablespacesToDropAtCleanup[i]);
		} catch (Exception e) {
		    // don't worry here, it is a cleanup
	        }
	    }
        }
	// delete copied and converted files
	Iterator iter = m_filesToRemoveAtCleanup.iterator();
	while (iter.hasNext()) {
            String path = (String)iter.next();
	    try {
                // make and run del command
                String delScriptFullPath = new StringBuffer().append(m_tgtWorkDir).
                    append(m_tgtFileSep).append(m_cleanupDelScriptName).toString();
		// Each file is deleted through a generated script in the work directory, using the shell
		// and rm commands chosen in step 1.
		m_tmHelper.removeTgtFile(m_shellCmd, m_rmCmd, path, delScriptFullPath);
            } catch (Exception e) {
                // don't worry here, it is cleanup
            }
	}
	// drop created users
	Iterator iter1 = m_usersToDropAtCleanup.iterator();
	// Users are dropped on the target connection, which must still be open at this point.
	while (iter1.hasNext()) {
            String user = (String)iter1.next();
	    try {
                m_tmHelper.dropUser(m_tgtConn, user);
            } catch (Exception e) {
                // don't worry here
            }
	}
        // Closing the helper ends the log context opened by initiateContext.
        m_tmHelper.close();
    }

}
