/*
 * Supplies an EaseChatRowEmpty row and an EaseEmptyViewHolder. Because isForViewType accepts every
 * message, this delegate claims any message it is offered.
 */
package com.hyphenate.easeui.delegate;

import android.view.View;
import android.view.ViewGroup;

import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.interfaces.MessageListItemClickListener;
import com.hyphenate.easeui.viewholder.EaseChatRowViewHolder;
import com.hyphenate.easeui.viewholder.EaseEmptyViewHolder;
import com.hyphenate.easeui.widget.chatrow.EaseChatRow;
import com.hyphenate.easeui.widget.chatrow.EaseChatRowEmpty;

public class EaseEmptyAdapterDelegate extends
        EaseMessageAdapterDelegate<EMMessage, EaseChatRowViewHolder> {


    @Override
    public EaseChatRowViewHolder createViewHolder(View itemView, MessageListItemClickListener itemClickListener) {
        return new EaseEmptyViewHolder(itemView, itemClickListener);
    }

    @Override
    public EaseChatRow getEaseChatRow(ViewGroup parent, boolean isSender) {
        EaseChatRow chatRow;
        chatRow = new EaseChatRowEmpty(parent.getContext(), isSender);
        return chatRow;
    }

    @Override
    public boolean isForViewType(EMMessage item, int position) {
        // The message is never read, so any body type, no body, or even a null item matches.
        return true;
    }
}
