/*
 * Turns an XPDL transition condition into one condition kind plus an optional expression text, and
 * renders that pair back out when the flow is deployed. linkItem walks the condition's single
 * expression. An expression with no ConditionXpression child is taken as raw PL/SQL text. An
 * EXITCODE n-ary expression yields either a data field name or one of the #TIMEOUT, #TIE or
 * #NOMATCH markers. getExpressionAsPLSQL and getExitCodeValue then read the stored kind and text
 * and reject combinations they cannot use. The kind and text are kept consistent, because
 * setConditionType clears the text for any kind other than PL/SQL or exit code.
 */
package oracle.wh.runtime.platform.adapter.processflow;

import java.util.Iterator;

import oracle.wh.runtime.common.specification.Item;
import oracle.wh.runtime.common.specification.xpdlowb.XPDLOWBCondition;
import oracle.wh.runtime.common.specification.xpdlowb.XPDLOWBConditionXpression;
import oracle.wh.runtime.common.specification.xpdlowb.XPDLOWBDataFieldRef;
import oracle.wh.runtime.common.specification.xpdlowb.XPDLOWBLiteral;
import oracle.wh.runtime.common.specification.xpdlowb.XPDLOWBNaryXpression;
import oracle.wh.runtime.common.specification.xpdlowb.XPDLOWBXpression;
import oracle.xml.parser.v2.XMLElement;

import org.w3c.dom.NodeList;

public class PFAConditionExpression extends PFAExpression {
  /**
   * Condition kinds stored in m_conditionType; COND_NONE is the default until linkItem or a setter
   * chooses another.
   */
  public static final int COND_NONE = 1;

  public static final int COND_PLSQL = 2;

  public static final int COND_EXITCODE = 3;

  public static final int COND_OTHERWISE = 4;

  public static final int COND_TIMEOUT = 5;

  public static final int COND_TIE = 6;

  public static final int COND_NOMATCH = 7;

  /**
   * Expression text: PL/SQL source for COND_PLSQL, the data field name for COND_EXITCODE, and
   * expected to be null for every other kind.
   */
  private String m_expression = null;

  private int m_conditionType = COND_NONE;

  /**
   * Creates a condition expression in the given deployment context.
   */
  public PFAConditionExpression(PFADeploymentContext context) {
    super(context);
  }

  /**
   * Initializes <code>this</code> with the content of <code>source</code>.
   *
   * @param source
   *          The <code>PFAConditionExpression</code> this is to be initialized
   *          from.
   */
  public void initializeFrom(PFAConditionExpression source) {
    super.initializeFrom(source);
    // Fields are copied directly rather than through the setters, so the text is kept even when
    // the copied kind would normally clear it.
    m_expression = source.m_expression;
    m_conditionType = source.m_conditionType;
  }

