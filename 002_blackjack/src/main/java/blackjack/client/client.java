/*
 * Runs a console blackjack client that talks to a remote Host session bean over JNDI. It lets a
 * user create or load a player profile, create and join a table, and play rounds against a dealer.
 * run drives the main menu, createTable hands control to runGame, and runGame keeps both hands
 * locally while the Host deals cards and records bets and balance changes. Most remote calls sit
 * in a retry loop that calls debugMessage on RemoteException, and that can replace the shared host
 * field through getHost. getHost walks serverList round-robin from currentServer, so a failover
 * resumes at the next server rather than the first.
 */
package blackjack.client;

import blackjack.ejb.Hand;
import blackjack.ejb.OverBetException;
import blackjack.ejb.PlayerInfo;
import blackjack.interfaces.Host;
import blackjack.interfaces.HostHome;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.rmi.RemoteException;
import java.util.Properties;

import javax.ejb.CreateException;
import javax.ejb.DuplicateKeyException;
import javax.ejb.FinderException;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

public class client {
	
	/**
	 * Besides printing trace messages, this flag gates the reconnect in debugMessage that the
	 * retry loops rely on after a RemoteException.
	 */
	private static boolean DEBUG = true;

	private String userID;
	private String tableName;
	private Host host;
	/**
	 * Set by createProfile or loadProfile; createTable refuses to run until it is true, so userID
	 * is set before any table or game call uses it.
	 */
	private boolean profile;
	private static String port = "1099";
	/**
	 * getInitialContext picks the provider URL by currentServer, and failover moves to the next
	 * entry, wrapping to the first.
	 */
	private static String[] serverList = {"jnp://server1.example:"+port, "jnp://server2.example:"+port, "jnp://server3.example:"+port};
	/**
	 * Must equal serverList.length; it bounds both the modulo in getHost and the number of
	 * attempts per call.
	 */
	private int numServers = 3;
	/**
	 * Index into serverList for the next lookup; it persists across getHost calls, so a reconnect
	 * starts where the last one stopped.
	 */
	private int currentServer;

	public client() {
		this.profile = false;
		this.currentServer = 0;
	}

	public void run() {
		// Connects before showing the menu, since every menu action makes remote calls through
		// host.
		host = getHost();

		int option = -1;
			
		while (option != 4) {
			option = showMenu();

			// Option 4 returns here before the switch, so the switch only sees 1 to 3.
			if (option == 4)
				return;

			switch (option) {
			case 1: 
				createProfile();
				break;
			case 2: 
				loadProfile();
				break;
			case 3: 
				createTable();
				break;
			}
		}
	}
	
