/*
 * Where a derivation rule keeps what it derives: a business definition module (the destination
 * schema) of the design repository. A derived first-class object (folder, drill path, business
 * area) is held by the module, a derived part by the object or part it belongs to; each records
 * the design object it was derived from (and the dimension role), so that a derivation run again
 * finds and merges into what an earlier one made instead of making it twice. New first-class
 * objects are also added to the destination business areas given.
 */
package oracle.wh.iobuilder.storage;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import oracle.owb.foundation.reflection.ClassDefinitionManager;
import oracle.wh.repos.sdk.CMPException;
import oracle.wh.repos.sdk.WBContext;
import oracle.wh.repos.sdk.WBContextImpl;
import oracle.wh.repos.sdk.WBDerivationSet;
import oracle.wh.repos.sdk.WBDerivationSourceFCO;
import oracle.wh.repos.sdk.WBDerivedFCO;
import oracle.wh.repos.sdk.WBDerivedSCO;
import oracle.wh.repos.sdk.WBElement;
import oracle.wh.repos.sdk.WBIntelligenceBusinessArea;
import oracle.wh.repos.sdk.WBIntelligenceSchema;
import oracle.wh.repos.sdk.WBQueryObject;
import oracle.wh.repos.sdk.dimensional.WBDimensionRole;

public class storageContext
{
  /** processName's capitalisation schemes. */
  public static final int KEEP_CASE = 0;
  public static final int INITIAL_CAPITALS = 1;
  public static final int UPPER_CASE = 2;
  public static final int LOWER_CASE = 3;

  private final WBIntelligenceSchema m_schema;
  private final Vector m_destBAs;
  private final Set m_created = new HashSet();
  private WBElement m_root = null;

  private storageContext(WBIntelligenceSchema schema, Vector destBAs)
  {
    m_schema = schema;
    m_destBAs = destBAs;
  }

  /**
   * Opens a context on the schema; its root is the object of rootClass derived from source (made
   * now if there is none yet), or none when rootClass is null.
   */
  public static storageContext newStorageContext(Object unused, WBIntelligenceSchema schema,
                                                 Vector destBAs, Object source, Class rootClass,
                                                 Map params) throws storageException
  {
    storageContext ctx = new storageContext(schema, destBAs);
    if (rootClass != null)
      ctx.m_root = ctx.createOrMergeFCO(source, null, rootClass);
    return ctx;
  }

  public WBElement getRoot()
  {
    return m_root;
  }

  /**
   * Whether the object was there before this context was opened.
   */
  public boolean isExistingFCO(Object fco)
  {
    return !m_created.contains(fco);
  }

  public boolean isExistingSCO(Object sco)
  {
    return !m_created.contains(sco);
  }

  public WBElement createOrMergeFCO(Object source, WBQueryObject parent, Class cls)
    throws storageException
  {
    return createOrMergeFCO(source, parent, cls, null, true, null);
  }

  /**
   * The first-class object of the class derived from source for the dimension role (or none) in
   * the schema; when there is none and create is true, a new one, named params[0] when that is
   * text and after the source otherwise (with a number added if the name is taken).
   */
  public WBElement createOrMergeFCO(Object source, WBQueryObject parent, Class cls,
                                    Object[] params, boolean create, WBDimensionRole role)
    throws storageException
  {
    WBContext[] derived = ((WBContextImpl) source).getDerivedObjects();
    for (int i = 0; i < derived.length; i++)
      if (derived[i].getParent() == m_schema && cls.isInstance(derived[i])
          && ((WBContextImpl) derived[i]).getDerivationRole() == role)
        return (WBElement) derived[i];
    if (!create)
      return null;
    WBContextImpl fco = create(m_schema, source, cls, params, role);
    for (int i = 0; m_destBAs != null && i < m_destBAs.size(); i++)
    {
      try
      {
        ((WBIntelligenceBusinessArea) m_destBAs.get(i)).addObjectToBusinessArea(fco);
      }
      catch (CMPException e)
      {
        throw new storageException("IOB-00006", e);
      }
    }
    return fco;
  }

  public WBElement createOrMergeSCO(Object source, WBElement parent, Class cls)
    throws storageException
  {
    return createOrMergeSCO(source, parent, cls, null);
  }

  /**
   * The part of the class derived from source held by parent, or a new one named as
   * createOrMergeFCO names; null when there is no parent.
   */
  public WBElement createOrMergeSCO(Object source, WBElement parent, Class cls, Object[] params)
    throws storageException
  {
    if (parent == null)
      return null;
    WBContext[] parts = parent.getContext().getChildren();
    for (int i = 0; i < parts.length; i++)
      if (cls.isInstance(parts[i]) && ((WBContextImpl) parts[i]).getDerivationSource() == source)
        return (WBElement) parts[i];
    return create(parent.getContext(), source, cls, params, null);
  }

