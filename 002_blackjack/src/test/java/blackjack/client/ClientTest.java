package blackjack.client;

import static blackjack.client.Console.expect;
import static blackjack.client.Console.play;

import javax.ejb.FinderException;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class ClientTest {
	private static Process node;

	@BeforeClass
	public static void startNode() throws Exception
	{
		node = Console.node("127.0.0.2", "jdbc:hsqldb:mem:blackjack");
	}

	@AfterClass
	public static void stopNode() throws Exception
	{
		node.destroy();
		node.waitFor();
	}

	@Test
	public void createAndLoadProfile()
	{
		// abc and -5 are both rejected as number format errors; creating p1 again as Sam fails,
		// and the load still shows Pat with 100.
		String out = play(new Object[] {"2", "nobody", "1", "p1", "Pat", "abc", "1", "p1", "Pat", "-5",
			"1", "p1", "Pat", "100", "1", "p1", "Sam", "50", "2", "p1", "4"});
		expect(out, new String[] {"current server: jnp://server1.example:1099", "That ID doesn't exist.",
			"Invalid number format", "Invalid number format", "Profile successfully created.",
			"That ID already exists.", "ID: p1\nName: Pat\nBalance: 100"});
	}

	@Test
	public void createTable()
	{
		String out = play(new Object[] {"3", "1", "t1", "Tia", "100", "3", "t1", "2", "3", "t1", "4"});
		expect(out, new String[] {"You must create or load profile first", "Profile successfully created.",
			"Table successfully created.", "Joining table...", "1. play game", "That table name already exists."});
	}

	@Test
	public void roundSettlesTheBalance()
	{
		// abc and -10 are refused, 1000 is over the balance of 100, and 10 is placed.
		String out = play(new Object[] {"1", "r1", "Ray", "100", "3", "rt", "1", "abc", "-10", "1000", "10", "2", "2", "2", "r1", "4"});
		expect(out, new String[] {"Invalid number format", "Invalid number format", "You can't bet more than your available balance.",
			"bet successful", "Dealer hand: ", "Your hand: ", "1. hit me", "2. stay"});
		Console.expectSettled(out, "r1", "Ray");
	}

	@Test(expected = FinderException.class)
	public void adjustBalanceOfAnUnknownPlayerFails() throws Exception
	{
		new client().getHost().adjustBalance("nobody", 10);
	}
}
