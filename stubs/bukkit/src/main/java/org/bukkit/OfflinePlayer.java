/*
 * Stand-in for the Bukkit API's OfflinePlayer: a player known by name, online or not, whose ban
 * changes the stand-in server prints as "[server] ...".
 */
package org.bukkit;

public class OfflinePlayer {
	protected final Server server;
	private final String name;

	public OfflinePlayer(Server server, String name) {
		this.server = server;
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setBanned(boolean value) {
		server.print("[server] " + name + (value ? " is now banned" : " is no longer banned"));
	}
}
