/*
 * A console blackjack client that plays against a remote Host bean and fails over between servers.
 * contactRepMan fetches a server list and pre-creates one Host per server, and getHost hands these
 * out in order, skipping failed slots. Every remote call sits in a retry loop: a RemoteException
 * switches to another host and repeats the call, while any other unexpected exception ends the
 * program. Control runs from run's main menu through createTable into runGame, which loops over
 * rounds until the player quits the table.
 */
package blackjack.client;

import blackjack.ejb.Hand;
import blackjack.ejb.OverBetException;
import blackjack.ejb.PlayerInfo;
import blackjack.interfaces.Host;
import blackjack.interfaces.HostHome;
import blackjack.rm.serverListClient;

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
import javax.rmi.PortableRemoteObject;

public class client {
    /**
     * Besides extra output, this flag decides whether debugMessage fails over to another host; the
     * failover step sits inside its DEBUG branch.
     */
    private static boolean DEBUG = true;
    private String userID;
    private String tableName;
    private Host host;
    /**
     * Indexed in parallel with serverList; a null slot means creating a Host on that server threw,
     * and getHost skips it.
     */
    private Host[] hostList;
    private boolean profile;
    private static String port = "1399";   
    private static String[] serverList;
    private static String repmanServer = "jnp://repman.example:" + port;
   
   private int numServers = 0;
   /**
    * Index of the next hostList slot getHost will try, so after getHost returns it points one past
    * the host in use; contactRepMan resets it to 0.
    */
   private int currentServer;

	public client() {
	    profile = false;
        currentServer = 0;
	}

