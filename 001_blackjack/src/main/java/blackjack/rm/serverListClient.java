package blackjack.rm;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.StringTokenizer;

/* class serverListClient
 * 1) receive a string from the central server list server
 * 2) take the input string and do string parsing to turn the list into an array
 * 3) return the parsed array back to the client
 */

public class serverListClient {

    public static void main(String [ ] args) {
	String list="";
	System.out.println("Current Server List:");
	list = getServerList();
	System.out.println(list);
	System.out.println(parseServerList(list));
    }

    /**
     * Counts non-empty comma-separated entries, e.g. "a,b," gives 2, the same length
     * parseServerList returns.
     */
    public static int serverCount(String list) {
	StringTokenizer st = new StringTokenizer(list, ",");	
	int count = st.countTokens();
	return count;
    }

    /**
     * Uses the same splitting as serverCount, so empty tokens and a trailing comma are skipped.
     */
    public static String[] parseServerList(String list) {
	StringTokenizer st = new StringTokenizer(list, ",");	
	int count = st.countTokens(), i = 0;
	String[] servlist;
	servlist = new String[count];
	
	while (st.hasMoreTokens()) {
	    servlist[i] = st.nextToken();
	    i++;
	}
	
	// just debugging
	for (i=0; i<count; i++) {
	    System.out.println(servlist[i]);
	}
	
	return servlist;
    }

    /**
     * Exits the process if the list server cannot be reached. A failed exchange returns "".
     */
    public static String getServerList() {

	/* establish connection with server list server*/
	int port = MultiEchoServer.REGISTER_PORT;
	String server = "serverlist.example";
	Socket socket = null;
	String currentList="";
	final int ERROR = 1;

	try {
	    socket = new Socket (server, port);
	} catch (UnknownHostException e) { 
	    System.out.println ("UnknownException!\n"); 
	    System.out.println(e);
	    System.exit(ERROR);
	} catch (IOException e) {
	    System.out.println ("IOException!\n"); 
	    System.out.println(e);
	    System.exit(ERROR);
	}

	/* Send message and read reply to server*/
	try {
	    BufferedReader input = new BufferedReader (new InputStreamReader (socket.getInputStream ()));
	    // Autoflush sends the request before readLine waits for the reply.
	    PrintWriter output = new PrintWriter (socket.getOutputStream (), true);
	    String lineToBeSent = "request server list";
            // The request text must equal the one ConThread checks, or the line is taken as a
            // registration.
            output.println (lineToBeSent);
	    // null if the connection closes without a reply line.
	    currentList = input.readLine ();
	} 
	catch(IOException e) { 
	    System.out.println(e);
	} 

	try {
	    socket.close ();
	} catch (IOException e) {
	    System.out.println(e);
	}
	return currentList;
    }
}
