package com.evsalin.tuxbot;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Properties;

import org.bukkit.Server;

/**
 * The Bukkit stand-in server, run in Surefire's working directory with TuxBot enabled as the
 * server enables it, from plugin.yml and plugins/TuxBot/config.ini.
 */
public class TestServer {
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	public final Server server = new Server(new PrintStream(out, true));
	public final TuxBot bot;

	/**
	 * Writes the sample config.ini with the given "Key=value" settings over it, then starts on
	 * what plugins/TuxBot holds.
	 */
	public TestServer(String... settings) throws Exception {
		Properties config = new Properties();
		try (InputStream in = new FileInputStream(new File(System.getProperty("basedir"), "config.ini"))) {
			config.load(in);
		}
		for (String setting : settings) {
			config.setProperty(setting.split("=")[0], setting.split("=")[1]);
		}
		new File("plugins/TuxBot/output").mkdirs();
		try (OutputStream file = new FileOutputStream("plugins/TuxBot/config.ini")) {
			config.store(file, null);
		}
		bot = (TuxBot) server.enable(getClass().getClassLoader());
	}

	/**
	 * Empties plugins/TuxBot, for a server that starts with no stored state.
	 */
	public static void clean() {
		delete(new File("plugins"));
	}

	private static void delete(File file) {
		File[] files = file.listFiles();
		for (File child : files == null ? new File[0] : files) {
			delete(child);
		}
		file.delete();
	}

	/**
	 * What the server printed since the last call.
	 */
	public String output() {
		String printed = out.toString();
		out.reset();
		return printed;
	}
}
