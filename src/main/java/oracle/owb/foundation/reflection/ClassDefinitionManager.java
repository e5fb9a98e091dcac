/*
 * Looks up object types by their script names. The types, the type that holds each of them and
 * the GUIs each has are read from classdefinitions.properties beside this class.
 */
package oracle.owb.foundation.reflection;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

public final class ClassDefinitionManager
{
  private static ClassDefinitionManager s_instance = null;

  private final Map m_public = new HashMap();
  private final Map m_private = new HashMap();

  private ClassDefinitionManager()
  {
    Properties props = new Properties();
    try
    {
      InputStream in = getClass().getResourceAsStream("classdefinitions.properties");
      props.load(in);
      in.close();
    }
    catch (Exception e)
    {
      throw new IllegalStateException("Cannot read the object type definitions: " + e);
    }
    // Each line: SCRIPT_NAME = ClassName PARENT_SCRIPT_NAME gui[,gui...]
    for (Iterator it = props.keySet().iterator(); it.hasNext(); )
    {
      String scriptName = (String) it.next();
      String[] parts = props.getProperty(scriptName).trim().split("\\s+");
      String guis = parts.length > 2 ? parts[2] : "";
      m_public.put(scriptName, new ClassDefinition(parts[0], scriptName));
      m_private.put(parts[0], new oracle.wh.repos.sdk.metaModel.ClassDefinition(
                                  scriptName, parts[1], guis));
    }
  }

  public static synchronized ClassDefinitionManager getInstance()
  {
    if (s_instance == null)
      s_instance = new ClassDefinitionManager();
    return s_instance;
  }

  /**
   * Returns the definition for the first script name that names a type, or null.
   */
  public ClassDefinition getClassDefinitionByScriptName(String[] scriptNames)
  {
    for (int i = 0; i < scriptNames.length; i++)
    {
      ClassDefinition cd = (ClassDefinition) m_public.get(scriptNames[i].toUpperCase());
      if (cd != null)
        return cd;
    }
    return null;
  }

  public oracle.wh.repos.sdk.metaModel.ClassDefinition getPrivateClassDefinition(String name)
  {
    return (oracle.wh.repos.sdk.metaModel.ClassDefinition) m_private.get(name);
  }
}
