/*
 * Reads a rule-set XML, preferring a .save copy beside it. From it, builds global parameter
 * descriptors with their default and list values converted to each parameter's type, then loads
 * every listed derivation rule and indexes it by name and by each source class it handles.
 * executeDerivationRule merges the global values with caller values in one shared table before
 * invoking a rule, so calls on one instance must not overlap. Edited defaults are written back
 * through saveDefaultGlobalParameters or saveDefaultRuleParameters, and saveLocXML regenerates the
 * whole rule-set file at the .save path. initialise must run first, or the lookups, executions and
 * saves find nothing.
 */
package oracle.wh.iobuilder.derivation;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import oracle.wh.iobuilder.iobuilderException;
import oracle.wh.iobuilder.iobuilderService;
import oracle.wh.iobuilder.xml.ruleSet.RSDerivation_Rule;
import oracle.wh.iobuilder.xml.ruleSet.RSGlobal_Directives;
import oracle.wh.iobuilder.xml.ruleSet.RSLOV;
import oracle.wh.iobuilder.xml.ruleSet.RSLoadable_Services;
import oracle.wh.iobuilder.xml.ruleSet.RSParameter;
import oracle.wh.iobuilder.xml.ruleSet.RSrule_set;

/**
* Service for managing derivation rules. Derivation Rules are loaded from 
* JAR files, the location of the JAR files is specified by an XML file.
*/
public class IODerivationRules extends iobuilderService {
    
    /**
     * Codes returned by executeDerivationRule. DR_ERROR is returned for a null rule; otherwise the
     * rule's own Integer result is passed through, so other values can appear.
     */
    public static final int DR_OK = 0;
    public static final int DR_ERROR = -1;
        
    /**
     * Filters a list of files to leave only those having .JAR file names.
     */
    private static jarFilter m_jarFilter = new jarFilter();
    
    /**
     * A Hashtable of all of the Derivation Rules keyed by the class 
     * (or type) used as the derivation source
     */
    private Hashtable m_srcRules = new Hashtable();

    /**
     * A Hashtable of all of the Derivation Rules keyed by the rule name.
     */
    private Hashtable m_nameRules = new Hashtable();
    /**
     * Holds each added rule once, in the order added. It drives listDerivationRules and the
     * Loadable_Services section that saveLocXML writes. m_srcRules may map several source classes
     * to one rule, and a later rule replaces an earlier one for the same class.
     */
    private Vector m_rules = new Vector();

    /**
     * Parameter definitions for global parameters.
     */
    private Vector m_globalParamMD = new Vector();

    /**
     * A Hashtable of the parameter values that apply to all Derivation Rules.
     */
    private Hashtable m_globalParams = new Hashtable();
    
    /**
     * Reusable Hashtable to contain (and pass to Derivation rules) all 
     * of the global rparameters and any derivation specifc parameters 
     * required by the rule.
     */
    private Hashtable m_params = new Hashtable();
    
    /**
     * initialise sets this to the .save path, not to the path it was given. saveLocXML() therefore
     * always writes the .save file, and the file originally read is never rewritten.
     */
    private String m_ruleLocXML = null;
    /**
     * Copied from the rule set and written back unchanged as the Version attribute.
     */
    private String m_version = null; 
    
    /**
     * Both reflective lookups want a single String argument: a static valueOf(String) method or a
     * String constructor.
     */
    private static final Class[] s_valueOfPClass = new Class[] {String.class};
    private static final Class[] s_stringCPClass = new Class[] {String.class};
    /**
     * These arrays are static and reused by every conversion, so all instances share them and they
     * keep the last converted argument between calls.
     */
    private static Object[] s_valueOfParams = new Object[1];
    private static Object[] s_stringCParams = new Object[1];

    /**
     * The error from the last saveLocXML call, or null if it succeeded.
     */
    private IOException m_saveError = null;

