/*
 * Base for OMU commands that open a GUI (a wizard, editor, property sheet or info-bus request) and
 * block the Tcl thread until it closes. cmdProc switches into OMU mode and resets per-call state
 * afterwards. launchGUI builds a Runnable for the GUI type, and executeUICommand queues it on the
 * Swing event thread and waits on the command's monitor. An inner listener tracks a stack of open
 * GUIs from OMUEventController events, records posted or cancelled results, and wakes the waiting
 * thread when the stack empties; a shared OWBInfoBus refresh listener records refreshed objects
 * until a GUI starts.
 */
package oracle.owb.scripting.omu.commands;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import oracle.owb.foundation.Component;
import oracle.owb.foundation.ComponentImpl;
import oracle.owb.foundation.Folder;
import oracle.owb.foundation.reflection.ClassDefinition;
import oracle.owb.foundation.reflection.ClassDefinitionManager;
import oracle.owb.scripting.ScriptingUtils;
import oracle.owb.scripting.commands.OMBCommand;
import oracle.owb.scripting.commands.OMBEnvironmentCmd;
import oracle.wh.repos.sdk.ControllerInitializer;
import oracle.wh.repos.sdk.WBAPIRegistry;
import oracle.wh.repos.sdk.WBContext;
import oracle.wh.repos.sdk.WBTree;
import oracle.wh.service.sdk.OWBInfoBus;
import oracle.wh.service.sdk.OWBPreferences;
import oracle.wh.service.sdk.RefreshDataItem;
import oracle.wh.service.sdk.scripting.OMUEventController;
import oracle.wh.ui.common.DialogContextAdapter;
import oracle.wh.ui.owbcommon.IdeUtils;

import tcl.lang.Interp;
import tcl.lang.TCL;
import tcl.lang.TclException;
import tcl.lang.TclObject;

/**
 * Base class for OMU commands that launch a GUI and wait for its result.
 */
public abstract class OMUCommand extends OMBCommand
{
  private static boolean _DEBUG = true;

  /**
   * The launching GUI is a wizard. 
   */
  public static final int WIZARD = 0;
  /**
   * The launching GUI is a property sheet.
   */
  public static final int PROPERTY_SHEET = 1;
  /**
   * The launching GUI is an OMBPlus editor.
   */
  public static final int EDITOR = 2;
  /**
   * Hands the request to OWBInfoBus under the input name instead of opening a specific dialog.
   */
  public static final int INFOBUS = 3;


  //The static action listener that will be registered to OWBInfoBus.
  private static OMUActionListener s_refreshListener = new OMUActionListener();

  /**
   * Holds the interpreter of the most recent cmdProc call and is shared by all command instances.
   * The throwTclException helpers use it, so they only have an interpreter once cmdProc has run.
   */
  private static Interp _interp = null;

  /**
   * Used as a stack of GUI source objects. The last element is the most recently started GUI and
   * is the only one whose results and finish events are honoured.
   */
  private final List m_guiObjectList  = new ArrayList(10);  //The list to store all the objects on the GUI stack
  /**
   * Written by the listeners, which may run on other threads, and read by getGUIResult, both under
   * this object's monitor.
   */
  private GUIResult m_guiResult = null;

  private PropertyChangeListener m_listener = null;

  // Set under this object's monitor once the GUI stack empties or the GUI runnable fails.
  private boolean m_guiDone = false;

  static
  {
    //In the static{} block, OMUCommand will register the action listener
    //  to the OWBInfoBus, once and for all.
    OWBInfoBus.getInstance().consumeRefresh(s_refreshListener);
  }


