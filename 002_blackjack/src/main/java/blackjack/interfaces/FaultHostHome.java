/*
 * Remote home for FaultHost beans: clients look it up under either name and call create().
 */
package blackjack.interfaces;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface FaultHostHome extends EJBHome{
	// "java:comp/env/ejb/..."
	final static String COMP_NAME = "java:comp/env/ejb/FaultHost";

	// "ejb/..."
	final static String JNDI_NAME = "ejb/FaultHost";
	
	public FaultHost create()
		throws CreateException, java.rmi.RemoteException;
}
