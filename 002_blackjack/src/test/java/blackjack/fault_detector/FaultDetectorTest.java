package blackjack.fault_detector;

import static blackjack.client.Console.expect;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import blackjack.client.Console;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class FaultDetectorTest {

	@Test
	public void reportsTheDeadAndEndsWhenAllAreDown() throws Exception
	{
		Process node = Console.node("127.0.0.3", "jdbc:hsqldb:mem:blackjack");
		Process detector = Console.java("fault_detector", new String[] {"blackjack.fault_detector.fault_detector"});
		try {
			// The node is killed only after the detector has seen a server alive, so the log shows
			// it alive before dead.
			Console.awaitLog("fault_detector", "[ALIVE}");
			node.destroy();
			node.waitFor();
			assertTrue(detector.waitFor(60, TimeUnit.SECONDS));
			assertEquals(1, detector.exitValue());
			expect(Files.readString(Paths.get("target/fault_detector.log")), new String[] {"current server: jnp://node-a.example:1099[DEAD}",
				"current server: jnp://node-b.example:1099[ALIVE}", "node-b.example:1099[DEAD}",
				"All available servers are down. We are doomed."});
		} finally {
			// Also reached when an assertion fails early, so neither process outlives the test.
			node.destroy();
			detector.destroy();
		}
	}
}
