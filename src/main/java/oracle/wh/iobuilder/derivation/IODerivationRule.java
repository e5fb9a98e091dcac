/*
 * A derivation rule loaded from its JAR and its XML description:
 *   <Derivation_Rule Name="..." Version="..." Class="rule class" Method="rule method">
 *     <Source Class="class of the objects it derives"/> ...
 *     <Parameter Name="..." Type="..." Default_Value="..." .../> ...
 *   </Derivation_Rule>
 * The class is loaded through an IODJarClassLoader over the JAR (so the class path is tried
 * first), the method takes a derivationFrameworkHandle and a Hashtable of parameter values and
 * answers an Integer. Relative file names are taken from the folder of the rule set in use.
 */
package oracle.wh.iobuilder.derivation;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;
import java.util.jar.JarFile;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import oracle.wh.iobuilder.iobuilderException;
import oracle.wh.iobuilder.xml.ruleSet.RSParameter;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class IODerivationRule
{
  /** The folder relative JAR and XML file names are taken from. */
  static File s_baseDirectory = null;

  private final String m_jarFileName;
  private final String m_xmlFileName;
  private final File m_xmlFile;
  private final Document m_document;
  private final String m_name;
  private final String m_version;
  private final Method m_method;
  private final Vector m_sourceClasses = new Vector();
  private final Vector m_params = new Vector();
  private final Vector m_listeners = new Vector();

  public IODerivationRule(String jarFile, String xmlFile) throws iobuilderException
  {
    m_jarFileName = jarFile;
    m_xmlFileName = xmlFile;
    IODJarClassLoader loader;
    try
    {
      loader = new IODJarClassLoader(new JarFile(locate(jarFile)));
    }
    catch (Exception e)
    {
      throw new IODException("NLS_RULEJARERR", e);
    }
    Element root;
    try
    {
      m_xmlFile = locate(xmlFile);
      m_document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(m_xmlFile);
      root = m_document.getDocumentElement();
    }
    catch (Exception e)
    {
      throw new IODException("NLS_RULEXMLERR", e);
    }
    m_name = root.getAttribute("Name");
    m_version = root.getAttribute("Version");
    String className = root.getAttribute("Class");
    try
    {
      Class ruleClass = loader.loadClass(className);
      m_method = ruleClass.getMethod(root.getAttribute("Method"),
                                     new Class[] {derivationFrameworkHandle.class, Hashtable.class});
      for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling())
      {
        if (!(n instanceof Element))
          continue;
        Element e = (Element) n;
        if (e.getTagName().equals("Source"))
          m_sourceClasses.add(loader.loadClass(e.getAttribute("Class")));
        else if (e.getTagName().equals("Parameter"))
          m_params.add(parameter(new RSParameter(e)));
      }
    }
    catch (Exception e)
    {
      throw new IODException("NLS_RULECLASSERR",
                             (e instanceof NoSuchMethodException)
                               ? new ClassNotFoundException(className + "." + root.getAttribute("Method"), e)
                               : e);
    }
    if (m_sourceClasses.contains(null))
      throw new IODException("NLS_RULECLASSERR", new ClassNotFoundException(className));
  }

  private static File locate(String name) throws iobuilderException
  {
    if (name == null)
      throw new IODException("NLS_RULEXMLERR", new IllegalArgumentException("no file named"));
    File f = new File(name);
    return (f.isAbsolute() || s_baseDirectory == null) ? f : new File(s_baseDirectory, name);
  }

  private static IODerivationParam parameter(RSParameter p) throws ClassNotFoundException
  {
    IODerivationParam param = new IODerivationParam(p.getName());
    param.setType(Class.forName(p.getType()));
    param.setDefaultValue(convert(param.getType(), p.getDefault_Value()));
    param.setDisplayName(p.getDisplay_Name() == null ? p.getName() : p.getDisplay_Name());
    param.setDescription(p.getDescription());
    param.setToolTip(p.getTool_Tip());
    param.setDisplay(Boolean.valueOf(p.getDisplay()).booleanValue());
    param.setMandatory(Boolean.valueOf(p.getMandatory()).booleanValue());
    param.setAdvanced(Boolean.valueOf(p.getAdvanced()).booleanValue());
    return param;
  }

  /**
   * The text as a value of the type: through its valueOf(String), else its String constructor,
   * else the text itself; a text its valueOf refuses is an IllegalArgumentException.
   */
  static Object convert(Class type, String text)
  {
    if (text == null)
      return null;
    try
    {
      return type.getMethod("valueOf", new Class[] {String.class}).invoke(null, new Object[] {text});
    }
    catch (InvocationTargetException e)
    {
      throw new IllegalArgumentException(text, e.getCause());
    }
    catch (Exception e)
    {
      try
      {
        return type.getConstructor(new Class[] {String.class}).newInstance(new Object[] {text});
      }
      catch (Exception e1)
      {
        return text;
      }
    }
  }

  public String getName()
  {
    return m_name;
  }

  public String getVersion()
  {
    return m_version;
  }

  /**
   * The classes of the objects the rule derives.
   */
  public Vector getSourceClasses()
  {
    return m_sourceClasses;
  }

  /**
   * The rule's own parameters (IODerivationParam); their defaults apply where the values a run is
   * given lack them.
   */
  public Vector getParameters()
  {
    return m_params;
  }

  public String getJarFileName()
  {
    return m_jarFileName;
  }

  public String getRuleXMLFileName()
  {
    return m_xmlFileName;
  }

  public void addListener(IODRuleListener listener)
  {
    m_listeners.add(listener);
  }

  public void removeListener(IODRuleListener listener)
  {
    m_listeners.remove(listener);
  }

  /**
   * Runs the rule method on a new instance of the rule class with the rule's defaults overridden
   * by the values given; answers its Integer result.
   */
  public Object invokeDerivation(derivationFrameworkHandle handle, Hashtable params)
    throws iobuilderException
  {
    Hashtable values = new Hashtable();
    for (int i = 0; i < m_params.size(); i++)
    {
      IODerivationParam p = (IODerivationParam) m_params.get(i);
      if (p.getDefaultValue() != null)
        values.put(p.getName(), p.getDefaultValue());
    }
    if (params != null)
      values.putAll(params);
    try
    {
      Object rule = m_method.getDeclaringClass().getDeclaredConstructor().newInstance();
      return m_method.invoke(rule, new Object[] {handle, values});
    }
    catch (InvocationTargetException e)
    {
      if (e.getCause() instanceof iobuilderException)
        throw (iobuilderException) e.getCause();
      throw new IODException("IOB-00001", e.getCause());
    }
    catch (Exception e)
    {
      throw new IODException("IOB-00001", e);
    }
  }

  public void setParameterDefaultValue(String name, Object value)
  {
    for (int i = 0; i < m_params.size(); i++)
    {
      IODerivationParam p = (IODerivationParam) m_params.get(i);
      if (p.getName().equals(name))
        p.setDefaultValue(value);
    }
  }

  /**
   * Writes the rule's XML file again with the parameters' current defaults.
   */
  public void saveRuleXML() throws iobuilderException
  {
    List params = new Vector();
    for (Node n = m_document.getDocumentElement().getFirstChild(); n != null; n = n.getNextSibling())
      if (n instanceof Element && ((Element) n).getTagName().equals("Parameter"))
        params.add(n);
    for (int i = 0; i < params.size(); i++)
    {
      Element e = (Element) params.get(i);
      Object value = ((IODerivationParam) m_params.get(i)).getDefaultValue();
      if (value == null)
        e.removeAttribute("Default_Value");
      else
        e.setAttribute("Default_Value", value.toString());
    }
    try
    {
      TransformerFactory.newInstance().newTransformer()
        .transform(new DOMSource(m_document), new StreamResult(m_xmlFile));
    }
    catch (Exception e)
    {
      throw new IODException("NLS_RULEXMLERR", e);
    }
  }
}
