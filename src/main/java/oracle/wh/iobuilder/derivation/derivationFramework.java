/*
 * Runs the derive request on an object of the design repository (OMUDERIVE and the derive
 * dialog): loads the rule set, picks the rule for the object's class and runs it into a business
 * definition module of the object's project with the values given. It is the handle the rules
 * call back: an object a rule needs derived first (a cube's table, a collection's objects) is
 * derived at once by the rule for its class, if the rule set has one, and once per request. The
 * rule set is the file the system property oracle.wh.iobuilder.ruleset names, else the one
 * shipped with the classes (oracle/wh/iobuilder/rules/ruleset.xml).
 */
package oracle.wh.iobuilder.derivation;

import java.io.File;
import java.net.URL;
import java.util.Hashtable;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Vector;

import oracle.wh.iobuilder.iobuilderException;
import oracle.wh.iobuilder.iobuilderService;
import oracle.wh.repos.sdk.WBContext;
import oracle.wh.repos.sdk.WBDerivationSourceFCO;
import oracle.wh.repos.sdk.WBIntelligenceSchema;
import oracle.wh.repos.sdk.WBProject;

public class derivationFramework extends iobuilderService implements derivationFrameworkHandle
{
  public static final String RULE_SET_PROPERTY = "oracle.wh.iobuilder.ruleset";
  private static final String RULE_SET_RESOURCE = "/oracle/wh/iobuilder/rules/ruleset.xml";

  private final IODerivationRules m_rules = new IODerivationRules();
  private final WBIntelligenceSchema m_schema;
  private final WBProject m_project;
  private final Map m_values;
  private final Vector m_FCOS = new Vector();
  private final Hashtable m_fromMap = new Hashtable();
  private final Map m_derived = new IdentityHashMap();

  private derivationFramework(WBIntelligenceSchema schema, WBProject project, Map values)
  {
    m_schema = schema;
    m_project = project;
    m_values = values;
  }

  /**
   * Loads the rule set; a rule that fails to load is reported and the rules loaded before it
   * stay.
   */
  private static IODerivationRules loadRules(IODerivationRules rules)
  {
    String ruleSet = System.getProperty(RULE_SET_PROPERTY);
    if (ruleSet == null)
    {
      URL url = derivationFramework.class.getResource(RULE_SET_RESOURCE);
      try
      {
        ruleSet = new File(url.toURI()).getPath();
      }
      catch (Exception e)
      {
        ruleSet = RULE_SET_RESOURCE;
      }
    }
    IODerivationRule.s_baseDirectory = new File(ruleSet).getAbsoluteFile().getParentFile();
    try
    {
      rules.initialise(ruleSet);
    }
    catch (iobuilderException e)
    {
      System.err.println("Error: " + e.getMessage());
    }
    return rules;
  }

  /**
   * The rule for the class or the nearest superclass it has one for.
   */
  private static IODerivationRule ruleFor(IODerivationRules rules, Class cls)
    throws iobuilderException
  {
    IODerivationRule rule = null;
    for (Class c = cls; c != null && rule == null; c = c.getSuperclass())
      rule = rules.getDerivationRule(c);
    return rule;
  }

  /**
   * The parameters the derive dialog offers for the object: the rule set's and its rule's
   * displayed ones (IODerivationParam).
   */
  public static Vector getParameters(WBContext source) throws iobuilderException
  {
    IODerivationRules rules = loadRules(new IODerivationRules());
    Vector params = new Vector();
    Vector all = new Vector(rules.getGobalParamMD());
    IODerivationRule rule = ruleFor(rules, source.getClass());
    if (rule != null)
      all.addAll(rule.getParameters());
    for (int i = 0; i < all.size(); i++)
      if (((IODerivationParam) all.get(i)).isDisplay())
        params.add(all.get(i));
    return params;
  }

  /**
   * The first business definition module of the object's project, or null.
   */
  public static String getDefaultTargetModule(WBContext source)
  {
    WBContext project = projectOf(source);
    WBContext[] modules = (project == null) ? new WBContext[0] : project.getChildren();
    for (int i = 0; i < modules.length; i++)
      if (modules[i] instanceof WBIntelligenceSchema)
        return modules[i].getName();
    return null;
  }

  private static WBProject projectOf(WBContext context)
  {
    while (context != null && !(context instanceof WBProject))
      context = context.getParent();
    return (WBProject) context;
  }

  /**
   * Derives the object into the business definition module named (in its project); values maps
   * parameter names to the text of their values, a blank text leaving the default. Answers the
   * first-class objects derived.
   */
  public static Vector derive(WBContext source, String targetModule, Map values)
    throws iobuilderException
  {
    WBProject project = projectOf(source);
    WBContext schema = (project == null || targetModule == null) ? null
                       : project.findChild(targetModule.trim());
    if (!(schema instanceof WBIntelligenceSchema))
      throw new iobuilderException("NLS_NOTARGET", (project == null ? "" : project.getPath() + "/")
                                                   + targetModule);
    derivationFramework fw = new derivationFramework((WBIntelligenceSchema) schema, project,
                                                     new Hashtable());
    loadRules(fw.m_rules);
    Vector params = new Vector(fw.m_rules.getGobalParamMD());
    IODerivationRule rule = ruleFor(fw.m_rules, source.getClass());
    if (rule == null)
      throw new iobuilderException("NLS_NORULE", source.getType() + " " + source.getPath());
    params.addAll(rule.getParameters());
    for (int i = 0; i < params.size(); i++)
    {
      IODerivationParam p = (IODerivationParam) params.get(i);
      String text = (values == null) ? null : (String) values.get(p.getName());
      if (text != null && text.trim().length() > 0)
        fw.m_values.put(p.getName(), IODerivationRule.convert(p.getType(), text.trim()));
    }
    fw.deriveObject(source);
    return fw.m_FCOS;
  }

  public int preDerive(WBContext context) throws iobuilderException
  {
    deriveObject(context.instantiate());
    return DERIVED;
  }

  public void preDeriveInline(WBDerivationSourceFCO source) throws iobuilderException
  {
    deriveObject(source);
  }

  /**
   * Runs the rule for the object's class, unless the object was derived in this request already;
   * an object no rule derives is left as it is.
   */
  private void deriveObject(Object source) throws iobuilderException
  {
    if (m_derived.put(source, source) != null)
      return;
    IODerivationRule rule = ruleFor(m_rules, source.getClass());
    if (rule == null)
    {
      message(INFO, "NLS_NORULE", source);
      return;
    }
    IODerivationParams params = new IODerivationParams();
    params.putAll(m_values);
    params.put("FCOS", m_FCOS);
    params.put("fromMappingTable", m_fromMap);
    params.put("sourceObject", source);
    params.put("destSchema", m_schema);
    params.put("sourceProject", m_project);
    m_rules.executeDerivationRule(rule, this, null, params);
  }
}
