/*
 * Holds the value-bearing nodes of a process flow model and the wiring between them. Each store
 * takes its value from at most one upstream store, reached through its first source data link, and
 * feeds other stores through target links. getDataSource and setDataSource read and replace that
 * first link, while prune cuts both sides before detaching the store from its parent. Alongside
 * the links it keeps an optional length and a category decoded from the key's prefix.
 * resolveDataValue turns default-value text into a named store, an expression constant or a typed
 * constant, using unescapeString on quoted text.
 */
package oracle.wh.runtime.platform.adapter.processflow;

import java.util.Iterator;

import oracle.wh.runtime.platform.adapter.InfrastructureException;
import oracle.wh.runtime.platform.service.util.TraceManager;

/**
 * Base class for all data stores-application attributes, variables, task
 * parameters, attributes, etc.
 */
public abstract class PFADataStore extends PFADataSource
{
	//=========================================================================
	// Constants
	//=========================================================================
	
	/** Task category -- the exit code and "SYS:" prefixed keys. */
	public static final Integer Category_TASK = new Integer(1);

	/** System category -- "CFG:" prefixed keys. */
	public static final Integer Category_SYSTEM = new Integer(2);

	/** Custom category -- any other key. */
	public static final Integer Category_CUSTOM = new Integer(3);

	//=========================================================================
	// Member Variables 
	//=========================================================================

  /** Length of string data types, or null if n/a. */
  private Integer m_length = null;

	/** Category for this data store, one of the category constants. */
	private Integer m_category = null;
	
	//=========================================================================
	// Methods
	//=========================================================================

	/**
	 * Constructor specifies the deployment context that this data store is in.
	 */
	public PFADataStore(PFADeploymentContext context)
	{
		// The context is kept by the base class and later supplies the factory that builds data
		// links for this store.
		super(context);
	}

	/**
	 * Initialize the object to have the same settings as the given source.
	 */
	public void initializeFrom(PFADataStore source)
	{
		// Copy base class attributes.
		super.initializeFrom(source);
		
	 // set the data source.
		PFADataStore _dataSource = source.getDataSource();
		// The copy is wired to the same upstream store through a link that setDataSource obtains
		// from the factory.
		if (_dataSource != null)
		{
			try
			{
				setDataSource(_dataSource);
			}
			catch (PFADeploymentException e)
			{
				// A failure to wire the source is only traced, so the length and category below
				// are still copied and the caller never sees the error.
				TraceManager.trace(e);
			}
		}
		
		// copy the length.
		m_length = source.m_length;

		// copy the category.
		m_category = source.m_category;

		return;
	}
	
	/**
	 * Override clone() for data stores -- copy the data source too.
	 */
	public Object clone()
	{
		// After the base class copies the fields, the clone is linked to the same upstream store
		// through setDataSource; if that throws, the failure is traced and the clone is returned
		// without a source.
		PFADataStore _dataStore = (PFADataStore) super.clone();

		// Clone the data source, too.
		PFADataStore _source = getDataSource();
		if (_source != null)
		{
			try
			{
				_dataStore.setDataSource(_source);
			}
			catch (PFADeploymentException e)
			{
				// This should never happen.
				TraceManager.trace(e);
			}
		}

		// All done.
		return _dataStore;
	}

	/**
	 * Prune a data store and anything that depends on it.  By default, this is 
	 * not allowed when there is an existing data link to/from a data store.
	 * <p/>
	 * To force deletion of data links
	 * @throws InfrastructureException 
	 * @see #prune(boolean)
	 */
	public void prune() throws PFADeploymentException, InfrastructureException
	{
		// Without force, any existing target link makes prune(boolean) throw before anything is
		// unlinked or removed.
		prune(false);
		
	 // all done.
		return;
	}
	
