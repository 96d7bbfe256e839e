/*
 * Entity bean with container-managed persistence for a player: the container implements the
 * abstract accessors and stores the fields they declare. ejbCreate fills id, name, balance and a
 * new Hand, and the container then saves the row. The lifecycle callbacks are empty because the
 * container does all loading and storing. Table name and bet stay unset until a caller sets them
 * later.
 */
package blackjack.ejb;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.EntityBean;
import javax.ejb.EntityContext;
import javax.ejb.RemoveException;

public abstract class PlayerBean implements EntityBean {
		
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
        public abstract String getId();
        public abstract void setId(String id);
        public abstract String getName();
        public abstract void setName(String name);
        public abstract Integer getBalance();
        public abstract void setBalance(Integer balance);

        /**
         * Returning null follows the container-managed persistence convention, so the container
         * builds the String key itself.
         */
        public String ejbCreate(String id, String name, Integer balance)
            throws CreateException
        {
            setId(id);
            setName(name);
            setBalance(balance);
            // A new Hand is set here so that getHand never returns null for a freshly created
            // player.
            setHand(new Hand());
            
            return null;
        }

        /**
         * Its parameters must match ejbCreate's, so change both together.
         */
        public void ejbPostCreate(String id, String name, Integer balance)
            throws CreateException
        {
        }
        
        /**
         * These persisted fields are not set at creation.
         */
        public abstract String getTableName();
        public abstract void setTableName(String tableName);
        public abstract Integer getBet();
        public abstract void setBet(Integer bet);
        public abstract Hand getHand();
        public abstract void setHand(Hand hand);
}
