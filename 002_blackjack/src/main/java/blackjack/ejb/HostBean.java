/*
 * Runs blackjack game steps against player and table entities, which hold all game state; the bean
 * itself keeps no fields. Each business method builds a fresh InitialContext, looks up the player
 * home under "PlayerLocal" and/or the table home under TableLocalHome.JNDI_NAME, finds entities by
 * primary key, then reads or writes their fields. A player's table name set by joinTable is how
 * dealPlayer later reaches that table's deck, so joining must come before dealing. NamingException
 * is wrapped in EJBException, while finder, create and bet exceptions reach the caller unchanged.
 */
package blackjack.ejb;

import blackjack.interfaces.PlayerLocal;
import blackjack.interfaces.PlayerLocalHome;
import blackjack.interfaces.TableLocal;
import blackjack.interfaces.TableLocalHome;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.DuplicateKeyException;
import javax.ejb.EJBException;
import javax.ejb.FinderException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

public class HostBean implements SessionBean {
	public HostBean (){
	}

	/**
	 * Lifecycle callbacks do nothing because the bean has no fields or resources to set up or
	 * release.
	 */
	public void setSessionContext(SessionContext ctx)
		throws EJBException, RemoteException
	{
	}

	public void ejbRemove()
		throws EJBException, RemoteException
	{
	}

	public void ejbActivate()
		throws EJBException, RemoteException
	{
	}

	public void ejbPassivate()
		throws EJBException, RemoteException
	{
	}

	public void ejbCreate()
		throws CreateException
	{
	}

	public void savePlayer(String id, String name, Integer balance)
		throws javax.ejb.DuplicateKeyException, javax.ejb.CreateException, java.rmi.RemoteException
	{
		try {
			Context ic = new InitialContext();
			PlayerLocalHome home = (PlayerLocalHome) ic.lookup("PlayerLocal");
			// An id that already exists surfaces as DuplicateKeyException or CreateException from
			// the home and propagates to the caller.
			home.create(id, name, balance);
		} catch (NamingException ex) {
			ex.printStackTrace();
			throw new EJBException(ex);
		}
	}

	public void createTable(String name)
		throws RemoteException, DuplicateKeyException, CreateException
	{
		try {
			Context ic = new InitialContext();
			TableLocalHome home = (TableLocalHome) ic.lookup(TableLocalHome.JNDI_NAME);
			home.create(name);
		} catch (NamingException ne) {
			System.out.println("Naming exception");
			throw new EJBException(ne);
		}
	}

	public void joinTable(String playerID, String tableName)
		throws RemoteException, FinderException
	{
		try {
			Context ic = new InitialContext();
			PlayerLocalHome home = (PlayerLocalHome) ic.lookup("PlayerLocal");
			PlayerLocal player = home.findByPrimaryKey(playerID);
			// Only the name is stored; whether such a table exists is first checked when
			// dealPlayer looks it up.
			player.setTableName(tableName);
		} catch (NamingException ne) {
			System.out.println("Naming exception");
			throw new EJBException(ne);
		}
	}

	public Card dealPlayer(String playerID)
		throws RemoteException, FinderException
	{
		try {
			Context ic = new InitialContext();
			PlayerLocalHome home = (PlayerLocalHome) ic.lookup("PlayerLocal");
			PlayerLocal player = home.findByPrimaryKey(playerID);
			// The table is found through the player's stored table name, so a player who never
			// joined a table cannot be dealt to.
			String tableName = player.getTableName();
			TableLocalHome thome = (TableLocalHome) ic.lookup(TableLocalHome.JNDI_NAME);
			TableLocal table = thome.findByPrimaryKey(tableName);
			Deck deck = table.getDeck();
			Card card = deck.getCard();
			Hand hand = player.getHand();
			hand.addCard(card);
			// The hand is written back after adding the card so the entity holds the updated hand.
			player.setHand(hand);
			return card;
		} catch (NamingException ne) {
			System.out.println("Naming exception");
			throw new EJBException(ne);
		}
	}
	
	public Card dealDealer(String tableName)
		throws RemoteException, FinderException
	{
		try {
			Context ic = new InitialContext();
			TableLocalHome home = (TableLocalHome) ic.lookup(TableLocalHome.JNDI_NAME);
			TableLocal table = home.findByPrimaryKey(tableName);
			Hand hand = table.getDealerHand();
			Deck deck = table.getDeck();
			Card card = deck.getCard();
			hand.addCard(card);
			// Same read, add and write-back pattern as dealPlayer, applied to the table's dealer
			// hand.
			table.setDealerHand(hand);
			return card;
		} catch (NamingException ne) {
			System.out.println("Naming exception");
			throw new EJBException(ne);
		}
	}

	public void startGame(String playerID, String tableName)
		throws RemoteException, FinderException
	{
		try {
			Context ic = new InitialContext();
			PlayerLocalHome home = (PlayerLocalHome) ic.lookup("PlayerLocal");
			PlayerLocal player = home.findByPrimaryKey(playerID);
			// Both hands are replaced with empty ones to begin a new round; bet and balance are
			// left as they are.
			player.setHand(new Hand());
			TableLocalHome thome = (TableLocalHome) ic.lookup(TableLocalHome.JNDI_NAME);
			TableLocal table = thome.findByPrimaryKey(tableName);
			table.setDealerHand(new Hand());
		} catch (NamingException ne) {
			System.out.println("Naming exception");
			throw new EJBException(ne);
		}
	}

	public int adjustBalance(String playerID, int adjust)
		throws RemoteException, FinderException
	{
		try {
			Context ic = new InitialContext();
			PlayerLocalHome home = (PlayerLocalHome) ic.lookup("PlayerLocal");
			PlayerLocal player = home.findByPrimaryKey(playerID);
			int balance = player.getBalance().intValue();
			// The adjustment may be negative; balance 100 with adjust -25 stores and returns 75.
			balance += adjust;
			player.setBalance(new Integer(balance));
			return balance;
		} catch(NamingException ne){
			ne.printStackTrace();
			throw new EJBException(ne);
		}
	}
	
	public void placeBet(String playerID, int bet)
		throws RemoteException, OverBetException, FinderException
	{
		Integer myBet = new Integer(bet);
		try{
			Context ic = new InitialContext();
			PlayerLocalHome home = (PlayerLocalHome) ic.lookup("PlayerLocal");
			PlayerLocal player = home.findByPrimaryKey(playerID);
			int avail = player.getBalance().intValue();
			// A bet equal to the balance is allowed: with balance 50, a bet of 50 is stored but 60
			// throws OverBetException. The balance itself is not reduced here.
			if (bet > avail) throw new OverBetException();
			player.setBet(myBet);
		} catch (NamingException ne) {
			ne.printStackTrace();
			throw new EJBException(ne);
		}
	}

	public PlayerInfo loadPlayer(String id)
		throws FinderException, RemoteException
	{
		try {
			Context ic = new InitialContext();
			PlayerLocalHome home = (PlayerLocalHome) ic.lookup("PlayerLocal");
			PlayerLocal player = home.findByPrimaryKey(id);
			// Returns only id, name and balance; hand, bet and table name are not included.
			return new PlayerInfo(player.getId(), player.getName(), player.getBalance());
		} catch (NamingException ex) {
			ex.printStackTrace();
			throw new EJBException(ex);
		}
	}
}
