/*
 * Local view of the player entity, mirroring PlayerBean's accessors so code in the same container
 * reads and changes a player's stored id, name, balance, table, bet and hand.
 */
package blackjack.interfaces;

import blackjack.ejb.Hand;

import javax.ejb.EJBLocalObject;

public interface PlayerLocal extends EJBLocalObject
{
	   
	public String getId();
	public void setId(String id);

	public String getName();
	public void setName(String name);

	public Integer getBalance();
	public void setBalance(Integer balance);

	public String getTableName();
	public void setTableName(String tableName);

	public Integer getBet();
	public void setBet(Integer bet);	

	public Hand getHand();
	public void setHand(Hand hand);

}
