/*
 * Holds one process-wide static boolean flag, starting false.
 */
package blackjack.ejb;

public class Global {

   public static boolean bootFlag = false;

}
