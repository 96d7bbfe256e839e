package blackjack.client;

import static blackjack.client.Console.expect;
import static blackjack.client.Console.play;

import org.hsqldb.server.Server;
import org.junit.Test;

public class FailoverTest {
	private static final String DB = "jdbc:hsqldb:hsql://127.0.0.1/blackjack";

	@Test
	public void gameGoesOnAtTheNextNodeWhenItsNodeDies() throws Exception
	{
		Server db = Console.database();
		final Process first = Console.node("127.0.0.2", DB);
		Process second = Console.node("127.0.0.3", DB);
		Runnable killFirst = new Runnable() {
			public void run()
			{
				first.destroy();
				try {
					first.waitFor();
				} catch (InterruptedException e) {
					throw new RuntimeException(e);
				}
			}
		};
		try {
			String out = play(new Object[] {"1", "f1", "Flo", "100", "3", "ft", "1", killFirst, "10", "2", "2", "2", "f1", "4"});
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
}
