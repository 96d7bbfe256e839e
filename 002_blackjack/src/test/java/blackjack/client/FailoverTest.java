/*
 * Kills a client's node in the middle of a session, with two outcomes. When both nodes share one
 * HSQLDB server, the game carries on at the next node. When each node has its own in-memory
 * database, the client exits.
 */
package blackjack.client;

import static blackjack.client.Console.expect;
import static blackjack.client.Console.play;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.security.Permission;

import org.hsqldb.server.Server;
import org.junit.Test;

public class FailoverTest {
	private static final String DB = "jdbc:hsqldb:hsql://127.0.0.1/blackjack";

	/**
	 * Waits for the node to exit, so the next answer is read only once it is down; Runnable cannot
	 * throw the checked InterruptedException, hence the wrap.
	 */
	private static Runnable kill(final Process node)
	{
		return new Runnable() {
			public void run()
			{
				node.destroy();
				try {
					node.waitFor();
				} catch (InterruptedException e) {
					throw new RuntimeException(e);
				}
			}
		};
	}

	@Test
	public void gameGoesOnAtTheNextNodeWhenItsNodeDies() throws Exception
	{
		Server db = Console.database();
		Process first = Console.node("127.0.0.2", DB);
		Process second = Console.node("127.0.0.3", DB);
		try {
			String out = play(new Object[] {"1", "f1", "Flo", "100", "3", "ft", "1", kill(first), "10", "2", "2", "2", "f1", "4"});
			expect(out, new String[] {"current server: jnp://server1.example:1099", "Table successfully created.",
				"How much do you want to bet? ", "RemoteException while host.placeBet\nFailing over...",
				"current server: jnp://server2.example:1099", "bet successful", "Your hand: "});
			Console.expectSettled(out, "f1", "Flo");
		} finally {
			first.destroy();
			second.destroy();
			second.waitFor();
			db.stop();
		}
	}

	@Test(timeout = 60000)
	public void clientStopsWhenTheNextNodeDoesNotKnowThePlayer() throws Exception
	{
		Process first = Console.node("127.0.0.2", "jdbc:hsqldb:mem:blackjack");
		Process second = Console.node("127.0.0.3", "jdbc:hsqldb:mem:blackjack");
		// Turns the client's System.exit into a SecurityException, so the test JVM survives and
		// can check the status; every other permission is allowed.
		System.setSecurityManager(new SecurityManager() {
			public void checkPermission(Permission p)
			{
			}

			public void checkExit(int status)
			{
				throw new SecurityException("exit " + status);
			}
		});
		try {
			// The first node dies after the table is made and before play game is chosen, and the
			// second node has never seen s1.
			play(new Object[] {"1", "s1", "Sue", "100", "3", "st", kill(first), "1"});
			fail("the client went on without its player");
		} catch (SecurityException e) {
			assertEquals("exit 1", e.getMessage());
		} finally {
			System.setSecurityManager(null);
			first.destroy();
			second.destroy();
			second.waitFor();
		}
	}
}
