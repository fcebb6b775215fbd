package org.jibble.pircbot;

import org.bukkit.entity.Player;

/**
 * An online player, presented as a user of the "#main" channel.
 */
public class User {
	private final String nick;

	public User(Player player) {
		nick = player.getName();
	}

	public String getNick() {
		return nick;
	}
}
