/*
 * Queues IRC "tell"/"sag" requests for a nick and delivers them when that nick next joins or
 * speaks. Channel and private messages are color-stripped and checked by tellThem. A request is
 * parsed into a lowercased recipient and a quoted text, wrapped in a TellThem and filed in
 * awaymessages under the recipient. Each join, channel message or private message then calls
 * sendNewAwayMessages, which relays the nick's unread entries and marks them read. Private
 * messages also page through, check and delete read entries. The map is loaded in the constructor
 * and written back to AWAY_FILE after each change.
 */
package com.evsalin.messenger;

import com.evsalin.tuxbot.MyMessages;
import com.evsalin.tuxbot.TellThem;
import com.evsalin.tuxbot.TuxBot;
import com.evsalin.tuxbot.plugin.TuxPlugin;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedList;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;

import org.jibble.pircbot.Colors;

public class TuxMessenger extends TuxPlugin {

    /**
     * Relative path, so it resolves against the working directory of the bot process.
     */
    private static final String AWAY_FILE = "plugins/TuxBot/away.dat";
    /**
     * Keyed by lowercase nick: addNewMessage receives recipients already lowercased by
     * tellGetRecipient, and every lookup lowercases first. loadAwayMessages replaces the whole
     * map.
     */
    private ConcurrentHashMap<String, MyMessages> awaymessages = new ConcurrentHashMap<String, MyMessages>();
    /**
     * Page size for sendOldAwayMessages; it drives both the slice bounds and the page count.
     */
    int messagesperpage = 5;
    /**
     * tellThem rejects any recipient that contains one of these strings, so "tell bob, hi" is
     * refused because the parsed recipient is "bob,".
     */
    private static String[] bannedCharacters = {",", "<", ".", ">", "$", "@", "@", "#", "$", "%", "&", "*", "(", ")", "+", "=", ":", ";", "\"", "'", "~", "!"};

    public TuxMessenger(TuxBot bot) {
        super(bot);
        // If loading fails, the empty map from the field initializer stays in use.
        loadAwayMessages();
    }

    @Override
    public boolean receiveServerConnections() {
        return false;
    }

    @Override
    public double getVersion() {
        return 1.0;
    }

    @Override
    public String getPluginName() {
        return "TuxMessenger";
    }

    @Override
    public boolean receiveCTCPrequests() {
        return false;
    }

    @Override
    public boolean receiveChannelModes() {
        return false;
    }

    @Override
    public boolean receiveUserModes() {
        return false;
    }

