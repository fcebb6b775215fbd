package com.evsalin.tuxbot;

import com.evsalin.messenger.TuxMessenger;
import com.evsalin.tuxbot.plugin.TuxPlugin;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.LinkedList;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.jibble.logbot.LogBot;
import org.jibble.pircbot.Colors;
import org.jibble.pircbot.User;
import org.jibble.socnet.PieSpy;

/**
 * Bukkit plugin that exposes IRC-bot style callbacks and send methods on top of the game server.
 * "#main" is the only channel and stands for a server-wide broadcast; any other target name is
 * looked up as an online player.
 */
@SuppressWarnings("deprecation")
public class TuxBot extends JavaPlugin{
	
	/**
	 * Version stamp
	 */
	public static final String VERSION = "TuxBot 1.0";
	//This is the file to store the ignores
	private static final String IGNORE_FILE = "plugins/TuxBot/ignore.dat";
	//User mode plugins
	private LinkedList<TuxPlugin> usermodeplugins = new LinkedList<TuxPlugin>();
	/**
	 * Characters to throw out
	 */
	private static String[] bannedCharacters = {",", "<", ".", ">", "$", "@", "@", "#", "$", "%", "&", "*", "(", ")", "+", "=", ":", ";", "\"", "'", "~", "!"};

	/**
	 * Go ahead and create the bot
	 */
	public TuxBot(){
		// Instance field initializers run after super() and before the rest of this body, so
		// ignorelist is already an empty list when loadIgnores replaces it.
		super();
		loadIgnores(); //Load any ignored channels
		Properties tpsConfig = new Properties();
		try{
			// If config.ini is missing or unreadable, psConfig stays null, and every method that
			// reads psConfig will then throw.
			FileInputStream configStream = new FileInputStream(new File("plugins/TuxBot/config.ini"));
			tpsConfig.load(configStream);
			configStream.close();
			psConfig = new Configuration(tpsConfig);
			// psConfig is assigned before this check, so a missing output directory leaves the
			// configuration in place; the exception is only printed.
			if(psConfig.activated && (!psConfig.outputDirectory.exists() || !psConfig.outputDirectory.isDirectory()))
				throw new IOException("Output directory (" + psConfig.outputDirectory + ") does not exist.");
		}catch(FileNotFoundException fnfex){
			fnfex.printStackTrace();
		}catch(IOException ioex){
			ioex.printStackTrace();
		}
	}
	
	/**
	 * Sets the server list.
	 * @param servers The servers as a String
	 */
	public synchronized void setServers(String servers){
		// onEnable overwrites this value with the server name.
		psConfig.server = servers;
	}
	
	/**
	 * When someone has quit.
	 * Logs the master off if it was the master who quit.
	 * @param sourceNick
	 * @param sourceLogin
	 * @param sourceHostname
	 * @param reason 
	 */
	public synchronized void onQuit(String sourceNick, String sourceLogin, String sourceHostname, String reason) {
		// Test before logging off, because isAuthorized is false once masterStatus is cleared. The
		// plugins are told about the quit afterwards.
		if(isAuthorized(sourceNick)){
			masterLogoff();
		}
		for(TuxPlugin tplugin : allplugins){
			tplugin.onQuit(sourceNick, sourceLogin, sourceHostname, reason);
		}
	}
	
	/**
	 * When someone removes a ban
	 * @param channel The channel
	 * @param sourceNick The person who did it
	 * @param sourceLogin Their login
	 * @param sourceHostname The host
	 * @param hostmask The hostmask
	 */
	public void onRemoveChannelBan(String channel, String sourceNick, String sourceLogin, String sourceHostname, String hostmask){
		// The mode callbacks reach only plugins that returned true from receiveChannelModes when
		// they were loaded.
		for(TuxPlugin tplugin : channelmodeplugins){
			tplugin.onRemoveChannelBan(channel, sourceNick, sourceLogin, sourceHostname, hostmask);
		}
	}
	
	/**
	 * When removing the key to a channel
	 * @param channel The channel
	 * @param sourceNick The person who did it
	 * @param sourceLogin Their login
	 * @param sourceHostname The host
	 * @param key The key
	 */
	public void onRemoveChannelKey(String channel, String sourceNick, String sourceLogin, String sourceHostname, String key){
		for(TuxPlugin tplugin : channelmodeplugins){
			tplugin.onRemoveChannelKey(channel, sourceNick, sourceLogin, sourceHostname, key);
		}
	}
	
