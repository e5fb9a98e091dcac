/*
 * The outcome of the assistant's last check or operation: whether it passed, whether it is an
 * error (1) or a warning (2), its title and description, and whether the user may go on anyway
 * (answer a Yes/No question) instead of being stopped.
 */
package oracle.wh.service.impl.assistant;

public class ValidationReport
{
  public static final int TYPE_OK = 0;
  public static final int TYPE_ERROR = 1;
  public static final int TYPE_WARNING = 2;

  private boolean _status = true;
  private int _type = TYPE_OK;
  private String _title = "";
  private String _desc = "";
  private boolean _confirmNo = false;

  public ValidationReport()
  {
  }

  void setResult(boolean status, int type, String title, String desc, boolean confirmNo)
  {
    _status = status;
    _type = type;
    _title = title;
    _desc = desc;
    _confirmNo = confirmNo;
  }

  public String getResultTitle()
  {
    return _title;
  }

  public String getResultDesc()
  {
    return _desc;
  }

  public boolean getResultStatus()
  {
    return _status;
  }

  public int getResultType()
  {
    return _type;
  }

  /**
   * True when the user is to be asked whether to go on rather than be stopped.
   */
  public boolean ifConfirmNo()
  {
    return _confirmNo;
  }
}
