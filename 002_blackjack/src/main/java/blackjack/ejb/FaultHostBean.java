/*
 * A session bean with no fields: every container callback is empty, and its one business method,
 * test, returns the constant 0 without any other work.
 */
package blackjack.ejb;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

/**
 * Answers the fault detectors' pings: a server that answers is alive.
 */

public class FaultHostBean implements SessionBean {
	public FaultHostBean (){
	}

	public void setSessionContext(SessionContext ctx)
		throws EJBException, RemoteException
	{
	}

	public void ejbRemove()
		throws EJBException, RemoteException
	{
	}

	public void ejbActivate()
		throws EJBException, RemoteException
	{
	}

	public void ejbPassivate()
		throws EJBException, RemoteException
	{
	}

	public void ejbCreate()
		throws CreateException
	{
	}

	/**
	 * Ping
	 * @return 0, alive
	 */
	public int test()
	{
		// Nothing is checked before this return, so a caller learns the server is alive from the
		// call completing, not from the value.
		return 0;
	}
}