  /**
   * Runs the command in OMU mode and restores the previous mode afterwards.
   *
   * @param interp  the current Tcl interpreter
   * @param argv    the argument list
   *
   * @throws tcl.lang.TclException
   */
  public final void cmdProc(final Interp interp, TclObject[] argv)
                            throws TclException
  {
    // The previous mode is restored in finally, so a nested or failing command does not leave OMU
    // mode switched on.
    final boolean origOMUMode = OMUEventController.isOMUMode();

    try {
      // Output is left on when the debug variable is set, so diagnostics stay visible.
      if (!OMBEnvironmentCmd.isDebugVarSet(interp))
      {
        ScriptingUtils.disableStdout();
      }
    
      OMUEventController.setOMUMode(true);
      _interp = interp;
      
      ControllerInitializer.initAllControllers();
      OWBPreferences.setLookAndFeel();
    
      super.cmdProc(interp, argv);
    }
    catch (Exception ex)
    {
      // Every exception, including a TclException thrown by the command itself, is rethrown as an
      // ERROR that carries only its message.
      throw new TclException(interp, ex.getMessage(), TCL.ERROR);
    }
    finally
    {
      // Because of this reset, a GUI result cannot be read after cmdProc returns, and a reused
      // instance starts each call with an empty stack.
      m_guiResult = null;
      m_listener = null;
      m_guiObjectList.clear();
      OMUEventController.setOMUMode(origOMUMode);
    }
  }
  

  public final void launchGUI(int GUIType,
                              final String input,
                              final Object launchContext) throws TclException
  {
    try
    {
      // A context is derived only for Component launch contexts; any other object, including a
      // Folder, leaves it null.
      final WBContext context =
        (launchContext != null && launchContext instanceof Component)?
          ((ComponentImpl) launchContext).getDelegate().getContext() :
          null;

      final Frame frame = new JFrame();

      //Calculate the frame position, so that the frame is centered along the left edge of the screen
      frame.setSize(480,600);
      final Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
      // Centres the 600-pixel-high frame vertically on the left screen edge: on a 1080-pixel
      // screen y = 540 - 300 = 240, so the frame spans 240 to 840.
      frame.setLocation(0, (dim.height/2) - 300);

      //declaring Runnable so that every type GUI can call its underlying helper
      final Runnable runnable;

      if (GUIType == WIZARD)
      {
        final ClassDefinition publicCD =
          ClassDefinitionManager.getInstance().getClassDefinitionByScriptName(new String[]{input});

        //obtain the private ClassDefinition
        final oracle.wh.repos.sdk.metaModel.ClassDefinition cd = (publicCD == null) ? null :
          ClassDefinitionManager.getInstance().getPrivateClassDefinition(publicCD.getName());

        // A script name unknown to either the public or the private class definitions ends the
        // command with OMB01002.
        if ((publicCD == null) || (cd == null))
          throwTclException(ScriptingUtils.nls("UNKNOWN_OBJECT_TYPE_ERROR_OMB01002", new Object[] {input}));

        boolean tryEditor = false;

        // A type without a wizard falls back to its editor; if it has neither, OMB07157 is raised.
        if (!IdeUtils.supportsWizard(cd))
          tryEditor = true;

        //Check if parentContext is valid
        if (launchContext == null || (launchContext instanceof Folder))
          ScriptingUtils.checkParentContextValidity(_interp, publicCD, (Folder)launchContext);

        if (tryEditor)
        {
          if (IdeUtils.supportsEditor(cd))
          {
            runnable = new Runnable() {
              public void run()
              {

                try {
                  IdeUtils.showEditor(cd, context, frame);
                } catch (Exception e) {
                  e.printStackTrace();
                  
                  throw new RuntimeException(e);
                }
              }
            };
            
          }
          else
          {
            throwTclException(ScriptingUtils.nls("OMUCREATE_NOT_SUPPORTED_OMB07157"));
            // throwTclException always throws, but the compiler cannot see that, so this return
            // keeps the final runnable definitely assigned on every path that continues.
            return;
          }
        }
        else
          runnable = new Runnable() {
            public void run() {
              IdeUtils.showWizard(cd, context, frame, null);
            }
          };
          
        
      } //end if WIZARD
      else if (GUIType == PROPERTY_SHEET)
      {
        runnable = new Runnable() {
          public void run() {
            IdeUtils.showPropertySheet(context, frame);
          }
        };

      }
      else if (GUIType == EDITOR)
      {
        // Altering prefers the editor, falls back to the property sheet, and raises OMB07155 when
        // the context supports neither.
        if (!IdeUtils.supportsEditor(context))
        {
          if (!IdeUtils.supportsPropertySheet(context))
          {
            throwTclException(ScriptingUtils.nls("OMUALTER_NOT_SUPPORTED_OMB07155"));
            return;
          }
          else
            runnable = new Runnable() {
              public void run() {
                IdeUtils.showPropertySheet(context, frame);
              }
            };
        }
        else
        {
          runnable = new Runnable() {
            public void run() {
              IdeUtils.showEditor(context, frame);
            }
          };
        }
      }
      else if (GUIType == INFOBUS)
      {
        //Check if we are trying to run LDG, if so, convert the context to the special LDG context
        if (input.equals("LaunchDeployGenerate"))
        {
          //The launch context is expected to be a WBContext array in this case.
          final WBTree[] treeArray = new WBTree[1];
          // For "LaunchDeployGenerate" the launch context must be a WBContext array. Only its
          // first element is wrapped as a PROJECT tree and passed along with the frame.
          treeArray[0] = WBAPIRegistry.getTreeFactory()
                                      .createTreeContext(((WBContext[]) launchContext)[0],
                                                     "PROJECT");

          final DialogContextAdapter dca = new DialogContextAdapter(frame, treeArray);

          runnable = new Runnable()
          {
            public void run()
            {
              OWBInfoBus.getInstance().produce(input, dca);
            }
          };
        }
        else
        {
          //The launching Object is processed by OWBInfoBus directly.
          runnable = new Runnable() {
            public void run() {
              OWBInfoBus.getInstance().produce(input, launchContext);
            }
          };
        }
      }
      else
      {
        runnable = null;
      }

      // Blocks until every GUI opened through this runnable has finished.
      executeUICommand(runnable);
      frame.dispose();
    }
    catch (TclException te)
    {
      te.printStackTrace();
      // A TclException keeps its original message; any other exception is converted by
      // throwTclException(Throwable).
      throw te;
    }
    catch (Exception e)
    {
      e.printStackTrace();
      throwTclException(e);
    }

  }

