package blackjack.ejb;

/**
 * Custom Exception class
 */

public class OverBetException extends Exception{

	/**
	 * Constructor for OverBetException
	 */
	public OverBetException() {
		super();
	}
}
