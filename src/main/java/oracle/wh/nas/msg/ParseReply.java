package oracle.wh.nas.msg;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/*************************************
 *
 * ParseReply
 *
 * The server's answer to a parse request: the values of the requested
 * output components that were found, or an error key of the
 * NameAddrExceptions bundle with its arguments (as text).
 * The server writes it with writeExternal straight after the request;
 * the client reads it with readExternal.
 *
 * External form: error key (object, null when none), argument count (int,
 * -1 when none) and each argument (object), component count (int), then
 * for each component its ID, instance, version (ints) and value (object).
 *
 *************************************/
public class ParseReply implements Externalizable
{
  public String    m_errKey;
  public String[]  m_errArgs;

  public int       m_compCount;
  public int[]     compIDs       = new int[8];
  public int[]     compInstances = new int[8];
  public int[]     compVersions  = new int[8];
  public String[]  compValues    = new String[8];

  public ParseReply()
  {
  }

  public void clearAll()
  {
    m_errKey    = null;
    m_errArgs   = null;
    m_compCount = 0;
  }

  public void addComponent(int id, int instance, int version, String value)
  {
    if (m_compCount == compIDs.length)
    {
      int n = m_compCount * 2;
      int[] ids = new int[n];
      int[] instances = new int[n];
      int[] versions = new int[n];
      String[] values = new String[n];
      System.arraycopy(compIDs, 0, ids, 0, m_compCount);
      System.arraycopy(compInstances, 0, instances, 0, m_compCount);
      System.arraycopy(compVersions, 0, versions, 0, m_compCount);
      System.arraycopy(compValues, 0, values, 0, m_compCount);
      compIDs       = ids;
      compInstances = instances;
      compVersions  = versions;
      compValues    = values;
    }
    compIDs[m_compCount]       = id;
    compInstances[m_compCount] = instance;
    compVersions[m_compCount]  = version;
    compValues[m_compCount]    = value;
    m_compCount++;
  }

  public void setError(String key, Object[] args)
  {
    m_errKey  = key;
    m_errArgs = null;
    if (args != null)
    {
      m_errArgs = new String[args.length];
      for (int i = 0; i < args.length; i++)
        m_errArgs[i] = String.valueOf(args[i]);
    }
  }

  public void writeExternal(ObjectOutput out) throws IOException
  {
    out.writeObject(m_errKey);
    out.writeInt(m_errArgs == null ? -1 : m_errArgs.length);
    for (int i = 0; m_errArgs != null && i < m_errArgs.length; i++)
      out.writeObject(m_errArgs[i]);
    out.writeInt(m_compCount);
    for (int i = 0; i < m_compCount; i++)
    {
      out.writeInt(compIDs[i]);
      out.writeInt(compInstances[i]);
      out.writeInt(compVersions[i]);
      out.writeObject(compValues[i]);
    }
  }

  public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
  {
    clearAll();
    m_errKey = (String)in.readObject();
    int argCount = in.readInt();
    if (argCount >= 0)
    {
      m_errArgs = new String[argCount];
      for (int i = 0; i < argCount; i++)
        m_errArgs[i] = (String)in.readObject();
    }
    int count = in.readInt();
    for (int i = 0; i < count; i++)
    {
      int id = in.readInt();
      int instance = in.readInt();
      int version = in.readInt();
      addComponent(id, instance, version, (String)in.readObject());
    }
  }
}  // class ParseReply
