package org.jibble.logbot;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;

import com.evsalin.tuxbot.Configuration;
import com.evsalin.tuxbot.TuxBot;
import com.evsalin.tuxbot.plugin.TuxPlugin;

/**
 * Plugin that keeps a log of the chat: when the configuration is activated, each chat line, join,
 * quit and kick is appended, led by its time, to a file for the day (e.g. 2026-12-17.log) in the
 * output directory.
 */
public class LogBot extends TuxPlugin {

	public LogBot(TuxBot bot) {
		super(bot);
	}

	@Override
	public String getPluginName() {
		return "LogBot";
	}

	@Override
	public double getVersion() {
		return 1.0;
	}

	@Override
	public boolean processAllMessages() {
		return true;
	}

	@Override
	public LinkedList<String> getCommandList() {
		return null;
	}

	@Override
	public void onMessage(String channel, String sender, String login, String hostname, String message) {
		append("<" + sender + "> " + bot.stripColor(message));
	}

	@Override
	public void onJoin(String channel, String sender, String login, String hostname) {
		append("* " + sender + " joined " + channel);
	}

	@Override
	public void onQuit(String sourceNick, String sourceLogin, String sourceHostname, String reason) {
		append("* " + sourceNick + " quit (" + reason + ")");
	}

	@Override
	public void onKick(String channel, String kickerNick, String kickerLogin, String kickerHostname, String recipientNick, String reason) {
		append("* " + recipientNick + " was kicked by " + kickerNick + " (" + reason + ")");
	}

	private synchronized void append(String line) {
		Configuration config = bot.psGetConfig();
		if (!config.activated) {
			return;
		}
		Date now = new Date();
		File file = new File(config.outputDirectory, new SimpleDateFormat("yyyy-MM-dd").format(now) + ".log");
		try {
			FileWriter writer = new FileWriter(file, true);
			writer.write("[" + new SimpleDateFormat("HH:mm:ss").format(now) + "] " + line + "\n");
			writer.close();
		} catch (IOException e) {
			// The server goes on without this line.
			System.out.println("Couldn't write the log: " + e);
		}
	}
}
