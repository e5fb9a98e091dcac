/*
 * Holds one table dependency as four strings set only in the constructor: the dependent object's
 * type and name, the reason, and a foreign key name. sameAs compares entries field by field,
 * either against another entry or against the raw values a new entry would be built from. This
 * lets a caller tell whether an equal entry already exists before making another.
 */
package oracle.sysman.vbz.vbzt;

/**
 * Class representing one and only one Table Dependency entry
 * 
 *
 */
class VbztDependencyEntry
{
	private String m_depObjectType;
	private String m_depObjectName;
	private String m_reason;
	/**
	 * Null unless the dependency came from a non-standard foreign key.
	 */
	private String m_fkName;
	
	/**
	 * constructor
	 * @param deptype dependend object type
	 * @param depName dependend object name
	 * @param reason reason for dependency
	 * @param fkname key name for non standard foreign key dependency
	 */
	public VbztDependencyEntry(String deptype, String depName, String reason, String fkname)
	{
		m_depObjectType = deptype;
		m_depObjectName = depName;
		m_reason = reason;
		m_fkName = fkname;
	}//VbztDependencyEntry
	
	/**
	 * test for equality
	 * @param anEntry dependency with which to compare this one
	 * @return true if equal
	 */
	boolean sameAs(VbztDependencyEntry anEntry)
	{
		// Delegates to the four-argument form. That form calls equals on the passed type, name and
		// reason, so those three must be non-null in anEntry. The foreign key may be null: null
		// matches only null, and "FK1" against null is false.
		return sameAs(anEntry.getDepType(), anEntry.getDepName(), anEntry.getReason(), anEntry.getDepForeignKey());
	}//sameAs
	
	/**
	 * test for equality
	 * @param depType dependend object type
	 * @param depName dependend object name
	 * @param reason reason for dependency
	 * @param fkname key name for non standard foreign key dependency
	 * @return true if equal
	 */
	boolean sameAs(String depType, String depName, String reason, String fkname)
	{
		// returns true if a new dependency object with these initialization variables
		// would be considered equal to this one
		return depType.equals(m_depObjectType) &&
		       depName.equals(m_depObjectName) &&
		       reason.equals(m_reason) &&
		       ((fkname == null && m_fkName == null) ||	(fkname != null && fkname.equals(m_fkName)));
	}//sameAs
	
	/**
	 * get dependend object type
	 * @return depended object type
	 */
	String getDepType() { return m_depObjectType; }
	
	/**
	 * get dependend object name
	 * @return depended object name
	 */
	String getDepName() { return m_depObjectName; }
	
	/**
	 * get reason for dependency
	 * @return reason for dependency
	 */
	String getReason() { return m_reason; }
	
	/**
	 * get FK name
	 * @return if dependency was created using a non standard foreign key, the name of the foreign key. null otherwise
	 */
	String getDepForeignKey() { return m_fkName; }
	
}//class VbztDependencyEntry
