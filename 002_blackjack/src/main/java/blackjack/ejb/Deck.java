package blackjack.ejb;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;

/**
 * A table's deck: 52 shuffled cards, shuffled anew when they run out
 */

public class Deck implements Serializable {
	private ArrayList cards = new ArrayList();

	public Deck()
	{
		shuffle();
	}

	private void shuffle()
	{
		for (int suit = 0; suit < 4; suit++)
			for (int rank = 1; rank <= 13; rank++)
				cards.add(new Card(rank, suit));
		Collections.shuffle(cards);
	}

	/**
	 * Deal the next card
	 * @return Card
	 */
	public Card getCard()
	{
		if (cards.isEmpty()) shuffle();
		return (Card) cards.remove(cards.size() - 1);
	}
}
