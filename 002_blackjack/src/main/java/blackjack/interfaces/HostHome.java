/*
 * Remote home for Host beans, found under these names and used through the no-argument create().
 */
package blackjack.interfaces;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface HostHome extends EJBHome{
	// "java:comp/env/ejb/..."
	final static String COMP_NAME = "java:comp/env/ejb/Host";
	
	// "ejb/..."
	final static String JNDI_NAME = "ejb/Host";
	
	public Host create()
		throws CreateException, java.rmi.RemoteException;
}
