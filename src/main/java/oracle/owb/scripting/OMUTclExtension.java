/*
 * Registers a fixed set of OMU Tcl commands with an interpreter after it prepares the metadata
 * layer. Both entry points run the same helper. The helper silences standard output, initializes
 * the backend controllers and switches the API factory to physical names with no logical/physical
 * name propagation. It then creates one command object per table entry by loading its class
 * reflectively. Any failure during setup prints the stack trace and ends the JVM with status 1, so
 * a partly registered command set is never left running.
 */
package oracle.owb.scripting;

import java.util.Enumeration;
import java.util.Hashtable;

import oracle.wh.repos.sdk.ControllerInitializer;
import oracle.wh.repos.sdk.WBAPIRegistry;

import tcl.lang.Command;
import tcl.lang.Extension;
import tcl.lang.Interp;
import tcl.lang.TCL;
import tcl.lang.TclException;

/**
 * The main class for specifying the scripting infrastructure extensions.
 */
public final class OMUTclExtension extends Extension
{
  private final static String PREFERENCEFILE = "Preference";
  private final static String LOCALELANGUAGE = "LocaleLanguage";
  private final static String LOCALECOUNTRY  = "LocaleCountry";
  private final static String LOCALEVARIANT  = "LocaleVariant";


  private static boolean DEBUG = false;

  /**
   * Maps each Tcl command name to the fully qualified name of the class that implements it.
   * Several names share a class, but each name gets its own instance because a new object is
   * created per entry. The table is filled once in the static initializer and only read
   * afterwards.
   */
  private static Hashtable s_OMUCommands = null;

  /**
   * Stores the scripting command hash table.
   */
  static
  {
    s_OMUCommands = new Hashtable(50);

    // Adding a command needs only an entry here. The class must implement Command and have a
    // public no-argument constructor, because it is created with Class.newInstance.
    s_OMUCommands.put("OMUCREATE", "oracle.owb.scripting.omu.commands.OMUMMLCmd");
    s_OMUCommands.put("OMUALTER", "oracle.owb.scripting.omu.commands.OMUMMLCmd");
    s_OMUCommands.put("OMUDERIVE", "oracle.owb.scripting.omu.commands.OMUServiceCmd");
    s_OMUCommands.put("OMUIMPORT", "oracle.owb.scripting.omu.commands.OMUServiceCmd");
    s_OMUCommands.put("OMUEXPORT", "oracle.owb.scripting.omu.commands.OMUServiceCmd");
    s_OMUCommands.put("OMULIST", "oracle.owb.scripting.omu.commands.OMUListCmd");
    s_OMUCommands.put("OMUVALIDATE", "oracle.owb.scripting.omu.commands.OMUServiceCmd");
    s_OMUCommands.put("OMUCOMPILE", "oracle.owb.scripting.omu.commands.OMUServiceCmd");
    s_OMUCommands.put("OMUCONFIGURE", "oracle.owb.scripting.omu.commands.OMUServiceCmd");
    s_OMUCommands.put("OMUPROPERTIES", "oracle.owb.scripting.omu.commands.OMUServiceCmd");
    s_OMUCommands.put("OMUSTARTJOB", "oracle.owb.scripting.omu.commands.OMUServiceCmd");
    s_OMUCommands.put("OMUSELECTSOURCE", "oracle.owb.scripting.omu.commands.OMUDefineSrcTgtCmd");
    s_OMUCommands.put("OMUSELECTTARGET", "oracle.owb.scripting.omu.commands.OMUDefineSrcTgtCmd");
    s_OMUCommands.put("OMUSTART", "oracle.owb.scripting.omu.commands.OMUStartCmd");
    s_OMUCommands.put("OMUDEPLOY", "oracle.owb.scripting.omu.commands.OMUDeployCmd");
    s_OMUCommands.put("OMUCONTROLCENTERJOBS", "oracle.owb.scripting.omu.commands.OMUControlCenterJobsCmd");
    s_OMUCommands.put("OMUPROMPT", "oracle.owb.scripting.omu.commands.OMUPromptCmd");
    s_OMUCommands.put("OMUFETCH", "oracle.owb.scripting.omu.commands.OMUFetchCmd");
    s_OMUCommands.put("OMUPROPAGATECHANGE", "oracle.owb.scripting.omu.commands.OMUServiceCmd");
    s_OMUCommands.put("OMUDATAVIEWER", "oracle.owb.scripting.omu.commands.OMUServiceCmd");
    s_OMUCommands.put("OMUSHOWLIA", "oracle.owb.scripting.omu.commands.OMUServiceCmd");
    s_OMUCommands.put("OMUSHOWCHANGECONSOLE", "oracle.owb.scripting.omu.commands.OMUServiceCmd");
    s_OMUCommands.put("OMULINEAGE", "oracle.owb.scripting.omu.commands.OMUServiceCmd");
    s_OMUCommands.put("OMUIMPACT", "oracle.owb.scripting.omu.commands.OMUServiceCmd");
    s_OMUCommands.put("OMUCONNECT", "oracle.owb.scripting.omu.commands.OMUConnectCmd");
  }

