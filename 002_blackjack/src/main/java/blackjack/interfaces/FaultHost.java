package blackjack.interfaces;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;

/**
 * Interface for the class for a fault detector. Pings the server and checks if it is still alive.
 */

public interface FaultHost extends EJBObject
{
     /**
         * Interface for the function used to ping the server
         * @return int
     */
    public int test()
	throws RemoteException;

}
