/*
 * Handles chat rows for cat messages. On receipt it sends a read ack under the same three
 * conditions as the other view holders, and a bubble tap posts the plain String "feedCat" on the
 * default EventBus.
 */
package com.hyphenate.easeui.viewholder;

import android.view.View;

import androidx.annotation.NonNull;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.EaseIM;
import com.hyphenate.easeui.interfaces.MessageListItemClickListener;
import com.hyphenate.easeui.modules.chat.interfaces.OnCatChatBubbleClick;
import com.hyphenate.exceptions.HyphenateException;

import org.greenrobot.eventbus.EventBus;

public class EaseCatViewHolder extends EaseChatRowViewHolder {

    private OnCatChatBubbleClick listener;

    public EaseCatViewHolder(@NonNull View itemView, MessageListItemClickListener listener) {
        super(itemView, listener);
    }

    @Override
    public void handleReceiveMessage(EMMessage message) {
        super.handleReceiveMessage(message);
        // The ack is sent only for one-to-one chats that are not yet acked, and only while channel
        // ack is enabled; a HyphenateException is printed and ignored.
        if (EaseIM.getInstance().getConfigsManager().enableSendChannelAck()
                && !message.isAcked()
                && (message.getChatType() == EMMessage.ChatType.Chat)) {
            try {
                EMClient.getInstance().chatManager().ackMessageRead(message.getFrom(), message.getMsgId());
            } catch (HyphenateException e) {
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
        // The event is a bare String, so subscribers to String events receive it and must compare
        // its value themselves.
        EventBus.getDefault().post("feedCat");
    }

    public void setListener(OnCatChatBubbleClick listener) {
        this.listener = listener;
    }
}
