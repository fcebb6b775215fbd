/*
 * Serializable record of one stored message: channel, sender nick, text, recipient and send time,
 * plus a flag for whether it is still unread. All fields except the flag are set once in the
 * constructor.
 */
package com.evsalin.tuxbot;

import java.io.Serializable;

public class TellThem implements Serializable {
	
	private long timesent;
	private String channel;
	private String nick;
	private String message;
	private String recipient;
	/**
	 * Starts true. MyMessages.setAllRead flips it through readMessage when moving the message to
	 * the read list.
	 */
	private boolean newmessage = true;
	
	public TellThem(String channel, String nick, String message, String recipient, long timesent) {
		this.channel = channel;
		this.nick = nick;
		this.message = message;
		this.recipient = recipient;
		// The time is stored exactly as given. No unit or clock is enforced here.
		this.timesent = timesent;
	}
	
	public String getChannel() {
		return channel;
	}
	
	public String getNick() {
		return nick;
	}
	
	public String getMessage() {
		return message;
	}
	
	public String getRecipient() {
		return recipient;
	}
	
	public long getTimeSent() {
		return timesent;
	}
	
	public boolean isNewMessage(){
		return newmessage;
	}
	
	public void readMessage(){
		newmessage = false;
	}
	
	/**
	 * This only resets the flag. It does not move the message back to a MyMessages unread list.
	 */
	public void unreadMessage(){
		newmessage = true;
	}
	
	
	
}