	/**
	 * When removing the channel limit
	 * @param channel The channel
	 * @param sourceNick The person who did it
	 * @param sourceLogin Their login
	 * @param sourceHostname The host
	 */
	public void onRemoveChannelLimit(String channel, String sourceNick, String sourceLogin, String sourceHostname){
		for(TuxPlugin tplugin : channelmodeplugins){
			tplugin.onRemoveChannelLimit(channel, sourceNick, sourceLogin, sourceHostname);
		}
	}
	
	/**
	 * When the channel is no longer invite only
	 * @param channel The channel
	 * @param sourceNick The person who did it
	 * @param sourceLogin Their login
	 * @param sourceHostname The host
	 */
	public void onRemoveInviteOnly(String channel, String sourceNick, String sourceLogin, String sourceHostname){
		for(TuxPlugin tplugin : channelmodeplugins){
			tplugin.onRemoveInviteOnly(channel, sourceNick, sourceLogin, sourceHostname);
		}
	}
	
	/**
	 * When the channel is no longer moderated
	 * @param channel The channel
	 * @param sourceNick The person who did it
	 * @param sourceLogin Their login
	 * @param sourceHostname The host
	 */
	public void onRemoveModerated(String channel, String sourceNick, String sourceLogin, String sourceHostname){
		for(TuxPlugin tplugin : channelmodeplugins){
			tplugin.onRemoveModerated(channel, sourceNick, sourceLogin, sourceHostname);
		}
	}
	
	/**
	 * When removing a no external messages channel
	 * @param channel The channel
	 * @param sourceNick The person who did it
	 * @param sourceLogin Their login
	 * @param sourceHostname The host
	 */
	public void onRemoveNoExternalMessages(String channel, String sourceNick, String sourceLogin, String sourceHostname){
		for(TuxPlugin tplugin : channelmodeplugins){
			tplugin.onRemoveNoExternalMessages(channel, sourceNick, sourceLogin, sourceHostname);
		}
	}
	
	/**
	 * When removing the private mode
	 * @param channel The channel
	 * @param sourceNick The person who did it
	 * @param sourceLogin Their login
	 * @param sourceHostname The host
	 */
	public void onRemovePrivate(String channel, String sourceNick, String sourceLogin, String sourceHostname){
		for(TuxPlugin tplugin : channelmodeplugins){
			tplugin.onRemovePrivate(channel, sourceNick, sourceLogin, sourceHostname);
		}
	}
	
	/**
	 * When removing the secret mode 
	 * @param channel The channel
	 * @param sourceNick The person who did it
	 * @param sourceLogin Their login
	 * @param sourceHostname The host
	 */
	public void onRemoveSecret(String channel, String sourceNick, String sourceLogin, String sourceHostname){
		for(TuxPlugin tplugin : channelmodeplugins){
			tplugin.onRemoveSecret(channel, sourceNick, sourceLogin, sourceHostname);
		}
	}
	
	/**
	 * When removing topic protection from a channel
	 * @param channel The channel
	 * @param sourceNick The person who did it
	 * @param sourceLogin Their login
	 * @param sourceHostname The host
	 */
	public void onRemoveTopicProtection(String channel, String sourceNick, String sourceLogin, String sourceHostname){
		for(TuxPlugin tplugin : channelmodeplugins){
			tplugin.onRemoveTopicProtection(channel, sourceNick, sourceLogin, sourceHostname);
		}
	}
	
	/**
	 * When a server responds to a ping
	 * @param response The response
	 */
	public void onServerPing(String response){
		for(TuxPlugin tplugin : allplugins){
			tplugin.onServerPing(response);
		}
	}
	
	/**
	 * When the server sends a response
	 * @param code The code
	 * @param response The response
	 */
	public void onServerResponse(int code, String response){
		// Numeric replies go only to plugins that asked for unknown lines, the same as onUnknown.
		for(TuxPlugin tplugin : unknownlinesplugins){
			tplugin.onServerResponse(code, response);
		}
	}
	
