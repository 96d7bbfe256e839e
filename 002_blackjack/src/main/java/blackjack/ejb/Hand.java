package blackjack.ejb;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The cards held by a player or the dealer
 */

public class Hand implements Serializable {
	private ArrayList cards = new ArrayList();

	public Hand()
	{
	}

	public void addCard(Card card)
	{
		cards.add(card);
	}

	/**
	 * Value by blackjack's rules: 2 to 10 at face value, J Q K count 10,
	 * an ace 11 unless that takes the hand over 21, then 1
	 * @return int
	 */
	public int getValue()
	{
		int value = 0;
		int aces = 0;
		for (int i = 0; i < cards.size(); i++) {
			int rank = ((Card) cards.get(i)).getRank();
			if (rank == 1) aces++;
			value += Math.min(rank, 10);
		}
		while (aces > 0 && value + 10 <= 21) {
			value += 10;
			aces--;
		}
		return value;
	}

	public String toString()
	{
		return cards.toString();
	}
}
