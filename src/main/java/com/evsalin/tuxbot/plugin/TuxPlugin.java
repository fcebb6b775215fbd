/*
 * Defines the callbacks a chat plug-in can receive from TuxBot. The constructor stores the bot,
 * and four abstract methods name the plug-in, give its version and say which messages it wants.
 * Every event method has an empty body and every boolean method returns false, so a subclass such
 * as LogBot or PieSpy overrides only the events it handles. The five receive methods also default
 * to false.
 */
package com.evsalin.tuxbot.plugin;

import java.util.LinkedList;

import org.jibble.pircbot.User;

import com.evsalin.tuxbot.TuxBot;

/**
 * Base of the chat plug-ins that TuxBot loads. TuxBot hands each callback on to the plug-ins as
 * loadPlugins sorted them; a plug-in overrides the ones it needs, and the rest do nothing.
 */
public abstract class TuxPlugin {
	/**
	 * The bot that loaded this plug-in, through which it speaks.
	 */
	protected TuxBot bot;

	/**
	 * Subclasses must pass the bot on, because their callbacks reach settings and helpers through
	 * this field. LogBot calls bot.psGetConfig on each logged event, and PieSpy calls
	 * bot.stripColor on each line, so a null bot would fail there.
	 */
	public TuxPlugin(TuxBot bot) {
		this.bot = bot;
	}

	/**
	 * A short name that LogBot and PieSpy each return as a constant.
	 */
	public abstract String getPluginName();

	public abstract double getVersion();

	/**
	 * True for a plug-in that sees every message; false for one that gets only the messages that
	 * start with a word from getCommandList.
	 */
	public abstract boolean processAllMessages();

	/**
	 * The command words this plug-in answers to. LogBot and PieSpy, which both process all
	 * messages, return null here.
	 */
	public abstract LinkedList<String> getCommandList();

	/**
	 * Opt-in flags that are each false unless overridden. LogBot and PieSpy leave all five as they
	 * are.
	 */
	public boolean receiveServerConnections() {
		return false;
	}

	public boolean receiveCTCPrequests() {
		return false;
	}

	public boolean receiveChannelModes() {
		return false;
	}

	public boolean receiveUserModes() {
		return false;
	}

	public boolean receiveUnknownLines() {
		return false;
	}

	/**
	 * Channel chat has no return value, unlike the private-message, action and notice callbacks
	 * below. LogBot logs the colour-stripped line here, and PieSpy links the speaker to the player
	 * addressed or replied to.
	 */
	public void onMessage(String channel, String sender, String login, String hostname, String message) {
	}

	/**
	 * Returns false unless overridden. onAction and onNotice share this default.
	 */
	public boolean onPrivateMessage(String sender, String login, String hostname, String message) {
		return false;
	}

	public boolean onAction(String sender, String login, String hostname, String target, String action) {
		return false;
	}

	public boolean onNotice(String sourceNick, String sourceLogin, String sourceHostname, String target, String notice) {
		return false;
	}

	/**
	 * LogBot writes joins, quits and kicks through this hook and the two after it. The tests show
	 * the channel arriving as #main.
	 */
	public void onJoin(String channel, String sender, String login, String hostname) {
	}

	public void onPart(String channel, String sender, String login, String hostname) {
	}

	public void onQuit(String sourceNick, String sourceLogin, String sourceHostname, String reason) {
	}

	public void onKick(String channel, String kickerNick, String kickerLogin, String kickerHostname, String recipientNick, String reason) {
	}

	public void onInvite(String targetNick, String sourceNick, String sourceLogin, String sourceHostname, String channel) {
	}

	public void onPing(String sourceNick, String sourceLogin, String sourceHostname, String target, String pingValue) {
	}

	public void onFinger(String sourceNick, String sourceLogin, String sourceHostname, String target) {
	}

	public void onNickChange(String oldNick, String login, String hostname, String newNick) {
	}

	public void onTopic(String channel, String topic, String setBy, long date, boolean changed) {
	}

	public void onChannelInfo(String channel, int userCount, String topic) {
	}

	/**
	 * Each User carries the name of an online player as its nick.
	 */
	public void onUserList(String channel, User[] users) {
	}

	public void onConnect() {
	}

	public void onServerPing(String response) {
	}

	public void onServerResponse(int code, String response) {
	}

	public void onUnknown(String line) {
	}

	/**
	 * One method per kind of mode change follows, each with an empty body, so a subclass overrides
	 * just the changes it cares about.
	 */
	public void onUserMode(String targetNick, String sourceNick, String sourceLogin, String sourceHostname, String mode) {
	}

	public void onMode(String channel, String sourceNick, String sourceLogin, String sourceHostname, String mode) {
	}

	public void onOp(String channel, String sourceNick, String sourceLogin, String sourceHostname, String recipient) {
	}

	public void onDeop(String channel, String sourceNick, String sourceLogin, String sourceHostname, String recipient) {
	}

	public void onVoice(String channel, String sourceNick, String sourceLogin, String sourceHostname, String recipient) {
	}

	public void onDeVoice(String channel, String sourceNick, String sourceLogin, String sourceHostname, String recipient) {
	}

	public void onSetChannelKey(String channel, String sourceNick, String sourceLogin, String sourceHostname, String key) {
	}

	public void onRemoveChannelKey(String channel, String sourceNick, String sourceLogin, String sourceHostname, String key) {
	}

	public void onSetChannelLimit(String channel, String sourceNick, String sourceLogin, String sourceHostname, int limit) {
	}

	public void onRemoveChannelLimit(String channel, String sourceNick, String sourceLogin, String sourceHostname) {
	}

	public void onSetChannelBan(String channel, String sourceNick, String sourceLogin, String sourceHostname, String hostmask) {
	}

	public void onRemoveChannelBan(String channel, String sourceNick, String sourceLogin, String sourceHostname, String hostmask) {
	}

	public void onSetTopicProtection(String channel, String sourceNick, String sourceLogin, String sourceHostname) {
	}

	public void onRemoveTopicProtection(String channel, String sourceNick, String sourceLogin, String sourceHostname) {
	}

	public void onSetNoExternalMessages(String channel, String sourceNick, String sourceLogin, String sourceHostname) {
	}

	public void onRemoveNoExternalMessages(String channel, String sourceNick, String sourceLogin, String sourceHostname) {
	}

	public void onSetInviteOnly(String channel, String sourceNick, String sourceLogin, String sourceHostname) {
	}

	public void onRemoveInviteOnly(String channel, String sourceNick, String sourceLogin, String sourceHostname) {
	}

	public void onSetModerated(String channel, String sourceNick, String sourceLogin, String sourceHostname) {
	}

	public void onRemoveModerated(String channel, String sourceNick, String sourceLogin, String sourceHostname) {
	}

	public void onSetPrivate(String channel, String sourceNick, String sourceLogin, String sourceHostname) {
	}

	public void onRemovePrivate(String channel, String sourceNick, String sourceLogin, String sourceHostname) {
	}

	public void onSetSecret(String channel, String sourceNick, String sourceLogin, String sourceHostname) {
	}

	public void onRemoveSecret(String channel, String sourceNick, String sourceLogin, String sourceHostname) {
	}
}