	/**
	 * Set a ban on someone
	 * @param channel The channel
	 * @param sourceNick The person
	 * @param sourceLogin The person's login
	 * @param sourceHostname The person's host
	 * @param hostmask The hostmask
	 */
	public void onSetChannelBan(String channel, String sourceNick, String sourceLogin, String sourceHostname, String hostmask){
		for(TuxPlugin tplugin : channelmodeplugins){
			tplugin.onSetChannelBan(channel, sourceNick, sourceLogin, sourceHostname, hostmask);
		}
	}
	
	/**
	 * When a key is set to a channel
	 * @param channel The channel.
	 * @param sourceNick The person
	 * @param sourceLogin The person's login
	 * @param sourceHostname The host
	 * @param key The key
	 */
	public void onSetChannelKey(String channel, String sourceNick, String sourceLogin, String sourceHostname, String key){
		for(TuxPlugin tplugin : channelmodeplugins){
			tplugin.onSetChannelKey(channel, sourceNick, sourceLogin, sourceHostname, key);
		}
	}
	
	/**
	 * When a channel limit has been set
	 * @param channel The channel
	 * @param sourceNick The person
	 * @param sourceLogin The person's login
	 * @param sourceHostname The host
	 * @param limit The limit
	 */
	public void onSetChannelLimit(String channel, String sourceNick, String sourceLogin, String sourceHostname, int limit){
		for(TuxPlugin tplugin : channelmodeplugins){
			tplugin.onSetChannelLimit(channel, sourceNick, sourceLogin, sourceHostname, limit);
		}
	}
	
	/**
	 * When a channel becomes invite only
	 * @param channel The channel
	 * @param sourceNick The person
	 * @param sourceLogin The person's login
	 * @param sourceHostname The person's host
	 */
	public void onSetInviteOnly(String channel, String sourceNick, String sourceLogin, String sourceHostname){
		for(TuxPlugin tplugin : channelmodeplugins){
			tplugin.onSetInviteOnly(channel, sourceNick, sourceLogin, sourceHostname);
		}
	}
	
	/**
	 * When a channel becomes moderated
	 * @param channel The channel
	 * @param sourceNick The person
	 * @param sourceLogin The person's login
	 * @param sourceHostname The person's host
	 */
	public void onSetModerated(String channel, String sourceNick, String sourceLogin, String sourceHostname){
		for(TuxPlugin tplugin : channelmodeplugins){
			tplugin.onSetModerated(channel, sourceNick, sourceLogin, sourceHostname);
		}
	}
	
	/**
	 * When a channel becomes set to no external messages
	 * @param channel The channel
	 * @param sourceNick The person
	 * @param sourceLogin The person's login
	 * @param sourceHostname The person's host
	 */
	public void onSetNoExternalMessages(String channel, String sourceNick, String sourceLogin, String sourceHostname){
		for(TuxPlugin tplugin : channelmodeplugins){
			tplugin.onSetNoExternalMessages(channel, sourceNick, sourceLogin, sourceHostname);
		}
	}
	
	/**
	 * When a channel becomes private
	 * @param channel The channel
	 * @param sourceNick The person
	 * @param sourceLogin The person's login
	 * @param sourceHostname The person's host
	 */
	public void onSetPrivate(String channel, String sourceNick, String sourceLogin, String sourceHostname){
		for(TuxPlugin tplugin : channelmodeplugins){
			tplugin.onSetPrivate(channel, sourceNick, sourceLogin, sourceHostname);
		}
	}
	
	/**
	 * When a channel becomes a secret
	 * @param channel The channel
	 * @param sourceNick The person
	 * @param sourceLogin The person's login
	 * @param sourceHostname The person's host
	 */
	public void onSetSecret(String channel, String sourceNick, String sourceLogin, String sourceHostname){
		for(TuxPlugin tplugin : channelmodeplugins){
			tplugin.onSetSecret(channel, sourceNick, sourceLogin, sourceHostname);
		}
	}
	
	/**
	 * When topic protection is set
	 * @param channel The channel
	 * @param sourceNick The person
	 * @param sourceLogin The person's login
	 * @param sourceHostname The person's host
	 */
	public void onSetTopicProtection(String channel, String sourceNick, String sourceLogin, String sourceHostname){
		for(TuxPlugin tplugin : channelmodeplugins){
			tplugin.onSetTopicProtection(channel, sourceNick, sourceLogin, sourceHostname);
		}
	}
	
