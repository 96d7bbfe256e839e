package blackjack.interfaces;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;
import javax.ejb.FinderException;

public interface PlayerLocalHome
	extends EJBLocalHome
{
	/**
	 * Returns an object to interact with a player entity
	 *
	 * @param id
	 * @return the created player
	 * @throws CreateException Failed to create player
	 */
	public PlayerLocal create(String id, String name, Integer balance)
		throws CreateException;
	
	/**
	 * Returns an object to interact with a player entity
	 *
	 * @param id
	 * @return the found player
	 * @throws FinderException Failed to find player
	 */
	public PlayerLocal findByPrimaryKey(String id)
		throws FinderException;
}