  /**
   * Reads the kind and text from an XPDLOWBCondition and stores the text only if the final
   * consistency check passes. A null item skips parsing and keeps the current kind, so the check
   * runs against that kind with no text; setExpression relies on this to clear the text.
   */
  public void linkItem(Item item) throws PFADeploymentException {
    super.linkItem(item);
    String _expressionText = null;
    XPDLOWBCondition _condition = (XPDLOWBCondition) item;
    if (_condition != null) {
      // Any exception raised in this block, including the more specific deployment errors below,
      // is caught at the end and rethrown as RPE2043 with the original as its cause.
      try {
        Iterator _xpressionIter = _condition.getXpressionList();
        int _xpressionIndex = 0;
        while (_xpressionIter.hasNext()) {
          // Only one expression is allowed; the check runs before next(), so finding a second one
          // raises RPE2046.
          if (_xpressionIndex > 0) {
            Object[] params = { _condition };
            throw new PFADeploymentException(
                "ComplexConditionsNotSupportedRPE2046", params);
          }
          // A condition already marked as otherwise must carry no expression at all.
          if (this.getConditionType() == COND_OTHERWISE) {
            Object[] params = { _condition };
            throw new PFADeploymentException(
                "ConditionalOtherwiseNotSupportedRPE2042", params);
          }
          XPDLOWBXpression _xpression = (XPDLOWBXpression) _xpressionIter.next();
          if (_xpression != null) {
            XMLElement _xpressionElement = _xpression.getXMLElement();
            NodeList _nls = _xpressionElement
                .getChildrenByTagName("ConditionXpression");
            // Structured ConditionXpression children mean a function call; without them the
            // element text is taken as PL/SQL below.
            if (_nls != null && _nls.getLength() > 0) {

              for (int _r = 0; _r < _nls.getLength(); _r++) {
                if (_r > 0) {
                  Object[] params = { _condition };
                  throw new PFADeploymentException(
                      "ComplexConditionsNotSupportedRPE2046", params);
                }
                XMLElement _child = (XMLElement) _nls.item(_r);
                XPDLOWBConditionXpression _conditionExpression = new XPDLOWBConditionXpression(
                    _child);
                if (_conditionExpression != null) {
                  XPDLOWBNaryXpression _naryXpression = _conditionExpression
                      .getNaryXpression();
                  if (_naryXpression != null) {
                    String _operator = _naryXpression.getOperator();
                    // Only the EXITCODE operator is recognised; any other operator leaves the kind
                    // and the text untouched.
                    if (_operator != null && _operator.equalsIgnoreCase("EXITCODE")) {
                      this.setConditionType(COND_EXITCODE);
                      Iterator _dataFieldRefIter = _naryXpression.getDataFieldRefList();
                      int _dataFieldRefIndex = 0;
                      // EXITCODE takes exactly one argument: either a data field reference, whose
                      // name becomes the text, or a single literal marker.
                      while (_dataFieldRefIter.hasNext()) {
                        if (_dataFieldRefIndex > 0) {
                          Object[] params = { "EXITCODE", _condition };
                          throw new PFADeploymentException(
                              "InvalidFunctionSignatureRPE2044", params);
                        }
                        XPDLOWBDataFieldRef _dataFieldRef = (XPDLOWBDataFieldRef) _dataFieldRefIter
                            .next();
                        if (_dataFieldRef != null) {
                          _expressionText = _dataFieldRef.getName();
                        }
                        _dataFieldRefIndex++;
                      }
                      // Literals are only examined when there was no data field reference.
                      if (_dataFieldRefIndex == 0) {
                        Iterator _literalIter = _naryXpression
                            .getLiteralList();
                        int _literalIndex = 0;
                        while (_literalIter.hasNext()) {
                          if (_literalIndex > 0) {
                            Object[] params = { "EXITCODE", _condition };
                            throw new PFADeploymentException(
                                "InvalidFunctionSignatureRPE2044", params);
                          }
                          XPDLOWBLiteral _literal = (XPDLOWBLiteral) _literalIter.next();
                          if (_literal != null) {
                            String _value = _literal.getValue();
                            if (_value != null) {
                              if (_value.equalsIgnoreCase("\"#TIMEOUT\"")) {
                                this.setConditionType(COND_TIMEOUT);
                              } else if (_value.equalsIgnoreCase("\"#TIE\"")) {
                                this.setConditionType(COND_TIE);
                              } else if (_value.equalsIgnoreCase("\"#NOMATCH\"")) {
                                this.setConditionType(COND_NOMATCH);
                              }
                            }
                          }
                          // A literal that is not one of the three quoted markers leaves the kind
                          // at COND_EXITCODE and is rejected; for example EXITCODE("#TIE") becomes
                          // COND_TIE, but EXITCODE("X") raises RPE2044.
                          if (getConditionType() == COND_EXITCODE) {
                            Object[] params = { "EXITCODE" };
                            throw new PFADeploymentException(
                                "InvalidFunctionSignatureRPE2044", params);
                          }
                          _literalIndex++;
                        }
                      }
                      // Reached when EXITCODE had no arguments at all, so there is no field name
                      // to store.
                      if (this.getConditionType() == COND_EXITCODE
                          && _expressionText == null) {
                        Object[] params = { "EXITCODE" };
                        throw new PFADeploymentException(
                            "InvalidFunctionSignatureRPE2044", params);
                      }
                    }
                  }
                }
              }

            } else {
              // No structured children, so the whole element text is kept as PL/SQL.
              this.setConditionType(COND_PLSQL);
              _expressionText = _xpressionElement.getText();
            }
          }
          _xpressionIndex++;
        }
      } catch (Exception e) {
        Object[] params = { _condition };
        throw new PFADeploymentException(
            "UnSupportedOrInvalidConditionExpressionRPE2043", params, e);
      }
    }
    // PL/SQL and exit code kinds need non-empty text, and every other kind must have none. For
    // example, a PL/SQL expression with empty element text fails here even though parsing
    // succeeded.
    if ((this.getConditionType() == COND_PLSQL || this.getConditionType() == COND_EXITCODE)
        && (_expressionText == null || _expressionText.length() == 0)
        || (this.getConditionType() != COND_PLSQL && this.getConditionType() != COND_EXITCODE && _expressionText != null)) {
      Object[] params = { _condition };
      throw new PFADeploymentException(
          "UnSupportedOrInvalidConditionExpressionRPE2043", params);
    }
    this.m_expression = _expressionText;
  }

