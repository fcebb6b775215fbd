package org.jibble.socnet;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;

import javax.imageio.ImageIO;

import org.jibble.pircbot.User;

import com.evsalin.tuxbot.Configuration;
import com.evsalin.tuxbot.TuxBot;
import com.evsalin.tuxbot.plugin.TuxPlugin;

/**
 * Plugin that works out from the chat who talks to whom. Each channel has a graph of players
 * whose edges grow as two players talk; when the configuration is activated, the graph is drawn
 * after each change to a PNG named by the channel (main.png for "#main") in the output directory.
 */
public class PieSpy extends TuxPlugin {

	/**
	 * What an edge gains when a line names nobody but follows another player's line.
	 */
	static final double REPLY_WEIGHT = 0.5;
	private static final int WIDTH = 800, HEIGHT = 600, MARGIN = 80;
	/**
	 * The graph of each channel, by channel name.
	 */
	final Map<String, Graph> graphs = new HashMap<String, Graph>();

	public PieSpy(TuxBot bot) {
		super(bot);
	}

	@Override
	public String getPluginName() {
		return "PieSpy";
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
		Graph graph = graphs.computeIfAbsent(channel, c -> new Graph());
		// The first word, less a trailing ':' or ',', may name the player the line is for.
		String addressed = addressee(channel, graph, bot.stripColor(message).trim().split(" ")[0].replaceAll("[:,]$", ""));
		boolean changed = true;
		if (addressed != null && !addressed.equalsIgnoreCase(sender)) {
			graph.link(sender, addressed, 1);
		} else if (graph.lastSpeaker != null && !graph.lastSpeaker.equalsIgnoreCase(sender)) {
			graph.link(sender, graph.lastSpeaker, REPLY_WEIGHT);
		} else {
			changed = false;
		}
		graph.lastSpeaker = sender;
		if (changed && bot.psGetConfig().activated) {
			draw(channel, graph);
		}
	}

	/**
	 * The player that the word names in any case, online or already in the graph, or null.
	 */
	private String addressee(String channel, Graph graph, String word) {
		for (User user : bot.getUsers(channel)) {
			if (user.getNick().equalsIgnoreCase(word)) {
				return user.getNick();
			}
		}
		Node node = graph.nodes.get(word.toLowerCase());
		return node == null ? null : node.nick;
	}

	/**
	 * Moves the nodes from where they stood by a simple spring layout: every two nodes push each
	 * other apart, and each edge pulls its ends toward a set length.
	 */
	private void layout(Graph graph) {
		for (int step = 0; step < 100; step++) {
			for (Node a : graph.nodes.values()) {
				double fx = 0, fy = 0;
				for (Node b : graph.nodes.values()) {
					if (a != b) {
						double dx = a.x - b.x, dy = a.y - b.y;
						double distance = Math.max(Math.hypot(dx, dy), 0.01);
						double force = 0.01 / (distance * distance);
						if (graph.edges.containsKey(Graph.key(a.nick, b.nick))) {
							force -= (distance - 0.3) * 0.5;
						}
						fx += dx / distance * force;
						fy += dy / distance * force;
					}
				}
				a.x += Math.max(-0.05, Math.min(0.05, fx));
				a.y += Math.max(-0.05, Math.min(0.05, fy));
			}
		}
	}

	private void draw(String channel, Graph graph) {
		layout(graph);
		Configuration config = bot.psGetConfig();
		double minX = Double.MAX_VALUE, minY = Double.MAX_VALUE, maxX = -Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
		for (Node node : graph.nodes.values()) {
			minX = Math.min(minX, node.x);
			minY = Math.min(minY, node.y);
			maxX = Math.max(maxX, node.x);
			maxY = Math.max(maxY, node.y);
		}
		double scale = Math.min((WIDTH - 2 * MARGIN) / Math.max(maxX - minX, 0.001), (HEIGHT - 2 * MARGIN) / Math.max(maxY - minY, 0.001));
		// The drawing is centred in the picture.
		double left = (WIDTH - (maxX - minX) * scale) / 2, top = (HEIGHT - (maxY - minY) * scale) / 2;
		Map<String, Point> points = new HashMap<String, Point>();
		for (Map.Entry<String, Node> node : graph.nodes.entrySet()) {
			points.put(node.getKey(), new Point((int) (left + (node.getValue().x - minX) * scale), (int) (top + (node.getValue().y - minY) * scale)));
		}

		BufferedImage image = new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, WIDTH, HEIGHT);
		g.setColor(Color.GRAY);
		for (Map.Entry<String, Double> edge : graph.edges.entrySet()) {
			String[] ends = edge.getKey().split(" ");
			Point a = points.get(ends[0]), b = points.get(ends[1]);
			g.setStroke(new BasicStroke((float) Math.min(1 + 3 * edge.getValue(), 16)));
			g.drawLine(a.x, a.y, b.x, b.y);
		}
		for (Map.Entry<String, Node> node : graph.nodes.entrySet()) {
			Point p = points.get(node.getKey());
			g.setColor(Color.BLUE);
			g.fillOval(p.x - 8, p.y - 8, 16, 16);
			g.setColor(Color.BLACK);
			g.drawString(node.getValue().nick, p.x + 10, p.y - 10);
		}
		g.setFont(g.getFont().deriveFont(Font.BOLD, 18f));
		g.drawString("PieSpy: " + channel + " on " + config.server, 10, 25);
		g.dispose();
		try {
			ImageIO.write(image, "png", new File(config.outputDirectory, channel.replace("#", "") + ".png"));
		} catch (IOException e) {
			// The server goes on without this picture.
			System.out.println("Couldn't write the picture: " + e);
		}
	}

	/**
	 * A player in a graph, placed where the layout last left it.
	 */
	static class Node {
		final String nick;
		double x = Math.random(), y = Math.random();

		Node(String nick) {
			this.nick = nick;
		}
	}

	/**
	 * Who talks to whom in one channel.
	 */
	static class Graph {
		/**
		 * Nodes by lower-case nick.
		 */
		final Map<String, Node> nodes = new LinkedHashMap<String, Node>();
		/**
		 * Edge weights by key.
		 */
		final Map<String, Double> edges = new LinkedHashMap<String, Double>();
		/**
		 * Who said the channel's last line.
		 */
		String lastSpeaker;

		void link(String a, String b, double weight) {
			nodes.computeIfAbsent(a.toLowerCase(), n -> new Node(a));
			nodes.computeIfAbsent(b.toLowerCase(), n -> new Node(b));
			edges.merge(key(a, b), weight, Double::sum);
		}

		/**
		 * The two lower-case nicks in alphabetical order, split by a space.
		 */
		static String key(String a, String b) {
			a = a.toLowerCase();
			b = b.toLowerCase();
			return a.compareTo(b) < 0 ? a + " " + b : b + " " + a;
		}
	}
}
