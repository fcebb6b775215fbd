/*
 * Checks the tell feature end to end through TestServer. Lines in chat, or after the tr command,
 * that ask to tell a player something are stored, confirmed to the sender, and delivered when the
 * recipient joins, chats or asks for messages. Each test starts from an empty plugins folder with
 * alice online, drives the server by join, chat and command, and matches what output returned
 * since its last call. Further tests cover refused recipients, old-message pages, check and
 * delete.
 */
package com.evsalin.messenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.jibble.pircbot.Colors;
import org.junit.Before;
import org.junit.Test;

import com.evsalin.tuxbot.TestServer;

public class TuxMessengerTest {
	/**
	 * Replaced within a test to stand for a restart. Stored state under plugins survives because
	 * only start cleans it.
	 */
	private TestServer s;

	@Before
	public void start() throws Exception {
		// Must run before the TestServer is built, or messages stored by an earlier test would be
		// delivered here.
		TestServer.clean();
		s = new TestServer();
		s.server.join("alice");
	}

	@Test
	public void aTellInChatIsStoredAndConfirmed() throws Exception {
		// Both an English line with words before tell and a German line with sag are taken. The
		// confirmation lower-cases Bob to bob, and the German one is addressed with the sender's
		// nick.
		s.server.chat("alice", "can you tell Bob meet me at spawn");
		s.server.chat("alice", "sag bob hallo");
		String out = s.output();
		assertTrue(out.contains("[alice] " + Colors.YELLOW + "Okay, I will tell bob that. "));
		assertTrue(out.contains("[alice] alice: Okay, Ich werde es bob sagen. "));
		s.server.join("bob");
		out = s.output();
		// Two messages wait for bob. Each is delivered as the whole original line, and the German
		// one also carries the sender's login and host.
		assertTrue(out.contains("[bob] bob: you have 2 new messages.\n"));
		assertTrue(out.contains("[bob] <TuxBot> alice: \"can you tell Bob meet me at spawn\". Sent on: "));
		assertTrue(out.contains("[bob] <TuxBot> alice (alice@alice): \"sag bob hallo\". Sent on: "));
	}

	@Test
	public void aTellWithNoTextIsStoredAndTheSendersMessagesStillCome() throws Exception {
		s.server.join("carol");
		s.server.chat("carol", "tell alice hi");
		// Drops carol's confirmation so that only alice's lines are checked next.
		s.output();
		// A tell with no text after the name is still confirmed. alice, who has a message waiting,
		// gets it on chatting.
		s.server.chat("alice", "tell bob");
		String out = s.output();
		assertTrue(out.contains("[alice] " + Colors.YELLOW + "Okay, I will tell bob that. "));
		assertTrue(out.contains("[alice] <TuxBot> carol: \"tell alice hi\". Sent on: "));
	}

	@Test
	public void pronounsTheBotAndPunctuatedNamesStoreNothing() throws Exception {
		// Pronouns, the bot's own nick, a name followed by a comma and a name led by '@' are not
		// taken as recipients. Joining as him and bob then shows that nothing was stored under
		// those names.
		for (String line : new String[] { "tell me more", "tell him hi", "tell TuxBot hi", "tell bob, hi", "tell @bob hi" }) {
			s.server.chat("alice", line);
		}
		assertFalse(s.output().contains("Okay"));
		s.server.join("him");
		s.server.join("bob");
		assertFalse(s.output().contains("new messages"));
	}

	@Test
	public void aTellByTrIsStoredAndConfirmed() throws Exception {
		// Through tr the reply carries the <TuxBot> prefix, and the stored text is the line
		// without tr.
		s.server.command("alice", "tr tell bob again");
		assertTrue(s.output().startsWith("[alice] <TuxBot> " + Colors.YELLOW + "Okay, I will tell bob that. "));
		s.server.join("bob");
		assertTrue(s.output().contains("[bob] <TuxBot> alice: \"tell bob again\". Sent on: "));
	}

