/*
 * Renders a challenge message as a title plus a Glide image with a fixed placeholder, picking the
 * sent layout when isSender is true. Status callbacks route through setStatus. onMessageSuccess
 * seeds the ding read count for senders and registers userUpdateListener, so later ack lists
 * repost the count onto the UI thread.
 */
package com.hyphenate.easeui.widget.chatrow;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.hyphenate.easeui.R;
import com.hyphenate.easeui.manager.EaseDingMessageHelper;
import com.hyphenate.exceptions.HyphenateException;

import com.bumptech.glide.Glide;

import java.util.List;

/**
 * 默契挑战
 */
public class EaseChatRowChallenge extends EaseChatRow {

    private TextView tvTitle;
    private ImageView ivBubble;

    /**
     * Converts each ack user list to its size and hands it to onAckUserUpdate.
     */
    private EaseDingMessageHelper.IAckUserUpdateListener userUpdateListener = userList -> handleAckUserList(userList);

    public EaseChatRowChallenge(Context context, boolean isSender) {
        super(context, isSender);
    }

    @Override
    public void onFindViewById() {
        tvTitle = findViewById(R.id.tv_title);
        ivBubble = findViewById(R.id.iv_bubble_challenge);
    }

    @Override
    public void onInflateView() {
        inflater.inflate(isSender ? R.layout.ease_row_sent_challenge : R.layout.ease_row_received_challenge, this);
    }

    @Override
    public void onMessageCreate() {
        setStatus(View.VISIBLE, View.GONE);
    }

    @Override
    public void onMessageError() {
        setStatus(View.GONE, View.VISIBLE);
    }

    @Override
    public void onMessageInProgress() {
        setStatus(View.VISIBLE, View.GONE);
    }

    @Override
    public void onMessageSuccess() {
        // Success hides both the progress bar and the failure icon before the ack count is shown.
        setStatus(View.GONE, View.GONE);

        // Only a sender's ding message shows the count; for example, a groupAckCount of 4 is
        // formatted into the group_ack_read_count string.
        if (isSender() && EaseDingMessageHelper.get().isDingMessage(message)) {
            if (ackedView != null) {
                ackedView.setVisibility(View.VISIBLE);
                int count = message.groupAckCount();
                ackedView.setText(String.format(getContext().getString(R.string.group_ack_read_count), count));
            }
        }
        EaseDingMessageHelper.get().setUserUpdateListener(message, userUpdateListener);
    }

    @Override
    public void onSetUpView() {
        try {
            // A failed title lookup skips both the text and the image load, since the exception
            // jumps straight to the catch.
            String title = message.getStringAttribute("title");
            tvTitle.setText(title);

            // The image attribute defaults to an empty string. The challenge background drawable
            // shows while loading and again if the load fails.
            String imgUrl = message.getStringAttribute("image", "");
            Glide.with(context).load(imgUrl)
                    .placeholder(R.drawable.bg_ease_chat_challenge).error(R.drawable.bg_ease_chat_challenge)
                    .into(ivBubble);
        } catch (HyphenateException e) {
            e.printStackTrace();
        }
    }

    private void setStatus(int visibility, int visibility2) {
        if (progressBar != null) {
            progressBar.setVisibility(visibility);
        }

        if (statusView != null) {
            statusView.setVisibility(visibility2);
        }
    }


    private void handleAckUserList(List<String> userList) {
        onAckUserUpdate(userList.size());
    }

    private void showAckedCount(int count) {
        if (isSender()) {
            ackedView.setVisibility(View.VISIBLE);
            String ackRead = getContext().getString(R.string.group_ack_read_count);
            ackedView.setText(String.format(ackRead, count));
        }
    }

    public void onAckUserUpdate(int count) {
        // Rows without an acked view ignore updates.
        if (ackedView == null) {
            return;
        }
        ackedView.post(() -> showAckedCount(count));
    }
}
