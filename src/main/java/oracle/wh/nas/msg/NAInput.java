package oracle.wh.nas.msg;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/*************************************
 *
 * NAInput
 *
 * A parse request: the group and the input roles (role ID and value).
 * Sent either as the string "INP" followed by the fields written by
 * writeExternal, or as a serialized NAInput object.
 *
 * External form: group (object), role count (int), then for each role
 * its ID (int) and value (object).
 *
 *************************************/
public class NAInput implements Externalizable
{
  public int[]     roleIDs;
  public String[]  roleValues;

  private String   m_group;
  private int      m_roleCount;

  public NAInput()
  {
    this(39);
  }

  public NAInput(int maxRoles)
  {
    roleIDs    = new int[maxRoles];
    roleValues = new String[maxRoles];
  }

  public void clear()
  {
    m_group     = null;
    m_roleCount = 0;
  }

  public String getGroup()
  {
    return m_group;
  }

  public void setGroup(String group)
  {
    m_group = group;
  }

  public int getRoleCount()
  {
    return m_roleCount;
  }

  public void addRole(int roleID, String value)
  {
    ensureCapacity(m_roleCount + 1);
    roleIDs[m_roleCount]    = roleID;
    roleValues[m_roleCount] = value;
    m_roleCount++;
  }

  private void ensureCapacity(int n)
  {
    if (n > roleIDs.length)
    {
      int[] ids = new int[n];
      String[] values = new String[n];
      System.arraycopy(roleIDs, 0, ids, 0, roleIDs.length);
      System.arraycopy(roleValues, 0, values, 0, roleValues.length);
      roleIDs    = ids;
      roleValues = values;
    }
  }

  public void writeExternal(ObjectOutput out) throws IOException
  {
    out.writeObject(m_group);
    out.writeInt(m_roleCount);
    for (int i = 0; i < m_roleCount; i++)
    {
      out.writeInt(roleIDs[i]);
      out.writeObject(roleValues[i]);
    }
  }

  public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
  {
    m_group = (String)in.readObject();
    int count = in.readInt();
    if (count < 0)
      throw new IOException("role count " + count);
    ensureCapacity(count);
    for (int i = 0; i < count; i++)
    {
      roleIDs[i]    = in.readInt();
      roleValues[i] = (String)in.readObject();
    }
    m_roleCount = count;
  }
}  // class NAInput
