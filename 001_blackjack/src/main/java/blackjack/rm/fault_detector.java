/*
 * Probes servers one at a time and relaunches those that fail. A snapshot of the shared list is
 * copied into serverList, and each entry is checked in turn by looking up "FaultHost" under that
 * entry and calling create(). A failed check removes the entry from the shared list under its lock
 * and runs the launch script for its host. Any failure, and any full round of successful checks,
 * causes a fresh snapshot. The list is either passed in by the registration server or built from a
 * single list request in main.
 */
package blackjack.rm;

import blackjack.interfaces.FaultHost;
import blackjack.interfaces.FaultHostHome;

import java.io.IOException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Properties;

import javax.ejb.CreateException;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

public class fault_detector extends Thread {

    private static boolean DEBUG = true;
    private String userID;
    private String tableName;
    // Home/Remote Interface Reference 
    private FaultHost host;

    private boolean profile = false;

    private String[] serverList;
    /**
     * Stays 0 until a snapshot is taken, which is when run() starts a loop with the index wrapped
     * around numServers.
     */
    private int numServers=0, currentServer;
    private ArrayList list;
    private static final String SSH_PATH = "/usr/local/bin/ssh ";
    private static final String SCREEN_PATH = "/usr/bin/screen ";
    /**
     * Script run with the host name as its only argument to restart a server there.
     */
    private static final String BATCH_PATH = "/home/example/blackjack_client_rep/launch_server ";

    // constructor 
    public fault_detector(ArrayList al) {	
	profile = false;
	list = al;
    }

    // constructor 
    public fault_detector() {
	profile = false;
	// obtain the list of servers from the server list server
	String slist = serverListClient.getServerList();
	serverList = serverListClient.parseServerList(slist);
	// Arrays.asList gives a fixed-size list, so it is copied into an ArrayList that allows the
	// entries to be removed later.
	list = new ArrayList(java.util.Arrays.asList(serverList));
	numServers = serverList.length;
	currentServer = 0;	
    }


    public void launch(String machine)
    {
	String cmd = null;
	try {
	    cmd = BATCH_PATH + machine;
	    System.out.println("Launching: "+cmd);
	    // pass the machine name as a single argument
	    Process p = Runtime.getRuntime().exec(new String[] {BATCH_PATH.trim(), machine});
	    try {
		p.waitFor();
	    } catch (InterruptedException x) {
		System.err.println("Error launching cmd='"+cmd+"'");
		System.err.println("Caught exception: "+x);
	    }
	}
	catch(IOException x) {
	    System.err.println("Could not launch cmd="+cmd);
	    System.err.println("Caught exception: "+x);
	}
    }

    public void updateServerList()
    {
	int count=0;
	// Starts at 0 so the loop below runs at least once. It keeps polling every second until the
	// list has at least one entry.
	numServers=0;
	try {
	    while(numServers==0) {
		// The copy is taken under the lock so a registration running at the same moment cannot
		// change the size partway through.
		synchronized (list) {
		count = list.size();
		serverList = new String[count];
		for(int i=0; i<count; i++)
		{
		    serverList[i] = list.get(i).toString();
		    System.out.println("serverList["+i+"]:"+list.get(i).toString());
		}
		}
		numServers = serverList.length;
		// Each new snapshot starts probing from the first entry again.
		currentServer = 0;
		if(numServers!=0) return;
		Thread.sleep(1000);
		System.out.println("Server List Empty, Trying again...");
	    }
	}
	catch(Exception e)
	{
	    e.printStackTrace();
	}
    }

