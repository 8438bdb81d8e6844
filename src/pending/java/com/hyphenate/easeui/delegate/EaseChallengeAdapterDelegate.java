/*
 * Recognizes chat messages whose custom body carries the event "challenge" and supplies their
 * view. getEaseChatRow builds an EaseChatRowChallenge with the isSender flag, and createViewHolder
 * wraps a row view in an EaseChallengeViewHolder tied to the click listener.
 */
package com.hyphenate.easeui.delegate;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.hyphenate.chat.EMCustomMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.interfaces.MessageListItemClickListener;
import com.hyphenate.easeui.viewholder.EaseChallengeViewHolder;
import com.hyphenate.easeui.viewholder.EaseChatRowViewHolder;
import com.hyphenate.easeui.widget.chatrow.EaseChatRow;
import com.hyphenate.easeui.widget.chatrow.EaseChatRowChallenge;

public class EaseChallengeAdapterDelegate extends
        EaseMessageAdapterDelegate<EMMessage, EaseChatRowViewHolder> {


    @Override
    public EaseChatRowViewHolder createViewHolder(View itemView, MessageListItemClickListener itemClickListener) {
        return new EaseChallengeViewHolder(itemView, itemClickListener);
    }

    @Override
    public EaseChatRow getEaseChatRow(ViewGroup parent, boolean isSender) {
        EaseChatRow chatRow;
        chatRow = new EaseChatRowChallenge(parent.getContext(),isSender);
        return chatRow;
    }

    @Override
    public boolean isForViewType(EMMessage item, int position) {
        // The item must not be null. A missing or non-custom body, or a null or empty event, gives
        // false. Otherwise the event must equal "challenge" exactly, so "Challenge" fails.
        if (item.getBody() != null && item.getBody() instanceof EMCustomMessageBody){
            String event = ((EMCustomMessageBody)item.getBody()).event();
            if (!TextUtils.isEmpty(event)){
                return "challenge".equals(event);
            }
        }

        return false;
    }
}
