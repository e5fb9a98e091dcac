/*
 * Prepares the design-repository API before it is used: the back-end controllers for scripting,
 * and all controllers, including those of the design client, before a GUI is opened.
 */
package oracle.wh.repos.sdk;

import oracle.owb.foundation.reflection.ClassDefinitionManager;

public final class ControllerInitializer
{
  private ControllerInitializer()
  {
  }

  public static void initBackendControllers()
  {
    // The type definitions are what every command looks objects up by; they are read once.
    ClassDefinitionManager.getInstance();
    WBAPIRegistry.getRepositoryRoot();
  }

  /**
   * The design client's GUIs here need nothing beyond the back-end controllers.
   */
  public static void initAllControllers()
  {
    initBackendControllers();
  }
}