  /**
   * Adds the OMU commands to the specified interpreter.
   *
   * @param interp  the current Tcl interpeter object
   */
  public void init(Interp interp)
  {
    initHelper(interp);
  }

  public void jdevInit(Interp interp)
  {
    initHelper(interp);
  }

  /**
   * Standard output is suppressed only while setup runs. The naming flags are set before
   * registration, so every command runs in physical-name mode from its first call.
   */
  private void initHelper(Interp interp)
  {
    try {
      //Suppress stdout while the metadata layer is being initialized.
      ScriptingUtils.disableStdout();
      // Initialize the backend controllers.
      ControllerInitializer.initBackendControllers();

      //Scripting uses physical names by default.
      WBAPIRegistry.getAPIFactory().setPhysicalNameUsed(true);

      //Do not propagate names between logical and physical.
      WBAPIRegistry.getAPIFactory().setPropagateLogicalNameToPhysical(false);
      WBAPIRegistry.getAPIFactory().setPropagatePhysicalNameToLogical(false);

      // Register the OMU commands
      registerCommands(s_OMUCommands, interp);
    } catch (TclException ex) {
      // System.exit never returns, so the finally block would not run on this path; standard
      // output is therefore restored here, before the trace is printed and the process exits.
      ScriptingUtils.enableStdout();
      ex.printStackTrace();
      System.exit(1);
    } catch (Throwable t) {
      ScriptingUtils.enableStdout();
      t.printStackTrace();
      System.exit(1);
    } finally {
      // On the success path this restores standard output once all commands are registered.
      ScriptingUtils.enableStdout();
    }
  }

  /**
   * Registers the OMU commands with the Tcl interpreter.
   * @param hash The hashtable of commands
   * @param interp The Tcl interpreter to register the command with
   * @exception Exception
   */
  private static void registerCommands(Hashtable hash,
                                       Interp interp) throws Exception
  {
    // Hashtable key order is unspecified, so commands are registered in no particular order. The
    // first entry that cannot be created stops the loop, and initHelper then exits the JVM.
    Enumeration enumeration = hash.keys();
    while (enumeration.hasMoreElements())
    {
      String comm = (String) enumeration.nextElement();
      Command commandImpl = getCommandImpl(hash, comm);

      // The TclException raised here is caught by initHelper, which prints it and exits with
      // status 1.
      if (commandImpl == null)
        throw new TclException(interp,
                               "Internal error: cannot register command " + comm,
                               TCL.ERROR);

      //register command in upper case
      interp.createCommand(comm.toUpperCase(), commandImpl);
    }
  }

  /**
   * Gets the OMU command implementation.
   * @param hash The hashtable of commands
   * @param comm The command to be retrieved from the hash table
   * @return Command object
   * @exception Exception
   */
  private static Command getCommandImpl(Hashtable hash,
                                        String comm) throws Exception
  {
    String classpath = (String) hash.get(comm);
    if (classpath == null) return null;

    // Class.forName throws ClassNotFoundException for an unknown class, and the cast below throws
    // ClassCastException if the class is not a Command. Both reach initHelper's catch of Throwable
    // and end the process.
    Class commandClass = Class.forName(classpath);
    if (commandClass == null) return null;

    return (Command) commandClass.newInstance();
  }
}
