package com.evsalin.tuxbot;

import java.io.File;
import java.util.Properties;

/**
 * TuxBot's settings, read from the keys of config.ini.
 */
public class Configuration {
	public String nick;
	public String master;
	public String server;
	/**
	 * Where LogBot and PieSpy write their files when activated is true.
	 */
	public File outputDirectory;
	public boolean activated;
	public boolean pieSpy;
	public boolean logbot;
	public boolean tuxtell;

	public Configuration(Properties properties) {
		nick = properties.getProperty("Nick");
		master = properties.getProperty("Master");
		server = properties.getProperty("Server");
		outputDirectory = new File(properties.getProperty("OutputDirectory"));
		activated = Boolean.parseBoolean(properties.getProperty("Activated"));
		pieSpy = Boolean.parseBoolean(properties.getProperty("PieSpy"));
		logbot = Boolean.parseBoolean(properties.getProperty("LogBot"));
		tuxtell = Boolean.parseBoolean(properties.getProperty("TuxTell"));
	}
}
