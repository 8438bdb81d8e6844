// Stand-in for the Hyphenate IM SDK: a message with its sender, receiver, body, state flags and
// attributes (strings, numbers, booleans, JSON).
package com.hyphenate.chat;

import com.hyphenate.chat.adapter.message.EMAMessage;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class EMMessage {
    public enum Type { TXT, IMAGE, VIDEO, LOCATION, VOICE, FILE, CMD, CUSTOM }

    public enum Direct { SEND, RECEIVE }

    public enum Status { SUCCESS, FAIL, INPROGRESS, CREATE }

    private Type type;
    private String msgId = UUID.randomUUID().toString();
    private long msgTime = System.currentTimeMillis();
    private long localTime = msgTime;
    private String from;
    private String to;
    private EMMessageBody body;
    private Direct direct = Direct.SEND;
    private Status status = Status.CREATE;
    private boolean acked;
    private boolean delivered;
    private boolean listened;
    private boolean unread;
    private boolean needGroupAck;
    private final Map<String, Object> attributes = new HashMap<>();

    /** An empty message over the SDK's native one (its type and body are set later). */
    public EMMessage(EMAMessage message) {
        // The native message is ignored in this stub, unlike the SDK, whose EMMessage reads all
        // its fields from it.
        this.type = Type.TXT;
    }

    private EMMessage(Type type, Direct direct) {
        this.type = type;
        this.direct = direct;
        if (direct == Direct.SEND) from = EMClient.getInstance().getCurrentUser();
        else {
            to = EMClient.getInstance().getCurrentUser();
            unread = true;
        }
    }

    public static EMMessage createSendMessage(Type type) {
        return new EMMessage(type, Direct.SEND);
    }

    public static EMMessage createReceiveMessage(Type type) {
        return new EMMessage(type, Direct.RECEIVE);
    }

    public Type getType() { return type; }

    public String getMsgId() { return msgId; }

    public void setMsgId(String msgId) { this.msgId = msgId; }

    public long getMsgTime() { return msgTime; }

    public void setMsgTime(long msgTime) { this.msgTime = msgTime; }

    public long localTime() { return localTime; }

    public void setLocalTime(long localTime) { this.localTime = localTime; }

    public String getFrom() { return from; }

    public void setFrom(String from) { this.from = from; }

    public String getTo() { return to; }

    public void setTo(String to) { this.to = to; }

    /** The other side of a one-to-one chat. */
    public String conversationId() { return direct == Direct.SEND ? to : from; }

    public EMMessageBody getBody() { return body; }

    public void addBody(EMMessageBody body) { this.body = body; }

    public Direct direct() { return direct; }

    public void setDirection(Direct direct) { this.direct = direct; }

    public Status status() { return status; }

    public void setStatus(Status status) { this.status = status; }

    public boolean isAcked() { return acked; }

    public void setAcked(boolean acked) { this.acked = acked; }

    public boolean isDelivered() { return delivered; }

    public void setDelivered(boolean delivered) { this.delivered = delivered; }

    public boolean isListened() { return listened; }

    public void setListened(boolean listened) { this.listened = listened; }

    public boolean isUnread() { return unread; }

    public void setUnread(boolean unread) { this.unread = unread; }

    public boolean isNeedGroupAck() { return needGroupAck; }

    public void setIsNeedGroupAck(boolean needGroupAck) { this.needGroupAck = needGroupAck; }

    public void setAttribute(String name, String value) { attributes.put(name, value); }

    public void setAttribute(String name, int value) { attributes.put(name, value); }

    public void setAttribute(String name, boolean value) { attributes.put(name, value); }

    public void setAttribute(String name, org.json.JSONObject value) { attributes.put(name, value); }

    public void setAttribute(String name, org.json.JSONArray value) { attributes.put(name, value); }

    /**
     * A missing attribute gives null in this stub, unlike the SDK, which throws
     * HyphenateException.
     */
    public String getStringAttribute(String name) {
        Object value = attributes.get(name);
        return value == null ? null : value.toString();
    }

    public int getIntAttribute(String name, int defaultValue) {
        Object value = attributes.get(name);
        return value instanceof Integer ? (Integer) value : defaultValue;
    }

    public Map<String, Object> ext() { return new HashMap<>(attributes); }
}
