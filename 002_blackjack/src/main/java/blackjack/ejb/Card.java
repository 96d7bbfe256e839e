package blackjack.ejb;

import java.io.Serializable;

/**
 * One playing card: a rank from 1 (ace) to 13 (king) and a suit
 */

public class Card implements Serializable {
	private static final String[] RANKS = {"Ace", "2", "3", "4", "5", "6", "7", "8", "9", "10", "Jack", "Queen", "King"};
	private static final String[] SUITS = {"Clubs", "Diamonds", "Hearts", "Spades"};

	private int rank;
	private int suit;

	public Card(int rank, int suit)
	{
		this.rank = rank;
		this.suit = suit;
	}

	public int getRank()
	{
		return rank;
	}

	public String toString()
	{
		return RANKS[rank - 1] + " of " + SUITS[suit];
	}
}
