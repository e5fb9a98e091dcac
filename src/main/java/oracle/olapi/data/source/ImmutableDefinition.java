/*
 * Gives source definitions a lifetime tied to a transaction. The constructor records the creating
 * transaction as the active one and registers an adaptor for this definition as a participant of
 * it. The package-level commit moves the active transaction forward, and rollback marks the
 * definition unusable for good. Before use, checkValidity throws if the definition was rolled back
 * or if the calling transaction does not descend from the active one. Subclasses supply the type
 * through getType, and the element type and the transaction-taking overloads all resolve to it.
 */
package oracle.olapi.data.source;

import oracle.olapi.transaction.Transaction;
import oracle.olapi.transaction.TransactionalObjectInvalidException;

/**
 * Base class for immutable source definitions whose validity is bound to a
 * transaction.<BR>
 * 
 * The definition registers itself with the transaction it is created in and
 * becomes invalid once it is rolled back or used from a transaction that is
 * not a descendant of its active transaction.
 */ 
public abstract class ImmutableDefinition extends SourceDefinition
{
  /**
   * Marks the ImmutableDefinition as rolled backed.
   * 
   */
  private boolean m_RolledBack = false;

  /**
   * Active transaction of the node--transactions using this node need to be
   * descendants of this one.
   * 
   */
  private Transaction m_ActiveTransaction = null;

  /**
   * Creates the definition and registers it with the given transaction.
   * 
   * @param id the identifier of the new definition
   * 
   * @param dp the DataProvider that the object belongs to
   *           
   * @param t the active transaction that defines the lifetime of the new
   *        SourceDefinition
   */
  ImmutableDefinition(String id, DataProvider dp, Transaction t)
  {
    // The active transaction must be set before registration so the definition already holds a
    // valid state if the transaction reacts to the new participant.
    super(id, dp);
    setActiveTransaction(t);

    // Register with transaction to ensure time-limited validity
    t.registerParticipant(new SourceDefinitionParticipantAdaptor(this));
  }

  /**
   * Checks the validity of this node for the given Transaction. Throws a
   * {@link TransactionalObjectInvalidException} if the given Transaction is not
   * a descendant of the active transaction of this node and also throws this
   * exception if the current node belongs to a rolled back Transaction.
   * 
   * @param t Transaction The given Transaction that the node is checked against
   * 
   * @throws TransactionalObjectInvalidException The node is invalid for the
   *           transaction t
   */
  final void checkValidity(Transaction t)
    throws TransactionalObjectInvalidException
  {
    // The rolled-back test comes first, so a rolled-back definition fails even when the given
    // transaction would pass the ancestry test. A null active transaction skips the ancestry test
    // entirely. For example, a definition created in A and then committed to B accepts a
    // transaction t only when B.isAncestorOf(t) is true.
    if (isRolledBack())
    {
      // I belong to a rolled back transaction
      throw new TransactionalObjectInvalidException();
    }
    else if (getActiveTransaction() != null &&
             ! getActiveTransaction().isAncestorOf(t))
    {
      // The given transaction is not a descendant of my active transaction

      throw new TransactionalObjectInvalidException();
    }
  }

  /**
   * Makes the given Transaction the active transaction of this node.
   * 
   * @param t Transaction The new active Transaction
   */
  final void commit(Transaction t)
  {
    // Replaces the active transaction, which narrows or moves the set of transactions that
    // checkValidity accepts. It does not clear the rolled-back flag.
    setActiveTransaction(t);
  }
  
  /**
   * Read accessor for attribute activeTransaction.
   * 
   * @return Transaction The active Transaction.
   */
  private final Transaction getActiveTransaction()
  {
    // Null only if a null transaction was passed to the constructor or to commit; checkValidity
    // then skips the ancestry test.
    return m_ActiveTransaction;
  }

  /**
   * Determination of the output element type of a resulting Index of this
   * SourceDefinition.
   * 
   * @return the output element type of a source resulting from this definition
   * @see #getElementType(Transaction)
   */
  protected SourceDefinition getElementType()
  {
    // Defaults to the definition's own type, so a subclass that overrides only getType changes the
    // element type as well.
    return getType();
  }
  
  /**
   * Determination of the output element type of a resulting Index of this
   * SourceDefinition.
   * 
   * @param transaction the Transaction for which the elementType should be
   *          returned.
   * @return the output element type of a source resulting from this definition
   * @see #getElementType()
   */
  SourceDefinition getElementType(Transaction transaction)
  {
    // The transaction is ignored here; both overloads give the same result unless a subclass
    // overrides this one.
    return getElementType();
  }


  /**
   * Determination of the type of this SourceDefinition.
   * 
   * @return SourceDefinition the type of this SourceDefinition
   * 
   * @see #getType(Transaction)
   */
  protected abstract SourceDefinition getType();
  
  /**
   * Determination of the type of this SourceDefinition.
   * 
   * @param transaction the Transaction for which the type should be
   *          returned.
   * @return the type of this SourceDefinition
   * @see #getType()
   */
  SourceDefinition getType(Transaction transaction)
  {
    // The transaction is ignored and the abstract getType decides the result.
    return getType();
  }

  /**
   * Read accessor for attribute rolledBack.
   * 
   * @return boolean The flag set by rollback.
   * @see #rollback
   */
  private final boolean isRolledBack()
  {
    // Set only through rollback, which always passes true, so once a definition is rolled back it
    // stays rolled back.
    return m_RolledBack;
  }

  /**
   * Marks this node unusable.
   */
  final void rollback()
  {
    setRolledBack(true);
  }

  /**
   * setter for field activeTransaction.
   */
  private final void setActiveTransaction(Transaction activeTransaction)
  {
    m_ActiveTransaction = activeTransaction;
  }

  /** 
   * Setter for rolled back attribute.
   */
  private final void setRolledBack(boolean rolledBack)
  {
    m_RolledBack = rolledBack;
  }
}
