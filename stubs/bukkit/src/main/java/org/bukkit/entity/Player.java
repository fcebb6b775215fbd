/*
 * Stand-in for the Bukkit API's Player: an online player of the stand-in server, who prints what
 * they receive as "[NAME] TEXT".
 */
package org.bukkit.entity;

import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;

public class Player extends OfflinePlayer implements CommandSender {

	public Player(Server server, String name) {
		super(server, name);
	}

	public String getDisplayName() {
		return getName();
	}

	public void sendMessage(String message) {
		server.print("[" + getName() + "] " + message);
	}

	public void setOp(boolean value) {
		server.print("[server] " + getName() + (value ? " is now an operator" : " is no longer an operator"));
	}
}
