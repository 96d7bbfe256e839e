package blackjack.fault_detector;

import blackjack.interfaces.FaultHost;
import blackjack.interfaces.FaultHostHome;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Properties;

import javax.ejb.CreateException;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

/**
 * Polls FaultHost servers in turn and keeps looking for a live one. The server list is fixed once
 * the object is built.
 */
public class fault_detector extends Thread {

    private static boolean DEBUG = true;
    private String userID;
    private String tableName;
    // Home/Remote Interface Reference 
    private FaultHost host;

    private boolean profile = false;

    private String[] serverList;
    private int numServers, currentServer;
    private ArrayList list;

    // constructor 
    public fault_detector(ArrayList al) {	
	list = al;
	// toArray copies the entries, so later changes to the passed list are not seen. An empty list
	// makes getHost exit at once.
	serverList = (String[])list.toArray(new String[list.size()]);
	numServers = serverList.length;
	currentServer = 0;	
	
    }

    // constructor 
    public fault_detector() {
	// obtain the list of servers from the server list server
	String list = serverListClient.getServerList();
	serverList = serverListClient.parseServerList(list);
	numServers = serverList.length;
	currentServer = 0;	
    }

    public void run() { 
	// A RemoteException from test() drops back here. getHost then resumes from the server that
	// failed and moves on only if that server cannot be reached.
	while (true) {
	    try {
		host = getHost();
		System.out.println("Start Detection Loop");
	    	// While test() returns 0, wait 100 ms and move to the next server. Any other value
	    	// leaves this loop and starts again from the current server.
	    	while (host.test() == 0) {
					Thread.sleep(100);
					currentServer = (currentServer + 1) % numServers;
		    			host = getHost();
		    }
		} catch (RemoteException re) {
			System.out.println(serverList[currentServer] + " This server died "+re.getClass());
		} catch (Exception e) {
	    System.err.println(e);		
		}
	   
	 }
    }

    public static void main(String [] args) {
		fault_detector c = new fault_detector();
		c.run();
    }

    // Walks the server list until a live FaultHost can be created;
    // exits the program when every server is down.
    public FaultHost getHost() {
		
		// Each server is tried at most once per call, starting at currentServer. After numServers
		// failures the process exits.
		int numTries = 0;
		
		// search the server list to find a valid home
		while (numTries < numServers) {
		
	    	try {
	
		// Lookup the FaultHostHome using the JNDI name	
		Context c = getInitialContext();
		Object ref = c.lookup("FaultHost");
		FaultHostHome home = (FaultHostHome) PortableRemoteObject.narrow(ref, FaultHostHome.class);

		if(DEBUG) System.out.println("current server: "+serverList[currentServer]+"[ALIVE]");
		
		// create and return the remote host
		return home.create();
		
	    	} catch (CreateException ce) {
	    	// get the next server in the list
	    	if(DEBUG) System.out.println("CreateException");
		// currentServer must advance before the next try, because getInitialContext reads the
		// provider URL from it.
		currentServer = (currentServer + 1)%numServers;
		numTries++;
		
	    	} catch (NamingException ne) {
	    	// get the next server in the list 
	    	if(DEBUG) System.out.print("current server: "+serverList[currentServer]+"[DEAD]\t");
	    	if(DEBUG) System.out.println("NamingException");
	    	currentServer = (currentServer + 1)%numServers;
	    	numTries++;
	
	    	} catch (RemoteException re) {
	    	// get the next server in the list
	    	if(DEBUG) System.out.print("current server: "+serverList[currentServer]+"[DEAD]\t");
	    	if(DEBUG) System.out.println("RemoteException");
	    	currentServer = (currentServer + 1)%numServers;
	    	numTries++;
	
	    	} catch (Exception e) {
	    	// trouble retrieving the next available server, let's give up
	    	System.out.print("current server: "+serverList[currentServer]+"[DEAD]\t");
	    	System.out.println("Exception from getInitialContext");
	    	e.printStackTrace();
	    	System.exit(1);
	    	}

		}
	
		System.out.println("All available servers are down. We are doomed.");
		System.exit(1);
	
		// Never reached, since System.exit does not return, but the compiler still needs a return.
		return null;
    }
    
    // helper method to set up the context properties
    public Context getInitialContext() throws Exception {
	Properties p = new Properties();
	p.put(Context.INITIAL_CONTEXT_FACTORY, "org.jnp.interfaces.NamingContextFactory");
	p.put(Context.URL_PKG_PREFIXES, "org.jboss.naming:org.jnp.interfaces");
	p.put(Context.PROVIDER_URL, serverList[currentServer]);
	return new InitialContext(p);
    }
    
}
