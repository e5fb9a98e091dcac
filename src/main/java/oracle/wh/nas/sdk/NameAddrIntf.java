package oracle.wh.nas.sdk;

/*************************************
 *
 * NameAddrIntf
 *
 * Interface between the name and address server and a name/address
 * service provider (the parsing engine).  The server creates one provider
 * object per client connection from the class named by NAME_ADDR_SVC_CLASS;
 * the class needs a public no-argument constructor.
 *
 * A request is served as: clearInputRoles, setRole for each input role,
 * parse for the group, then getComponent for each requested output
 * component.  A method returning false leaves its reason in getError.
 *
 *************************************/
public interface NameAddrIntf
{
  /** Forget the input roles of the previous request. */
  void clearInputRoles();

  /** Set the value of one input role; false if the role is not accepted. */
  boolean setRole(int roleID, String value);

  /** Parse the input roles set so far for the given group. */
  boolean parse(String group);

  /**
   * Put the value of an output component of the last parse into value
   * (replacing its contents); false if the component was not found.
   * version is 12 (OPTION_DUAL) for the component of the dual address.
   */
  boolean getComponent(int componentID, int instance, int version, StringBuffer value);

  /** Text of the last error, or null. */
  String getError();

  /** Set a processing option (1 dual address assignment, 3 group type, 4 postal match, 13 census). */
  void setOption(int option, int value);

  /** Set a processing option given as text (2 primary parse country). */
  void setOption(int option, String value);

  /** Start the postal report of a country and group into the given file. */
  void startPostalReport(String country, String group, String fileName,
                         String processorName, String listName,
                         String addr1, String addr2, String addr3, String addr4);

  /** End the postal report of a country and group, completing its file. */
  void endPostalReport(String country, String group);

  /** The client has gone: release what the provider holds. */
  void quit();
}