	/**
	 * When the topic has changed
	 * @param channel The channel
	 * @param topic The topic
	 * @param setBy Who set it
	 * @param date The date
	 * @param changed Whether it has changed
	 */
	public void onTopic(String channel, String topic, String setBy, long date, boolean changed){
		for(TuxPlugin tplugin : allplugins){
			tplugin.onTopic(channel, topic, setBy, date, changed);
		}
	}
	
	/**
	 * If an unknown server line occurs
	 * @param line
	 */
	public void onUnknown(String line){
		for(TuxPlugin tplugin : unknownlinesplugins){
			tplugin.onUnknown(line);
		}
	}
	
	/**
	 * When someone joins.
	 * @param channel
	 * @param sender
	 * @param login
	 * @param hostname
	 */
	public synchronized void onJoin(String channel, String sender, String login, String hostname) {
		// The master is authorized again on rejoining, as at start.
		if(sender.equalsIgnoreCase(psConfig.master))
			masterStatus = true;
		for(TuxPlugin tplugin : allplugins){
			tplugin.onJoin(channel, sender, login, hostname);
		}
		System.out.println(sender+" has joined: " + channel);
	}
	
	/**
	 * When someone leaves.
	 * @param channel
	 * @param sender
	 * @param login
	 * @param hostname
	 */
	public void onPart(String channel, String sender, String login, String hostname) {
		for(TuxPlugin tplugin : allplugins){
			tplugin.onPart(channel, sender, login, hostname);
		}
	}
	
	/**
	 * When someone pings.
	 * @param sourceNick
	 * @param sourceLogin
	 * @param sourceHostname
	 * @param target
	 * @param pingValue
	 */
	public synchronized void onPing(String sourceNick, String sourceLogin, String sourceHostname, String target, String pingValue) {
		for(TuxPlugin tplugin : allplugins){
			tplugin.onPing(sourceNick, sourceLogin, sourceHostname, target, pingValue);
		}
	}
	
	/**
	 * When someone is kicked
	 * @param channel
	 * @param kickerNick
	 * @param kickerLogin
	 * @param kickerHostname
	 * @param recipientNick
	 * @param reason
	 */
	public synchronized void onKick(String channel, String kickerNick, String kickerLogin,
            String kickerHostname, String recipientNick, String reason) {
		for(TuxPlugin tplugin : allplugins){
			tplugin.onKick(channel, kickerNick, kickerLogin, kickerHostname, recipientNick, reason);
		}
    }
	
	/**
	 * When someone is invited
	 * @param targetNick
	 * @param sourceNick The person
	 * @param sourceLogin
	 * @param sourceHostname
	 * @param channel
	 */
	public synchronized void onInvite(String targetNick, String sourceNick, String sourceLogin, String sourceHostname, String channel) {
		for(TuxPlugin tplugin : allplugins){
			tplugin.onInvite(targetNick, sourceNick, sourceLogin, sourceHostname, channel);
		}
	}
	
	/**
	 * If someone says something
	 * @param channel
	 * @param sender
	 * @param login
	 * @param hostname
	 * @param message
	*/
	public synchronized void onMessage(String channel, String sender, String login, String hostname, String message) {
		// The first space-separated word is looked up exactly as typed, so case and colour codes
		// must match the registered command. An empty message gives the single word "".
		String words[] = message.trim().split(" ");
		if(commandplugins.containsKey(words[0])){
			TuxPlugin tplugin = commandplugins.get(words[0]);
			tplugin.onMessage(channel, sender, login, hostname, message);
		}
		// loadPlugins puts a plugin either in commandplugins or in messageplugins, never both, so
		// no plugin sees the same message twice here.
		for(TuxPlugin tplugin : messageplugins){
			tplugin.onMessage(channel, sender, login, hostname, message);
		}
		//Time to do some extra checks
		message = stripColor(message); //Get rid of color
		// These are substring tests: "somehow" contains "how" and "whole" contains "who". A line
		// that contains the nick and any such fragment triggers the help notices.
		if (message.toLowerCase().indexOf(getNick().toLowerCase())>-1 && 
			(message.toLowerCase().indexOf("how") > -1 || message.toLowerCase().indexOf("what") > -1 
			 || message.toLowerCase().indexOf("help") > -1 
			 || message.toLowerCase().indexOf("who") > -1 || message.toLowerCase().indexOf("command") > - 1)){
			sendNotice(sender, sender +": I didn't quite get what you meant.  Here is my command list:");
			sendNotice(sender, "my syntax is: tell [nick] message, for relaying messages. Example: Tell paul thanks for his help.");
			sendNotice(sender, "Reminders: Remind me in [number] [unit] message. Example: remind me in 10 minutes to take out the roast.");
			sendNotice(sender, "I can also do these things in private messages now, just private message me the same commands.");
}
	}
	