	@Test
	public void messagesAreDeliveredOnceOnJoinChatOrTrAndOutliveARestart() throws Exception {
		s.server.chat("alice", "tell bob first");
		// A new TestServer without clean stands for a restart, and the message stored before it is
		// still delivered.
		s = new TestServer();
		s.server.join("bob");
		String out = s.output();
		assertTrue(out.contains("[bob] <TuxBot> alice: \"tell bob first\". Sent on: "));
		assertTrue(out.endsWith("[bob] <TuxBot> To view your old messages just type: /tr show messages.  To delete all of your old messages do: /tr delete all.\n"));
		s.server.join("alice");
		s.server.chat("alice", "tell bob second");
		s.output();
		// A message stored while bob is online is delivered on his next chat line.
		s.server.chat("bob", "hi");
		assertTrue(s.output().contains("[bob] <TuxBot> alice: \"tell bob second\". Sent on: "));
		s.server.command("alice", "tr tell bob third");
		s.server.command("bob", "tr show messages");
		out = s.output();
		assertTrue(out.contains("[bob] <TuxBot> alice: \"tell bob third\". Sent on: "));
		// Old messages are listed with "Sent:" rather than "Sent on:", so this checks that the
		// first message is not delivered a second time.
		assertFalse(out.contains("\"tell bob first\". Sent on: "));
	}

	@Test
	public void oldMessagesAreShownFiveAPage() throws Exception {
		// Six messages make two pages at five per page: page 1 holds 1 to 5 and page 2 holds 6.
		for (int i = 1; i <= 6; i++) {
			s.server.chat("alice", "tell bob number " + i);
		}
		s.server.join("bob");
		s.output();
		s.server.command("bob", "tr show messages");
		String out = s.output();
		assertTrue(out.contains("[bob] <TuxBot> " + Colors.GREEN + "Page 1 of 2\n"));
		assertTrue(out.contains(Colors.BLUE + "5. " + Colors.GREEN + "alice: \"tell bob number 5\". Sent: "));
		assertFalse(out.contains(Colors.BLUE + "6. "));
		assertTrue(out.contains("To show more messages do: /tr show message page X"));
		s.server.command("bob", "tr show message page 2");
		out = s.output();
		assertTrue(out.contains("Page 2 of 2\n"));
		assertTrue(out.contains(Colors.BLUE + "6. " + Colors.GREEN + "alice: \"tell bob number 6\". Sent: "));
		assertFalse(out.contains(Colors.BLUE + "5. "));
	}

	@Test
	public void checkSaysWhichOfYourMessagesStillWait() throws Exception {
		s.server.chat("alice", "tell bob first");
		s.server.command("alice", "tr tell bob second");
		s.server.join("carol");
		s.server.chat("carol", "tell bob not alice's");
		s.output();
		// Check matches the name in any case and lists only alice's pending messages, not carol's.
		s.server.command("alice", "tr check Bob");
		assertEquals("[alice] <TuxBot> " + Colors.GREEN + "The message: \"tell bob first\". Has not been delivered yet.\n"
				+ "[alice] <TuxBot> " + Colors.GREEN + "The message: \"tell bob second\". Has not been delivered yet.\n", s.output());
		s.server.join("bob");
		s.output();
		s.server.command("alice", "tr check bob");
		assertEquals("[alice] <TuxBot> " + Colors.GREEN + "All messages to bob from you have been delivered.\n", s.output());
	}

	@Test
	public void oldMessagesAreDeletedByNumberOrAll() throws Exception {
		for (int i = 1; i <= 3; i++) {
			s.server.chat("alice", "tell bob number " + i);
		}
		s.server.join("bob");
		// Deleting by "1,3" removes the first and third messages, so the one left is shown as
		// number 1.
		s.server.command("bob", "tr delete 1,3");
		s.output();
		s.server.command("bob", "tr show messages");
		String out = s.output();
		assertTrue(out.contains("you have 1 old messages."));
		assertTrue(out.contains(Colors.BLUE + "1. " + Colors.GREEN + "alice: \"tell bob number 2\". Sent: "));
		// Delete all, then show and delete all again on the empty list, give the three replies
		// checked in order.
		s.server.command("bob", "tr delete all");
		s.server.command("bob", "tr show messages");
		s.server.command("bob", "tr delete all");
		assertEquals("[bob] <TuxBot> " + Colors.GREEN + "All your old messages have been deleted.\n"
				+ "[bob] <TuxBot> " + Colors.RED + "You have no messages.\n"
				+ "[bob] <TuxBot> " + Colors.RED + "You don't have any messages to delete.\n", s.output());
	}
}