    public void run() { 
	int count=0;
	// Must come before the first getHost, because the list-taking constructor leaves serverList
	// unset.
	updateServerList();
	System.out.println("Start Detection Loop");
	while (true) {
	    try {
		host = getHost();
		if(host != null)
		{
		    Thread.sleep(1000);
		    // With numServers 3, three successful checks visit indices 0, 1 and 2, and count
		    // reaches 3, which triggers a refresh below.
		    currentServer = (currentServer + 1) % numServers;
		    count++;
		}
		else
		{
		    // A failed check has just removed an entry, so the snapshot is out of date and is
		    // taken again.
		    updateServerList();
		    count = 0;
		}
		if (count == numServers) 
		{
		    // Refresh Server List After 1 round down
		    System.out.println("Refreshing Server List");
		    updateServerList();
		    count =0;
		}
	    } 
	    catch (Exception e) {
		System.err.println(e);		
	    }
	}
    }

    public static void main(String [] args) {
	fault_detector c = new fault_detector();
	c.run();
    }

    public void reviveCurrentServer()
    {
	reviveServer(serverList[currentServer]);
    }

    public void reviveServer(String servername)
    {
	// entries look like "jnp://host:port"; extract the host part
	String[] sname = servername.split(":");
	String rservname = sname[1].substring(2);
	launch(rservname);
    }

    // Checks the current server; a dead server is removed from the
    // shared list and relaunched, and null is returned.
    public FaultHost getHost() 
    {
	FaultHost fhost=null;
	try 
	{
	    // Lookup the FaultHostHome using the JNDI name	
	    Context c = getInitialContext();
	    Object ref = c.lookup("FaultHost");
	    FaultHostHome home = (FaultHostHome) PortableRemoteObject.narrow(ref, FaultHostHome.class);
	    // Printed once the lookup has worked but before create() is called, so a create failure
	    // still follows the ALIVE line.
	    if(DEBUG) System.out.println("current server: "+serverList[currentServer]+"[ALIVE]");
		
	    // create and return the remote host
	    fhost = home.create();
	    return fhost;
	
	}
	catch (CreateException ce) 
	{
	    if(DEBUG) System.out.print("current server: "+serverList[currentServer]+"[DEAD]\t");
	    if(DEBUG) System.out.println("CreateException");
	    // modify server list
	    synchronized (list) { list.remove(list.indexOf(serverList[currentServer])); }
	    reviveCurrentServer();
	    return null;
	}
	catch (NamingException ne) 
	{
	    if(DEBUG) System.out.print("current server: "+serverList[currentServer]+"[DEAD]\t");
	    if(DEBUG) System.out.println("NamingException");
	    if(DEBUG) System.out.println("Removing Dead Server from the list");
	    // modify server list
	    synchronized (list) { list.remove(list.indexOf(serverList[currentServer])); }
	    reviveCurrentServer();
	    return null;
	}
	catch (RemoteException re) 
	{
	    if(DEBUG) System.out.print("current server: "+serverList[currentServer]+"[DEAD]\t");
	    if(DEBUG) System.out.println("RemoteException");
	    if(DEBUG) System.out.println("Removing Dead Server from the list");
	    // modify server list
	    synchronized (list) { list.remove(list.indexOf(serverList[currentServer])); }
	    reviveCurrentServer();
	    return null;
	}
	catch (Exception e) 
	{
	    System.out.print("current server: "+serverList[currentServer]+"[DEAD]\t");
	    System.out.println("Exception from ??????");
	    synchronized (list) { list.remove(list.indexOf(serverList[currentServer])); }
	    e.printStackTrace();
	    reviveCurrentServer();
	    return null;
	}
    }
    
    // helper method to set up the context properties
    public Context getInitialContext() throws Exception {
	Properties p = new Properties();
	p.put(Context.INITIAL_CONTEXT_FACTORY, "org.jnp.interfaces.NamingContextFactory");
	p.put(Context.URL_PKG_PREFIXES, "org.jboss.naming:org.jnp.interfaces");
	// The current entry is used as the naming provider, so each lookup reaches only the server
	// being checked.
	p.put(Context.PROVIDER_URL, serverList[currentServer]);
	return new InitialContext(p);
    }
    
}
