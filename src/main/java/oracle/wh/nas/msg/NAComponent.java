package oracle.wh.nas.msg;

/*************************************
 *
 * NAComponent
 *
 * One output component requested in a group's options: its ID (400-534),
 * its instance (1-6) and its version (11 normal, 12 the dual address).
 *
 *************************************/
public class NAComponent
{
  public int m_id;
  public int m_instance;
  public int m_version;

  public NAComponent(int id, int instance, int version)
  {
    m_id       = id;
    m_instance = instance;
    m_version  = version;
  }
}  // class NAComponent
