/*
 * Relays the server's player chat, join, kick and quit events to the plugin's message callbacks,
 * and handles the "tr" command that passes a player's text to the plugin as a private message.
 * Join, chat and kick reports go to channel "#main". The quit report goes with no channel
 * argument. All handlers run at MONITOR priority and only read the events they receive.
 */
package com.evsalin.tuxbot;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerChatEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerKickEvent;
import org.bukkit.event.player.PlayerLoginEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public class ChatListener implements Listener, CommandExecutor{
	TuxBot plugin;
	public ChatListener(TuxBot instance){
		plugin = instance;
	}
	
	/**
	 * MONITOR handlers run after all other priorities, so the message forwarded is the one left
	 * after any earlier listener changed it.
	 */
	@EventHandler(priority = EventPriority.MONITOR)
	public void onPlayerChat(PlayerChatEvent event){
		plugin.onMessage("#main", event.getPlayer().getName(), event.getPlayer().getName(), event.getPlayer().getDisplayName(), event.getMessage());
	}
	
	@EventHandler(priority = EventPriority.MONITOR)
	public void onPlayerJoin(PlayerJoinEvent event){
		plugin.onJoin("#main", event.getPlayer().getName(), event.getPlayer().getName(), event.getPlayer().getDisplayName());
		
	}
	
	@EventHandler(priority = EventPriority.MONITOR)
	public void onPlayerKick(PlayerKickEvent event){
		// The kick is reported with "Server" in all three sender fields, followed by the kicked
		// player's name and the kick reason.
		plugin.onKick("#main", "Server", "Server", "Server", event.getPlayer().getName(), event.getReason());
	}
	
	@EventHandler(priority = EventPriority.MONITOR)
	public void onPlayerLogin(PlayerLoginEvent event){
	}
	
	@EventHandler(priority = EventPriority.MONITOR)
	public void onPlayerQuit(PlayerQuitEvent event){
		// Unlike the other handlers, no channel is passed here. The quit message is forwarded
		// exactly as the event holds it.
		plugin.onQuit(event.getPlayer().getName(), event.getPlayer().getName(), event.getPlayer().getDisplayName(), event.getQuitMessage());
	}

	@Override
	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
		// The label is compared ignoring case, so "/TR" and "/tr" both reach this branch.
		if (label.equalsIgnoreCase("tr")) {
			// Each argument gets a leading space, so "/tr hi there" gives " hi there"; the first
			// space is cut off when the text is passed on.
			String raw = "";
			for(String s : args){
				raw += " " + s;
			}
			// Send the whole joined message once
			if(args.length > 0 && sender instanceof Player){
				Player p = (Player) sender;
				plugin.onPrivateMessage(p.getName(), p.getName(), p.getDisplayName(), raw.substring(1));
			}
			return true;
		}
		
		// Returning false for any other label lets Bukkit show that command's usage text.
		return false;
	}
}
