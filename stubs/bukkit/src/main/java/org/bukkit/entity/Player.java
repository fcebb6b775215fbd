/*
 * Stand-in for the Bukkit API's Player: an online player of the stand-in server, who prints what
 * they receive as "[NAME] TEXT".
 */
package org.bukkit.entity;

import org.bukkit.Server;
import org.bukkit.command.CommandSender;

public class Player implements CommandSender {
	private final Server server;
	private final String name;

	public Player(Server server, String name) {
		this.server = server;
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public String getDisplayName() {
		return name;
	}

	public void sendMessage(String message) {
		server.print("[" + name + "] " + message);
	}

	public void setOp(boolean value) {
		server.print("[server] " + name + (value ? " is now an operator" : " is no longer an operator"));
	}

	public void setBanned(boolean value) {
		server.print("[server] " + name + (value ? " is now banned" : " is no longer banned"));
	}
}
