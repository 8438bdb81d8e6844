/*
 * Recognizes chat messages whose custom body carries the event "puzzling" and supplies their view.
 * getEaseChatRow builds an EaseChatRowPuzzle with the isSender flag, and createViewHolder wraps a
 * row view in an EasePuzzleViewHolder tied to the click listener.
 */
package com.hyphenate.easeui.delegate;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.hyphenate.chat.EMCustomMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.interfaces.MessageListItemClickListener;
import com.hyphenate.easeui.viewholder.EaseChatRowViewHolder;
import com.hyphenate.easeui.viewholder.EasePuzzleViewHolder;
import com.hyphenate.easeui.widget.chatrow.EaseChatRow;
import com.hyphenate.easeui.widget.chatrow.EaseChatRowPuzzle;

public class EasePuzzleAdapterDelegate extends
        EaseMessageAdapterDelegate<EMMessage, EaseChatRowViewHolder> {


    @Override
    public EaseChatRowViewHolder createViewHolder(View itemView, MessageListItemClickListener itemClickListener) {
        return new EasePuzzleViewHolder(itemView, itemClickListener);
    }

    @Override
    public EaseChatRow getEaseChatRow(ViewGroup parent, boolean isSender) {
        EaseChatRow chatRow;
        chatRow = new EaseChatRowPuzzle(parent.getContext(),isSender);
        return chatRow;
    }

    @Override
    public boolean isForViewType(EMMessage item, int position) {
        // The item must not be null. A missing or non-custom body, or a null or empty event, gives
        // false. Otherwise the event must equal "puzzling" exactly, so "Puzzling" fails.
        if (item.getBody() != null && item.getBody() instanceof EMCustomMessageBody){
            String event = ((EMCustomMessageBody)item.getBody()).event();
            if (!TextUtils.isEmpty(event)){
                return "puzzling".equals(event);
            }
        }

        return false;
    }
}