  public final void executeUICommand(Runnable runnable)
  {
    try
    {
      // Points the shared refresh listener at this command and re-enables it, so refresh events
      // that arrive before a GUI starts are recorded as this command's result.
      s_refreshListener.setCommand(this);
      s_refreshListener.setEnabled(true);

      //register the event listener
      registerOMUEventListener();

      synchronized (this)
      {
        m_guiDone = false;
      }
      final Runnable target = runnable;

      //now pop up the GUI
      SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          try {
            target.run();
          } catch (RuntimeException ex) {
            synchronized (OMUCommand.this)
            {
              m_guiDone = true;
              OMUCommand.this.notify();
            }
            throw ex;
          }
        }
      });

      // Waits on this command's monitor until OMUEventListener calls notify after the GUI stack
      // empties. The GUI is queued with invokeLater, so this must not be called on the Swing event
      // thread, which could then never run it.
      synchronized (this)
      {
        debug("\tOMUCommand started to wait in thread " + Thread.currentThread().getName());
        while (!m_guiDone)
          wait();
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    finally
    {
      // Removes the same listener instance from all three events, even when the wait is
      // interrupted.
      unregisterOMUEventListener();
    }
  }  

  /**
   * Returns the latest result from a posted change, a refresh or a cancellation. It is null if
   * none arrived, and always null once cmdProc has finished.
   */
  public final synchronized GUIResult getGUIResult()
  {
    return m_guiResult;
  }

  protected void throwTclException(String message) throws TclException
  {
    // The throwaway Throwable prints the caller's stack for diagnostics; the method always throws.
    Throwable t = new Throwable();
    t.printStackTrace();

    //Use an ERROR code.
    throw new TclException(_interp, message, TCL.ERROR);
  }

  protected void throwTclException(Throwable e) throws TclException
  {
    e.printStackTrace();

    // Falls back to toString when the message is null or blank; a NullPointerException with no
    // message yields "java.lang.NullPointerException".
    if (e.getMessage() == null || e.getMessage().trim().equals(""))
      throw new TclException(_interp, e.toString(), TCL.ERROR);
    else
      throw new TclException(_interp, e.getMessage(), TCL.ERROR);
  }


  // Synchronized setter for the GUI result.
  private synchronized void setGUIResult(GUIResult result)
  {
    debug("Setting GUI result..., where result = " + result);
    // The last caller wins, so a cancellation or posted result replaces an earlier refresh result.
    m_guiResult = result;
  }


  private void registerOMUEventListener()
  {
    //register the event listener
    m_listener = new OMUEventListener();

    // The instance is kept in m_listener so that unregisterOMUEventListener removes exactly the
    // one registered here.
    OMUEventController.getInstance().addPropertyChangeListener("GUI_STARTING", m_listener);
    OMUEventController.getInstance().addPropertyChangeListener("POST_RESULTS", m_listener);
    OMUEventController.getInstance().addPropertyChangeListener("GUI_FINISHED", m_listener);
  }

  private void unregisterOMUEventListener()
  {
    OMUEventController.getInstance().removePropertyChangeListener("GUI_STARTING", m_listener);
    OMUEventController.getInstance().removePropertyChangeListener("POST_RESULTS", m_listener);
    OMUEventController.getInstance().removePropertyChangeListener("GUI_FINISHED", m_listener);
  }

  private static void debug(String message)
  {
    if (_DEBUG)
      System.out.println(message);
  }


  //The property change listener used to intercept all the OMUEventController events.
  private final class OMUEventListener implements PropertyChangeListener
  {
    public void propertyChange(PropertyChangeEvent e)
    {
      String message = e.getPropertyName();

      debug("\tOMUEventListener.propertyChange() called with " + message);

      // Once any GUI starts, refresh events stop overwriting the result. A source already on the
      // stack is ignored, so a repeated start event is not counted twice.
      if (message.equals("GUI_STARTING"))
      {
        //Skip a GUI that is already on the stack.
        if ( m_guiObjectList.contains(e.getSource()) )
          return;

        s_refreshListener.setEnabled(false);

        m_guiObjectList.add(e.getSource());

        System.out.println("Currently, " + m_guiObjectList.size() + " OMU commands are on stack");
        printOMUStack();
      }
      else if (message.equals("GUI_FINISHED"))
      {
        int size = m_guiObjectList.size();

        // Finish events from any GUI other than the top one are ignored, so nested GUIs must close
        // innermost first.
        if ((size <= 0) || (e.getSource() != m_guiObjectList.get(size -1)))
          return; //skip, the source is not the GUI on top of the stack

        //if the GUI is cancelled
        if ((e.getNewValue() instanceof Boolean) && ((Boolean)e.getNewValue()).booleanValue())
        {
          // A Boolean true as the new value marks cancellation: the result is replaced by a
          // cancelled one and the Tcl variable EXIT_CODE is set to -1.
          setGUIResult( new OMUGUIResult(true) );

          try {
            _interp.eval("variable EXIT_CODE; set EXIT_CODE -1");
          } catch (TclException ex) {
            ex.printStackTrace();
          }
        }

        m_guiObjectList.remove(e.getSource());

        // If wizard A opens editor B, the stack is [A, B]. B finishing leaves [A] and returns
        // here; only A finishing empties the stack and wakes the waiting command.
        if (m_guiObjectList.size() > 0)
        {

          System.out.println("Still has " + m_guiObjectList.size()
                             + " GUI shown on the stack, not notifying parent thread");
          return;
        }
        
        printOMUStack();

        //The stack is empty, so notify the parent thread waiting to obtain the object back.
        synchronized (OMUCommand.this)
        {
          debug("\tOMUEventListener notify parent thread from " + Thread.currentThread().getName());
          // notify runs under the command's monitor, which the thread in executeUICommand released
          // on entering wait.
          m_guiDone = true;
          OMUCommand.this.notify();
        }
      }
      else if (message.equals("POST_RESULTS"))
      {
        // Only results posted by the top GUI are recorded; results from GUIs lower on the stack
        // are dropped.
        if ( e.getSource() == m_guiObjectList.get(m_guiObjectList.size() - 1))
          setGUIResult( new OMUGUIResult(e));

        printOMUStack();
      }
    }

    private void printOMUStack()
    {
      //print out the entire set of objects on stack
      System.out.println("\n========== OMU Stack =============");

      System.out.println("OMUMode = " + OMUEventController.isOMUMode());

      Object obj = null;
      for (Iterator it = m_guiObjectList.iterator(); it.hasNext(); )
      {
        obj = it.next();

        System.out.println("Class=[" + obj.getClass().getName() + "], hash=[" + obj.hashCode() + "]");
      }
      System.out.println("\n==================================");
    }

  } //end inner class OMUEventListener




  //The action listener that's used to intercept all the events caught by
  //  ControlCenter's refresh data event.
  private final static class OMUActionListener implements ActionListener
  {
    //The associated OMUCommand that's used to track back the key info
    private OMUCommand m_command= null;
    /**
     * Starts enabled. executeUICommand re-enables it for each command, and a GUI_STARTING event
     * disables it.
     */
    private boolean m_isEnabled = true;

    public void setCommand(OMUCommand command) { m_command = command;  }

    public void setEnabled(boolean state) { m_isEnabled = state; }

    public void actionPerformed(ActionEvent e)
    {
      debug("\tOMUActionListener.actionPerformed() called, enable = " + m_isEnabled);

      // A single instance is registered with OWBInfoBus for the whole class, so it serves
      // whichever command last called executeUICommand.
      if (m_isEnabled && m_command != null)
      {
        //Capture the updated object and save it in the m_command
        final Object obj = e.getSource();

        m_command.setGUIResult( new OMUGUIResult(e) );
      }
    }
  } //end inner class OMUActionListener


  private final static class OMUGUIResult implements GUIResult
  {
    private Object m_source = null;
    private Object m_oldObject = null;
    private Object m_newObject = null;
    private boolean m_isCancelled = false;

    OMUGUIResult(boolean isCancelled)
    {
      // A cancellation result carries no source, old or new object.
      m_isCancelled = isCancelled;
    }

    OMUGUIResult(PropertyChangeEvent e)
    {
      m_source = e.getSource();
      m_oldObject = e.getOldValue();
      m_newObject = e.getNewValue();
    }

    OMUGUIResult(ActionEvent e)
    {
      try {
        // For refresh events the source is a RefreshDataItem whose context is instantiated as the
        // new object. If that fails, the trace is printed and the new object stays null.
        RefreshDataItem item = (RefreshDataItem) e.getSource();
        m_newObject = item.getContext().instantiate();
      } catch (Exception ex) {
        ex.printStackTrace();
      }
    }

    public Object getGUISource() { return m_source;   }

    public Object getOldObject()  { return m_oldObject; }

    public Object getNewObject() { return m_newObject; }

    public boolean isGUICancelled() { return m_isCancelled; }

    public void clear()
    {
      m_source = null;
      m_oldObject = null;
      m_newObject = null;
      m_isCancelled = false;
    }
    
  }  //end inner class OMUGUIResult
}
