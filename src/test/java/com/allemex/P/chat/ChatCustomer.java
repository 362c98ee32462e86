/*
 * Plays a customer on the tests' chat server through a Smack XMPPConnection. The connection's
 * listener thread puts incoming message packets that have a body into inbox, and answers JSON
 * bodies at once with a receipt while acknowledge is on. next() drains inbox on the test thread
 * while the app's looper runs. Construct, use, then close, which disconnects.
 */
package com.allemex.P.chat;

import com.allemex.P.AppTestSupport;
import com.allemex.P.utils.URLMacro;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.json.JSONObject;

import java.util.UUID;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * The other end of a chat: a customer's client on the tests' chat server, sending and reading what
 * the customer app does (ChatMessage.getSendDictionary JSON, "MessageVerify@<id>" receipts).
 */
public final class ChatCustomer implements AutoCloseable {
    final String id;
    /** Whether a chat message that comes in is acknowledged, as the customer app does. */
    volatile boolean acknowledge = true;
    private final XMPPConnection conn;
    private long lastTime;
    private final LinkedBlockingQueue<Message> inbox = new LinkedBlockingQueue<>();

    /** Signs the customer in (any password: the server's sign-in is open). */
    public ChatCustomer(String id) throws Exception {
        this.id = id;
        conn = new XMPPConnection(new ConnectionConfiguration(URLMacro.SERVER_HOST, URLMacro.SERVER_PORT, URLMacro.SERVER_NAME));
        conn.connect();
        // Registered before login, so messages delivered right after sign-in reach the listener.
        conn.addPacketListener(p -> {
            Message m = (Message) p;
            // Packets without a body are skipped, so every entry in inbox has a non-null body,
            // which next() relies on.
            if (m.getBody() == null)
                return;
            inbox.add(m);
            // Only bodies starting with '{' are chat JSON; receipts and other commands are queued
            // but not answered. The receipt goes to the sender's id, the part of its address
            // before '@'.
            if (acknowledge && m.getBody().startsWith("{"))
                try {
                    send(m.getFrom().split("@")[0], "MessageVerify@" + new JSONObject(m.getBody()).getString("MessageId"));
                } catch (Exception e) {
                    // Thrown on the connection's listener thread, not on the test's.
                    throw new IllegalStateException(e);
                }
        }, new PacketTypeFilter(Message.class));
        conn.login(id, "customer", "test");
    }

    /** Sends a chat message of the customer app to the planner; returns its MessageId. */
    public String sendChat(String plannerId, int mediaType, String content) {
        String messageId = UUID.randomUUID().toString();
        JSONObject json = new JSONObject();
        try {
            // Keeps times strictly increasing: two sends in the same millisecond t get t and t+1,
            // so every message has a distinct, ordered time.
            lastTime = Math.max(System.currentTimeMillis(), lastTime + 1);
            json.put("MessageId", messageId).put("mediaType", mediaType).put("time", lastTime)
                    .put("content", content);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        send(plannerId, json.toString());
        return messageId;
    }

    public void send(String toId, String body) {
        Message m = new Message(toId + "@" + URLMacro.SERVER_NAME, Message.Type.chat);
        m.setBody(body);
        conn.sendPacket(m);
    }

    /**
     * The next message body that starts with prefix (earlier ones are dropped), or null after the
     * time; the app's main looper runs meanwhile.
     */
    public String next(String prefix, long millis) {
        // A one-element array lets the lambda hand the body out.
        String[] found = new String[1];
        AppTestSupport.waitFor(() -> {
            // Each poll removes its message, so bodies that don't match the prefix are gone for
            // later calls.
            for (Message m = inbox.poll(); m != null; m = inbox.poll())
                if (m.getBody().startsWith(prefix)) {
                    found[0] = m.getBody();
                    return true;
                }
            return false;
        }, millis);
        return found[0];
    }

    /** The next chat message (JSON) that comes in, or null after the time. */
    JSONObject nextChat(long millis) throws Exception {
        String body = next("{", millis);
        return body == null ? null : new JSONObject(body);
    }

    @Override
    public void close() {
        conn.disconnect();
    }
}
