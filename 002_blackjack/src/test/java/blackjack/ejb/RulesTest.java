/*
 * Checks hand values and deck dealing directly, without any node.
 */
package blackjack.ejb;

import static org.junit.Assert.assertEquals;

import java.util.HashSet;

import org.junit.Test;

public class RulesTest {

	/**
	 * Every card gets suit 0, since getValue reads only ranks.
	 */
	private static Hand hand(int[] ranks)
	{
		Hand hand = new Hand();
		for (int i = 0; i < ranks.length; i++)
			hand.addCard(new Card(ranks[i], 0));
		return hand;
	}

	@Test
	public void acesCountElevenUnlessThatBusts()
	{
		assertEquals(21, hand(new int[] {1, 13}).getValue());
		assertEquals(12, hand(new int[] {1, 1}).getValue());
		// 1+6+7 is 14; counting the ace as 11 would make 24, over 21, so 14 stands.
		assertEquals(14, hand(new int[] {1, 6, 7}).getValue());
		assertEquals(20, hand(new int[] {11, 12}).getValue());
		assertEquals(22, hand(new int[] {10, 5, 7}).getValue());
	}

	@Test
	public void deckDeals52DistinctCardsAndGoesOn()
	{
		Deck deck = new Deck();
		HashSet seen = new HashSet();
		for (int i = 0; i < 52; i++)
			seen.add(deck.getCard().toString());
		assertEquals(52, seen.size());
		seen.clear();
		// These 52 come after the first deck has run empty, so they exercise the reshuffle.
		for (int i = 0; i < 52; i++)
			seen.add(deck.getCard().toString());
		assertEquals(52, seen.size());
	}
}
