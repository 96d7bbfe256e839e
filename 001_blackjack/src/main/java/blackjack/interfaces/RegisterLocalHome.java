/*
 * Local EJB home that finds register objects by a string primary key and names the JNDI entries
 * under which it is bound.
 */
package blackjack.interfaces;

import javax.ejb.EJBLocalHome;
import javax.ejb.FinderException;

public interface RegisterLocalHome extends EJBLocalHome {
    // Fields
    public static final String COMP_NAME = "java:comp/env/ejb/RegisterLocal";
    public static final String JNDI_NAME = "RegisterLocal";
    
    /**
     * Per the EJB contract, a missing key raises FinderException rather than returning null.
     */
    public RegisterLocal findByPrimaryKey(String name) throws FinderException;
}
