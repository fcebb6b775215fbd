/*
 * Tests TuxBot as a whole through TestServer. It covers which plug-ins start from config.ini, the
 * help replies, the master-only broadcast, the ignore list, the master's authorization across quit
 * and join, the helper calls that plug-ins use, and JarFilter. Each test starts with an empty
 * plugins folder, and settings such as LogBot=false override the sample config for one run.
 */
package com.evsalin.tuxbot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.jibble.pircbot.Colors;
import org.junit.Before;
import org.junit.Test;

public class TuxBotTest {

	@Before
	public void clean() {
		TestServer.clean();
	}

	@Test
	public void startLoadsOnlyTheConfiguredPluginsAndRegistersChatAndTr() throws Exception {
		// LogBot=false means no day log is written. PieSpy draws nothing here because alice's one
		// line names no player and follows no other speaker, so the directory ends empty.
		TestServer s = new TestServer("LogBot=false");
		s.server.join("alice");
		s.server.chat("alice", "tell bob hi");
		s.server.command("alice", "tr check bob");
		String out = s.output();
		assertTrue(out.contains("[alice] " + Colors.YELLOW + "Okay, I will tell bob that."));
		assertTrue(out.contains("[alice] <TuxBot> " + Colors.GREEN + "The message: \"tell bob hi\". Has not been delivered yet."));
		assertEquals(0, new File("plugins/TuxBot/output").list().length);
	}

	@Test
	public void namingTheBotWithAQuestionWordGetsFourHelpNotices() throws Exception {
		TestServer s = new TestServer();
		s.server.join("alice");
		// Counting "[alice]" shows that "how are you", which does not name the bot, gets no reply.
		// The line naming TUXBOT gets exactly four.
		s.server.chat("alice", "how are you");
		s.server.chat("alice", "hey TUXBOT, what can you do");
		String out = s.output();
		assertTrue(out.contains("[alice] alice: I didn't quite get what you meant.  Here is my command list:"));
		assertEquals(4, out.split("\\[alice\\]", -1).length - 1);
	}

	@Test
	public void onlyTheMasterBroadcasts() throws Exception {
		TestServer s = new TestServer();
		s.server.join("alice");
		s.server.join("Carol");
		// alice is not the master, so her broadcast prints nothing. Carol acts as master here, and
		// -a sends an action instead of a message.
		s.server.command("alice", "tr !global not me");
		assertFalse(s.output().contains("[all]"));
		s.server.command("Carol", "tr !global hello all");
		s.server.command("Carol", "tr !global -a waves");
		assertEquals("[all] <TuxBot> hello all\n[Carol] <TuxBot> All global messages have been sent.\n"
				+ "[all] *TuxBot waves\n[Carol] <TuxBot> All global messages have been sent.\n", s.output());
	}

	@Test
	public void theIgnoreListStopsTellsAndOutlivesARestart() throws Exception {
		TestServer s = new TestServer();
		s.server.join("carol");
		// The name is lower-cased, so Dave and dave count as the same entry.
		s.server.command("carol", "tr !ignore Dave");
		s.server.command("carol", "tr !ignore dave");
		assertEquals("[carol] <TuxBot> dave is now ignored\n[carol] <TuxBot> dave is already ignored\n", s.output());

		// The ignore list survives a new TestServer. dave's tell is only echoed to all, and no
		// away.dat is created.
		s = new TestServer();
		s.server.join("dave");
		s.server.chat("dave", "tell bob hi");
		assertEquals("[all] <dave> tell bob hi\n", s.output());
		assertFalse(new File("plugins/TuxBot/away.dat").exists());

		s.server.join("carol");
		s.server.command("carol", "tr !unignore dave");
		s.server.command("carol", "tr !unignore dave");
		s.server.chat("dave", "tell bob hi");
		String out = s.output();
		assertTrue(out.contains("[carol] <TuxBot> dave is now unignored\n[carol] <TuxBot> dave is already unignored\n"));
		assertTrue(out.contains("[dave] " + Colors.YELLOW + "Okay, I will tell bob that."));
	}

	@Test
	public void theMasterIsLoggedOffOnQuittingAndBackOnRejoining() throws Exception {
		TestServer s = new TestServer();
		s.server.join("carol");
		s.server.join("alice");
		// alice quitting leaves carol authorized, and carol's own quit logs her off. Rejoining as
		// Carol in a different case restores authorization, so her broadcast goes through.
		s.server.quit("alice");
		assertTrue(s.bot.isAuthorized("carol"));
		s.server.quit("carol");
		assertFalse(s.bot.isAuthorized("carol"));
		s.server.join("Carol");
		s.output();
		s.server.command("Carol", "tr !global hello");
		assertEquals("[all] <TuxBot> hello\n[Carol] <TuxBot> All global messages have been sent.\n", s.output());
	}

	@Test
	public void callsForPluginsReachPlayersAndTheServer() throws Exception {
		TestServer s = new TestServer();
		s.server.join("alice");
		s.server.join("bob");
		s.output();
		// A notice to an absent player prints nothing, the action finds BOB in any case, and the
		// new nick shows on the later message.
		s.bot.sendNotice("nobody", "dropped");
		s.bot.sendAction("BOB", "waves");
		s.bot.changeNick("Tux");
		s.bot.sendMessage("#main", Colors.BOLD + "hi");
		s.bot.op("#main", "alice");
		s.bot.ban("#main", "dave");
		s.bot.unBan("#main", "dave");
		assertEquals("[bob] *TuxBot waves\n[all] <Tux> " + Colors.BOLD + "hi\n"
				+ "[server] alice is now an operator\n[server] dave is now banned\n[server] dave is no longer banned\n", s.output());
		// bob, who joined second, is at index 1.
		assertEquals("bob", s.bot.getUsers("#main")[1].getNick());
		// getPeriod reads the number before a unit matched by the pattern, here 10.5 before mins.
		// It gives 0 when no number precedes the unit.
		assertEquals(10.5, s.bot.getPeriod("remind me in 10.5 mins to go", "minutes?|mins?"), 0);
		assertEquals(0, s.bot.getPeriod("remind me soon", "minutes?"), 0);
		// The words from index 2 on, joined by spaces.
		assertEquals("waves hi", s.bot.remainingWords(new String[] { "!global", "-a", "waves", "hi" }, 2));
		assertEquals("hi", s.bot.stripColor(Colors.RED + "hi"));
	}

	@Test
	public void jarFilterAcceptsExistingJarFilesOnly() throws Exception {
		// The filter takes the .jar extension in any case, but only for files that exist and are
		// not directories.
		File jar = new File("Plugin.JAR");
		jar.createNewFile();
		File folder = new File("folder.jar");
		folder.mkdir();
		JarFilter filter = new JarFilter();
		assertTrue(filter.accept(jar));
		assertFalse(filter.accept(new File("missing.jar")));
		assertFalse(filter.accept(folder));
		assertFalse(filter.accept(new File("config.ini")));
	}
}
