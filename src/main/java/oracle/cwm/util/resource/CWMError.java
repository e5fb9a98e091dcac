/*
 * Supplies a fixed table of message texts keyed by numeric code strings through the
 * ListResourceBundle contract: ResourceBundle lookups call getContents and search the returned
 * pairs by key. Keys are grouped by area: the 1000s cover transactions, the 2000s and 3000s object
 * and association operations, the 10000s the server and utilities, the 11000s transaction
 * boundaries and mapping helpers, the 12000s user objects, the 20000s the database, and the 30000s
 * version checks. 4000 and the two 99990s test entries stand alone.
 */
package oracle.cwm.util.resource;

import java.util.ListResourceBundle;

/**
 *   Stores the error messages (in English) that are used throughout
 *   the repository code.
 *   Each error message is stored as <ERROR_CODE, ERROR_MESSAGE> Pair. The error
 *   code is used in Exceptions thrown from repository code. By using the
 *   error code later on, the relevant error message can then be retrieved.
 */
//------------------------------------------------------------------------------
public class CWMError extends ListResourceBundle
{
    /**
     * Returns the shared static table itself. ListResourceBundle reads it on the first lookup and
     * builds its key map from it, so the order of rows in the array has no effect on which message
     * a key finds, and codes need not be sorted.
     */
    public Object[][] getContents() {
      return contents;
   }

  /**
   * Each row is a key and message pair, and every key here is unique; a duplicate key would leave
   * only one of its messages reachable. Several codes share identical text, such as 2000 and 3000,
   * or 4000 and 11002, so callers are told apart by code, not by text. Messages containing %s
   * carry placeholders: 30000 has two, 30001 has three and 99999 has three. Looking up a code that
   * is not in the table with getString throws MissingResourceException, so a new code must be
   * added here before it is used.
   */
  static final Object[][] contents =
  {
    /***Enumerated value out of range value exceptions**/
      {"4000", "Enumerated value out of range."},

      // database related issues
      {"20000","Cannot connect to the repository"},
      {"20001","Cannot disconnect from the repository"},
      {"20002","Unable to commit"},
      {"20003","Unable to rollback"},

      {"20004","Unable to add a new user"},
      {"20005","Unable to update a user"},
      {"20006","Unable to delete a user"},
      {"20007","Unable to query a user out"},

      {"20008","Error during reconcile when try to add a new user"},
      {"20009","Error during reconcile when try to delete a old user"},

      // relation
      {"2000", "The retrieval of this association has failed :"},
      {"2006", "Failed to create this object :"},
      {"2007", "Failed to remove this object :"},
      {"2015", "Failed to lock object for exclusive update"},

      {"2001", "Failed to add associated object to this repository object :"},
      {"2002", "Failed to check that objects are associated :"},
      {"2003", "Failed to add component :"},
      {"2004", "Failed to add associated object to this repository object :"},
      {"2005", "The arguments passed to operation are null :"},

      {"2009", "The size of the index is not equal to the size of the queries :"},
      {"2008", "Out of range must be between 0 and 100 :"},

      {"2010", "Failed to remove related component :"},

      {"2011", "Failed to retrieve property from object :"},
      {"2012", "Failed to set property for object :"},

      {"2013", "find(): unable to find object: %s"},
      {"2014", "Failed to set association for object"},

      // transaction boundaries
      {"11000","Unable to start a transaction: "},
      {"11001","Unable to end a transaction: "},

      {"11002","Enumerated value out of range."},

      // transaction
      {"1000","Repository connection error :"},
      {"1001","Repository cache user error :"},
      {"1002","Repository close error :"},
      {"1003","Transaction not active :"},
      {"1004","Failed to create repository object :"},
      {"1005","Transaction already active :"},
      {"1006","Transaction failed to open :"},
      {"1007","Transaction failed to flush :"},
      {"1008","Transaction failed to commit :"},
      {"1009","Transaction failed to abort :"},

      // version
      {"30000","Invalid repository version %s, expecting version %s"},
      {"30001","Invalid component version %s for %s, expecting version %s"},

      // test messages
      {"99998", "Another test msg."},
      {"99999", "This is the test msg:  %s, %s, %s."},

      /**************************************************************/
      /**           Begin WBRepositoryImpl related error messages  **/
      /**************************************************************/
      /**
      * Starts with 3000
      */
      {"3000","The retrieval of this association has failed :"},
      {"3001","The feature passed is not an actual reference in the model :"},
      {"3002","The feature passed is not an actual reference in the model :"},
      {"3003","The feature passed is not an actual reference in the model :"},
      {"3004","Failed to add component :"},
      {"3005","The arguments passed to operation are null :"},
      {"3006","Failed to create this object :"},
      {"3007","Failed to remove this object :"},

      {"3008", "Out of range must be between 0 and 100 :"},
      {"3009", "The size of the index is not equal to the size of the queries :"},

      {"3010","Failed to remove related component :"},

      {"3011","Failed to retrieve property from object :"},
      {"3012","Failed to set property for object :"},

      {"3013", "Operation has failed :"},

      {"3014", "Property type is not supported :"},

      {"3015", "Refresh operation failed on the repository object:"},
      {"3016", "Lock operarion has failed on repository object:"},
      {"3017", "Object is locked by another user:"},

      /**************************************************************/
      /**           Begin WBUtility related error messages         **/
      /**************************************************************/
      /**
      * Starts with 10000
      */
      {"10000", "Problem logging onto the server:"},
      {"10001", "Cannot disconnect from the server:"},

      {"10002", "The %s operation is not supported by the class %s yet."},
      {"10003", "There is a problem accessing MEBAPI:"},


      // other errors
      {"1010", "Other error :"},

      /**************************************************************/
      /**           Begin UserObjectImpl related error messages             **/
      /**************************************************************/
      /**
      * Starts with 12000
      */
      {"12000", "User Object cannot be created: "},
      {"12001", "User Object Property cannot be set:"},
      {"12002", "User Object cannot be queried:"},

      {"12003", "Cannot get User Object Property:"},
      {"12004", "Cannot get User Object Associations:"},
      {"12005", "Error obtaining meta information from mebapi classes:"},
      {"12006", "A CWM model error.   The %s meta type has no implementing class."},
      {"12007", "Cannot refresh the object from cache:"},
      {"12008", "Cannot add User Object Associations:"},
      {"12009", "Cannot remove User Object Associations:"},
      {"12010", "Cannot destroy the object:"},

      //WBMappingHelperFactory
      {"11003","Cannot obtain a reference to the MetaModelManager"},
     
      //WBMappingHelperImpl
      {"11004","Wrong Child type being added to the tree node."},
  };
}