	public void sendNotice(String target, String message) {
		// getPlayer returns null for a player who is not online. The resulting
		// NullPointerException is swallowed, so the notice is dropped without any sign.
		try{getServer().getPlayer(target).sendMessage(message);}catch(NullPointerException e){}
		
	}
	
	/**
	 * If a private message was sent.
	 * @param sender
	 * @param login
	 * @param hostname
	 * @param message
	*/
	public void onPrivateMessage(String sender, String login, String hostname, String message) {
		// The command word comes from the coloured text, while the built-in "!" commands are
		// matched on the stripped copy.
		String words[] = message.trim().split(" ");
		String colormessage = message;
		message = stripColor(message);//Get rid of the control characters
		// Anyone other than the logged-in master reaches only the message plugins. Command plugins
		// and the "!" commands below are master-only.
		if(!isAuthorized(sender)){
			for(TuxPlugin tplugin : messageplugins){
				tplugin.onPrivateMessage(sender, login, hostname, colormessage);
			}
			return;
		}
		if(message.toLowerCase().startsWith("!global ")){
			String[] gCommand = message.trim().split(" ");
			String[] allChannels = getChannels();
			// "!global " is 8 characters long, so this is the rest of the line, untrimmed.
			// Example: "!global hi all" gives "hi all".
			String tellMessage = message.substring(8);
			for(int i = 0; i < allChannels.length; i++){
				// With "-a", the words from index 2 are sent as an action, e.g. "!global -a waves"
				// gives sendAction("#main", "waves").
				if(gCommand.length > 1 && gCommand[1].equalsIgnoreCase("-a"))
					sendAction(allChannels[i], remainingWords(gCommand, 2));
				else
					sendMessage(allChannels[i], tellMessage);
			}
			sendMessage(sender, "All global messages have been sent.");
			return;
		}else if(message.toLowerCase().startsWith("!ignore ")){
			// "!ignore " is 8 characters long. Entries are stored lower-cased and trimmed, and
			// contains() depends on that form.
			String noticechan = message.substring(8);
			noticechan = noticechan.toLowerCase().trim();
			if(ignorelist.contains(noticechan)){
				sendMessage(sender, noticechan + " is already ignored");
				saveIgnores();
			}else{
				ignorelist.add(noticechan);
				saveIgnores();
				sendMessage(sender, noticechan+ " is now ignored");
			}
		}else if(message.toLowerCase().startsWith("!unignore ")){
			// "!unignore " is 10 characters long. The name is normalised the same way as in
			// "!ignore".
			String noticechan = message.substring(10);
			noticechan = noticechan.toLowerCase().trim();
			if(ignorelist.contains(noticechan)){
				ignorelist.remove(noticechan);
				saveIgnores();
				sendMessage(sender, noticechan+ " is now unignored");
			}else{
				saveIgnores();
				sendMessage(sender, noticechan + " is already unignored");
			}
		}else if(commandplugins.containsKey(words[0])){
			TuxPlugin tplugin = commandplugins.get(words[0]);
			tplugin.onPrivateMessage(sender, login, hostname, colormessage);
		}
	}
	
	public void sendAction(String target, String action) {
		// Unlike sendNotice, this does not catch the null returned for an offline player, so the
		// target must be online.
		if(target.equalsIgnoreCase("#main")){
			getServer().broadcastMessage("*"+psConfig.nick+" "+action);
		}else{
			getServer().getPlayer(target).sendMessage("*"+psConfig.nick+" "+action);
		}
	}

	public String[] getChannels(){
		// The game server has a single shared chat, so it is presented as one channel.
		return new String[]{"#main"};
	}
	
	/**
	 * The target is either "#main" or a player name. Messages are prefixed with the configured
	 * nick in angle brackets.
	 */
	public void sendMessage(String target, String message) {
		if(target.equalsIgnoreCase("#main")){
			getServer().broadcastMessage("<"+psConfig.nick+"> "+message);
		}else{
			getServer().getPlayer(target).sendMessage("<"+psConfig.nick+"> "+message);
		}
	}

