/*
 * Keeps one XMPP session per process through an eagerly created singleton: it signs the planner in
 * with Smack, sends chat lines and receipts, and routes every incoming body to BusinessHelper.
 * login and closeConnection are synchronized and swap the volatile connection and loginUid
 * together. SendMessage and GetMessage read a snapshot of connection without locking. A single
 * Message-filtered listener is attached before login and calls HandleMessage, which sorts bodies
 * into receipts, JSON chat messages and customer events.
 */
package com.allemex.P.chat;

import com.allemex.P.Cache.ChatCache;
import com.allemex.P.Worker.BusinessHelper;
import com.allemex.P.Worker.FoundationalTools;
import com.allemex.P.utils.URLMacro;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.util.StringUtils;
import org.json.JSONObject;

/**
 * The XMPP session of the logged-in planner (user = planner uid on URLMacro.SERVER_NAME).
 *
 * Received message bodies:
 * - "MessageVerify@<MessageId>": the peer got one of our messages (BusinessHelper.addSendConfirm).
 * - a JSON object: a chat message in the ChatMessage.getSendDictionary form; senderId and
 *   receiverId come from the addresses (BusinessHelper.addReceivedChatMessage).
 * - "<event>@<CustomerWS JSON>": a customer event, acknowledged with the JSON's "CreateDate" (the
 *   packet id when it has none). Events: AddPlanner, EditRiskTest, CustomerRegister,
 *   CustomerInfoChange and SaveHeadImage.
 */
public class XmppConnection {

	/**
	 * Created when the class loads, so getInstance always returns this same object.
	 */
	private static XmppConnection xmppConnection = new XmppConnection();

	public static synchronized XmppConnection getInstance() {
		return xmppConnection;
	}

	private static final String VERIFY_PREFIX = "MessageVerify@";

	/**
	 * Volatile so that the unsynchronized readers, SendMessage, GetMessage and the listener
	 * thread, see the latest session without taking the lock.
	 */
	private volatile XMPPConnection connection = null;
	/**
	 * Set and cleared together with connection. The listener uses it as receiverId when a message
	 * has no to address.
	 */
	private volatile String loginUid = null;

	/**
	 * Lets only Message packets reach the listener, which keeps the cast in processPacket valid.
	 */
	private final PacketFilter messageFilter = new PacketTypeFilter(Message.class);

	private final PacketListener messageListener = new PacketListener() {
		@Override
		public void processPacket(Packet packet) {
			// Any exception, including a JSON parse error from HandleMessage, is logged here and
			// not thrown out of processPacket, so one bad body affects only itself.
			try {
				Message message = (Message) packet;
				// Error replies and messages without a body carry nothing to route.
				if (message.getType() == Message.Type.error || message.getBody() == null) {
					return;
				}
				// parseName keeps the part before '@', so "u123@host/res" gives "u123".
				String senderId = StringUtils.parseName(message.getFrom());
				String receiverId = message.getTo() == null ? loginUid : StringUtils.parseName(message.getTo());
				// The body is trimmed so the prefix and '{' checks in HandleMessage ignore
				// surrounding whitespace.
				HandleMessage(senderId, receiverId, message.getPacketID(), message.getBody().trim());
			} catch (Exception e) {
				FoundationalTools.markException(e);
			}
		}
	};

	/**
	 * Signs in as uid, or does nothing when already signed in as uid. Failures are only logged:
	 * the callers call again every few seconds, so Smack's own reconnection is off.
	 */
	public synchronized void login(String uid, String password, String resource) {
		// A null or empty uid returns without touching the current session.
		if (uid == null || uid.isEmpty()) {
			return;
		}
		XMPPConnection current = connection;
		// The session is reused only when it is connected, authenticated and signed in as the same
		// uid. Otherwise the old one is closed and a fresh one is built.
		if (current != null && current.isConnected() && current.isAuthenticated() && uid.equals(loginUid)) {
			return;
		}
		closeConnection();
		ConnectionConfiguration config = new ConnectionConfiguration(URLMacro.SERVER_HOST,
				URLMacro.SERVER_PORT, URLMacro.SERVER_NAME);
		config.setReconnectionAllowed(false);
		XMPPConnection conn = new XMPPConnection(config);
		try {
			conn.connect();
			// The server pushes stored messages right after login, so the listener comes first,
			// and SendMessage must already see this connection to acknowledge them.
			conn.addPacketListener(messageListener, messageFilter);
			connection = conn;
			loginUid = uid;
			// Bad credentials or a network failure throw here, and the catch then undoes the two
			// fields set just above.
			conn.login(uid, password, resource);
		} catch (Exception e) {
			FoundationalTools.markException(e);
			// With both fields cleared, SendMessage drops messages instead of using a half-open
			// session.
			connection = null;
			loginUid = null;
			try {
				conn.disconnect();
			} catch (Exception ex) {
				FoundationalTools.markException(ex);
			}
		}
	}

