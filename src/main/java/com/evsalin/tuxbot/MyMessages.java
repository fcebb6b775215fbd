/*
 * Holds one nick's mailbox of TellThem messages, split into an unread list and a read list, plus a
 * flag for whether the owner has been told about new mail. addMessage queues to the unread list
 * and clears the flag. setAllRead moves everything unread to the read list. Both getters return
 * the live lists, so callers' edits change this mailbox.
 */
package com.evsalin.tuxbot;

import java.io.Serializable;
import java.util.LinkedList;

public class MyMessages implements Serializable {
	/**
	 * A fixed serial ID keeps stored mailboxes readable as long as the fields stay compatible.
	 */
	private static final long serialVersionUID = -8787342932870672829L;
	LinkedList<TellThem> newMessages = new LinkedList<TellThem>();
	LinkedList<TellThem> oldMessages = new LinkedList<TellThem>();
	String nick = "";
	boolean notifiedyet = false;
	
	public MyMessages(){
	}

	public MyMessages(String nick) {
		this.nick = nick;
	}

	public boolean hasBeenNotifiedYet() {
		return notifiedyet;
	}

	public void setHasBeenNotifiedYet(boolean value) {
		notifiedyet = value;
	}

	public LinkedList<TellThem> getNewMessages() {
		return newMessages;
	}

	public LinkedList<TellThem> getOldMessages() {
		return oldMessages;
	}
	public boolean removeMessage(int position){
		// Only positions 0 to size-1 of the read list are removed. Any other value returns false
		// instead of throwing.
		if(position < oldMessages.size()){
			if(position > -1){
				oldMessages.remove(position);
				return true;				
			}
		}
		return false;
	}

	public void addMessage(TellThem what) {
		newMessages.add(what);
		// Any new arrival clears the flag, so the owner is notified again.
		notifiedyet = false;
	}

	/**
	 * Example: with 3 new and 2 old messages, the result is 0 new and 5 old. The three are
	 * appended in arrival order, each marked read.
	 */
	public void setAllRead() {
		// Index stays at 0 because each pass removes the head
		int i = 0;
		while (i < newMessages.size()) {
			TellThem theitem = newMessages.get(i);
			theitem.readMessage();
			oldMessages.add(theitem);
			newMessages.remove(i);
		}
	}

	public void deleteAllRead() {
		oldMessages.clear();

	}

	public void deleteAllNew() {
		newMessages.clear();
	}

	public int newMessageCount() {
		return newMessages.size();
	}

	public int oldMessageCount() {
		return oldMessages.size();
	}

}