	/**
	 * Loops over rounds until the table menu returns 2. Each round starts the game on the server
	 * and takes a bet. It deals two dealer and two player cards and lets the player hit until
	 * staying or passing 21. It then settles by calling adjustBalance with plus or minus the bet,
	 * or makes no call on a tie.
	 */
	public void runGame()
	{
		int option = -1;
		int gameOption = -1;
		
		while (option != 2)
		{
			option = showTableMenu();
		
			if (option == 2) return;
			
			while (true)
			{
				try
				{
					// Unlike the other loops, this one reconnects directly with getHost, so it
					// fails over whatever DEBUG is set to.
					host.startGame(userID,tableName);
					break;
				}
				catch(RemoteException re)
				{
					host = getHost();
				}
				catch(Exception e)
				{
					e.printStackTrace();
					System.exit(1);
				}
			}

			// The hands live on the client; getValue on these local objects decides bust, dealer
			// draws and the winner.
			Hand playerhand = new Hand();
			Hand dealerhand = new Hand();
			
			// Both are reset each round so the bet loop runs again and the hit loop offers the
			// game menu. After a successful bet option is 1, not 2, so the outer loop shows the
			// table menu again after settling.
			gameOption = -1;
			option = -1;
			
			int amount = 0;
			//getting bets
			while (option != 1)
			{
				try
				{
					// A negative amount goes to the same invalid-format message; zero passes and
					// is sent as a bet.
					amount = Integer.parseInt(ask("How much do you want to bet? "));
					if (amount < 0) throw new NumberFormatException();
				}
				catch (NumberFormatException nfe)
				{
					System.out.println("Invalid number format");
					option = -1;
					continue;
				}
				
				while(true)
				{
					try
					{
						// option becomes 1 only when the bet is accepted; an OverBetException sets
						// it back to -1 so the player is asked for a new amount.
						host.placeBet(userID,amount);
						if (DEBUG) { System.out.println("bet successful"); }
						option = 1;
						break;
					}
					catch(RemoteException re)
					{
						debugMessage("RemoteException while host.placeBet\nFailing over...");
					}
					catch(OverBetException obe)
					{
						System.out.println("You can't bet more than your available balance.");
						option = -1;
						break;
					}
					catch(Exception e)
					{
						e.printStackTrace();
						System.exit(1);
					}
				}
			}
			// The dealer gets two cards before the player; both are shown, since no card is held
			// face down here.
			while(true)
			{
				try
				{
					dealerhand.addCard(host.dealDealer(tableName));
					break;
				}
				catch(RemoteException re)
				{
					debugMessage("RemoteException while host.dealDealer\nFailing over...");
				}
				catch(Exception e)
				{
					e.printStackTrace();
					System.exit(1);
				}
			}
			
			while(true)
			{
				try
				{
					dealerhand.addCard(host.dealDealer(tableName));
					break;
				}
				catch(RemoteException re)
				{
					debugMessage("RemoteException while host.dealDealer\nFailing over...");
				}
				catch(Exception e)
				{
					e.printStackTrace();
					System.exit(1);
				}
			}

			System.out.println("Dealer hand: " + dealerhand);

			while(true)
			{
				try
				{
					playerhand.addCard(host.dealPlayer(userID));
					break;
				}
				catch(RemoteException re)
				{
					debugMessage("RemoteException while host.dealPlayer\nFailing over...");
				}
				catch(Exception e)
				{
					e.printStackTrace();
					System.exit(1);
				}
			}
			while(true)
			{
				try
				{
					playerhand.addCard(host.dealPlayer(userID));
					break;
				}
				catch(RemoteException re)
				{
					debugMessage("RemoteException while host.dealPlayer\nFailing over...");
				}
				catch(Exception e)
				{
					e.printStackTrace();
					System.exit(1);
				}
			}
			
			System.out.println("Your hand: " + playerhand);

			// Stops when the player stays or the local value passes 21; a hand at 15 that draws a
			// 10 reaches 25 and leaves without another menu.
			while (playerhand.getValue() <= 21 && gameOption != 2)
			{
				gameOption = showGameMenu();
				if (gameOption == 1)
				{
					while(true)
					{
						try
						{
							playerhand.addCard(host.dealPlayer(userID));
							break;
						}
						catch(RemoteException re)
						{
							debugMessage("RemoteException while host.dealPlayer\nFailing over...");
						}
						catch(Exception e)
						{
							e.printStackTrace();
							System.exit(1);
						}
					}
					System.out.println("Your hand: " + playerhand);
				}
			}

			// A bust loses the bet before the dealer draws, so the dealer's later result never
			// matters here.
			if (playerhand.getValue() > 21)
			{
				while(true)
				{
					try
					{
						// For a bet of 50 this sends -50; the win branches below send +50.
						host.adjustBalance(userID,-1*amount);
						break;
					}
					catch(RemoteException re)
					{
						debugMessage("RemoteException while host.adjustBalance\nFailing over...");
					}
					catch(Exception e)
					{
						e.printStackTrace();
						System.exit(1);
					}
				}
				System.out.println("You've lost.");
				continue;
			}
			// The dealer draws while under 17: a 16 draws again, a 17 stands.
			while (dealerhand.getValue() < 17)
			{
				while(true)
				{
					try
					{
						dealerhand.addCard(host.dealDealer(tableName));
						break;
					}
					catch(RemoteException re)
					{
						debugMessage("RemoteException while host.dealDealer\nFailing over...");
					}
					catch(Exception e)
					{
						e.printStackTrace();
						System.exit(1);
					}
				}
				System.out.println("Dealer hand: " + dealerhand);
			}
			if (dealerhand.getValue() > 21)
			{
				while(true)
				{
					try
					{
						host.adjustBalance(userID,amount);
						break;
					}
					catch(RemoteException re)
					{
						debugMessage("RemoteException while host.adjustBalance\nFailing over...");
					}
					catch(Exception e)
					{
						e.printStackTrace();
						System.exit(1);
					}
				}
				System.out.println("You've won!");
				continue;
			}
			// With neither side bust, the higher value wins; equal values fall to the tie branch,
			// which leaves the balance unchanged.
			if (dealerhand.getValue() > playerhand.getValue())
			{
				while(true)
				{
					try
					{
						host.adjustBalance(userID,-1*amount);
						break;
					}
					catch(RemoteException re)
					{
						debugMessage("RemoteException while host.adjustBalance\nFailing over...");
					}
					catch(Exception e)
					{
						e.printStackTrace();
						System.exit(1);
					}
				}
				System.out.println("You've lost.");
				continue;
			}
			else if (dealerhand.getValue() < playerhand.getValue())
			{
				while(true)
				{
					try
					{
						host.adjustBalance(userID,amount);
						break;
					}
					catch(RemoteException re)
					{
						debugMessage("RemoteException while host.adjustBalance\nFailing over...");
					}
					catch(Exception e)
					{
						e.printStackTrace();
						System.exit(1);
					}
				}
	
				System.out.println("You've won!");
				continue;
			}
			else
			{
				System.out.println("This game resulted in a tie.");
				continue;
			}
		}

	}
	public static void main(String[] args) {
			client c = new client();
			c.run();

	}

