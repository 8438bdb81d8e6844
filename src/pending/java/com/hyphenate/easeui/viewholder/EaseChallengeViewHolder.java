/*
 * Handles chat rows for challenge messages, sending a read ack on receipt as the sibling view
 * holders do. A bubble tap chooses which EventBus event to post by comparing the message's title
 * attribute with two fixed strings.
 */
package com.hyphenate.easeui.viewholder;

import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.ChallengeAnswerEvent;
import com.hyphenate.easeui.EaseIM;
import com.hyphenate.easeui.interfaces.MessageListItemClickListener;
import com.hyphenate.exceptions.HyphenateException;

import org.greenrobot.eventbus.EventBus;

public class EaseChallengeViewHolder extends EaseChatRowViewHolder {

    public EaseChallengeViewHolder(@NonNull View itemView, MessageListItemClickListener listener) {
        super(itemView, listener);
    }

    @Override
    public void handleReceiveMessage(EMMessage message) {
        super.handleReceiveMessage(message);
        // Acks only unacked one-to-one messages while channel ack is enabled.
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
        try {
            String title = message.getStringAttribute("title");
            // The url falls back to an empty string, so a missing url never stops the tap, while
            // title has no default.
            String url = message.getStringAttribute("url", "");

            if (title == null || TextUtils.isEmpty(title)) {
                return;
            }
            // Matching is exact: the first fixed title posts the String "challenge_ask", the
            // second posts a ChallengeAnswerEvent, and any other title posts nothing.
            if ("亲爱的，我发起了默契挑战，快点击回答吧。".equals(title)) {
                EventBus.getDefault().post("challenge_ask");
            } else if ("我完成了默契挑战，点击查看结果。".equals(title)) {
                // A missing id attribute yields 0, so the event then carries id 0 together with
                // the url, which may be empty.
                int id = message.getIntAttribute("id", 0);
                ChallengeAnswerEvent event = new ChallengeAnswerEvent(title, id, url);
                EventBus.getDefault().post(event);
            }
        } catch (HyphenateException e) {
            e.printStackTrace();
        }
    }
}
