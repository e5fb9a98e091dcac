/*
 * Builds and runs a concurrent-manager request set through the FND wrapper classes. An instance
 * collects Stage objects by name. Then register creates the set, gives every stage one
 * ActivityRunner program with constant parameters, and links stages to their success, warning and
 * error successors; deleteSet removes the set again. The static submit path stands apart from any
 * instance: it calls appsInitialize, reads back the stored parameter defaults, submits each
 * program with the execution id as its first argument, then submits the set and optionally waits.
 * Every FND object uses the caller's JDBC connection, which nothing here closes.
 */
package oracle.wh.runtime.platform.adapter.apps_cm;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;

import oracle.wh.runtime.platform.adapter.apps_cm.fnd.ConcProgParamsIter;
import oracle.wh.runtime.platform.adapter.apps_cm.fnd.FND_Concurrent;
import oracle.wh.runtime.platform.adapter.apps_cm.fnd.FND_Global;
import oracle.wh.runtime.platform.adapter.apps_cm.fnd.FND_Set;
import oracle.wh.runtime.platform.adapter.apps_cm.fnd.FND_Submit;
import oracle.wh.runtime.platform.adapter.apps_cm.fnd.FND_Utils;
import oracle.wh.runtime.platform.adapter.apps_cm.runner.ActivityRunner;
import oracle.wh.runtime.platform.adapter.apps_cm.runner.ConcProgParam;

public class RequestSet
{
    private String m_name = null;
    private String m_shortName = null;
    private String m_description = null;
    private java.sql.Date m_start_date = null;
    private java.sql.Date m_end_date = null;
    private String m_application = null;
    private String m_owner = null;
    /**
     * Stages keyed by Stage.getName(); iteration order of this map, not insertion order, decides
     * program sequence numbers and link order.
     */
    private HashMap m_stageHashMap = null;
    private FND_Set m_fnd_Set = null;
    private FND_Global m_fndGlobal = null;
    private FND_Submit m_fndSubmit = null;
    private FND_Utils m_fndUtils = null;
    private Connection m_connection = null;
    /**
     * Language code passed to every set and stage creation call.
     */
    private String m_language = "US";

    public RequestSet(Connection connection, 
                      String name, 
                      String shortName, 
                      String description,
                      String application,
                      String owner,
                      java.sql.Date start_date,
                      java.sql.Date end_date) throws SQLException
    {
        m_connection = connection;
    
        m_name = name;
        m_shortName = shortName;
        m_application = application;
        m_description = description;
        m_owner = owner;
        m_start_date = start_date;
        m_end_date = end_date;
        // All wrappers are built up front on the same connection, so register and deleteSet work
        // on the caller's transaction.
        m_fnd_Set = new FND_Set(m_connection);
        m_fndGlobal = new FND_Global(m_connection);
        m_fndSubmit = new FND_Submit(m_connection);
        m_fndUtils = new FND_Utils(m_connection);
        
        m_stageHashMap = new HashMap();
    }
    
    public void addStage(oracle.wh.runtime.platform.adapter.apps_cm.Stage stage)
    {
        // A duplicate name only prints a message; the put below still replaces the earlier stage,
        // so the last one added wins.
        if  (m_stageHashMap.containsKey(stage.getName()))
        {
            System.out.println("RequestSet Internal error: Stage already added " + stage.getName());
        }
        m_stageHashMap.put(stage.getName(), stage);
    }
    
    /**
     * Returns null when no stage with that name was added.
     */
    public Stage getStage(String stageName)
    {
        return (Stage)m_stageHashMap.get(stageName);
    }
    
    /**
     *  @return request_id
     * 
     */
    public static long submit(Connection connection, 
        String program_application_short_name, 
        String set_short_name,
        String apps_username,
        String apps_responsibility,
        boolean wait_for_completion,
        long   execution_id)  throws SQLException
    {
        FND_Utils fndUtils = new FND_Utils(connection);
        FND_Global fndGlobal = new FND_Global(connection);
        FND_Submit fndSubmit = new FND_Submit(connection);
        FND_Concurrent fndConcurrent = new FND_Concurrent(connection);
        // Stays 0 unless submitSet runs and returns a value.
        long requestId = 0;
        
        // Session initialization comes first because the following set and program calls run in
        // that user and responsibility context.
        fndGlobal.appsInitialize(apps_username,
                                 program_application_short_name,
                                 apps_responsibility);
        fndSubmit.setRequestSet(program_application_short_name,
                                set_short_name);
                                
        // Rows come back one per stored parameter; the loop below regroups them into one argument
        // array per program.
        ConcProgParamsIter iter = fndUtils.getConcProgParamsIter
            (program_application_short_name, set_short_name);
                      
        try {
            int argNumber = -1;

            // We know we have n parameters of type/format/default value/name
            int numberAdded = 0;
            String last_conc_prog_short_name = null;
            // Every program in the set takes the same number of arguments as ActivityRunner
            // declares.
            int numberOfParams = ActivityRunner.getParameters().length;
            String params[] = new String[numberOfParams];
            
            // This assumes what was in the order of ConcProgParamsIter 
            // is the same as in Stage.java/ActivityRunner.
            while (iter.next())
            {
                // The column suffix gives the slot: "ATTRIBUTE3" leaves "3", minus one gives index
                // 2. A non-numeric suffix throws NumberFormatException, and a suffix above
                // numberOfParams throws ArrayIndexOutOfBoundsException.
                argNumber = (Integer.parseInt(iter.getApplicationColumnName().substring("ATTRIBUTE".length())) - 1);
                params[argNumber] = iter.getDefaultValue();
                numberAdded++;
                last_conc_prog_short_name = iter.getConcurrentProgramName();
                
                // A program counts as complete once numberOfParams rows have been read, so rows
                // must arrive grouped per program in full blocks; rows left over after the last
                // full block are not submitted.
                if  (numberAdded == numberOfParams)
                {
                    // Slot 0 is always replaced by the execution id, whatever default was stored;
                    // execution_id 42 gives "42".
                    params[0] = "" + execution_id;
                    fndSubmit.submitProgram
                        (program_application_short_name,
                         last_conc_prog_short_name,
                         iter.getStageName(),
                         params);
                    // A fresh array keeps values of the submitted program from carrying over into
                    // the next one.
                    params = new String[numberOfParams];
                    numberAdded = 0;
                }
            }

            requestId = -1;
            requestId = fndSubmit.submitSet();

            // Blocks only when the caller asked to wait; a request id of 0 is returned at once.
            if  (wait_for_completion && requestId != 0)
            {
                fndConcurrent.waitForRequest(requestId);
            }
        }
        finally
        {
            // Runs whether submission succeeded or failed; any error from close is swallowed so it
            // cannot replace an exception already propagating.
            try { iter.close(); } catch (Throwable t) {} ;
        }
        return requestId;
    }
    
