/*
 * Recognizes chat messages whose custom body carries the event "activity" and supplies their view.
 * getEaseChatRow builds an EaseActivityRow, passing the isSender flag through, and
 * createViewHolder wraps a row view in an EaseActivityViewHolder tied to the click listener.
 */
package com.hyphenate.easeui.delegate;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.hyphenate.chat.EMCustomMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.interfaces.MessageListItemClickListener;
import com.hyphenate.easeui.viewholder.EaseActivityViewHolder;
import com.hyphenate.easeui.viewholder.EaseChatRowViewHolder;
import com.hyphenate.easeui.widget.chatrow.EaseActivityRow;
import com.hyphenate.easeui.widget.chatrow.EaseChatRow;

public class EaseActivityAdapterDelegate extends
        EaseMessageAdapterDelegate<EMMessage, EaseChatRowViewHolder> {


    @Override
    public EaseChatRowViewHolder createViewHolder(View itemView, MessageListItemClickListener itemClickListener) {
        return new EaseActivityViewHolder(itemView, itemClickListener);
    }

    @Override
    public EaseChatRow getEaseChatRow(ViewGroup parent, boolean isSender) {
        EaseChatRow chatRow;
        chatRow = new EaseActivityRow(parent.getContext(), isSender);
        return chatRow;
    }

    @Override
    public boolean isForViewType(EMMessage item, int position) {
        // The item must not be null. A missing or non-custom body, or a null or empty event, gives
        // false. The match is exact and case-sensitive, so "Activity" also gives false.
        if (item.getBody() != null && item.getBody() instanceof EMCustomMessageBody){
            String event = ((EMCustomMessageBody)item.getBody()).event();
            Log.e("EaseCatAdapterDelegate","event: " + event);
            if (!TextUtils.isEmpty(event)){
                return "activity".equals(event);
            }
        }
        return false;
    }
}