  private WBContextImpl create(WBContext owner, Object source, Class cls, Object[] params,
                               WBDimensionRole role) throws storageException
  {
    String name = (params != null && params.length > 0 && params[0] instanceof String)
                  ? (String) params[0]
                  : (source instanceof WBElement) ? ((WBElement) source).getPhysicalName()
                  : cls.getSimpleName().substring(2);
    name = name.toUpperCase();
    if (name.length() > WBContextImpl.MAX_PHYSICAL_NAME_LENGTH)
      name = name.substring(0, WBContextImpl.MAX_PHYSICAL_NAME_LENGTH);
    String unique = name;
    for (int n = 1; owner.findChild(unique) != null; n++)
    {
      String suffix = String.valueOf(n);
      unique = name.substring(0, Math.min(name.length(),
                                          WBContextImpl.MAX_PHYSICAL_NAME_LENGTH - suffix.length()))
               + suffix;
    }
    try
    {
      WBContextImpl object = (WBContextImpl) owner.createChild(
        ClassDefinitionManager.getInstance().getPrivateClassDefinition(cls.getSimpleName())
          .getScriptName(), unique);
      object.setDerivationSource(source, role);
      m_created.add(object);
      return object;
    }
    catch (CMPException e)
    {
      throw new storageException("IOB-00006", e);
    }
  }

  /**
   * The first-class object of the class derived from the source (with no dimension role) in the
   * schema, or null.
   */
  public WBDerivedFCO findTgtInSchema(Object source, Class cls) throws storageException
  {
    if (!(source instanceof WBContextImpl))
      return null;
    return (WBDerivedFCO) createOrMergeFCO(source, null, cls, null, false, null);
  }

  /**
   * The part of the class derived from the source anywhere in parent (its parts' parts included),
   * or null.
   */
  public static WBDerivedSCO findTgtInSchema(WBDerivedFCO parent, Object source, Class cls)
  {
    if (parent == null)
      return null;
    return find(parent.getContext(), source, cls);
  }

  private static WBDerivedSCO find(WBContext owner, Object source, Class cls)
  {
    WBContext[] parts = owner.getChildren();
    for (int i = 0; i < parts.length; i++)
      if (cls.isInstance(parts[i]) && parts[i] instanceof WBDerivedSCO
          && ((WBContextImpl) parts[i]).getDerivationSource() == source)
        return (WBDerivedSCO) parts[i];
    for (int i = 0; i < parts.length; i++)
    {
      WBDerivedSCO found = find(parts[i], source, cls);
      if (found != null)
        return found;
    }
    return null;
  }

  /**
   * The first-class objects derived in the schema from the source and from its parts (a
   * dimension's level folders are derived from its levels), or null when there are none.
   */
  public WBDerivationSet findDeriveSet(WBDerivationSourceFCO source, Object unused)
  {
    if (!(source instanceof WBContextImpl))
      return null;
    List list = new ArrayList();
    addDerived((WBContextImpl) source, list);
    return list.isEmpty() ? null
                          : new WBDerivationSet((WBDerivedFCO[]) list.toArray(new WBDerivedFCO[0]));
  }

  private void addDerived(WBContext source, List list)
  {
    WBContext[] derived = ((WBContextImpl) source).getDerivedObjects();
    for (int i = 0; i < derived.length; i++)
      if (derived[i].getParent() == m_schema && derived[i] instanceof WBDerivedFCO)
        list.add(derived[i]);
    WBContext[] parts = source.getChildren();
    for (int i = 0; i < parts.length; i++)
      addDerived(parts[i], list);
  }

  /*
   * The design repository here keeps each name in one language only, so a derived object has no
   * translated names or descriptions to take over from its source.
   */

  public void copyMLS(WBElement source, WBElement target)
  {
  }

  public void copyMLSNamesOnly(WBElement source, WBElement target, WBElement other,
                               String separator)
  {
  }

  public void copyMLSWithPrefix(WBElement source, WBElement target, WBElement prefix,
                                String separator)
  {
  }

  /**
   * The repository's objects are changed in place by this process alone: there is no lock to take
   * before a folder is changed.
   */
  public void writeLock(WBQueryObject folder) throws CMPException
  {
  }

  public void close()
  {
    m_created.clear();
    m_root = null;
  }

  /**
   * The business name made from a name: underscores become spaces when replaceUnderscore is set,
   * then the letters are cased by the scheme (KEEP_CASE, INITIAL_CAPITALS, UPPER_CASE,
   * LOWER_CASE).
   */
  public static String processName(String name, int capitalise, boolean replaceUnderscore)
  {
    if (name == null)
      return null;
    if (replaceUnderscore)
      name = name.replace('_', ' ');
    switch (capitalise)
    {
      case UPPER_CASE:
        return name.toUpperCase();
      case LOWER_CASE:
        return name.toLowerCase();
      case INITIAL_CAPITALS:
        StringBuffer sb = new StringBuffer(name.length());
        boolean start = true;
        for (int i = 0; i < name.length(); i++)
        {
          char c = name.charAt(i);
          sb.append(start ? Character.toUpperCase(c) : Character.toLowerCase(c));
          start = !Character.isLetterOrDigit(c);
        }
        return sb.toString();
      default:
        return name;
    }
  }
}
