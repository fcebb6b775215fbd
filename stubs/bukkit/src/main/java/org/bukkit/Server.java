/*
 * Stand-in for the Bukkit API's Server and for a Minecraft server: it loads plug-ins by their
 * plugin.yml, keeps the online players, hands their logins, chat, commands, kicks and quits to the
 * plug-ins, and prints what players receive. Its console reads the lines that main describes.
 */
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerChatEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerKickEvent;
import org.bukkit.event.player.PlayerLoginEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class Server {
	private final PrintStream out;
	private final PluginManager pluginManager = new PluginManager();
	// Online players by lower-case name, in the order they joined
	private final Map<String, Player> players = new LinkedHashMap<String, Player>();
	private final List<JavaPlugin> plugins = new ArrayList<JavaPlugin>();

	public Server(PrintStream out) {
		this.out = out;
	}

	public String getServerName() {
		return "Stand-in Server";
	}

	public PluginManager getPluginManager() {
		return pluginManager;
	}

	public void broadcastMessage(String message) {
		print("[all] " + message);
	}

	/**
	 * The online player with this name in any case, or null.
	 */
	public Player getPlayer(String name) {
		return players.get(name.toLowerCase());
	}

	/**
	 * The player with this name, online or not.
	 */
	public OfflinePlayer getOfflinePlayer(String name) {
		return new OfflinePlayer(this, name);
	}

	public Player[] getOnlinePlayers() {
		return players.values().toArray(new Player[0]);
	}

	public void print(String line) {
		out.println(line);
	}

	/**
	 * Creates the main class that the loader's plugin.yml names, hands it this server and its
	 * description, and enables it.
	 */
	public JavaPlugin enable(ClassLoader loader) throws Exception {
		PluginDescriptionFile description = new PluginDescriptionFile(loader.getResourceAsStream("plugin.yml"));
		JavaPlugin plugin = (JavaPlugin) loader.loadClass(description.getMain()).getDeclaredConstructor().newInstance();
		plugin.init(this, description);
		plugins.add(plugin);
		plugin.onEnable();
		return plugin;
	}

	public void join(String name) {
		Player player = new Player(this, name);
		pluginManager.callEvent(new PlayerLoginEvent(player));
		players.put(name.toLowerCase(), player);
		pluginManager.callEvent(new PlayerJoinEvent(player));
	}

	public void chat(String name, String text) {
		PlayerChatEvent event = new PlayerChatEvent(online(name), text);
		pluginManager.callEvent(event);
		broadcastMessage("<" + event.getPlayer().getName() + "> " + event.getMessage());
	}

	/**
	 * The player types "/" + line; the first word names the command.
	 */
	public void command(String name, String line) {
		Player player = online(name);
		String[] words = line.split(" ");
		for (JavaPlugin plugin : plugins) {
			PluginCommand command = plugin.getCommand(words[0]);
			if (command != null) {
				try {
					command.execute(player, words[0], Arrays.copyOfRange(words, 1, words.length));
				} catch (RuntimeException e) {
					print("[server] An internal error occurred while performing /" + line);
					e.printStackTrace();
				}
				return;
			}
		}
		print("[server] Unknown command: /" + line);
	}

	public void kick(String name, String reason) {
		pluginManager.callEvent(new PlayerKickEvent(online(name), reason));
		quit(name);
	}

	public void quit(String name) {
		Player player = online(name);
		pluginManager.callEvent(new PlayerQuitEvent(player, player.getName() + " left the game"));
		players.remove(name.toLowerCase());
	}

	public void stop() {
		for (JavaPlugin plugin : plugins) {
			plugin.onDisable();
		}
	}

	private Player online(String name) {
		Player player = getPlayer(name);
		if (player == null) {
			throw new IllegalArgumentException(name + " is not online");
		}
		return player;
	}

	/**
	 * Loads plugins/*.jar from the working directory, then reads console lines until "stop" or the
	 * end of input.
	 */
	public static void main(String[] args) throws Exception {
		Server server = new Server(System.out);
		File[] jars = new File("plugins").listFiles((dir, file) -> file.endsWith(".jar"));
		for (File jar : jars == null ? new File[0] : jars) {
			server.enable(new URLClassLoader(new URL[] { jar.toURI().toURL() }, Server.class.getClassLoader()));
		}
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String line;
		while ((line = in.readLine()) != null && !line.trim().equals("stop")) {
			String[] words = line.trim().split(" ", 3);
			String rest = words.length > 2 ? words[2] : "";
			try {
				switch (words[0]) {
				case "join": server.join(words[1]); break;
				case "chat": server.chat(words[1], rest); break;
				case "cmd": server.command(words[1], rest); break;
				case "kick": server.kick(words[1], rest); break;
				case "quit": server.quit(words[1]); break;
				default: server.print("[server] Commands: join NAME, chat NAME TEXT, cmd NAME LINE, kick NAME REASON, quit NAME, stop");
				}
			} catch (IllegalArgumentException | ArrayIndexOutOfBoundsException e) {
				server.print("[server] " + (e instanceof IllegalArgumentException ? e.getMessage() : "A name is missing"));
			}
		}
		server.stop();
		System.exit(0);
	}
}