	/**
	 * Prune a data store.
	 * <p/>
	 * If true is given to the 'force' parameter, then this forces death of any data links
	 * attached to the data store.
	 * 
	 * @throws InfrastructureException 
	 */
	public void prune(boolean force) throws PFADeploymentException, InfrastructureException
	{
		// get the parent scope for this object.
		PFANode _parent = (PFANode) getParent();
		
		// now unlink any data links from me.
		Iterator _targets = getAllTargets();
		// On the first target found with force false, the method throws before unlinking anything,
		// so the store and all its links stay intact. The error carries the parent key, data type,
		// key and the source's value, any of which may be null. With force true, every target link
		// is unlinked in turn.
		while(_targets.hasNext() == true)
		{
			// if we're not force-deleting data links, then this is not allowed.
			if (force == false)
			{
				String _parentKey = (_parent == null) ? null : _parent.getKey();
				PFADataStore _source = getDataSource();
				String _value = (_source == null) ? null : _source.getDataValue();
								
				Object[] params = { _parentKey, getDataType(), getKey(), _value };
				throw new PFADeploymentException(
						"InternalCannotPruneDataStoreRPE2171", params);
			}
			
			// unlink all potential pathways.
			PFADataLink _targetLink = (PFADataLink) _targets.next();
			// Null entries from the iterator are skipped rather than failing.
			if (_targetLink != null)
				_targetLink.unlink();
		}

		// a data store has at most one source, so unlink the first one.
		Iterator _sources = getAllSources();
		// Only the first source link is cut, matching getDataSource and setDataSource, which also
		// use just the first. Removal from the parent comes after all links are cut and is skipped
		// when there is no parent.
		if (_sources.hasNext())
		{
			// fish out the data link.
			PFADataLink _sourceLink = (PFADataLink) _sources.next();
			
			// sever the data link.
			if (_sourceLink != null)
				_sourceLink.unlink();
		}
		
		// remove me from my containing scope.
		if (_parent != null)
			_parent.removeChild(this);					
		
		return;
	}
	
	/**
	 * Set the attribute's length (null if not applicable).
	 */
	public void setLength(Integer length)
	{
		// No check against the data type is made; any Integer, including null for not applicable,
		// is stored as given.
		m_length = length;
	}

	/**
	 * @return the attribute's length (null if not applicable)
	 */
	public Integer getLength()
	{
		return m_length;
	}

	/**
	 * Set the attribute category to one of the pre-defined constants.
	 */
	public void setCategory(int category)
	{
		// The int form boxes the value without checking it against the three category constants.
		m_category = new Integer(category);
		
		return;
	}

	/**
	 * Set the attribute category to one of the pre-defined constants.
	 */
	public void setCategory(Integer category)
	{
		m_category = category;
		
		return;
	}

	/**
	 * One of the category constants in this class.
	 */
	public Integer getCategory()
	{
		// This is null until set, or after decodeCategory is given a null key.
		return m_category;
	}
		
	/**
	 * Decode the attribute category from the given key.  This looks at the key
	 * and sets the category.  This only looks at the *name* of the attribute -- 
	 * it has no idea about what this attribute actually *is* or where it comes from.
	 */
	public Integer decodeCategory(String key)
	{
		// decode the category from the attribute key.
		if (key == null)
		{
			// Checks run in order, the first match wins, and prefixes are compared
			// case-insensitively. For example, "exit_code" and "Sys:Flag" give Category_TASK,
			// "cfg:Home" gives Category_SYSTEM, and "MyVar" gives Category_CUSTOM. The result is
			// stored in m_category as well as returned.
			setCategory(null);
		}
		else if (key.equalsIgnoreCase("EXIT_CODE"))
		{
			setCategory(Category_TASK);
		}
		else if (key.toUpperCase().startsWith("SYS:".toUpperCase()))
		{
			setCategory(Category_TASK);
		}
		else if (key.toUpperCase().startsWith("CFG:".toUpperCase()))
		{
			setCategory(Category_SYSTEM);
		}
		else
		{
			setCategory(Category_CUSTOM);
		}

		// all done.
		return getCategory();
	}