	/**
	 * The channel argument is ignored; every online player is listed.
	 */
	public User[] getUsers(String channel){
		Player[] players = getServer().getOnlinePlayers();
		User[] users = new User[players.length];
		for(int i = 0; i < players.length; i++){
			users[i] = new User(players[i]);
		}
		return users;
	}

	public String getVersion() {
		return VERSION;
	}
	
	/**
	 * Saves the ignore list
	 */
	private void saveIgnores(){
		try{
		
			// The plugins/TuxBot directory must already exist. On a failure, which is printed, the
			// change lives only in memory until shutdown.
			ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(new File(IGNORE_FILE)));
			oos.writeObject(ignorelist);
			oos.flush();
			oos.close();
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}

	
	
	/**
	 * Loads the ignore list
	 */
	@SuppressWarnings("unchecked")
	private void loadIgnores(){
		try{
		
			// If the file is missing or unreadable, the empty list from the field initializer
			// stays. The cast checks only for LinkedList, not the element type.
			ObjectInputStream ois = new ObjectInputStream(new FileInputStream(new File(IGNORE_FILE)));
			ignorelist = (LinkedList<String>)ois.readObject();
			ois.close();
		}catch(Exception ex){}
	}
	
	/**
	 * Strips away colors and control codes
	 * @param message
	 * @return
	 */
	public String stripColor(String message){
		return Colors.removeFormattingAndColors(message);
	}

	
	/**
	 * Starts true, is cleared by masterLogoff when the master quits and is set again when the
	 * master joins.
	 */
	private boolean masterStatus = true;
	
	
	public boolean isAuthorized(String person){
		// The name match ignores case.
		if(person.equalsIgnoreCase(psConfig.master) && masterStatus)
			return true;
		return false;
	}
	/**
	 * Master has logged Off
	 */
	private String masterLogoff(){
		masterStatus = false;
		return "Logged out.";
	}
    
    public synchronized void onAction(String sender, String login, String hostname, String target, String action) {
		// Actions go only to plugins that process all messages; command plugins never see them.
		for(TuxPlugin tplugin : messageplugins){
			tplugin.onAction(sender, login, hostname, target, action);
		}
	}

    public synchronized void onChannelInfo(String channel, int userCount, String topic) {
    	for(TuxPlugin tplugin : allplugins){
    		tplugin.onChannelInfo(channel, userCount, topic);
    	}
	}

	public synchronized void onConnect() {
		for(TuxPlugin tplugin : serverconnectplugins){
    		tplugin.onConnect();
    	}
	}

	public synchronized void onDeop(String channel, String sourceNick,
            String sourceLogin, String sourceHostname, String recipient) {
		for(TuxPlugin tplugin : usermodeplugins){
    		tplugin.onDeop(channel, sourceNick, sourceLogin, sourceHostname, recipient);
    	}
	}

	public synchronized void onDeVoice(String channel, String sourceNick,
            String sourceLogin, String sourceHostname, String recipient) {
		for(TuxPlugin tplugin : usermodeplugins){
    		tplugin.onDeVoice(channel, sourceNick, sourceLogin, sourceHostname, recipient);
    	}
	}

	public synchronized void onFinger(String sourceNick, String sourceLogin,
            String sourceHostname, String target) {
		for(TuxPlugin tplugin : allplugins){
    		tplugin.onFinger(sourceNick, sourceLogin, sourceHostname, target);
    	}
	}

	public synchronized void onUserList(String channel, User[] users) {
		for(TuxPlugin tplugin : allplugins){
    		tplugin.onUserList(channel, users);
    	}
	}

	public synchronized void onUserMode(String targetNick, String sourceNick,
            String sourceLogin, String sourceHostname, String mode) {
		for(TuxPlugin tplugin : usermodeplugins){
    		tplugin.onUserMode(targetNick, sourceNick, sourceLogin, sourceHostname, mode);
    	}
	}

	public synchronized void onVoice(String channel, String sourceNick,
            String sourceLogin, String sourceHostname, String recipient) {
		for(TuxPlugin tplugin : usermodeplugins){
    		tplugin.onVoice(channel, sourceNick, sourceLogin, sourceHostname, recipient);
    	}
	}