    @Override
    public boolean receiveUnknownLines() {
        return false;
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
    public boolean onAction(String sender, String login, String hostname, String target, String action) {
        return false;
    }

    @Override
    public void onInvite(String targetNick, String sourceNick, String sourceLogin, String sourceHostname, String channel) {
    }

    @Override
    public void onJoin(String channel, String sender, String login, String hostname) {
        // The nick is lowercased here, so the "you have N new messages" notice is addressed to the
        // lowercase form.
        sendNewAwayMessages(sender.toLowerCase());

    }

    @Override
    public void onKick(String channel, String kickerNick, String kickerLogin, String kickerHostname, String recipientNick, String reason) {
    }

    @Override
    public void onMessage(String channel, String sender, String login, String hostname, String message) {
        // The colored original is kept for the stored text; detection, language and recipient
        // parsing use the stripped copy.
        String colormessage = message;
        message = stripColor(message);
        //check to see if the message is "tell (person) (message)" or sag (person) (message)
        if (tellThem(message) && !bot.ignorelist.contains(sender.toLowerCase())) {
            // Example: "can you tell Bob hi" gives recipient "bob".
            String recipient = tellGetRecipient(message);
            String recipmessage = tellGetMessage(colormessage);

            // getLanguage returns "de" for a leading "sag ", so German requests take the second
            // branch and get the "!~de~!" prefix.
            if (this.getLanguage(message).equals("en")) {
                TellThem tellmessage = new TellThem(channel, sender, recipmessage, recipient, System.currentTimeMillis());
                bot.sendNotice(sender, Colors.YELLOW + "Okay, I will tell " + recipient + " that. " + new Date(System.currentTimeMillis()) + ". To check the status of the message just do: /tr check " + recipient);

                this.addNewMessage(tellmessage, recipient);
            } else if (this.getLanguage(message).equals("de")) {

                // Only this branch stores the sender as "nick (login@host)".
                TellThem tellmessage = new TellThem(channel, sender + " (" + login + "@" + hostname + ")", "!~de~!" + recipmessage, recipient, System.currentTimeMillis());
                bot.sendNotice(sender, sender + ": Okay, Ich werde es " + recipient + " sagen. " + new Date(System.currentTimeMillis()) + ". To check the status of the message just do: /tr check " + recipient);
                this.addNewMessage(tellmessage, recipient);
            } else {
                TellThem tellmessage = new TellThem(channel, sender, recipmessage, recipient, System.currentTimeMillis());
                bot.sendNotice(channel, Colors.YELLOW + sender + ": Okay, I will tell " + recipient + " that. " + new Date(System.currentTimeMillis()));

                this.addNewMessage(tellmessage, recipient);
            }
            // The full map is rewritten to disk after every stored request.
            saveAwayMessages();
        }
        // Runs for every channel line, not only requests, so anyone with pending messages gets
        // them as soon as they speak.
        sendNewAwayMessages(sender);

    }

    @Override
    public boolean onNotice(String sourceNick, String sourceLogin, String sourceHostname, String target, String notice) {
        return false;
    }

    @Override
    public void onPart(String channel, String sender, String login, String hostname) {
    }

    @Override
    public boolean onPrivateMessage(String sender, String login, String hostname, String message) {

        String[] parts = message.trim().split(" ");
        String colormessage = message;
        message = stripColor(message);
        // "show" must appear before "message". If "message" is absent, indexOf returns -1 and the
        // test fails. Example: "show messages page 2" ends in "2", giving page index 1.
        if (message.toLowerCase().indexOf("show") > -1 && message.toLowerCase().indexOf("show") < message.toLowerCase().indexOf("message")) {

            String[] wholemessage = message.split(" ");
            try {
                int page = Integer.parseInt(wholemessage[wholemessage.length - 1]);
                // Zero or a negative number falls back to the first page. A non-numeric last word
                // throws and is caught below with the same result.
                if (page > 0) {
                    sendOldAwayMessages(sender, page - 1);
                } else {
                    sendOldAwayMessages(sender);
                }
            } catch (Exception e) {
                sendOldAwayMessages(sender);

            }

        } else if (message.toLowerCase().startsWith("check ")) {
            // "check bob" gives "bob" at index 1. A bare "check " leaves no second word, and the
            // index error is swallowed, so nothing is sent.
            String[] wholemessage = message.split(" ");
            try {
                anyUndeliveredMessages(sender, wholemessage[1].trim());
            } catch (Exception e) {
            }
        } else if (message.toLowerCase().indexOf("delete") > -1 && message.toLowerCase().indexOf("delete") < message.toLowerCase().indexOf("all")) {
            // Only taken when "all" follows "delete". Otherwise the numbered-delete branch below
            // handles it.
            deleteOldAwayMessages(sender);
        } else if (message.toLowerCase().indexOf("delete") > -1) {
            // Commas become spaces so "delete 1,4" and "delete 1, 4" both split into separate
            // number tokens.
            message = message.replaceAll(Matcher.quoteReplacement(","), " ");
            String[] thenumbers = message.split(" ");
            LinkedList<Integer> validnumbers = new LinkedList<Integer>();
            for (int i = 0; i < thenumbers.length; i++) {
                try {
                    // Words that are not integers, including "delete" itself, are silently
                    // skipped.
                    validnumbers.add(Integer.valueOf(thenumbers[i].trim()));
                } catch (Exception e) {
                }
            }

            int[] sendnumbers = new int[validnumbers.size()];
            for (int i = 0; i < validnumbers.size(); i++) {
                // Converts the 1-based numbers shown by sendOldAwayMessages to 0-based indices:
                // "delete 2, 5" gives {1, 4}.
                sendnumbers[i] = validnumbers.get(i) - 1;
            }
            deleteIndividualOldAwayMessages(sender, sendnumbers);

        } else if (tellThem(message) && !bot.ignorelist.contains(sender.toLowerCase())) {
            // Same parsing as in onMessage. The sender's nick is passed where onMessage passes the
            // channel, and replies go by private message instead of notice.
            String recipient = tellGetRecipient(message);
            String recipmessage = tellGetMessage(colormessage);

            if (this.getLanguage(message).equals("en")) {
                TellThem tellmessage = new TellThem(sender, sender, recipmessage, recipient, System.currentTimeMillis());
                bot.sendMessage(sender, Colors.YELLOW + "Okay, I will tell " + recipient + " that. " + new Date(System.currentTimeMillis()) + ". To check the status of the message just do: /tr check " + recipient);
                this.addNewMessage(tellmessage, recipient);
            } else if (this.getLanguage(message).equals("de")) {

                TellThem tellmessage = new TellThem(sender, sender, "!~de~!" + recipmessage, recipient, System.currentTimeMillis());
                bot.sendMessage(sender, Colors.YELLOW + "Okay, Ich werde es " + recipient + " sagen. " + new Date(System.currentTimeMillis()) + ". To check the status of the message just do: /tr check " + recipient);
                this.addNewMessage(tellmessage, recipient);
            } else {
                TellThem tellmessage = new TellThem(sender, sender, recipmessage, recipient, System.currentTimeMillis());

                bot.sendMessage(sender, Colors.YELLOW + "Okay, I will tell " + recipient + " that. " + new Date(System.currentTimeMillis()) + ". To check the status of the message just do: /tr check " + recipient);
                this.addNewMessage(tellmessage, recipient);
            }
            saveAwayMessages();
        }

        // Every private message, command or not, also triggers delivery of the sender's pending
        // messages.
        sendNewAwayMessages(sender);
        return false;
    }

    @Override
    public void onQuit(String sourceNick, String sourceLogin, String sourceHostname, String reason) {
    }

    @Override
    public void onUserMode(String targetNick, String sourceNick, String sourceLogin, String sourceHostname, String mode) {
    }

    /**
     * Synchronized with the other read/delete operations on a nick's messages. The lookup uses the
     * lowercase key, but the notice goes to the nick as passed in.
     */
    private synchronized void sendNewAwayMessages(String nick) {
        String lowernick = nick.toLowerCase();
        MyMessages themessages;
        if (awaymessages.containsKey(lowernick)) {
            themessages = awaymessages.get(lowernick);
            if (themessages.newMessageCount() > 0) {

                LinkedList<TellThem> thenewmessages = themessages.getNewMessages();
                int i = 0;
                // The count is announced once, before the individual messages are relayed.
                bot.sendNotice(nick, nick + ": you have " + thenewmessages.size() + " new messages.");
                for (; i < thenewmessages.size(); i++) {

                    TellThem reminder = thenewmessages.get(i);
                    if (reminder.getMessage().startsWith("!~de~!")) {
                        String theTellMessage = this.stripLanguageCode(reminder.getMessage());
                        // The stored text was wrapped in quotes by tellGetMessage, so the line
                        // reads like: sender: "tell bob hi". Sent on: <date>.
                        bot.sendMessage(reminder.getRecipient(), reminder.getNick() + ": " + theTellMessage + ". Sent on: " + new Date(reminder.getTimeSent()));
                    } else {
                        bot.sendMessage(reminder.getRecipient(), reminder.getNick() + ": " + reminder.getMessage() + ". Sent on: " + new Date(reminder.getTimeSent()));
                    }

                }
                // Marked read only after the whole loop has sent every entry, then persisted
                // below.
                themessages.setAllRead();
                bot.sendMessage(nick, "To view your old messages just type: /tr show messages.  To delete all of your old messages do: /tr delete all.");
                saveAwayMessages();
            }
        }
    }

    private synchronized void sendOldAwayMessages(String nick) {
        sendOldAwayMessages(nick, 0);
    }

    /**
     * Example with 12 old messages and page index 1: i = 5 and lastmessage = 10, so items 6 to 10
     * are listed. pages = 12 / 5 = 2, plus 1 for the remainder, giving "Page 2 of 3". With page
     * index 5, 25 exceeds 12, so the listing restarts at 0 and shows all 12.
     */
    private synchronized void sendOldAwayMessages(String nick, int page) {
        String lowernick = nick.toLowerCase();
        MyMessages themessages;
        // A nick with no entry in the map gets no reply at all. The "no messages" text is only
        // sent when an entry exists but is empty of old messages.
        if (awaymessages.containsKey(lowernick)) {
            themessages = awaymessages.get(lowernick);
            if (themessages.oldMessageCount() > 0) {

                LinkedList<TellThem> theoldmessages = themessages.getOldMessages();
                int i;
                bot.sendMessage(nick, Colors.GREEN + nick + ": you have " + theoldmessages.size() + " old messages.");
                i = page * messagesperpage;
                int lastmessage = page * messagesperpage + messagesperpage;
                if (theoldmessages.size() < page * messagesperpage) {
                    i = 0;
                    lastmessage = theoldmessages.size();
                }
                if (lastmessage > theoldmessages.size()) {
                    lastmessage = theoldmessages.size();
                }

                int pages = theoldmessages.size() / messagesperpage;
                if ((theoldmessages.size() % messagesperpage) > 0) {
                    pages++;
                }
                if (pages == 0) {
                    pages = 1;
                }
                bot.sendMessage(nick, Colors.GREEN + "Page " + (page + 1) + " of " + pages);
                for (; i < lastmessage; i++) {

                    TellThem reminder = theoldmessages.get(i);
                    if (reminder.getMessage().startsWith("!~de~!")) {
                        String theTellMessage = this.stripLanguageCode(reminder.getMessage());
                        // The number shown is i + 1, which is the 1-based form that the delete
                        // command converts back with - 1.
                        bot.sendMessage(reminder.getRecipient(), Colors.BLUE + "" + (i + 1) + ". " + Colors.GREEN + reminder.getNick() + ": " + theTellMessage + ". Sent: " + new Date(reminder.getTimeSent()));
                    } else {
                        bot.sendMessage(reminder.getRecipient(), Colors.BLUE + "" + (i + 1) + ". " + Colors.GREEN + reminder.getNick() + ": " + reminder.getMessage() + ". Sent: " + new Date(reminder.getTimeSent()));
                    }
                }

                if (pages > 1) {
                    bot.sendMessage(nick, Colors.GREEN + "To show more messages do: /tr show message page X");
                }
                bot.sendMessage(nick, Colors.GREEN + "To delete your old messages: /tr delete <number>. To delete several at a time: /tr delete 1, 4, etc.");
                bot.sendMessage(nick, Colors.GREEN + "To delete all of them do: /tr delete all");


            } else {
                bot.sendMessage(nick, Colors.RED + "You have no messages.");
            }
        }
    }

    /**
     * Removes all read entries at once. The map is saved whether or not anything was deleted, but
     * only when the nick has an entry.
     */
    private synchronized void deleteOldAwayMessages(String nick) {
        String lowernick = nick.toLowerCase();
        MyMessages themessages;
        if (awaymessages.containsKey(lowernick)) {
            themessages = awaymessages.get(lowernick);
            if (themessages.oldMessageCount() > 0) {

                themessages.deleteAllRead();
                bot.sendMessage(nick, Colors.GREEN + "All your old messages have been deleted.");

            } else {
                bot.sendMessage(nick, Colors.RED + "You don't have any messages to delete.");
            }
            saveAwayMessages();
        }
    }

    /**
     * Expects nick already lowercased, as tellGetRecipient provides. The first message for a nick
     * creates its MyMessages container.
     */
    private void addNewMessage(TellThem themessage, String nick) {
        MyMessages themessages;
        if (awaymessages.containsKey(nick)) {
            themessages = awaymessages.get(nick);
            themessages.addMessage(themessage);
        } else {
            themessages = new MyMessages(nick);
            themessages.addMessage(themessage);
            awaymessages.put(nick, themessages);
        }
    }

    /**
     * Reports which of the recipient's unread messages came from nick. Each stored sender is also
     * printed to standard output.
     */
    private void anyUndeliveredMessages(String nick, String recipient) {
        String lowerrecipient = recipient.toLowerCase();
        boolean anymessages = false;
        MyMessages themessages;
        if (awaymessages.containsKey(lowerrecipient)) {
            themessages = awaymessages.get(lowerrecipient);
            if (themessages.newMessageCount() > 0) {

                LinkedList<TellThem> thenewmessages = themessages.getNewMessages();

                for (int i = 0; i < thenewmessages.size(); i++) {

                    TellThem reminder = thenewmessages.get(i);
                    System.out.println(reminder.getNick().toLowerCase());
                    // A message counts as from nick if its stored sender is nick or starts with
                    // "nick (", compared in lowercase.
                    if (reminder.getNick().toLowerCase().startsWith(nick.toLowerCase() + " (") || reminder.getNick().equalsIgnoreCase(nick)) {
                        anymessages = true;
                        bot.sendMessage(nick, Colors.GREEN + "The message: " + (reminder.getMessage().startsWith("!~de~!") ? this.stripLanguageCode(reminder.getMessage()) : reminder.getMessage()) + ". Has not been delivered yet.");
                    }
                }
            }
            // Sent only when the recipient has an entry in the map. An unknown recipient produces
            // no reply.
            if (anymessages == false) {
                bot.sendMessage(nick, Colors.GREEN + "All messages to " + lowerrecipient + " from you have been delivered.");
            }
        }
    }

    private synchronized void deleteIndividualOldAwayMessages(String nick, int[] messages) {
        // Sorts the caller's array in place. The descending removal loop and the duplicate check
        // below both depend on this order.
        Arrays.sort(messages);
        String lowernick = nick.toLowerCase();
        MyMessages themessages;
        if (awaymessages.containsKey(lowernick)) {
            themessages = awaymessages.get(lowernick);
            if (themessages.oldMessageCount() > 0) {

                // Example: "delete 1, 3" arrives as indices {0, 2}. Index 2 is removed first, then
                // 0, so each removal still hits the message that was listed. A number listed
                // twice is removed once.
                for (int i = (messages.length - 1); i >= 0; i--) {
                    if (i > 0 && messages[i] == messages[i - 1]) {
                        continue;
                    }

                    // Index semantics belong to MyMessages.removeMessage. The loop passes each
                    // distinct, sorted index once.
                    themessages.removeMessage(messages[i]);

                }
                bot.sendMessage(nick, Colors.GREEN + "The selected messages have been deleted.");

            } else {
                bot.sendMessage(nick, Colors.RED + "You don't have any messages to delete.");
            }
            saveAwayMessages();
        }
    }

    private String getLanguage(String message) {
        // "sag " must begin the line, while "erinnere mich in" may appear anywhere. Everything
        // else is treated as English.
        if (message.toLowerCase().startsWith("sag ") || message.toLowerCase().indexOf("erinnere mich in") > -1) {
            return "de";
        }
        return "en";
    }

    @SuppressWarnings("unchecked")
    private void loadAwayMessages() {
        try {
            // Reads the whole map as one serialized object. The cast is unchecked, so the file
            // must contain the type written by saveAwayMessages.
            ObjectInputStream in = new ObjectInputStream(new FileInputStream(new File(AWAY_FILE)));
            awaymessages = (ConcurrentHashMap<String, MyMessages>) in.readObject();
            in.close();
        } catch (Exception e) {
            // Any failure, including a missing file on first run, is only printed, and the
            // constructor continues with the empty map.
            System.out.println("Couldn't load away messages: " + e);
        }
    }

    private void saveAwayMessages() {
        try {
            // Each save rewrites the whole file with the full map. A failure is printed.
            ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(AWAY_FILE)));
            out.writeObject(awaymessages);
            out.flush();
            out.close();
        } catch (Exception e) {
            System.out.println("Couldn't save away messages: " + e);
        }
    }

    private String tellGetMessage(String message) {
        // Quotes the entire line, request prefix included: "tell bob hi" is stored as "\"tell bob
        // hi\"".
        return "\"" + message + "\"";
    }

    private String tellGetRecipient(String message) {
        if (message.toLowerCase().indexOf("tell ") < 0) {
            // With no "tell " present, the recipient is taken after "sag ". It is the word up to
            // the next space, or the rest of the line when no text follows it.
            String recipient = message.substring(message.toLowerCase().indexOf("sag ") + 4);
            recipient = recipient.indexOf(" ") > -1 ? recipient.substring(0, recipient.indexOf(" ")) : recipient;
            return recipient.toLowerCase();
        } else {

            // The offset 5 skips "tell ". Example: "cn yu tell Amy see you" gives "Amy see you",
            // then "Amy", then "amy".
            String recipient = message.substring(message.toLowerCase().indexOf("tell ") + 5);
            recipient = recipient.indexOf(" ") > -1 ? recipient.substring(0, recipient.indexOf(" ")) : recipient;
            return recipient.toLowerCase();
        }
    }

    private boolean tellThem(String message) {
        // Only these exact leading phrases, compared in lowercase, count as a request. A "tell"
        // later in the line is ignored.
        if (message.toLowerCase().startsWith("tell ") || message.toLowerCase().startsWith("can you tell ") || message.toLowerCase().startsWith("cn you tell ") || message.toLowerCase().startsWith("can yu tell ") || message.toLowerCase().startsWith("cn yu tell ") || message.toLowerCase().startsWith("sag ")) {
            String recipient = tellGetRecipient(message);
            // Rejects common words that follow "tell" in ordinary chat, and the bot's own nick, so
            // "tell me about it" is not queued.
            if (recipient.toLowerCase().equals("me") || recipient.toLowerCase().equals("them") || recipient.toLowerCase().equals("her") || recipient.toLowerCase().equals("him") || recipient.toLowerCase().equals("it") || recipient.toLowerCase().equals("why") || recipient.toLowerCase().equals("you") || recipient.toLowerCase().equals("us") || recipient.toLowerCase().equals("us...") || recipient.toLowerCase().equals("your") || recipient.toLowerCase().equals("the") || recipient.toLowerCase().equals("what") || recipient.toLowerCase().equals("only") || recipient.toLowerCase().equals(bot.getNick().toLowerCase())) {
                return false;
            }
            for (int i = 0; i < TuxMessenger.bannedCharacters.length; i++) {
                if (recipient.indexOf(TuxMessenger.bannedCharacters[i]) > -1) {
                    return false;
                }
            }
            return true;
        } else {
            return false;
        }
    }

    private String stripColor(String message) {
        // Strips IRC color and formatting codes so the prefix and keyword checks see plain text.
        return Colors.removeFormattingAndColors(message);
    }

    private String stripLanguageCode(String message) {
        // 6 is the length of the "!~de~!" prefix. Each caller checks startsWith first.
        return message.substring(6);
    }
}
