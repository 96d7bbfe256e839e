package blackjack.client;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;

import org.hsqldb.server.Server;

/**
 * Test helper: starts nodes through the JBoss stand-in, and answers the
 * client's questions one line per read, as a person at a terminal does.
 * A Runnable among the answers is run before the answer after it is given.
 */
public class Console extends InputStream {
	private LinkedList answers;

	public Console(Object[] answers)
	{
		this.answers = new LinkedList(Arrays.asList(answers));
	}

	public int read()
	{
		// Each answer is handed out whole by the array read; a single-byte read would split it.
		throw new UnsupportedOperationException();
	}

	public int read(byte[] b, int off, int len)
	{
		// End of input once every answer is used.
		if (answers.isEmpty()) return -1;
		Object next = answers.removeFirst();
		if (next instanceof Runnable) {
			((Runnable) next).run();
			// A Runnable must be followed by an answer, or removeFirst throws.
			next = answers.removeFirst();
		}
		byte[] line = (next + "\n").getBytes();
		// The answer plus its newline must fit in len bytes, or arraycopy throws.
		System.arraycopy(line, 0, b, off, line.length);
		return line.length;
	}

	/**
	 * Runs the client on these answers
	 * @return what it printed
	 */
	public static String play(Object[] answers)
	{
		InputStream in = System.in;
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setIn(new Console(answers));
		System.setOut(new PrintStream(printed, true));
		try {
			new client().run();
		} finally {
			// The streams are restored even if the client throws, and the captured output is
			// echoed so it shows in the test log.
			System.setIn(in);
			System.setOut(out);
			out.print(printed);
		}
		return printed.toString();
	}

	/**
	 * Starts a program of this classpath in its own JVM, output to target/NAME.log
	 */
	public static Process java(String name, String[] args) throws Exception
	{
		ArrayList command = new ArrayList(Arrays.asList(new String[] {
			System.getProperty("java.home") + "/bin/java",
			"-Djdk.net.hosts.file=" + System.getProperty("jdk.net.hosts.file"),
			"-cp", System.getProperty("java.class.path")}));
		command.addAll(Arrays.asList(args));
		return new ProcessBuilder(command).redirectErrorStream(true)
			.redirectOutput(new File("target/" + name + ".log")).start();
	}

	/**
	 * Starts a node on address:1099 and waits until it answers
	 */
	public static Process node(String address, String dbUrl) throws Exception
	{
		Process node = java("node-" + address, new String[] {"-Ddb.url=" + dbUrl, "jboss.Node", "-b", address, "-p", "1099"});
		// 300 tries of 100 ms each, so about 30 seconds. A successful connect means the node is
		// listening.
		for (int i = 0; i < 300; i++) {
			try {
				new Socket(address, 1099).close();
				return node;
			} catch (Exception e) {
				Thread.sleep(100);
			}
		}
		throw new IllegalStateException("node " + address + " did not start");
	}

	/**
	 * Starts the database server that nodes share, on 127.0.0.1
	 */
	public static Server database()
	{
		Server db = new Server();
		db.setAddress("127.0.0.1");
		db.setDatabaseName(0, "blackjack");
		db.setDatabasePath(0, "mem:blackjack");
		db.setSilent(true);
		db.start();
		return db;
	}

	/**
	 * Waits until target/NAME.log holds the text
	 * @return the log
	 */
	public static String awaitLog(String name, String text) throws Exception
	{
		// About 60 seconds, rereading the whole log each time.
		for (int i = 0; i < 600; i++) {
			String log = Files.readString(Paths.get("target/" + name + ".log"));
			if (log.contains(text)) return log;
			Thread.sleep(100);
		}
		throw new AssertionError("target/" + name + ".log never said " + text);
	}

	/**
	 * Asserts that a round of 10 on a balance of 100 settled it as its result says, as the next load shows
	 */
	public static void expectSettled(String out, String id, String name)
	{
		// A win gives 100 + 10 = 110, a loss 100 - 10 = 90, and otherwise the balance stays 100.
		String balance = out.contains("You've won!") ? "110" : out.contains("You've lost.") ? "90" : "100";
		expect(out, new String[] {"1. play game", "ID: " + id + "\nName: " + name + "\nBalance: " + balance});
	}

	/**
	 * Asserts that the text holds these lines in this order
	 */
	public static void expect(String text, String[] lines)
	{
		int at = 0;
		for (int i = 0; i < lines.length; i++) {
			// The search starts after the previous match, so the lines must appear in order and no
			// match is used twice.
			at = text.indexOf(lines[i], at);
			assertTrue("expected \"" + lines[i] + "\" next in:\n" + text, at >= 0);
			at += lines[i].length();
		}
	}
}
