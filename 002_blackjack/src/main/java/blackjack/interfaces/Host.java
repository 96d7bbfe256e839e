package blackjack.interfaces;

import blackjack.ejb.Card;
import blackjack.ejb.OverBetException;
import blackjack.ejb.PlayerInfo;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.DuplicateKeyException;
import javax.ejb.EJBObject;
import javax.ejb.FinderException;

public interface Host extends EJBObject
{

    /**
     * Sets the information of the player
     * @param id, name and balance
     * @return void
     */
    public void savePlayer(String id, String name, Integer balance)
	throws DuplicateKeyException, RemoteException, CreateException;

    /**
     * Create a new table
     * @param name
     * @returns void
     */
     public void createTable(String name) 
	throws RemoteException, DuplicateKeyException, CreateException;

    /**
     * Load player information
     * @param id
     * @return Player information
     */
    public PlayerInfo loadPlayer(String id)
	throws FinderException, RemoteException;

    /**
     * Deal a card to a player in a particular table
     * @param player ID
     * @returns Card
     */
    public Card dealPlayer(String playerID)
	throws RemoteException, FinderException;

    /**
     * Deal a card to the dealer's hand in the particular table
     * @param table String 
     * @returns Card
     */
    public Card dealDealer(String table)
	throws RemoteException, FinderException;
    
    /**
     * Sets the table associated with a particular player
     * @param player ID table name
     * @return void
     */
    public void joinTable(String id, String name)
	throws RemoteException, FinderException;

    /**
     * Put a bet on the table
     * @param player ID bet amount
     * @returns void
     */
    public void placeBet(String id, int bet)
	throws RemoteException, OverBetException, FinderException;

    /**
     * Start a new game
     * @param player ID table name
     * @returns void
     */
    public void startGame(String id, String table)
	throws RemoteException, FinderException;

    /**
     * Adjust the balance of the player based on the outcome of the game
     * @param player ID adjust amount
     * @returns int
     */
    public int adjustBalance(String id, int amt)
	throws RemoteException, FinderException;
}
