package blackjack.rm;

import static blackjack.client.Console.expect;
import static blackjack.client.Console.play;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import blackjack.client.Console;

import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.hsqldb.server.Server;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The repman and the 001 programs, on nodes started through stubs/launch_server
 * (linked at the path that rm.fault_detector launches, as the README says)
 */
public class RepmanTest {
	private static Server db;
	private static Process repman;

	@BeforeClass
	public static void start() throws Exception
	{
		db = Console.database();
		repman = Console.java("repman", new String[] {"blackjack.rm.MultiEchoServer"});
		// The nodes are launched only once the repman logs that it is waiting, because the tests
		// expect both of them in its list.
		Console.awaitLog("repman", "Waiting for connection...");
		launch("127.0.0.2");
		launch("127.0.0.3");
	}

	@AfterClass
	public static void stop() throws Exception
	{
		// The repman goes first, so it cannot relaunch the nodes killed next; the pids are read
		// now, so a node relaunched during a test is the one stopped.
		repman.destroy();
		repman.waitFor();
		kill(pid("127.0.0.2"));
		kill(pid("127.0.0.3"));
		db.stop();
	}

	private static void launch(String machine) throws Exception
	{
		Process p = new ProcessBuilder("../stubs/launch_server", machine)
			.redirectOutput(ProcessBuilder.Redirect.DISCARD).redirectErrorStream(true).start();
		// The script itself must end with status 0; the node it starts outlives it and is reached
		// later through its pid file.
		assertEquals(0, p.waitFor());
	}

	private static long pid(String machine) throws Exception
	{
		return Long.parseLong(Files.readString(Paths.get("../stubs/target/node-" + machine + ".pid")).trim());
	}

	private static void kill(long pid)
	{
		// With no process of that pid nothing is done; otherwise the call blocks until the process
		// has exited.
		ProcessHandle.of(pid).ifPresent(p -> {
			p.destroy();
			p.onExit().join();
		});
	}

	/**
	 * Waits until the repman lists the machine again, on a node newer than the one killed
	 */
	private static void awaitRelaunched(String machine, long killed) throws Exception
	{
		// Polls every 100 ms for about 60 s in all.
		for (int i = 0; i < 600; i++) {
			if (pid(machine) != killed && serverListClient.getServerList().contains("jnp://" + machine + ":1499,")) return;
			Thread.sleep(100);
		}
		throw new AssertionError(machine + " was not relaunched");
	}

	@Test
	public void registeredServersAreListed() throws Exception
	{
		String[] mains = {"blackjack.rm.serverListClient", "blackjack.fault_detector.serverListClient"};
		for (int i = 0; i < mains.length; i++) {
			assertEquals(0, Console.java("list", new String[] {mains[i]}).waitFor());
			// Each run rewrites target/list.log, so the file holds only this main's output.
			String out = Files.readString(Paths.get("target/list.log"));
			assertTrue(out, out.startsWith("Current Server List:"));
			assertTrue(out, out.contains("jnp://127.0.0.2:1499,") && out.contains("jnp://127.0.0.3:1499,"));
		}
	}

	@Test
	public void detectorRelaunchesAKilledNode() throws Exception
	{
		long killed = pid("127.0.0.3");
		kill(killed);
		awaitRelaunched("127.0.0.3", killed);
		expect(Files.readString(Paths.get("target/repman.log")), new String[] {"jnp://127.0.0.3:1499[DEAD]",
			"Removing Dead Server from the list", "Launching: /home/example/blackjack_client_rep/launch_server 127.0.0.3",
			"added jnp://127.0.0.3:1499 into the list"});
	}

	@Test
	public void clientPlaysThroughTheListAndFailsOver() throws Exception
	{
		final String first = serverListClient.getServerList().split("[/:]")[3];
		final long killed = pid(first);
		// Console runs this before it hands over the bet of 10, so placeBet reaches a dead node
		// and the client has to fail over.
		Runnable killFirst = () -> kill(killed);
		String out = play(new Object[] {"1", "c1", "Cal", "100", "3", "ct", "1", killFirst, "10", "2", "2", "2", "c1", "4"});
		expect(out, new String[] {"Pre-creating HostBean for jnp://" + first + ":1499", "Profile successfully created.",
			"Table successfully created.", "How much do you want to bet? ",
			"RemoteException while host.placeBet\nFailing over...", "bet successful", "Your hand: "});
		Console.expectSettled(out, "c1", "Cal");
		awaitRelaunched(first, killed);
	}

	@Test
	public void faultDetectorsPingTheListedServers() throws Exception
	{
		String[] mains = {"blackjack.fault_detector.fault_detector", "blackjack.rm.fault_detector"};
		for (int i = 0; i < mains.length; i++) {
			Process detector = Console.java("detector", new String[] {mains[i]});
			try {
				Console.awaitLog("detector", "current server: jnp://127.0.0.2:1499[ALIVE]");
				Console.awaitLog("detector", "current server: jnp://127.0.0.3:1499[ALIVE]");
			} finally {
				detector.destroy();
				detector.waitFor();
			}
		}
	}
}