	/**
	 * Resolve the given default value text into a constant with the data type of this
	 * data store.
	 */
	public PFADataStore resolveDataValue(String defaultValue) throws PFADeploymentException
	{
		// Uses this store's own data type and passes no parameter mode.
		return resolveDataValue(defaultValue, getDataType(), null);		
	}

	/**
	 * Resolve the given default value text into a constant with the data type of this
	 * data store.
	 */
	public PFADataStore resolveDataValue(String defaultValue, Integer paramMode) throws PFADeploymentException
	{
		// Same as the one-argument form, but forwards the given parameter mode.
		return resolveDataValue(defaultValue, getDataType(), paramMode);
	}
		
	/**
	 * Resolve a given text into a data store.
	 * <p/>
	 * There are several cases: 
	 * <ul>
	 * <li> Text starting with a letter or an underscore, when there is an enclosing scope
	 * -- looked up by name in the enclosing scope.
	 * <li> Back-quoted text (ie, `like this`) -- an expression constant.
	 * <li> Anything else, with optional double quotes -- a constant of the given data type.
	 * </ul>
	 * Returns null for null or empty text.
	 */
	public PFADataStore resolveDataValue(
						String defaultValue, 
						PFADataType _dataType, 
						Integer paramMode) throws PFADeploymentException
	{
		// in case of difficulty.
		PFADataStore _ret = null;
		// Collects any exception from the lookup so that a single PFADeploymentException, with the
		// cause attached, reports both failed lookups and lookups that return nothing.
		Exception _thrown = null;

		// get the current enclosing scope.
		PFANode _parent = (PFANode) this.getParent();
		// Names are looked up in the grandparent, one level above the node that directly contains
		// this store. With no parent, the scope stays null.
		if (_parent != null)
			_parent = (PFANode) _parent.getParent();

		try
		{
			// nothing to resolve.
			if (defaultValue == null || defaultValue.length() == 0)
			{
				// Returning here skips the error check below, so null or empty text yields null
				// rather than an exception.
				return null;				
			}

			// look at first character.
			char _firstChar = defaultValue.charAt(0);			
			// Examples of the path each input takes: "Total" is a name looked up with tryParent
			// true, and "_x" is a name; both are names only when a scope exists, otherwise they
			// fall to the constant case. "`a+b`" becomes an expression constant with text a+b.
			// "\"hi\"" and "42" become constants of the data type with text hi and 42.
			if (_parent != null && (_firstChar == '_' || Character.isLetter(_firstChar)))
			{
				// a named data store in scope.
				_ret = (PFADataStore) _parent.getFromScope(
						PFADataStore.class, 
						defaultValue, 
						true);
			}
			else if (defaultValue.length() > 1 && _firstChar == '`' && defaultValue.endsWith("`"))
			{
				// The length test above means a lone backtick is not taken as both the opening and
				// closing quote, so it falls to the constant case. The expression type is searched
				// with tryParent false, and PFAExpressionType creates a constant when none
				// matches.
				String _expressionValue = unescapeString(defaultValue.substring(1, defaultValue.length() - 1));
				_ret = (PFADataStore) getDeploymentContext().getExpressionType().getFromScope(
						PFAExpressionConstant.class, 
						_expressionValue, 
						false);		
			}
			else
			{
				// anything else is a constant of the given data type.
				String _stringValue = defaultValue;
				// Quotes are stripped and escapes removed only when both ends are double quotes;
				// text such as "\"abc" is used exactly as written.
				if (defaultValue.length() > 1 && _firstChar == '\"' && defaultValue.endsWith("\""))
					_stringValue = unescapeString(defaultValue.substring(1, defaultValue.length() - 1));

				// The class of the type's default value decides which constant class is looked up,
				// and tryParent false keeps the search inside the data type.
				Class _basicClass = _dataType.getDefaultValue().getClass();
				_ret = (PFADataStore) _dataType.getFromScope(
						_basicClass, 
						_stringValue, 
						false);		
			}
		}
		catch (Exception e)
		{
			// Any exception, including one from the scope lookup or from a cast, is kept as the
			// cause instead of being propagated directly.
			_thrown = e;
		}

		// if there's an exception or no result, report it.
		if (_thrown != null || _ret == null)
		{
			// The message parameter is the original text, with any quotes still in it.
			Object[] params = { defaultValue };
			throw new PFADeploymentException(
					"ErrorConvertingTextToConstantRPE2040", params, _thrown);
		}

		// all done.
		return _ret;
	}