	public synchronized void onMode(String channel, String sourceNick, String sourceLogin,
            String sourceHostname, String mode) {
		for(TuxPlugin tplugin : channelmodeplugins){
    		tplugin.onMode(channel, sourceNick, sourceLogin, sourceHostname, mode);
    	}
	}

	public synchronized void onNickChange(String oldNick, String login, String hostname, String newNick) {
		for(TuxPlugin tplugin : allplugins){
    		tplugin.onNickChange(oldNick, login, hostname, newNick);
    	}
	}

	public synchronized void onNotice(String sourceNick, String sourceLogin, String sourceHostname, String target, String notice) {
		for(TuxPlugin tplugin : messageplugins){
    		tplugin.onNotice(sourceNick, sourceLogin, sourceHostname, target, notice);
    	}
	}

	public synchronized void onOp(String channel, String sourceNick, String sourceLogin, String sourceHostname, String recipient) {
		for(TuxPlugin tplugin : usermodeplugins){
    		tplugin.onOp(channel, sourceNick, sourceLogin, sourceHostname, recipient);
    	}
	}
	
	/**
	 * Holds lower-cased, trimmed channel names. loadIgnores replaces this list object with the one
	 * read from IGNORE_FILE.
	 */
	public LinkedList<String> ignorelist = new LinkedList<String>();//Ignore list
	/**
	 * These lists are filled only by loadPlugins in onEnable and are only read afterwards.
	 */
	private LinkedList<TuxPlugin> allplugins = new LinkedList<TuxPlugin>();//All plugins as a linked list for various jobs.
	private LinkedList<TuxPlugin> messageplugins = new LinkedList<TuxPlugin>();//All plugins that want message forwards
	private LinkedList<TuxPlugin> serverconnectplugins = new LinkedList<TuxPlugin>();//All plugins that want server connections
	/**
	 * Keys are exact command words. The first plugin that registers a word keeps it.
	 */
	private ConcurrentHashMap<String, TuxPlugin> commandplugins = new ConcurrentHashMap<String, TuxPlugin>();//All plugins by command
	private LinkedList<TuxPlugin> channelmodeplugins = new LinkedList<TuxPlugin>();//All plugins that want channel modes
	private LinkedList<TuxPlugin> unknownlinesplugins = new LinkedList<TuxPlugin>();//All plugins wanting unknown lines
	public Configuration psConfig; //The configuration
	
	public Configuration psGetConfig(){
		return psConfig;
	}

	public String remainingWords (String[] wordArray, int startWord) {
		String remaining = "";
		// Trimming each time drops the leading space of the first word. Example:
		// {"!global","-a","waves","hi"} from 2 gives "waves hi". If startWord is past the end, the
		// result is "".
		for (int i = startWord; i<wordArray.length;i++) remaining = remaining.trim() + " " + wordArray[i];
		return remaining.trim();
	}

	/**
	 * Load all the plugins
	 */
	protected void loadPlugins(){
		// The order here decides which plugin keeps a command that two plugins share: PieSpy, then
		// LogBot, then TuxMessenger.
		LinkedList<TuxPlugin> plugins = new LinkedList<TuxPlugin>();
		if(psConfig.pieSpy){
			plugins.add(new PieSpy(this));
		}
		if(psConfig.logbot){
			plugins.add(new LogBot(this));
		}
		if(psConfig.tuxtell){
			plugins.add(new TuxMessenger(this));
		}
		//Now to go through the plugins and see which ones want messages and which one want commands.
		for(TuxPlugin theplugin : plugins){
			// A plugin is either routed by command words or sees every message, never both.
			if(!theplugin.processAllMessages()){
				LinkedList<String> commands = theplugin.getCommandList();
				for(String command : commands){
					// Only the duplicate word is skipped, despite the "Disabling" text. The plugin
					// keeps its other commands and is still added to the remaining lists.
					if(!commandplugins.containsKey(command)){
						commandplugins.put(command, theplugin);
					}else{
						//Oops, hit an error
						System.out.println("The command \"" + command + "\" in " + theplugin.getPluginName() + " is already in use in: " +
								commandplugins.get(command).getPluginName() + ". Disabling...");
					}
				}
			}else{//Plugins that process all messages
				messageplugins.add(theplugin);
			}
			if(theplugin.receiveChannelModes()){
				channelmodeplugins.add(theplugin);
			}
			if(theplugin.receiveUnknownLines()){
				unknownlinesplugins.add(theplugin);
			}
			if(theplugin.receiveUserModes()){
				usermodeplugins.add(theplugin);
			}
			if(theplugin.receiveServerConnections()){
				serverconnectplugins.add(theplugin);
			}
			allplugins.add(theplugin);
		}
	}
	
