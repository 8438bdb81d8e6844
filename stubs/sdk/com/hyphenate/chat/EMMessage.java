// Stand-in for the Hyphenate IM SDK: a message with its receiver and body.
package com.hyphenate.chat;

public class EMMessage {
    public enum Type { TXT, CUSTOM, CMD }

    private final Type type;
    private String to;
    private EMMessageBody body;

    private EMMessage(Type type) {
        this.type = type;
    }

    public static EMMessage createSendMessage(Type type) {
        return new EMMessage(type);
    }

    public Type getType() {
        return type;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public EMMessageBody getBody() {
        return body;
    }

    public void addBody(EMMessageBody body) {
        this.body = body;
    }
}
