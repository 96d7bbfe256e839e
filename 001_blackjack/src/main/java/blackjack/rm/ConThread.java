/*
 * Serves one accepted connection by reading a single line and answering it, then closing the
 * socket. The line "request server list" gets the whole shared list back as one comma-joined line.
 * Any other non-null line is stored as a new server entry unless an equal entry already exists.
 * Both branches run while holding the lock on the shared list, which other connection threads and
 * the monitoring thread also use.
 */
package blackjack.rm;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.util.ArrayList;

/* A connection thread that either takes a registration call and 
 * adds the caller into the server list, or, on request, sends back
 * a copy of the list of available servers.
 */

public class ConThread extends Thread {
	 Socket sock;
	 BufferedReader br;
	 PrintWriter output;
	 ArrayList list;
	 /**
	  * Appended to every registered entry, so entries differ only in the text the caller sent.
	  */
	 String port = "1499";
     
	  public ConThread(Socket s, ArrayList serverList) {
		this.sock= s;
		this.list = serverList;
		
		try {
		    br= new BufferedReader(new InputStreamReader(sock.getInputStream()));
		    output = new PrintWriter (sock.getOutputStream (), true);
		}
		catch (IOException e) {
		   System.err.println ("Error: "+e);
		}
	  } 
	  
	  public void run() {		      			
	  	try {
            String str = br.readLine();
	    String add;
	    if (str != null) {
	    // Locking keeps the list from changing while it is copied out or checked and then added
	    // to.
	    synchronized (list) {
	    if (str.equals("request server list")) {
			System.out.println("Connection Accepted:" + this);
			System.out.println("Current Server List Requested: "+list);
	    		String serverList = "";
	    		for (int i=0; i<list.size(); i++) {
	    	 		// Each entry is followed by a comma, so two entries "A" and "B" are sent as
	    	 		// "A,B,"; a comma tokenizer skips the empty piece after the last comma.
	    	 		serverList = serverList + list.get(i) + ",";
	    		}
			output.println (serverList);
	    	} else if (!list.contains("jnp:/" + str + ":" + port)) {
					add = "jnp:/" + str + ":" + port;
	        list.add(add);
					System.out.println("Connection Accepted:" + this);
					System.out.println(this+": added " + add + " into the list");
	    	}
	    }
	    }
	  	}
	  		catch(IOException e) {
	    	System.err.println(e);
	  	}
		  
	  	try {
	   		sock.close();
        }
        catch(Exception e) {
			System.err.println(e);
        }
       }
}
