/*
 * Recognizes chat messages whose custom body carries the event "fingerGuessing" and supplies their
 * view. getEaseChatRow builds an EaseFingerChatRow with the isSender flag, and createViewHolder
 * wraps a row view in an EaseFingerViewHolder tied to the click listener.
 */
package com.hyphenate.easeui.delegate;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.hyphenate.chat.EMCustomMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.interfaces.MessageListItemClickListener;
import com.hyphenate.easeui.viewholder.EaseChatRowViewHolder;
import com.hyphenate.easeui.viewholder.EaseFingerViewHolder;
import com.hyphenate.easeui.widget.chatrow.EaseChatRow;
import com.hyphenate.easeui.widget.chatrow.EaseFingerChatRow;

public class EaseFingerAdapterDelegate extends
        EaseMessageAdapterDelegate<EMMessage, EaseChatRowViewHolder> {

    @Override
    public EaseChatRowViewHolder createViewHolder(View itemView, MessageListItemClickListener itemClickListener) {
        return new EaseFingerViewHolder(itemView, itemClickListener);
    }

    @Override
    public EaseChatRow getEaseChatRow(ViewGroup parent, boolean isSender) {
        EaseChatRow chatRow;
        chatRow = new EaseFingerChatRow(parent.getContext(), isSender);
        return chatRow;
    }

    @Override
    public boolean isForViewType(EMMessage item, int position) {
        // The item must not be null. A missing or non-custom body, or a null or empty event, gives
        // false. Each inspected event is logged at error level.
        if (item.getBody() != null && item.getBody() instanceof EMCustomMessageBody) {
            String event = ((EMCustomMessageBody) item.getBody()).event();
            Log.e("EaseCatAdapterDelegate", "event: " + event);
            if (!TextUtils.isEmpty(event)) {
                // Exact and case-sensitive: "fingerGuessing" matches, "fingerguessing" does not.
                return "fingerGuessing".equals(event);
            }
        }
        return false;
    }
}
