/*
 * Checks LogBot through TestServer. Each join, chat line, kick and quit lands in the day's log
 * with colours stripped, and nothing is written when Activated is false.
 */
package org.jibble.logbot;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.jibble.pircbot.Colors;
import org.junit.Before;
import org.junit.Test;

import com.evsalin.tuxbot.TestServer;

public class LogBotTest {

	@Before
	public void clean() {
		TestServer.clean();
	}

	@Test
	public void chatJoinsKicksAndQuitsAreLoggedForTheDay() throws Exception {
		TestServer s = new TestServer();
		s.server.join("alice");
		s.server.chat("alice", Colors.RED + "hello there");
		s.server.join("bob");
		s.server.kick("bob", "spamming");
		s.server.quit("alice");
		File log = new File("plugins/TuxBot/output", new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + ".log");
		// Removes the [HH:mm:ss] prefix so the lines can be compared exactly.
		String[] lines = Files.readAllLines(log.toPath()).stream().map(l -> l.replaceFirst("^\\[\\d\\d:\\d\\d:\\d\\d\\] ", "")).toArray(String[]::new);
		// A kick is followed by a quit line for the kicked player, and the kicker shows as Server.
		assertArrayEquals(new String[] { "* alice joined #main", "<alice> hello there", "* bob joined #main",
				"* bob was kicked by Server (spamming)", "* bob quit (bob left the game)", "* alice quit (alice left the game)" }, lines);
	}

	@Test
	public void nothingIsWrittenUnlessActivated() throws Exception {
		// PieSpy also draws nothing here even though the lines address each other, so the
		// directory stays empty.
		TestServer s = new TestServer("Activated=false");
		s.server.join("alice");
		s.server.chat("alice", "bob: hello");
		s.server.join("bob");
		s.server.chat("bob", "alice: hi");
		assertEquals(0, new File("plugins/TuxBot/output").list().length);
	}
}