	/**
	 * The server list must be loaded before getHost is called, because getHost reads numServers
	 * and hostList; option 4 ends the menu loop.
	 */
	public void run() {
	    contactRepMan();
	    host = getHost();
		int option = -1;
		while(option != 4) {
			option = showMenu();
			if(option == 4)
				return;
			switch(option) {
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
	 * Each pass of the outer loop is one round at the current table; every result branch continues
	 * back to the table menu, where option 2 returns to run's menu.
	 */
	public void runGame() {
	    int option = -1;
	    int gameOption = -1;
	    while(option!=2) {
            option = showTableMenu();
            if(option == 2) {
                return; // user typed quit
            }
    	    // startGame is retried until it gets past the try block: a RemoteException picks the
    	    // next host via getHost directly, and any other exception exits.
    	    while(true){
    	        try {
    	            host.startGame(userID, tableName);
	            } catch (RemoteException re) {
    	            host = getHost();
	                continue;
	            } catch (Exception e) {
	                e.printStackTrace(); 
	                System.exit(1);
	            }
                break;
	        }
	        // start the game
	        Hand playerHand = new Hand();
	        Hand dealerHand = new Hand();
	        // Reset per round; otherwise a stay (2) from the previous round would skip the hit
	        // loop entirely.
	        gameOption = -1;
	        int validBet = -1;
	        int bet = 0;
	        while(validBet != 1) {
				try {	
				    bet = Integer.parseInt(ask("How much do you want to bet? "));
				    // A negative bet is routed into the same handler as unparseable text, so both
				    // reprompt; a bet of 0 is accepted. A null answer from ask also lands there,
				    // since parseInt rejects null.
				    if (bet < 0) {
				        throw new NumberFormatException();
				    }
			    } catch (NumberFormatException nfe) {
			        System.out.println("Invalid number format");
			        validBet = -1;
			        continue;
			    }
			    while(true) {
                    try {
    			        // The inner loop only retries on RemoteException; on OverBetException it
    			        // breaks with validBet still -1, so the outer loop asks for a new amount.
    			        host.placeBet(userID, bet);
    			        if(DEBUG) {
    			            System.out.println("bet successful");
    			        }
    			        validBet = 1;
    		        } catch (RemoteException re) {
                        debugMessage("RemoteException while host.placeBet\n" +
                            "Failing over...");
                        continue;
        	        } catch (OverBetException obe) {
                        System.out.println("You can't bet more than your " +
                            "available balance.");
                        validBet = -1;
                        break;
        	        } catch (Exception e) {
        	            e.printStackTrace(); 
        	            System.exit(1);
        	        }
        	        break;
        	    }
			}
	        
	        // deal the initial cards
	        while(true) {
                // Two dealer cards and then two player cards are dealt, each in its own retry
                // loop, so a failover repeats only the card that failed.
                try {
   		            dealerHand.addCard(host.dealDealer(tableName));
			    } catch (RemoteException re) {
                    debugMessage("RemoteException while host.dealDealer\n" +
                        "Failing over...");
    	            continue;
    	        } catch (Exception e) {
    	            e.printStackTrace(); 
                    System.exit(1);
    	        }
    	        break;
    	    }
            while(true) {
                try {
            	    dealerHand.addCard(host.dealDealer(tableName));
    		    } catch (RemoteException re) {
                    debugMessage("RemoteException while host.dealDealer\n" +
                        "Failing over...");
        	        continue;
        	    } catch (Exception e) {
        	        e.printStackTrace(); 
        	        System.exit(1);
        	    }
        	    break;
        	}
			System.out.println("Dealer hand: "+dealerHand);
			
            while(true) {
                try {
				    playerHand.addCard(host.dealPlayer(userID));
    		    } catch (RemoteException re) {
                    debugMessage("RemoteException while host.dealPlayer\n" +
                        "Failing over...");
        	        continue;
        	    } catch (Exception e) {
        	        e.printStackTrace(); 
        	        System.exit(1);
        	    }
        	    break;
        	}
            while(true) {
                try {
                    playerHand.addCard(host.dealPlayer(userID));
    		    } catch (RemoteException re) {
                    debugMessage("RemoteException while host.dealPlayer\n" +
                        "Failing over...");
        	        continue;
        	    } catch (Exception e) {
        	        e.printStackTrace(); 
        	        System.exit(1);
        	    }
        	    break;
        	}
			System.out.println("Your hand: "+playerHand);
			
			// player's hits and stays
			while(playerHand.getValue() <= 21 && gameOption != 2) {
				// Hitting continues while the hand is 21 or less and the player has not chosen
				// stay; a bust ends the loop without asking again.
				gameOption = showGameMenu();
				if(gameOption == 1) {
    				while(true) {
                        try {
                    	    playerHand.addCard(host.dealPlayer(userID));
    		    	    } catch (RemoteException re) {
                            debugMessage("RemoteException while host.dealPlayer\n" +
                                "Failing over...");
        	                continue;
        	            } catch (Exception e) {
        	                e.printStackTrace(); 
        	                System.exit(1);
        	            }
        	            break;
        	        }
			        System.out.println("Your hand: "+playerHand);
				}
			} 
			
			// A player bust loses the bet at once, and the dealer draws no further cards that
			// round.
			if(playerHand.getValue() > 21) {
                while(true) {
                    try {
		                host.adjustBalance(userID, -1*bet);
    		        } catch (RemoteException re) {
                        debugMessage("RemoteException while host.adjustBalance\n" +
                            "Failing over...");
        	            continue;
        	        } catch (Exception e) {
        	            e.printStackTrace(); 
        	            System.exit(1);
        	        }
        	        break;
        	    }
		        System.out.println("You've lost.");
		        continue;
			}
			
			// dealer's hits
			while(dealerHand.getValue() < 17) {
			    // The dealer draws until reaching at least 17, e.g. 12 draws a card, and a total
			    // of 17 or more stops drawing.
			    while(true) {
                    try {
                		dealerHand.addCard(host.dealDealer(tableName));
    		    	} catch (RemoteException re) {
                        debugMessage("RemoteException while host.dealDealer\n" +
                            "Failing over...");
        	            continue;
        	        } catch (Exception e) {
        	            e.printStackTrace(); 
        	            System.exit(1);
        	        }
        	        break;
        	    }    			
    			System.out.println("Dealer hand: "+dealerHand);
			}
			// The outcome is decided in this order: dealer bust, dealer higher, player higher,
			// otherwise a tie. Win and loss adjust the balance by plus or minus the bet; a tie
			// leaves it unchanged.
			if (dealerHand.getValue() > 21) {
                while(true) {
                    try {
    				    host.adjustBalance(userID, bet);
    		        } catch (RemoteException re) {
                        debugMessage("RemoteException while host.adjustBalance\n" +
                            "Failing over...");
        	            continue;
        	        } catch (Exception e) {
        	            e.printStackTrace(); 
        	            System.exit(1);
        	        }
        	        break;
        	    }
		        System.out.println("You've won!");
				continue;
			} else if(dealerHand.getValue() > playerHand.getValue()) {
                while(true) {
                    try {
			            host.adjustBalance(userID, -1*bet);
    		        } catch (RemoteException re) {
                        debugMessage("RemoteException while host.adjustBalance\n" +
                            "Failing over...");
        	            continue;
        	        } catch (Exception e) {
        	            e.printStackTrace(); 
        	            System.exit(1);
        	        }
        	        break;
        	    }
		        System.out.println("You've lost.");
				continue;
			} else if (dealerHand.getValue() < playerHand.getValue()) {
                while(true) {
                    try {
		                host.adjustBalance(userID, bet);
    		        } catch (RemoteException re) {
                        debugMessage("RemoteException while host.adjustBalance\n" +
                            "Failing over...");
        	            continue;
        	        } catch (Exception e) {
        	            e.printStackTrace(); 
        	            System.exit(1);
        	        }
        	        break;
        	    }
		        System.out.println("You've won!");
				continue;
			} else {
				System.out.println("This game resulted in a tie.");
			} 
	    }
    }

	public static void main(String[] args) {
		client c = new client();
		c.run();
	}
	
	/**
	 * The balance must parse as a non-negative int; otherwise nothing is saved and the method
	 * returns to the menu.
	 */
	public void createProfile() {
	    String id = ask("Your ID? ");
		String name = ask("Your name? ");
		int balance;
		try {	
		    balance = Integer.parseInt(ask("Initial balance?"));
		    if (balance < 0) {
		        throw new NumberFormatException();
		    }
	    } catch (NumberFormatException nfe) {
	        System.out.println("Invalid number format");
	        return;
	    }
	    while(true) {
            try {
                // The balance is passed boxed as an Integer; a duplicate ID or create failure
                // returns without setting the profile, and only RemoteException retries.
                host.savePlayer(id, name, new Integer(balance));
		    } catch (RemoteException re) {
                debugMessage("RemoteException while host.savePlayer\n" +
                    "Failing over...");
    	        continue;
    	    } catch (DuplicateKeyException dke) {
		        System.out.println("That ID already exists.");
		        return;
	        } catch (CreateException ce) {
                // A CreateException prints a message only in debug mode, so otherwise the user
                // sees no output before the menu returns.
                if(DEBUG) {
                    System.out.println("CreateException while createProfile");
                }
                return;
    	    } catch (Exception e) {
    	        System.out.println("Unknown error");
    	        e.printStackTrace(); 
    	        System.exit(1);
    	    }
            break;
        }
        // userID and the profile flag are set only after savePlayer completes, which createTable's
        // profile check relies on.
        userID = id;
	    System.out.println("Profile successfully created.");
		profile = true;
	}

	/**
	 * Success breaks out of the loop from inside the try. After a RemoteException the handler only
	 * reports and fails over, and the loop then calls loadPlayer again.
	 */
	public void loadProfile() {
	    String id = ask("Your ID? ");
        while(true) {
	        try {
	            PlayerInfo pi = host.loadPlayer(id);
	            System.out.println(pi);
	            // The ID is taken from the returned PlayerInfo rather than from the typed text.
	            userID = pi.getId();
		        profile = true;
		        break;
	        } catch (RemoteException re) {
                debugMessage("RemoteException while host.loadPlayer\n" +
                    "Failing over...");
	        } catch(FinderException fe) {
    			System.out.println("That ID doesn't exist.");
	    	    return;
	        } catch (Exception e) {
	            System.out.println("Unknown error");
	            e.printStackTrace(); 
	            System.exit(1);
	        }
        }
	}

	/**
	 * A profile must be loaded or created first, because joinTable and the game calls use userID.
	 */
	public void createTable() {
	    if (!profile) {
	        System.out.println("You must create or load profile first");
	        return;
	    }
	    String name = ask("Name for table: ");
	    // The outer loop runs its body once on success: it creates the table, joins it, plays,
	    // then breaks. Only a RemoteException from createTable repeats it.
	    while(true) {
    	    try {
    	        host.createTable(name);
		    } catch (RemoteException re) {
                debugMessage("RemoteException while host.createTable\n" +
                    "Failing over...");
    	        continue;
    	    } catch(DuplicateKeyException dke) {
    	        System.out.println("That table name already exists.");
    	        return;
    	    } catch(CreateException ce) {
    	        System.out.println("Failed to create table");
    	        return;
	        } catch (Exception e) {
	            System.out.println("Unknown error");
	            e.printStackTrace(); 
	            System.exit(1);
	        }
        	System.out.println("Table successfully created.");
        	System.out.println("Joining table...");
        	while(true) {
            	try {
            	    host.joinTable(userID, name);
    		    } catch (RemoteException re) {
                    debugMessage("RemoteException while host.joinTable\n" +
                        "Failing over...");
        	        continue;
        	    } catch (Exception e) {
        	        System.out.println("Unknown error");
        	        e.printStackTrace(); 
        	        System.exit(1);
        	    }
            	break;
            }
    	    // tableName must be set before runGame, since startGame and dealDealer use it.
    	    tableName = name;
        	runGame();
        	break;
		}
	}
	
	/**
	 * Only the first character of the answer is checked, so "3abc" selects option 3. ask never
	 * returns an empty string, so index 0 exists for any answer it returns.
	 */
	public int showMenu() {
		String ans;
		char[] ch = new char[1];
		while(true) {
		    ans = ask(
          "\n1. create profile"+
          "\n2. load profile"+
          "\n3. create table"+
          "\n4. quit\n");
			ch[0] = ans.charAt(0);
			if(ch[0] >= '1' && ch[0] <= '4')
				return Integer.parseInt(new String(ch));
			else
				System.out.println("Invalid input");
		}
	}
	
	public int showTableMenu() {
		String ans;
		char[] ch = new char[1];
		while(true) {
		    ans = ask("\n1. play game\n2. quit\n");
			ch[0] = ans.charAt(0);
			if(ch[0] == '1' || ch[0] == '2')
				return Integer.parseInt(new String(ch));
			else
				System.out.println("Invalid input");
		}
	}
	
	public int showGameMenu() {
		String ans;
		char[] ch = new char[1];
		while(true) {
		    ans = ask("\n1. hit me\n2. stay\n");
			ch[0] = ans.charAt(0);
			if(ch[0] == '1' || ch[0] == '2')
				return Integer.parseInt(new String(ch));
			else
				System.out.println("Invalid input");
		}
	}
   
   /**
    * Walks hostList from currentServer, returning the first non-null slot. For example, with slots
    * [null, H1] and currentServer 0, slot 0 is skipped and H1 is returned with currentServer at 2.
    * The next call finds the list exhausted, reloads it from the replication manager and starts
    * again at slot 0.
    */
   public Host getHost() {
      while(true) {
         // Zero servers from the replication manager ends the program, since no host can ever be
         // returned.
         if (numServers == 0) {
             // No servers available at repman
             System.out.println("All available servers are down. " +
                "We are doomed.");
             System.exit(1);
         }
         if (currentServer < numServers) {
            // try next server
            if (hostList[currentServer++] != null) return hostList[currentServer - 1];
         } else {
            // If the reloaded list has servers but every slot is null, this loop keeps contacting
            // the replication manager until one works.
            contactRepMan();
         }
      }
   }
   
   /**
    * Each call wraps System.in in a new reader; blank lines are rejected without reprinting the
    * question, and an IOException yields null.
    */
   public String ask(String question) {
		try {
			InputStreamReader isr = new InputStreamReader(System.in);
	    		BufferedReader br = new BufferedReader(isr);
	    		System.out.print(question);
	    		String str = "";
	    		while(true) {
				str =  br.readLine();
				if(str.length() > 0)
					return str;
				else 
				    System.out.println(
				        "Empty input. Try again.");
			}
		} catch(IOException io) {
			return null;
		}
   }
	
   //
   // Get an InitialContext for the current server in the ServerList
   //
   public Context getInitialContext() throws Exception {
      Properties p = new Properties();
      p.put(Context.INITIAL_CONTEXT_FACTORY, 
            "org.jnp.interfaces.NamingContextFactory");
    // This tells the JNDI subsystem that JBoss JNDI client classes should be used
      p.put(Context.URL_PKG_PREFIXES, "org.jboss.naming:org.jnp.interfaces");
    // The address of the server that houses the JNDI server
      p.put(Context.PROVIDER_URL, serverList[currentServer]);

       return new InitialContext(p);
  }
  
  //
  // Get an InitialContext for the given server
  //
  public Context getInitialContext(String server) throws Exception {
     Properties p = new Properties();
     
     p.put(Context.INITIAL_CONTEXT_FACTORY, 
           "org.jnp.interfaces.NamingContextFactory");
   // This tells the JNDI subsystem that JBoss JNDI client classes should be used
     p.put(Context.URL_PKG_PREFIXES, "org.jboss.naming:org.jnp.interfaces");
   // The address of the server that houses the JNDI server
     p.put(Context.PROVIDER_URL, server);

      return new InitialContext(p);
 }

   //
   // Fetch the ServerList from Repman and pre-create a Host for each server
   //
   public void contactRepMan() {
        // Fetches the raw list once, then derives both the count and the parsed array from that
        // same string; the parsed array is assumed to hold at least numServers entries.
        serverListClient serverClient = new serverListClient();
        String serverlist_temp = serverClient.getServerList();
        
        numServers = serverClient.serverCount(serverlist_temp);
        currentServer = 0;
        
        serverList = serverClient.parseServerList(serverlist_temp);
      
        // Replacing the array throws away every previously created Host, so after a reload getHost
        // can return only the newly created ones.
        hostList = new Host[numServers];
        
        for (int i=0; i < numServers; i++) {
            try {
                // Get the JNDI context for the current candidate server
                Context c = getInitialContext(serverList[i]);
                // Each server's JNDI tree is searched for the name "Host", and the result is
                // narrowed to HostHome as an RMI-IIOP reference needs.
                Object ref = c.lookup("Host");
                HostHome home = (HostHome) PortableRemoteObject.narrow(ref, 
                    HostHome.class);
                if (DEBUG){
                   System.out.println("Pre-creating HostBean for " + 
                        serverList[i]);
                }
                
                hostList[i] = home.create();   
            } catch (Exception e) {
                // Any failure (naming, narrowing or create) leaves this slot null rather than
                // aborting, so one unreachable server does not stop the others being prepared.
                hostList[i] = null;
            }
        }
        
        return;
   }
  
   /////////////////////////
   // Print a message and fail over to the next host IF debugging is enabled
   //
   public void debugMessage(String str){
      // The caller's retry loop depends on this switch: with DEBUG on, the host is replaced before
      // the failed call is repeated.
      if(DEBUG){
         System.out.println(str);
         host = getHost();
      }
   }
  
}
