package blackjack.interfaces;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;
import javax.ejb.FinderException;

public interface TableLocalHome extends EJBLocalHome{
	// "java:comp/env/ejb/..."
	final static String COMP_NAME = "java:comp/env/ejb/TableLocal";
	
	// "ejb/..."
	final static String JNDI_NAME = "TableLocal";
		
	/**
	 * Returns an object to interact with a table entity
	 *
	 * @param tableName
	 * @return the created table
	 * @throws CreateException Failed to create table
	 */
	public TableLocal create(String tableName)
		throws CreateException;
		
	/**
	 * Returns an object to interact with a table entity
	 *
	 * @param tableName
	 * @return the found table
	 * @throws FinderException Failed to find table
	 */
	public TableLocal findByPrimaryKey(String tableName)
		throws FinderException;
}
