/*
 * Local EJB client view that exposes a getter and setter for a register name.
 */
package blackjack.interfaces;

import javax.ejb.EJBLocalObject;

public interface RegisterLocal extends EJBLocalObject {
    public String getRegisterName();
    public void setRegisterName(String name);
}
