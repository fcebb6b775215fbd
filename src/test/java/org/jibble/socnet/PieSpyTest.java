/*
 * Checks PieSpy's graph through a TestServer with alice and bob online. The tests cover which
 * lines link two players, with what weight, and when main.png is drawn.
 */
package org.jibble.socnet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;

import com.evsalin.tuxbot.TestServer;

public class PieSpyTest {
	private TestServer s;

	@Before
	public void start() throws Exception {
		TestServer.clean();
		s = new TestServer();
		s.server.join("alice");
		s.server.join("bob");
	}

	@Test
	public void aLineToAnotherPlayerLinksThemAndDrawsThePicture() throws Exception {
		// A line that names nobody and follows no other speaker adds no edge, so no picture is
		// drawn. Addressing bob then draws an 800-pixel-wide PNG.
		File picture = new File("plugins/TuxBot/output/main.png");
		s.server.chat("alice", "hello all");
		assertFalse(picture.exists());
		s.server.chat("alice", "bob: are you there?");
		BufferedImage image = ImageIO.read(picture);
		assertEquals(800, image.getWidth());
	}

	@Test
	public void addressingWorksInAnyCaseWithAColonOrCommaAndForPlayersWhoLeft() {
		// A PieSpy of its own, fed directly, so its edges come only from these calls.
		PieSpy spy = new PieSpy(s.bot);
		spy.onMessage("#main", "alice", "alice", "alice", "BOB, look");
		spy.onMessage("#main", "alice", "alice", "alice", "Bob: look");
		s.server.quit("bob");
		// After bob quits he is still found in the graph, so the first three lines add 1 each for
		// 3.0. alice addressing herself and "bobby" add nothing.
		spy.onMessage("#main", "alice", "alice", "alice", "bob look");
		spy.onMessage("#main", "alice", "alice", "alice", "alice: talking to myself");
		spy.onMessage("#main", "alice", "alice", "alice", "bobby look");
		assertEquals(Map.of("alice bob", 3.0), spy.graphs.get("#main").edges);
	}

	@Test
	public void aReplyToAnotherPlayersLineAddsTheSmallerWeight() {
		PieSpy spy = new PieSpy(s.bot);
		spy.onMessage("#main", "alice", "alice", "alice", "anyone here?");
		spy.onMessage("#main", "alice", "alice", "alice", "hello?");
		assertTrue(spy.graphs.get("#main").edges.isEmpty());
		// bob's line names nobody but follows alice's, so it adds REPLY_WEIGHT. alice's two
		// earlier lines add nothing, and #other keeps a graph of its own.
		spy.onMessage("#main", "bob", "bob", "bob", "yes");
		spy.onMessage("#other", "alice", "alice", "alice", "other channel");
		assertEquals(Map.of("alice bob", PieSpy.REPLY_WEIGHT), spy.graphs.get("#main").edges);
		assertTrue(spy.graphs.get("#other").edges.isEmpty());
	}
}
