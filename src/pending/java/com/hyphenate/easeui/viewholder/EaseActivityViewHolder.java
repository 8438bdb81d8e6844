/*
 * Handles chat rows for activity messages. On receipt it may send a read ack back to the sender. A
 * bubble tap turns the message's link attribute into a CustomActivityEvent posted on the default
 * EventBus, and sending is passed to the parent unchanged.
 */
package com.hyphenate.easeui.viewholder;

import android.view.View;

import androidx.annotation.NonNull;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.CustomActivityEvent;
import com.hyphenate.easeui.EaseIM;
import com.hyphenate.easeui.interfaces.MessageListItemClickListener;
import com.hyphenate.exceptions.HyphenateException;

import org.greenrobot.eventbus.EventBus;

public class EaseActivityViewHolder extends EaseChatRowViewHolder {

    public EaseActivityViewHolder(@NonNull View itemView, MessageListItemClickListener listener) {
        super(itemView, listener);
    }

    @Override
    public void handleReceiveMessage(EMMessage message) {
        super.handleReceiveMessage(message);
        // The read ack goes out only when channel ack is enabled in the configs, the message is
        // not yet acked, and it is a one-to-one chat, so group and chat room messages are skipped.
        if (EaseIM.getInstance().getConfigsManager().enableSendChannelAck()
                && !message.isAcked()
                && (message.getChatType() == EMMessage.ChatType.Chat)) {
            try {
                EMClient.getInstance().chatManager().ackMessageRead(message.getFrom(), message.getMsgId());
            } catch (HyphenateException e) {
                // A failed ack is printed and swallowed, so the message stays unacked while the
                // row still binds.
                e.printStackTrace();
            }
        }
    }

    @Override
    public void handleSendMessage(EMMessage message) {
        super.handleSendMessage(message);
    }

    @Override
    public void onBubbleClick(EMMessage message) {
        super.onBubbleClick(message);
        try {
            String url = message.getStringAttribute("activity_link_url");
            // A null or empty link ends the tap with no event, and a failed attribute lookup lands
            // in the catch below, which also posts nothing.
            if (url == null || "".equals(url)) {
                return;
            }
            CustomActivityEvent event = new CustomActivityEvent("activity", url);
            // Posts the event through EventBus.getDefault(); only subscribers registered there receive it.
            EventBus.getDefault().post(event);
        } catch (HyphenateException e) {
            e.printStackTrace();
        }
    }
}