    /**
     *  Build Set
     * 
     */
    public void register() throws SQLException
    {
        // The set is created before its stages, programs and parameters, which all name it by
        // m_shortName and m_application.
        m_fnd_Set.createSet(m_name, 
                            m_shortName, 
                            m_application, 
                            m_description, 
                            m_owner, 
                            m_start_date, 
                            m_end_date, 
                            "N",
                            "N",
                            m_language);
        addStages();

        // Links are added only after every stage exists, since a stage may point to one that comes
        // later in map order.
        linkStages();
    }

    /**
     *  Delete (Unregister) Set
     */
    public void deleteSet() throws SQLException
    {
        // Removal is keyed only by short name and application; the stage map is left untouched.
        m_fnd_Set.deleteSet(m_shortName, m_application);    
    }

    private void addStages()  throws SQLException
    {
        Iterator iter = m_stageHashMap.values().iterator();
        Stage stage = null;
        // Starts at -1 so the first stage gets 0, and stages get 0, 1, 2 in map iteration order.
        int programSequence = -1;
        
        while (iter.hasNext())
        {
            stage = (Stage)iter.next();
            programSequence++;
            
            m_fnd_Set.addStage(stage.getName(),
                               m_shortName,
                               m_application,
                               stage.getShortName(),
                               stage.getDescription(),
                               programSequence,
                               "FNDRSSTE",
                               "FND",
                               "N",
                               "N",
                               stage.getStartStage(),
                               m_language);
            System.out.println("Registered Stage = " + stage.getShortName());

            // Each stage holds exactly one program, the ActivityRunner concurrent program,
            // registered under the stage's sequence number.
            m_fnd_Set.addProgram(ActivityRunner.getOWBCPShortName(),
                                 m_application,
                                 m_shortName,
                                 m_application,
                                 stage.getShortName(),
                                 programSequence,
                                 "Y",
                                 0,
                                 "Y",
                                 null,
                                 null);
            System.out.println("Added Program for " + stage.getShortName());
            
            // Assert the *same* number for these two.
            ConcProgParam[] params = ActivityRunner.getParameters();
            // A count mismatch aborts with SQLException after this stage and its program are
            // already added; earlier stages stay registered.
            if  (params.length != stage.getParameterValues().length)
            {
                throw new SQLException("Internal Error. Bad parameters");
            }
            // Parameter i of ActivityRunner is paired by position with value i of the stage.
            for (int i=0; i < params.length; i++)
            {
                System.out.println("Adding Set Parameter " + 
                   stage.getShortName() + " " +
                   programSequence + " " +
                   params[i].getName() + " " + 
                   stage.getParameterValues()[i]);
                addSetParameter(stage.getShortName(), 
                                programSequence,
                                params[i].getName(),
                                stage.getParameterValues()[i]);
            }
        }
    }

    private void addSetParameter(String programName, 
                                 int programSequence, 
                                 String token, 
                                 String defaultValue) throws SQLException
    {
        // Each value is stored as a "Constant" default, which submit later reads back through
        // getDefaultValue.
        m_fnd_Set.programParameter(ActivityRunner.getOWBCPShortName(),
                                   m_application,
                                   m_shortName,
                                   m_application,
                                   programName,
                                   programSequence,
                                   token,
                                   "Y",
                                   "N",
                                   null,
                                   "Constant",
                                   defaultValue);
    }
    
    /**
     * Each stage can produce up to three links, one per outcome whose successor is non-null.
     */
    private void linkStages()  throws SQLException
    {
        Iterator iter = m_stageHashMap.values().iterator();
        Stage stage = null;
        
        while (iter.hasNext())
        {
            stage = (Stage)iter.next();
            
            if  (stage.getSuccessStage() != null)
            {
                // The three flags mark the outcome this link covers, in success, warning, error
                // order; here success.
                m_fnd_Set.linkStages(m_shortName,
                                     m_application,
                                     stage.getShortName(),
                                     stage.getSuccessStage().getShortName(),
                                     "Y",
                                     "N",
                                     "N");

            }
            
            if  (stage.getWarningStage() != null)
            {
                // The flags select the warning outcome.
                m_fnd_Set.linkStages(m_shortName,
                                     m_application,
                                     stage.getShortName(),
                                     stage.getWarningStage().getShortName(),
                                     "N",
                                     "Y",
                                     "N");
            }

            if  (stage.getErrorStage() != null)
            {
                // The flags select the error outcome.
                m_fnd_Set.linkStages(m_shortName,
                                     m_application,
                                     stage.getShortName(),
                                     stage.getErrorStage().getShortName(),
                                     "N",
                                     "N",
                                     "Y");
            }            
        }
    }
}
