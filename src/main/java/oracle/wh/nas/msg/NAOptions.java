package oracle.wh.nas.msg;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Vector;

/*************************************
 *
 * NAOptions
 *
 * Processing options of one name/address group: dual address assignment
 * (8 mailing, 9 street, 10 first given), group data type (5 name and
 * address, 6 name only, 7 address only), primary parse country, postal
 * matching (0/1) and the output components requested.
 * Sent either as the string "OPT" followed by the fields written by
 * writeExternal, or as a serialized NAOptions object.
 *
 * External form: group (object), dual address assignment (int), group
 * data type (int), primary parse country (object), postal match (int),
 * component count (int), then for each component its ID, instance and
 * version (ints).
 *
 *************************************/
public class NAOptions implements Externalizable
{
  public static final String DEFAULT_GROUP = "DEFAULT";

  public int      m_dualAddrAssignment = 8;
  public int      m_groupDataType      = 5;
  public int      m_enablePostalMatch  = 0;

  private String  m_group              = DEFAULT_GROUP;
  private String  m_primaryParseCtry;
  private Vector  m_components         = new Vector();

  public NAOptions()
  {
  }

  public NAOptions(NAOptions opts)
  {
    set(opts);
  }

  public void set(NAOptions opts)
  {
    m_group              = opts.m_group;
    m_dualAddrAssignment = opts.m_dualAddrAssignment;
    m_groupDataType      = opts.m_groupDataType;
    m_primaryParseCtry   = opts.m_primaryParseCtry;
    m_enablePostalMatch  = opts.m_enablePostalMatch;
    m_components         = new Vector(opts.m_components);
  }

  public String getGroup()
  {
    return m_group;
  }

  public void setGroup(String group)
  {
    m_group = group;
  }

  public int getDualAddrAssignment()
  {
    return m_dualAddrAssignment;
  }

  public int getGroupDataType()
  {
    return m_groupDataType;
  }

  public String getPrimaryParseCtry()
  {
    return m_primaryParseCtry;
  }

  public void setPrimaryParseCtry(String ctry)
  {
    m_primaryParseCtry = ctry;
  }

  public int getComponentCount()
  {
    return m_components.size();
  }

  public NAComponent getComponent(int i)
  {
    return (NAComponent)m_components.elementAt(i);
  }

  public void addComponent(int id, int instance, int version)
  {
    m_components.addElement(new NAComponent(id, instance, version));
  }

  public void writeExternal(ObjectOutput out) throws IOException
  {
    out.writeObject(m_group);
    out.writeInt(m_dualAddrAssignment);
    out.writeInt(m_groupDataType);
    out.writeObject(m_primaryParseCtry);
    out.writeInt(m_enablePostalMatch);
    out.writeInt(m_components.size());
    for (int i = 0; i < m_components.size(); i++)
    {
      NAComponent comp = getComponent(i);
      out.writeInt(comp.m_id);
      out.writeInt(comp.m_instance);
      out.writeInt(comp.m_version);
    }
  }

  public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
  {
    m_group              = (String)in.readObject();
    m_dualAddrAssignment = in.readInt();
    m_groupDataType      = in.readInt();
    m_primaryParseCtry   = (String)in.readObject();
    m_enablePostalMatch  = in.readInt();
    int count = in.readInt();
    m_components = new Vector();
    for (int i = 0; i < count; i++)
    {
      int id = in.readInt();
      int instance = in.readInt();
      int version = in.readInt();
      m_components.addElement(new NAComponent(id, instance, version));
    }
  }
}  // class NAOptions
