/*
 * Prepares the design-repository API before it is used: the back-end controllers for scripting,
 * and all controllers, including those of the design client, before a GUI is opened.
 */
package oracle.wh.repos.sdk;

import oracle.owb.foundation.reflection.ClassDefinitionManager;

public final class ControllerInitializer
{
  private static boolean s_backendDone = false;
  private static boolean s_allDone = false;

  private ControllerInitializer()
  {
  }

  public static synchronized void initBackendControllers()
  {
    if (s_backendDone)
      return;
    // The type definitions are what every command looks objects up by.
    ClassDefinitionManager.getInstance();
    WBAPIRegistry.getRepositoryRoot();
    s_backendDone = true;
  }

  public static synchronized void initAllControllers()
  {
    if (s_allDone)
      return;
    initBackendControllers();
    s_allDone = true;
  }
}