    private static String xmlEscape(Object o) {
        String s = String.valueOf(o);
        StringBuffer sb = new StringBuffer(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    public void initialise(String rulesLocationXML) throws iobuilderException {
        IODerivationRule iodr = null; 
        RSrule_set rs = null; 
        RSLoadable_Services ls = null;        

        RSGlobal_Directives gd = null;
        FileInputStream is = null;
        Reader r = null;
        
        try {
            // A readable .save file, as written by saveLocXML, takes priority. If parsing it fails
            // for any reason, rs stays null and the original file is read instead.
            File saveLocationFile = 
                new File(rulesLocationXML + ".save");
                
            File locationFile = new File(rulesLocationXML);
            if (saveLocationFile.canRead()) {
                try {
                    is = new FileInputStream(saveLocationFile);
                    r = new InputStreamReader(is,"UTF8");
                    rs = new RSrule_set(r, false);
                }
                catch (Exception e) {
                    rs = null;
                    try {if (is != null) is.close();} catch (Exception e1) {}
                }        
            }
            // If the original file is also missing or malformed, the exception reaches the generic
            // catch below and becomes IODException NLS_RULESLOCXMLERR.
            if (rs == null) {
                is = new FileInputStream(locationFile);
                r = new InputStreamReader(is,"UTF8");
                rs = new RSrule_set(r, false);
            }
            // Later saves go to the .save path whichever file was actually read.
            m_ruleLocXML = saveLocationFile.getPath();
            m_version = rs.getVersion();
            m_globalParamMD.clear();
            m_globalParams.clear();
            m_rules.clear();
            m_nameRules.clear();
            m_srcRules.clear();
            
            // process global parameters
            gd = rs.getGlobal_Directives();
            if (gd != null) {
                for(Iterator i = gd.getParameterList(); i.hasNext();) {
                    // for each parameter in the global directives.
                    RSParameter param = (RSParameter) i.next();
                    IODerivationParam iodp = new IODerivationParam(param.getName());
                    // An unknown Type class name throws ClassNotFoundException, which aborts all
                    // of initialise with NLS_RULESLOCXMLERR.
                    iodp.setType(Class.forName(param.getType()));
                    if (param.getDefault_Value() != null) {
                        Object value = param.getDefault_Value();
                        
                        // Converts the XML default to the parameter type. It tries a static
                        // valueOf(String) first, then a String constructor, and keeps the raw
                        // value if both fail. E.g. Type java.lang.Integer with Default_Value 10
                        // resolves Integer.valueOf and stores Integer 10.
                        try {
                            Method valueOfMethod = iodp.getType().getMethod("valueOf", s_valueOfPClass);
                            if (valueOfMethod != null) {
                                s_valueOfParams[0] = value;
                                value = valueOfMethod.invoke(null, s_valueOfParams);
                            }
                        }
                        catch (Throwable twble) {
                            try {
                                Constructor constr = iodp.getType().getConstructor(s_stringCPClass);
                                if (constr != null) {
                                    s_stringCParams[0] = value;
                                    value = constr.newInstance(s_stringCParams);
                                }
                            }
                            catch (Throwable twble1) {}
                        }
                        iodp.setDefaultValue(value);
                        // Only non-null defaults enter m_globalParams, so a parameter with no
                        // default never appears in the values passed to rules.
                        m_globalParams.put(param.getName(),value);
                    }
                    else iodp.setDefaultValue(null);
                    iodp.setType(Class.forName(param.getType()));
                    iodp.setDisplayName(param.getDisplay_Name());
                    iodp.setDescription(param.getDescription());
                    iodp.setToolTip(param.getTool_Tip());
                    String val = param.getMandatory();
                    // The flag is true when the first character is Y, y, T or t, and false for
                    // null, empty or anything else. So "yes" and "true" set it, while "1" and
                    // "false" do not.
                    if (val == null || val.length() == 0 || (val.charAt(0) != 'Y' && val.charAt(0) != 'y' && val.charAt(0) != 't' && val.charAt(0) != 'T'))
                        iodp.setMandatory(false);
                    else iodp.setMandatory(true);
                    val = param.getDisplay();
                    if (val == null || val.length() == 0 || (val.charAt(0) != 'Y' && val.charAt(0) != 'y' && val.charAt(0) != 't' && val.charAt(0) != 'T'))
                        iodp.setDisplay(false);
                    else iodp.setDisplay(true);
                    val = param.getAdvanced();
                    if (val == null || val.length() == 0 || (val.charAt(0) != 'Y' && val.charAt(0) != 'y' && val.charAt(0) != 't' && val.charAt(0) != 'T'))
                        iodp.setAdvanced(false);
                    else iodp.setAdvanced(true);
                    // An absent or empty LOV list leaves the descriptor's LOV null.
                    if (param.getLOVList() != null && param.getLOVList().hasNext()) {
                        IODLOV lov = new IODLOV();
                        Iterator iter = param.getLOVList();
                        while (iter.hasNext()) {
                            RSLOV rslov = (RSLOV) iter.next();
                            String toolTip = rslov.getTool_Tip();
                            String desc = rslov.getDescription();
                            String aVal = rslov.getAdvanced();
                            Object lovVal = rslov.getValue();
                            boolean adv = false;
                            // Uses the same first-character rule as the Mandatory, Display and
                            // Advanced flags.
                            if (aVal != null && aVal.length() != 0 && (aVal.charAt(0) == 'Y' || aVal.charAt(0) == 'y' || aVal.charAt(0) == 't' || aVal.charAt(0) == 'T')) adv = true;
                            // Empty strings become null so that saveLocXML leaves out those
                            // attributes.
                            if (toolTip != null && toolTip.length() == 0) toolTip = null;
                            if (desc != null && desc.length() == 0) desc = null;
                            // List values go through the same valueOf-then-constructor conversion
                            // as defaults, so they match the parameter type whenever either route
                            // exists.
                            if (lovVal != null) {
                                try {
                                    Method valueOfMethod = iodp.getType().getMethod("valueOf", s_valueOfPClass);
                                    if (valueOfMethod != null) {
                                        s_valueOfParams[0] = lovVal;
                                        lovVal = valueOfMethod.invoke(null, s_valueOfParams);
                                    }
                                }
                                catch (Throwable twble) {
                                    try {
                                        Constructor constr = iodp.getType().getConstructor(s_stringCPClass);
                                        if (constr != null) {
                                            s_stringCParams[0] = lovVal;
                                            lovVal = constr.newInstance(s_stringCParams);
                                        }
                                    }
                                    catch (Throwable twble1) {}
                                }
                            }
                            IODListValue lv = new IODListValue( rslov.getDisplay_Name(),
                                                                lovVal,
                                                                toolTip, desc, adv);
                            lov.add(lv);
                        }
                        iodp.setLOV(lov);

                    }
                    // Every parameter gets a descriptor, whether or not it has a default.
                    m_globalParamMD.add(iodp);
                }
            }
            // get the list of derivation rules
            ls = rs.getLoadable_Services();
            // Rules are loaded in file order. The first failure logs NLS_RULEFMTERR and rethrows,
            // ending initialise with the earlier rules already registered.
            for(Iterator i = ls.getDerivation_RuleList(); i.hasNext();) {
                RSDerivation_Rule dr = (RSDerivation_Rule) i.next();
                String ruleJarFile = dr.getJarFile();
                String ruleXMLFile = dr.getXMLFile();
                try {
                    message(0, "NLS_LOADINGRULE", ruleJarFile);
                    iodr = new IODerivationRule(ruleJarFile, ruleXMLFile);
                    addDerivationRule(iodr);
                }
                catch (iobuilderException iobe) {
                    message(3, "NLS_RULEFMTERR", ruleJarFile, iobe.getMessage());
                    throw iobe;
                }
            }
        }
        catch (iobuilderException iobe) {
            // Rethrown as is, so the generic handler below does not wrap it again.
            throw iobe;
        }
        catch (Exception e) {
            e.printStackTrace();
            throw new IODException("NLS_RULESLOCXMLERR",e);
        }
        finally {
            try {if (r != null) r.close();} catch (Exception e) {}
            try {if (is != null) is.close();} catch (Exception e) {}
        }
    }

    /**
     * Enumerates m_rules in insertion order; a rule that handles several sources appears only
     * once.
     */
    public Enumeration listDerivationRules() throws iobuilderException {
        return m_rules.elements(); 
    }

    /**
     * Expects a map from IODerivationRule to a Map of parameter key to value. Keys that are not
     * rules, and entries whose value is not a Map, are skipped.
     */
    public void saveDefaultRuleParameters(java.util.Map ruleParamValues) throws iobuilderException {
        Iterator iter = ruleParamValues.keySet().iterator();
        
        while (iter.hasNext()) {
        
            Object o = iter.next();
            
            if (!(o instanceof IODerivationRule)) continue;
            IODerivationRule rule = (IODerivationRule) o;
            
            o = ruleParamValues.get(rule);
            if (!(o instanceof Map)) continue;
            
            Map paramValues = (Map) o;
        
            Iterator iter2 = paramValues.keySet().iterator();
            
            while (iter2.hasNext()) {
                o = iter2.next();
                Object value = paramValues.get(o);
            
                // Keys are reduced to a name: an IODerivationParam named x and the String x update
                // the same parameter, and any other key uses its toString.
                if (o instanceof IODerivationParam) o = ((IODerivationParam) o).getName();
                if (!(o instanceof String)) o = o.toString();
                
                String paramName = (String) o;
                
                rule.setParameterDefaultValue(paramName,value);
            }
        
            // Called once per rule, after all of that rule's values have been set.
            rule.saveRuleXML();
        }

    }

    /**
     * Updates the global descriptors and then writes the .save file. m_globalParams is not
     * touched, so the new values reach executeDerivationRule only after initialise reads that file
     * again.
     */
    public void saveDefaultGlobalParameters(java.util.Map paramValues) throws iobuilderException {
        
        Iterator iter2 = paramValues.keySet().iterator();
        
        while (iter2.hasNext()) {
            Object o = iter2.next();
            
            Object value = paramValues.get(o);
            if (o instanceof IODerivationParam) o = ((IODerivationParam) o).getName();
            if (!(o instanceof String)) o = o.toString();
            
            String paramName = (String) o;
            
            setParameterDefaultValue(paramName, value);
        }        
        saveLocXML();
        if (m_saveError != null) throw new IODException("NLS_RULESLOCXMLERR", m_saveError);
    }

    /**
     * Searches the global descriptors linearly by exact, case-sensitive name. Returns null when
     * nothing matches, including for a null name.
     */
    public IODerivationParam getDerivationParam(String name) {
        IODerivationParam param = null;
        Vector params = m_globalParamMD;
        for (int i = 0; i < params.size(); i++) {
            param = (IODerivationParam) params.get(i);
        
            if (param.getName().equals(name)) return param;
        }
        return null;        
    }
    
    public void setParameterDefaultValue(String name, Object value) {
        IODerivationParam param = getDerivationParam(name);
        // Unknown names are ignored without any message.
        if (param == null) return;
        
        param.setDefaultValue(value);
    }
    
    /**
     * The keys are the Class objects taken from each rule's getSourceClasses.
     */
    public Enumeration listDerivationRuleSources() throws iobuilderException {
        return m_srcRules.keys();
    }

    public IODerivationRule getDerivationRuleByName(String name) 
            throws iobuilderException {
        return (IODerivationRule) m_nameRules.get(name);
    }

    /**
     * Looks the key up exactly as given. Since keys are Class objects, passing an instance instead
     * of its Class finds nothing, and superclasses are not searched.
     */
    public IODerivationRule getDerivationRule(Object source) 
            throws iobuilderException {
    
        return (IODerivationRule) m_srcRules.get(source);
    }

    public void addDerivationRule(IODerivationRule rule) {
        if (rule == null) return;
        // A rule with no source-class list is ignored entirely and is not even registered by name.
        if (rule.getSourceClasses() == null) return;

        // Relies on the rule's equals. A rule that is already present is not listed twice, but its
        // source classes are still registered again below.
        if (!m_rules.contains(rule)) {
            m_rules.add(rule);
            m_nameRules.put(rule.getName(), rule);
        }
                
        Vector srcClasses = rule.getSourceClasses();
        
        for (int i = 0; i < srcClasses.size(); i++) {
            Class srcClass = (Class) srcClasses.elementAt(i);
            IODerivationRule old;
            // Hashtable.put returns the previous mapping, which selects the replacing or adding
            // message. The replaced rule stays in m_rules and m_nameRules.
            if ((old = (IODerivationRule) m_srcRules.put(srcClass, rule)) != null) 
                message(0, "NLS_REPLACINGRULE", old.getName(), 
                        old.getVersion(), rule.getName(), rule.getVersion());
            else message(0, "NLS_ADDINGRULE", rule.getName(), 
                         rule.getVersion());  
        }
    }

    /**
     * Returns the global derivation parameter metadata.
     */
    public Vector getGobalParamMD() {
        // Returns the live Vector, so changes a caller makes alter what saveLocXML writes.
        return m_globalParamMD;
    }

    /**
     * Execute a derivation rule.
     * @param rule The derivation rule to execute
     * @param fHandle A derivationFrameworkHandle passed to the rule
     * @param rlistener An event listener that will recieve genarted events. Can be null.
     * @param params Parameter values for the rule. Will override any global parameters.
     */
    public int executeDerivationRule(IODerivationRule rule, 
                                     derivationFrameworkHandle fHandle, 
                                     IODRuleListener rlistener,
                                     IODerivationParams params) throws iobuilderException {
        
        int retVal = DR_ERROR;
        
        try {
            if (rule == null) return retVal;
            // The listener is attached for this call only and is removed in the finally block,
            // even when the rule fails.
            if (rlistener != null) rule.addListener(rlistener);
            // collect together parameters
            m_params.clear();
            // apply global paramters
            m_params.putAll(m_globalParams);
            // apply rule specifc parameters
            if (params != null) m_params.putAll(params); 
            // Globals are copied in first, so a caller value with the same key overrides them: a
            // global k=100 plus a caller k=50 gives the rule 50. A result that is not an Integer,
            // or is null, surfaces as IODException IOB-00001.
            Integer i = (Integer) rule.invokeDerivation(fHandle, 
                                                        m_params);
            retVal = i.intValue();
        }
        catch (iobuilderException iobe) {
            throw iobe;
        }
        catch (Throwable t) {
            throw new IODException("IOB-00001",t);
        }
        finally {
            if (rlistener != null && rule != null) rule.removeListener(rlistener);
            // Clearing afterwards stops the shared table from holding caller values between
            // executions.
            m_params.clear();
        }
        
        return retVal;
    }

    /**
     * Updates the Rule location XML file.
     */
    public void saveLocXML() {
        // Before initialise has run, the path is null and nothing is written.
        saveLocXML(m_ruleLocXML);
    }
    
    /**
     * Creates or updates a Rule location XML file. Creates the file if 
     * it does not exist.
     * @param ruleLocName The fully qualified name of the file to create or update
     */
    public void saveLocXML(String ruleLocName) {
        OutputStream os = null;
        Writer w = null;
        PrintWriter pw = null;
        
        m_saveError = null;
        // A null name returns at once, without creating a file.
        if (ruleLocName == null) return;
        
        try {
            os = new FileOutputStream(ruleLocName);
            w = new OutputStreamWriter(os, "UTF8");
            pw = new PrintWriter(w);
            // The layout mirrors what initialise reads back. Booleans are written as true and
            // false, and the first-character check maps them back to true and false.
            pw.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
            pw.println("<!-- Saved by OWB " + (new Date()).toString() + " -->");
            pw.println("<rule_set");
            pw.println("    Version=\"" + m_version + "\">");
            pw.println("    <Global_Directives>");
            Vector v = getGobalParamMD();
            for (Enumeration e = v.elements(); e.hasMoreElements();) {
                IODerivationParam param = (IODerivationParam) e.nextElement();
                pw.println("        <Parameter");
                pw.println("            Name=\"" + param.getName() + "\"");
                // getType must be non-null here; initialise sets it for every parameter.
                pw.println("            Type=\"" + param.getType().getName() +"\"");
                // A null default omits Default_Value, so on the next read the parameter again has
                // no global value.
                if (param.getDefaultValue() != null)
                    pw.println("            Default_Value=\"" + xmlEscape(param.getDefaultValue().toString()) +"\"");
                if (param.getDescription() != null)
                    pw.println("            Description=\"" + xmlEscape(param.getDescription()) +"\"");
                if (param.getToolTip() != null)
                    pw.println("            Tool_Tip=\"" + xmlEscape(param.getToolTip()) + "\"");
                pw.println("            Mandatory=\"" + param.isMandatory() +"\"");
                pw.println("            Display=\"" + param.isDisplay() +"\"");
                pw.println("            Display_Name=\"" + xmlEscape(param.getDisplayName()) +"\"");
                // Uses print rather than println so the element can be closed either with >
                // followed by LOV children or with />.
                pw.print("            Advanced=\"" + param.isAdvanced() +"\"");
                if (param.getLOV() != null && param.getLOV().size() > 0) {
                    pw.println(">");
                    IODLOV lov = param.getLOV();
                    for (Enumeration e1 = lov.elements(); e1.hasMoreElements();) {
                        IODListValue lv = (IODListValue) e1.nextElement();
                        // Values are written through string concatenation, so Integer 10 becomes
                        // "10" and is converted back by valueOf on the next read.
                        pw.print("            <LOV Display_Name=\"" + xmlEscape(lv.getDisplayName()) + "\" Value=\"" + xmlEscape(lv.getValue()) + "\"");
                        if (lv.getToolTip() != null) pw.print(" Tool_Tip=\"" + xmlEscape(lv.getToolTip()) + "\"");
                        if (lv.getDescription() != null) pw.print(" Description=\"" + xmlEscape(lv.getDescription()) + "\"");
                        pw.print(" Advanced=\"" + lv.isAdvanced() + "\"");
                        pw.println("/>");
                    }
                    pw.println("        </Parameter>");
                }
                else pw.println("/>");
            }
            pw.println("    </Global_Directives>");

            pw.println("    <Loadable_Services>");
            // Every registered rule is written as enabled, with its jar and optional XML file
            // name. Source classes are not stored; they come from the rule when it is loaded
            // again.
            for (Enumeration e = m_rules.elements(); e.hasMoreElements();) {
                IODerivationRule rule = (IODerivationRule) e.nextElement();
                pw.println("        <Derivation_Rule");

                pw.println("            Name=\"" + rule.getName() + "\"");

                pw.println("            JarFile=\"" + rule.getJarFileName() + "\"");

                if (rule.getRuleXMLFileName() != null)
                    pw.println("            XMLFile=\"" + rule.getRuleXMLFileName() + "\"");

                pw.println("            Enabled=\"" + "true" + "\"/>");
            }
            pw.println("    </Loadable_Services>");
            pw.println("</rule_set>");
            if (pw.checkError()) throw new IOException("Error writing " + ruleLocName);

        }
        catch (IOException ioe) {
            // The error is printed and kept, so saveDefaultGlobalParameters can report that the
            // file was not written.
            ioe.printStackTrace();
            m_saveError = ioe;
        }
        finally {
            // Each close is attempted on its own, so a failure on one still lets the next one run.
            try {if (pw != null) pw.close();} catch (Exception e) {}
            try {if (w != null) w.close();} catch (Exception e) {}
            try {if (os != null) os.close();} catch (Exception e) {}
        }        
    }

    /** 
     * A FIleFilter used to select '.jar' files from a list of files.
     */
    static class jarFilter implements FileFilter {
    
        private static final String m_jarExt = ".JAR";

        /**
        * @param pathname The pathname to test.
        * @return true if the file name (without any leading folder names) ends with
        *        '.JAR' (case ignored), false otherwise.
        */
        public boolean accept(File pathname) {
            String fileName = pathname.getName();
            
            // Upper-casing first makes the match case-insensitive: lib.jar, LIB.JAR and Lib.Jar
            // are all accepted, and so is a directory named x.jar.
            return fileName.toUpperCase().endsWith(m_jarExt);             
        }
    }
}
