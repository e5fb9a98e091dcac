/*
 * Names a help topic of the product's screens.
 */
package oracle.wh.ui.common.help;

public class HelpTopicDataItem
{
  public static final HelpTopicDataItem RA_WELCOME = new HelpTopicDataItem("RA_WELCOME");
  public static final HelpTopicDataItem RA_SERVER_INFO = new HelpTopicDataItem("RA_SERVER_INFO");
  public static final HelpTopicDataItem RA_RUNTIME_CHOICE = new HelpTopicDataItem("RA_RUNTIME_CHOICE");
  public static final HelpTopicDataItem RA_INST_DEINST_REPOS = new HelpTopicDataItem("RA_INST_DEINST_REPOS");
  public static final HelpTopicDataItem RA_NEW_EXIST_USER = new HelpTopicDataItem("RA_NEW_EXIST_USER");
  public static final HelpTopicDataItem RA_EXIST_USER_REPOS = new HelpTopicDataItem("RA_EXIST_USER_REPOS");
  public static final HelpTopicDataItem RA_TABLESPACE = new HelpTopicDataItem("RA_TABLESPACE");
  public static final HelpTopicDataItem RA_NEW_MLS = new HelpTopicDataItem("RA_NEW_MLS");
  public static final HelpTopicDataItem RA_ADD_MLS = new HelpTopicDataItem("RA_ADD_MLS");
  public static final HelpTopicDataItem RA_INST_DEINST_TARGET = new HelpTopicDataItem("RA_INST_DEINST_TARGET");
  public static final HelpTopicDataItem RA_NEW_REPOS_USER = new HelpTopicDataItem("RA_NEW_REPOS_USER");
  public static final HelpTopicDataItem RA_INSTALL_TYPE = new HelpTopicDataItem("RA_INSTALL_TYPE");
  public static final HelpTopicDataItem RA_SUMMARY = new HelpTopicDataItem("RA_SUMMARY");
  public static final HelpTopicDataItem RA_PASSWORD_CONFIRM = new HelpTopicDataItem("RA_PASSWORD_CONFIRM");
  public static final HelpTopicDataItem RA_OWBRT_SYS_PASSWORD = new HelpTopicDataItem("RA_OWBRT_SYS_PASSWORD");
  public static final HelpTopicDataItem RA_REMOTE_OWB_ORACLE_HOME = new HelpTopicDataItem("RA_REMOTE_OWB_ORACLE_HOME");
  public static final HelpTopicDataItem RA_CREATE_DB_USER = new HelpTopicDataItem("RA_CREATE_DB_USER");
  public static final HelpTopicDataItem RA_REPOS_USER_PASSWORD = new HelpTopicDataItem("RA_REPOS_USER_PASSWORD");
  public static final HelpTopicDataItem SA_NEW_USER = new HelpTopicDataItem("SA_NEW_USER");
  public static final HelpTopicDataItem SA_EXT_RUNTIME_REPOS = new HelpTopicDataItem("SA_EXT_RUNTIME_REPOS");
  public static final HelpTopicDataItem SA_DEF_RUNTIME_REPOS = new HelpTopicDataItem("SA_DEF_RUNTIME_REPOS");
  public static final HelpTopicDataItem INSTALL_REPOS = new HelpTopicDataItem("INSTALL_REPOS");
  public static final HelpTopicDataItem INSTALL_USER = new HelpTopicDataItem("INSTALL_USER");
  public static final HelpTopicDataItem INSTALL_RAC = new HelpTopicDataItem("INSTALL_RAC");
  public static final HelpTopicDataItem INSTALL_SIMPLE_USER = new HelpTopicDataItem("INSTALL_SIMPLE_USER");
  public static final HelpTopicDataItem DEINSTALL_REPOS = new HelpTopicDataItem("DEINSTALL_REPOS");
  public static final HelpTopicDataItem DEINSTALL_USER = new HelpTopicDataItem("DEINSTALL_USER");

  private String m_topicId;

  public HelpTopicDataItem(String topicId)
  {
    m_topicId = topicId;
  }

  public String toString()
  {
    return m_topicId;
  }
}