	/**
	 * Safe to call when not connected.
	 */
	public synchronized void closeConnection() {
		// The fields are cleared before disconnecting, so other threads stop using the session
		// even if disconnect throws.
		XMPPConnection conn = connection;
		connection = null;
		loginUid = null;
		if (conn != null) {
			try {
				// The listener is detached before disconnecting so it is not left registered on a
				// closed connection.
				conn.removePacketListener(messageListener);
				conn.disconnect();
			} catch (Exception e) {
				FoundationalTools.markException(e);
			}
		}
	}

	/**
	 * Sends body to the user toUid. isReceipt true marks a delivery receipt ("MessageVerify@…"),
	 * sent as a normal message; anything else (null) is a chat line. Without a session the message
	 * is dropped: the write worker sends chat lines again until they are confirmed.
	 */
	public void SendMessage(String toUid, String body, Boolean isReceipt) {
		// The volatile field is read once, so the check and the send use the same session even if
		// login swaps it in between.
		XMPPConnection conn = connection;
		if (conn == null || !conn.isAuthenticated()) {
			FoundationalTools.LogE("XmppConnection", "not signed in, message to " + toUid + " dropped");
			return;
		}
		try {
			// The address is built from the server's service name, so toUid "u42" on service "im"
			// becomes "u42@im". An isReceipt of null or false gives a chat message.
			Message message = new Message(toUid + "@" + conn.getServiceName(),
					Boolean.TRUE.equals(isReceipt) ? Message.Type.normal : Message.Type.chat);
			message.setBody(body);
			conn.sendPacket(message);
		} catch (Exception e) {
			FoundationalTools.markException(e);
		}
	}

	/**
	 * (Re)registers the receive listener on the current session; login already does it.
	 */
	public void GetMessage() {
		// Does nothing without a session. Removing before adding leaves exactly one registration
		// of the listener.
		XMPPConnection conn = connection;
		if (conn != null) {
			conn.removePacketListener(messageListener);
			conn.addPacketListener(messageListener, messageFilter);
		}
	}

	private void HandleMessage(String senderId, String receiverId, String packetId, String body) throws Exception {
		// Order matters: the receipt prefix is tested before the '{' check and before the generic
		// '@' split, because a receipt body also contains '@'.
		BusinessHelper helper = BusinessHelper.getInstance();
		if (body.startsWith(VERIFY_PREFIX)) {
			// For example, "MessageVerify@m-7" gives messageId "m-7".
			String messageId = body.substring(VERIFY_PREFIX.length());
			// Only a message stored here can be confirmed: addSendConfirm's work fails on an
			// unknown id, and that failure stops XmppReaderWorker for good.
			if (ChatCache.getInstance().isMsgReceived(messageId)) {
				helper.addSendConfirm(null, messageId);
			}
			return;
		}
		if (body.startsWith("{")) {
			// A body that starts with '{' but is not valid JSON throws here, and the listener logs
			// it.
			JSONObject json = new JSONObject(body);
			// Addresses taken from the packet overwrite any senderId or receiverId already in the
			// JSON.
			json.put("senderId", senderId);
			json.put("receiverId", receiverId);
			// Acknowledged with its MessageId, the id the sender's addSendConfirm looks up.
			helper.addReceivedChatMessage(json, json.optString("MessageId"));
			return;
		}
		// Event bodies split at the first '@': "CustomerRegister@{...}" gives event
		// "CustomerRegister" and a JSON payload. With no '@', or '@' at index 0, the event is the
		// whole body and the payload is empty, so the message is logged and dropped below.
		int at = body.indexOf('@');
		String event = at > 0 ? body.substring(0, at) : body;
		String payload = at > 0 ? body.substring(at + 1).trim() : "";
		if (!payload.startsWith("{")) {
			FoundationalTools.LogE("XmppConnection", "unknown message from " + senderId + ": " + event);
			return;
		}
		JSONObject json = new JSONObject(payload);
		// A missing or JSON-null CreateDate falls back to the packet id.
		String createDate = json.isNull("CreateDate") ? packetId : json.getString("CreateDate");
		if (event.equals("AddPlanner")) {
			// Each handler gets the receiving uid first and the sending uid second.
			helper.handleCustomerAttentionPlanner(receiverId, senderId, createDate, json);
		} else if (event.equals("EditRiskTest")) {
			helper.handleCustomerRiskTest(receiverId, senderId, createDate, json);
		} else if (event.equals("CustomerRegister")) {
			helper.handleCustomerRegister(receiverId, senderId, createDate, json);
		} else if (event.equals("CustomerInfoChange") || event.equals("SaveHeadImage")) {
			helper.handleUpdateCustomer(receiverId, senderId, createDate, json);
		} else {
			FoundationalTools.LogE("XmppConnection", "unhandled event from " + senderId + ": " + event);
		}
	}
}
