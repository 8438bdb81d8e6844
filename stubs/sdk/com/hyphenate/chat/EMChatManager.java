// Stand-in for the Hyphenate IM SDK: a message sent (but a command) is stored in the conversation with its receiver
// (the sender's, for a message that reaches this device) and, when it is sent to the user signed in
// here, handed to the listeners as the IM server would deliver it.
package com.hyphenate.chat;

import com.hyphenate.EMMessageListener;
import com.hyphenate.EMValueCallBack;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EMChatManager {
    private final Map<String, EMConversation> conversations = new HashMap<>();
    private final List<EMMessageListener> listeners = new ArrayList<>();

    public void sendMessage(EMMessage message) {
        List<EMMessageListener> told;
        synchronized (this) {
            boolean toMe = message.getTo() != null && message.getTo().equals(EMClient.getInstance().getCurrentUser());
            if (toMe) {
                message.setDirection(EMMessage.Direct.RECEIVE);
                message.setUnread(true);
            }
            // command messages only reach the listeners: the IM keeps them out of conversations
            if (message.getType() != EMMessage.Type.CMD) getConversation(toMe ? message.getFrom() : message.getTo()).appendMessage(message);
            told = toMe ? new ArrayList<>(listeners) : Collections.emptyList();
        }
        for (EMMessageListener listener : told) {
            if (message.getType() == EMMessage.Type.CMD) listener.onCmdMessageReceived(Collections.singletonList(message));
            else listener.onMessageReceived(Collections.singletonList(message));
        }
    }

    public synchronized EMConversation getConversation(String id) {
        EMConversation conversation = conversations.get(id);
        if (conversation == null) {
            conversation = new EMConversation(id);
            conversations.put(id, conversation);
        }
        return conversation;
    }

    /**
     * Always creates the conversation. Hyphenate's SDK gives null when createIfNotExists is false
     * and none exists.
     */
    public EMConversation getConversation(String id, EMConversation.EMConversationType type, boolean createIfNotExists) {
        return getConversation(id);
    }

    /** The server's history of the conversation: a page before the cursor (a message id), the next cursor with it. */
    public void asyncFetchHistoryMessage(String conversationId, EMConversation.EMConversationType type, int pageSize,
                                         String startMsgId, EMValueCallBack<EMCursorResult<EMMessage>> callBack) {
        // Answered at once, on the calling thread, from memory. Hyphenate's SDK fetches from its
        // server and answers on another thread.
        List<EMMessage> page = getConversation(conversationId).loadMoreMsgFromDB(startMsgId, pageSize);
        callBack.onSuccess(new EMCursorResult<>(page, page.isEmpty() ? "" : page.get(0).getMsgId()));
    }

    /** Puts messages (e.g. restored ones) into their conversations, without telling the listeners. */
    public synchronized void importMessages(List<EMMessage> messages) {
        for (EMMessage message : messages) getConversation(message.conversationId()).appendMessage(message);
    }

    public synchronized void addMessageListener(EMMessageListener listener) {
        listeners.add(listener);
    }

    public synchronized void removeMessageListener(EMMessageListener listener) {
        listeners.remove(listener);
    }
}
