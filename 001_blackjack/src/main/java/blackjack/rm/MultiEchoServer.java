package blackjack.rm;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;

/*  A server that accepts server registrations and server list requests.
 *  Each connection is handled by a separate ConThread; a fault_detector
 *  thread watches the servers in the shared list.
 */

public class MultiEchoServer
  {
    public static final int REGISTER_PORT = 1500;
    
    public static void main(String[] args) {
      fault_detector ft = null;
      try {
      	/* make a TCPServerSocket to accept connections */
							ServerSocket serverSock= new ServerSocket (REGISTER_PORT);
      ArrayList serverList = new ArrayList();
      ft = new fault_detector(serverList);
      ft.start();
      try {
          while (true) {  // forever
              System.out.println("Waiting for connection...");
              Socket sock = serverSock.accept ();   /* wait for connection */
              ConThread ct = new ConThread(sock, serverList); /* spawn thread for this connection */
              ct.start();
          }
				} catch (IOException e) {
					serverSock.close();
					System.err.println (e);
		}
      }
       catch(IOException e) {
      	System.err.println(e);
      }
    }
}
