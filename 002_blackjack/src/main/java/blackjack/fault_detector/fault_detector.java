package blackjack.fault_detector;

import blackjack.interfaces.FaultHost;
import blackjack.interfaces.FaultHostHome;

import java.util.Properties;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.rmi.PortableRemoteObject;

/**
 * Class for a fault detector. Pings the server and checks if it is still alive.
 */

public class fault_detector {
	private static boolean DEBUG = true;
	/**
	 * User ID string
	 */
	private String userID;
	/**
	 * Table name string
	 */
	private String tableName;
	/**
	 * Host for comminication with the server
	 */
	private FaultHost host;
	/**
	 * Boolean for profiling
	 */
	private boolean profile;
	private static String port = "1099";

	/**
	 * List of server addresses available
	 */
	private static String [] serverList = {"jnp://node-a.example:"+ port,
		"jnp://node-b.example:"+ port,
		"jnp://node-c.example:"+ port
	};

	/**
	 * Number of servers in the above list
	 */
	 private int numServers = 3;

	 /**
	  * Current server in the list
	  */
	  private int currentServer;

	  
	/**
	 * Constructor for the fault-detector
	 */
	public fault_detector(){
		profile = false;
		currentServer = 0;
	}


		/**
		 * Method to run detector
		 */
		public void run(){
				while(true){
						try{
								host = getHost();	
        System.out.println("Start Detection Loop");
						// A result of 0 moves the probe to the next server in round-robin order;
						// any other value leaves this loop, and the outer loop reconnects to the
						// same server.
						while(host.test()==0){
								// numServers must equal the length of serverList, or the index
								// runs past the array.
								currentServer = (currentServer + 1) % numServers;
								host = getHost();
						}
						}catch(java.rmi.RemoteException re){
							// currentServer is not advanced here, so the next getHost call starts
							// with the failed server and moves on only if it cannot be reached.
							System.out.println(serverList[currentServer] + " This server died " + re.getClass());
						}
				}
		}





		/**
		 * Main method
		 */	

		public static void main(String args[]){
				fault_detector c = new fault_detector();
				c.run();
		}


		/**
		 * Method to get reference to the FaultHost interface so that the detector can communicate with the server
		 */

		public FaultHost getHost(){
				int numTries = 0;
				// At most one attempt is made per server, each failure advancing currentServer;
				// e.g. starting at 2, the order is 2, 0, 1.
				while (numTries < numServers){
						try{
								// A new context is built on each attempt because the provider URL
								// depends on currentServer at the time of the call.
								Context c = getInitialContext();
								Object ref = c.lookup("FaultHost");
								// narrow is needed to cast a home reference obtained over RMI.
								FaultHostHome home = (FaultHostHome)
										PortableRemoteObject.narrow(ref, FaultHostHome.class);
								if (DEBUG) System.out.println("current server: "+ serverList[currentServer] + "[ALIVE}");
								return home.create();
						}
						catch(javax.ejb.CreateException ce){
								if (DEBUG) System.out.println("CreateException");
								currentServer = (currentServer + 1) % numServers;
								numTries++;	
						}
						catch(javax.naming.NamingException ne){
								if (DEBUG) System.out.print("current server: "+ serverList[currentServer] + "[DEAD}" + "\t");
								if (DEBUG) System.out.println("NamingException");
								currentServer = (currentServer + 1) % numServers;
								numTries++;
						}
						catch(java.rmi.RemoteException re){
								if (DEBUG) System.out.print("current server: "+ serverList[currentServer] + "[DEAD}" + "\t");
								if (DEBUG) System.out.println("RemoteException");
								currentServer = (currentServer + 1) % numServers;
								numTries++;
						}
						catch(Exception e){
								// Any other exception ends the process at once instead of trying
								// the next server.
								System.out.print("current server: "+ serverList[currentServer] + "[DEAD}" + "\t");
								System.out.println("Exception from getInitialContext");
								e.printStackTrace();
								System.exit(1);
						}
				}
				System.out.println("All available servers are down. We are doomed.");
				System.exit(1);
				// Not reached after System.exit, but the method still needs a return statement.
				return null;
		}



		/**
		 * Method to get Inital Context for the client to be able to do lookup on the JNDI
		 * @return Context object
		 */

		 public Context getInitialContext() throws Exception {
		     Properties p = new Properties();
		     p.put(Context.INITIAL_CONTEXT_FACTORY,
		         "org.jnp.interfaces.NamingContextFactory");
		     p.put(Context.URL_PKG_PREFIXES, "org.jboss.naming:org.jnp.interfaces");
		     p.put(Context.PROVIDER_URL, serverList[currentServer]);
		     return new InitialContext(p);
		   }
}
