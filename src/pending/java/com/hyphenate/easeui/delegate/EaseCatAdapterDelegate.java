/*
 * Recognizes chat messages whose custom body carries the event "feedCat" and supplies their view.
 * getEaseChatRow builds an EaseChatRowCat with the isSender flag, and createViewHolder wraps a row
 * view in an EaseCatViewHolder tied to the click listener.
 */
package com.hyphenate.easeui.delegate;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.hyphenate.chat.EMCustomMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.interfaces.MessageListItemClickListener;
import com.hyphenate.easeui.viewholder.EaseCatViewHolder;
import com.hyphenate.easeui.viewholder.EaseChatRowViewHolder;
import com.hyphenate.easeui.widget.chatrow.EaseChatRow;
import com.hyphenate.easeui.widget.chatrow.EaseChatRowCat;

public class EaseCatAdapterDelegate extends
        EaseMessageAdapterDelegate<EMMessage, EaseChatRowViewHolder> {
    @Override
    public EaseChatRow getEaseChatRow(ViewGroup parent, boolean isSender) {
        EaseChatRow chatRow;
        chatRow = new EaseChatRowCat(parent.getContext(),isSender);
        return chatRow;
    }

    @Override
    public EaseCatViewHolder createViewHolder(View itemView, MessageListItemClickListener itemClickListener) {
        return new EaseCatViewHolder(itemView, itemClickListener);
    }

    @Override
    public boolean isForViewType(EMMessage item, int position) {
        // The item must not be null. Any message without a custom body, or with a null or empty
        // event, is rejected.
        if (item.getBody() != null && item.getBody() instanceof EMCustomMessageBody){
            String event = ((EMCustomMessageBody)item.getBody()).event();
            // Logs every custom event it inspects at error level, including events it rejects.
            Log.e("EaseCatAdapterDelegate","event: " + event);
            if (!TextUtils.isEmpty(event)){
                // Exact and case-sensitive: "feedCat" matches, "feedcat" does not.
                return "feedCat".equals(event);
            }
        }

        return false;
    }
}