	/**
	 * Get the data source, if there is one.  In other words, get the object that this
	 * data store actually takes its value from.
	 */
	public PFADataStore getDataSource()
	{
		// initialize.
		PFADataStore _source = null;
		
		// look at the first source link.
		Iterator _sources = getAllSources();
		// Only the first source link counts; if there is none, or it is null, the result is null.
		if (_sources.hasNext())
		{
			// get the data link.
			PFADataLink _sourceLink = (PFADataLink) _sources.next();
			
			// take the data store the link comes from.
			if (_sourceLink != null)
				_source = _sourceLink.getFromDataStore();			
		}

		// all done.
		return _source;
	}
	
	/**
	 * Set the data source for this data store, replacing any existing one.
	 */
	public void setDataSource(PFADataStore source) throws PFADeploymentException
	{
		// look at the first source link.
		Iterator _sources = getAllSources();
		// Any earlier first source link is unlinked before the new one is added, so passing null
		// simply disconnects the store.
		if (_sources.hasNext())
		{
			// get the data link.
			PFADataLink _sourceLink = (PFADataLink) _sources.next();
			
			// get rid of the existing link.
			if (_sourceLink != null)
				_sourceLink.unlink();
		}
		
		// link in the new source, if given.
		if (source != null)
		{
			// create a new data link
			PFADataLink _newLink = getFactory().getDataLink(getDeploymentContext());
			
			// set the from data store.
			_newLink.setFromDataStore(source);

			// link me in.
			addSource(_newLink);
		}
		
		// all done.
		return;
	}

	/**
	 * Remove escape characters from a string. Basically, this method removes 
	 * each backslash (escape) character from a string which is not something
	 * of the form: "\\".  The latter is taken to mean an escaped back-slash
	 * character. If there is an escape at the end of the string, then another
	 * back-slash is added to the end.
	 */
	private String unescapeString(String source)
	{
		// Text shorter than two characters is returned unchanged, so a lone backslash stays as it
		// is.
		if (source == null || source.length() < 2)
			return source;

		// initialize.
		char _chr = 0;
		// Each backslash is deleted and the character after it is kept literally. Tracing a\\b: at
		// i=1 the first backslash is deleted and i steps back, the second backslash is then the
		// escaped character and stays, giving a\b. Likewise a\"c gives a"c.
		char _escChar = '\\';
		StringBuffer _buffer = new StringBuffer(source);
		// If the flag is still set after the loop, the text ended in an unpaired backslash. For
		// example, ab\ has its backslash deleted and then appended again, giving ab\.
		boolean _escaped = false;

		// search for any escape characters and delete them.
		for (int i = 0; i < _buffer.length(); i++)
		{
			// get current character.
			_chr = _buffer.charAt(i);

			// handle escaped characters, which are preceded by escape characters.
			if (_escaped)
			{
				// An escaped character is kept even when it is a backslash, and the flag resets
				// for the character after it.
				_escaped = false;
			}
			else if (_chr == _escChar)
			{
				// mark that we're handling the next one (it's escaped),
				_escaped = true;

				// delete the escape character.
				_buffer.deleteCharAt(i);
				// Stepping back keeps i on the character that moved into the deleted slot, so the
				// escaped character is examined next and kept.
				i--;
			}
		}

		// if we're escaped then add an extra backslash to the string.
		if (_escaped)
			_buffer.append(_escChar);

		// all done.
		return new String(_buffer);
	}

}