  /**
   * This will return the condition type.
   */
  public int getConditionType() {
    return m_conditionType;
  }

  /**
   * This will set the condition type.
   *
   * @param setting
   *          The condition type value for this expression.
   */
  public void setConditionType(int setting) {
    // Kinds other than PL/SQL and exit code cannot carry text, so the text is cleared while the
    // old kind is still set.
    if (setting != COND_PLSQL && setting != COND_EXITCODE) {
      this.setExpression(null);
    }
    m_conditionType = setting;
  }

  /**
   * Accessor - gets the expression object being used by this entry.
   *
   * @return The expression from the transition restriction.
   */
  public String getExpression() {
    return m_expression;
  }

  /**
   * Sets the expression object that this entry uses.
   *
   * @param expression
   *          The expression
   */
  public void setExpression(String expression) {
    // linkItem(null) is called only for its side effects; the RPE2043 it raises when the current
    // kind needs text is ignored, since the text is assigned right after.
    try {
      this.linkItem(null);
    } catch (PFADeploymentException e) {
    }
    m_expression = expression;
  }

  /**
   * Sets the expression object that this entry uses.
   *
   * @param expression
   *          The expression
   */
  public void setExpression(String expression, int condType) {
    // The text is set first and the kind second, so passing a kind such as COND_TIMEOUT discards
    // the given text.
    this.setExpression(expression);
    this.setConditionType(condType);
  }

  /**
   * Converts the condition expression into PL/SQL that can be used in an if
   * condition.
   *
   * @return A string containing the expression as PL/SQL.
   */
  public String getExpressionAsPLSQL() throws PFADeploymentException {
    String _expression = null;

    // PL/SQL returns its text. Exit code X becomes RETURN_RESULT_NUMBER = "X". Otherwise with no
    // text becomes TRUE. Every other kind, and any of these without usable text, leaves the result
    // null and fails below.
    if (this.getConditionType() == COND_PLSQL) {
      _expression = this.getExpression();
    } else if (this.getConditionType() == COND_EXITCODE && this.getExpression() != null
        && this.getExpression().length() > 0) {
      _expression = "RETURN_RESULT_NUMBER = \"" + this.getExpression() + "\"";
    } else if (this.getConditionType() == COND_OTHERWISE
        && (this.getExpression() == null || this.getExpression().length() == 0)) {
      _expression = "TRUE";
    }
    if (_expression == null || _expression.length() == 0) {
      // The error names the linked condition when there is one, else the bare expression text.
      Object _cond = getLinkedItem();
      if (_cond == null) {
        _cond = getExpression();
      }
      Object[] params = { _cond };
      throw new PFADeploymentException(
          "UnSupportedOrInvalidConditionExpressionRPE2043", params);
    }
    return _expression;
  }

  /**
   * Looks up the enumeration value named by an exit code condition in the
   * scope of the given data type.
   */
  public PFADataStore getExitCodeValue(PFADataType fromType)
      throws PFADeploymentException {
    PFADataStore _ret = null;
    Exception _thrown = null;
    // The lookup runs only for a non-empty exit code expression and searches fromType's scope for
    // a PFAEnumeration with that name.
    if (this.getExpression() != null && this.getExpression().length() > 0
        && this.getConditionType() == COND_EXITCODE) {
      try {
        _ret = (PFADataStore) fromType.getFromScope(PFAEnumeration.class,
            this.getExpression(), false);
      } catch (Exception e) {
        _thrown = e;
      }
    }
    // Fails on a lookup exception, on any PL/SQL condition, and on an exit code that named
    // nothing, including an empty one. Other kinds such as otherwise or timeout return null
    // without error.
    if ((_thrown != null || this.getConditionType() == COND_PLSQL || (this
        .getConditionType() == COND_EXITCODE && _ret == null))) {
      Object _cond = getLinkedItem();
      if (_cond == null) {
        _cond = getExpression();
      }
      Object[] params = { _cond };
      throw new PFADeploymentException(
          "UnSupportedOrInvalidConditionExpressionRPE2043", params, _thrown);
    }
    return _ret;
  }
}
