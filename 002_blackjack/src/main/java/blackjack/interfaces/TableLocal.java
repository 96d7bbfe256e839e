/*
 * Local view of a table, with getters and setters for its name, its Deck and the dealer's Hand.
 */
package blackjack.interfaces;

import blackjack.ejb.Deck;
import blackjack.ejb.Hand;

import javax.ejb.EJBLocalObject;

public interface TableLocal extends EJBLocalObject
{

	public Deck getDeck();
	public void setDeck(Deck deck);

	public String getTableName();
	public void setTableName(String tableName);

	public Hand getDealerHand();
	public void setDealerHand(Hand hand);
}