	public void createProfile() {
		String id = ask("Your ID? ");
		String name = ask("Your name? ");
		int balance;
		try
		{
			balance = Integer.parseInt(ask("Initial balance?"));
			// A negative balance is routed to the invalid-format message and the profile is not
			// created.
			if (balance < 0) throw new NumberFormatException();
		}
		catch (NumberFormatException nfe)
		{
			System.out.println("Invalid number format");
			return;
		}

		while(true)
		{
			try
			{
				// DuplicateKeyException and CreateException end the attempt without setting the
				// profile; a RemoteException loops to retry after debugMessage.
				host.savePlayer(id,name,new Integer(balance));
				break;
			}
			catch (DuplicateKeyException dke)
			{
				System.out.println("That ID already exists.");
				return;
			}
			catch (CreateException ce)
			{
				if (DEBUG)
				{
					System.out.println("CreateException while createProfile");
				}
				return;
			}
			catch (RemoteException re)
			{
				debugMessage("RemoteException while host.savePlayer\nFailing over...");
			}
			catch (Exception e)
			{
				System.out.println("Unknown error");
				e.printStackTrace();
				System.exit(1);
			}
		}
		
		// Reached only after savePlayer succeeds, so userID and profile change together.
		this.userID = id;
		System.out.println("Profile successfully created.");
		this.profile = true;
	}

	public void loadProfile() {
		PlayerInfo pi;
		String id = ask("Your ID? ");

		while(true)
		{
			try
			{
				pi = host.loadPlayer(id);
				break;
			}
			catch (FinderException fe)
			{
				System.out.println("That ID doesn't exist.");
				return;
			}
			catch (RemoteException re)
			{
				debugMessage("RemoteException while host.loadPlayer\nFailing over...");
			}
			catch (Exception e)
			{
				System.out.println("Unknown error");
				e.printStackTrace();
				System.exit(1);
			}
		}

		System.out.println(pi);
		// userID comes from the returned PlayerInfo, not from the typed text.
		this.userID = pi.getId();
		this.profile = true;
	}

	/**
	 * After creating and joining the table, it enters runGame; when that returns, control goes
	 * back to the main menu in run.
	 */
	public void createTable() {
		if (!this.profile)
		{
			System.out.println("You must create or load profile first");
			return;
		}

		String name = ask("Name for table: ");

		while(true)
		{
			try
			{
				host.createTable(name);
				break;
			}
			catch (RemoteException re)
			{
				debugMessage("RemoteException while host.createTable\nFailing over...");
			}
			catch (DuplicateKeyException dke)
			{
				System.out.println("That table name already exists.");
				return;
			}
			catch (CreateException ce)
			{
				System.out.println("Failed to create table");
				return;
			}
			catch (Exception e)
			{
				System.out.println("Unknown error");
				e.printStackTrace();
				System.exit(1);
			}
		}
		System.out.println("Table successfully created.");
		System.out.println("Joining table...");

		while(true)
		{
			try
			{
				host.joinTable(this.userID,name);
				break;
			}
			catch (RemoteException re)
			{
				debugMessage("RemoteException while host.joinTable\nFailing over...");
			}
			catch (Exception e)
			{
				System.out.println("Unknown error");
				e.printStackTrace();
				System.exit(1);
			}
		}
		
		// Set only after the join succeeds; runGame passes it to startGame and dealDealer.
		this.tableName = name;

		runGame();

	}