	/**
	 * This method will take a string and extract the amount of a period based on an RE that it's passed.
	 * This method is necessary so we can interpret strings like "10 minutes" or "40 seconds" into numbers
	 * we can work with.
	 * 
	 * The RE that is passed to it should match the unit of time following the number.
	 * 
	 * @param periods String in English describing the period. E.g.: "10 minutes", "5 hours".
	 * @param regex RE matching the further specified period; that is, a unit of time. E.g.: "minutes?|mins?\.?".
	 * @return The amount found before the unit, or 0 if the string doesn't match.
	 * @throws NumberFormatException If the number couldn't be parsed, or is negative or too large.
	 */
	public double getPeriod(String periods,  String regex) throws NumberFormatException {
		
		// This RE matches strings like:
		//
		//  ",,10 second"
		//  "10 sec"
		//  "..10.3 secs"
		
		Pattern pattern = Pattern.compile("^.*?([\\d\\.]+)\\s*(?i:(" + regex + ")).*$");
		Matcher m = pattern.matcher(periods);
			
		if (m.matches()) {
			
			double d = Double.parseDouble(m.group(1));
			
			// Sane amounts of time only.
			
			if (d < 0 || d > 1000000)
				throw new NumberFormatException("Number too large or negative (" + d + ")");
			else
				return d;
			
		} else {
			// A missing unit gives the same 0 as an explicit "0 minutes".
			return 0;
		}
	}
	
	/* (non-Javadoc)
	 * @see org.bukkit.plugin.Plugin#onDisable()
	 */
	@Override
	public void onDisable(){

	}

	/* (non-Javadoc)
	 * @see org.bukkit.plugin.Plugin#onEnable()
	 */
	@Override
	public void onEnable(){
		// The server name overwrites any value from the configuration. Plugins are created after
		// this, so they see the new value.
		psConfig.server = getServer().getServerName();
		loadPlugins();
		PluginDescriptionFile pdfFile = this.getDescription();
		ChatListener cl = new ChatListener(this);
		PluginManager pm = this.getServer().getPluginManager();
		// Plugins are loaded before the listener is registered, so no event arrives while the
		// dispatch lists are still empty.
		pm.registerEvents(cl, this);
		// "tr" must be declared in the plugin description, because getCommand returns null for an
		// unknown name.
		PluginCommand batchcommand = this.getCommand("tr");
		batchcommand.setExecutor(cl);
		log.info( pdfFile.getName() + " version " + pdfFile.getVersion() + " is enabled!" );	
	}

	public String getNick() {
		return psConfig.nick;
	}
	
	/**
	 * Always true, since the bot speaks through the game server chat.
	 */
	public boolean isConnected(){
		return true;
	}

	public void joinChannel(String channel) {
	}

	public void joinChannel(String channel, String key) {
		return;
	}

	public void op(String channel, String nick) {
		// The nick is taken as a player name, and that player must be online.
		getServer().getPlayer(nick).setOp(true);
	}

	public void deOp(String channel, String nick) {
		getServer().getPlayer(nick).setOp(false);
	}

	public void unBan(String channel, String hostmask) {
		// The hostmask is taken as a player name; a banned player is offline.
		getServer().getOfflinePlayer(hostmask).setBanned(false);
	}

	public void ban(String channel, String hostmask) {
		getServer().getOfflinePlayer(hostmask).setBanned(true);
	}

	public void changeNick(String newNick) {
		psConfig.nick = newNick;
	}

	public void voice(String channel, String nick) {
	}

	public void deVoice(String channel, String nick) {
	}

	public void log(String line) {
		log.info(line);
	}
	
	/**
	 * Uses the logger named "Minecraft", so these lines appear in the server's log.
	 */
	public final Logger log = Logger.getLogger("Minecraft");

	public void sendRawLine(String line) {
		
	}

	public void partChannel(String channel) {
		
	}

	public void dccSendFile(File file, String sender, int i) {
		
	}
}
