/*
 * An abstract CMP entity bean for a blackjack table whose container-implemented accessors hold the
 * table's name, a Deck and the dealer's Hand; every lifecycle callback is empty.
 */
package blackjack.ejb;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.EntityBean;
import javax.ejb.EntityContext;
import javax.ejb.RemoveException;

public abstract class TableBean implements EntityBean {

    public void setEntityContext(EntityContext ctx)
        throws EJBException, RemoteException
    {
    }

    public void unsetEntityContext()
        throws EJBException, RemoteException
    {
    }

    public void ejbRemove()
        throws RemoveException, EJBException, RemoteException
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

    public void ejbLoad()
        throws EJBException, RemoteException
    {
    }

    public void ejbStore()
        throws EJBException, RemoteException
    {
    }

    // Access Methods
    public abstract String getTableName();
    public abstract void setTableName(String tableName);
    public abstract Deck getDeck();
    public abstract void setDeck(Deck deck);
    public abstract Hand getDealerHand();
    public abstract void setDealerHand(Hand hand);

    public String ejbCreate(String tableName)
        throws CreateException
    {
        // Every persistent field is set here, so a new table starts with a freshly shuffled
        // 52-card Deck and an empty dealer Hand.
        setTableName(tableName);
        setDeck(new Deck());
        setDealerHand(new Hand());

        // A CMP 2.x create method returns null; the container derives the primary key from the
        // fields just set.
        return null;
    }

    public void ejbPostCreate(String tableName)
        throws CreateException
    {
    }
}