	public int showMenu() {
		String ans;
		char[] ch = new char[1];

		while (true)
		{
			ans = ask("\n1. create profile\n2. load profile\n3. create table\n4. quit\n");
			// Only the first character counts: "3x" selects 3 and "12" selects 1.
			ch[0] = ans.charAt(0);
			if (ch[0]>='1' && ch[0]<='4')
				return Integer.parseInt(new String(ch));
			else
				System.out.println("Invalid input");
		}
	}
	
	public int showTableMenu() {
		String ans;
		char[] ch = new char[1];

		while (true)
		{
			ans = ask("\n1. play game\n2. quit\n");
			ch[0] = ans.charAt(0);
			if (ch[0]=='1' || ch[0]=='2')
				return Integer.parseInt(new String(ch));
			else
				System.out.println("Invalid input");
		}
	}
	
	public int showGameMenu() {
		String ans;
		char[] ch = new char[1];

		while (true)
		{
			ans = ask("\n1. hit me\n2. stay\n");
			ch[0] = ans.charAt(0);
			if (ch[0]=='1' || ch[0]=='2')
				return Integer.parseInt(new String(ch));
			else
				System.out.println("Invalid input");
		}
	}

	/**
	 * Makes at most numServers attempts per call, each against serverList[currentServer]. The
	 * index advances after a CreateException, NamingException or RemoteException. Starting at 2,
	 * failures move it to 0, then 1. After three failures the process exits.
	 */
	public Host getHost()
	{
		int numTries = 0;
		while (numTries < numServers)
		{
			try
			{
					Context c = getInitialContext();
				
					//lookup the bean; return the EJB's remote interface
					Object ref = c.lookup("Host");
					HostHome home = (HostHome) PortableRemoteObject.narrow(ref,HostHome.class);
					if (DEBUG) { System.out.println("current server: " + serverList[this.currentServer]); }
					// create() on the home found on this server returns a new Host session, which
					// callers store in host.
					return home.create();
			}
			catch(CreateException ce)
			{
				if (DEBUG) { System.out.println("CreateException"); }
				this.currentServer = (this.currentServer+1) % numServers;
				numTries++;
			}
			catch(NamingException ne)
			{
				if (DEBUG) { System.out.println("NamingException"); }
				this.currentServer = (this.currentServer+1) % numServers;
				numTries++;
			}
			catch(RemoteException re)
			{
				if (DEBUG) { System.out.println("RemoteException"); }
				this.currentServer = (this.currentServer+1) % numServers;
				numTries++;
			}
			catch(Exception e)
			{
				// Any other exception ends the program instead of trying the next server.
				System.out.println("Exception from getInitialContext");
				e.printStackTrace();
				System.exit(1);
			}
		}
		System.out.println("All available servers are down. We are doomed.");
		System.exit(1);
		return null;
	}
	/**
	 * Prints the prompt once and rereads until a non-empty line arrives. It returns null on
	 * IOException. Each call wraps System.in in a new reader.
	 */
	public String ask(String q) {
		try {
			
			InputStreamReader isr = new InputStreamReader(System.in);
			BufferedReader br = new BufferedReader(isr);
			
			System.out.print(q);
			String str = ""; 
			while(true) {
				str = br.readLine();
				if (str.length() > 0){
					return str;
				}
				System.out.println("Empty input. Try again.");
			}
		} catch (IOException io) {
			return null;
		}
	}

	/**
	 * The provider URL comes from currentServer, so advancing that index changes where the next
	 * lookup goes.
	 */
	public Context getInitialContext() throws Exception {
		Properties p = new Properties();
		p.put(Context.INITIAL_CONTEXT_FACTORY, "org.jnp.interfaces.NamingContextFactory");
		p.put(Context.URL_PKG_PREFIXES, "org.jboss.naming:org.jnp.interfaces");
		p.put(Context.PROVIDER_URL, serverList[this.currentServer]);
		return new InitialContext(p);
	}
	
	/**
	 * Both the message and the reconnect happen only when DEBUG is true; callers then retry the
	 * same remote call on whatever host holds.
	 */
	public void debugMessage(String s)
	{
		if (DEBUG)
		{
			System.out.println(s);
			host = getHost();
		}
	}
}
