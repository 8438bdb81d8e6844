/*
 * Shows a puzzle card whose title text and image come from the message's string attributes "title"
 * and "image". The layout depends on whether the row is the sender's or the receiver's. The
 * send-state callbacks switch the progress bar and status view through setStatus. On success, a
 * sender row for a ding message shows the group ack count. A listener is also registered so that
 * later ack-user updates repost the count through ackedView.post.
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

public class EaseChatRowPuzzle extends EaseChatRow{


    private TextView tvTitle;
    private ImageView ivBubble;
    public EaseChatRowPuzzle(Context context, boolean isSender) {
        super(context, isSender);
    }


    /**
     * Registered in onMessageSuccess; each update hands over the list of acked users, and its size
     * becomes the count shown.
     */
    private EaseDingMessageHelper.IAckUserUpdateListener userUpdateListener = userList -> {
        onAckUserListUpdate(userList);
    };

    private void onAckUserListUpdate(List userList){
        onAckUserUpdate(userList.size());
    }

    /**
     * Only sender rows show the count; for example, three acked users gives group_ack_read_count
     * formatted with 3.
     */
    private void showAckedCount(int count) {
        if (isSender()) {
            ackedView.setVisibility(VISIBLE);
            ackedView.setText(String.format(getContext().getString(R.string.group_ack_read_count), count));
        }
    }


    /**
     * The first argument drives the progress bar and the second the status view; either view may
     * be null, so each is checked separately.
     */
    private void setStatus(int visibility,int visibility2){
        if(progressBar != null){
            progressBar.setVisibility(visibility);
        }
        if(statusView != null){
            statusView.setVisibility(visibility2);
        }
    }

    /**
     * Returns early when there is no acked view; otherwise post defers the update to the UI
     * thread, whichever thread the listener fires on.
     */
    public void onAckUserUpdate(int count) {
        if(ackedView == null){
            return;
        }
        ackedView.post(() -> showAckedCount(count));
    }

    @Override
    public void onFindViewById() {
        tvTitle = findViewById(R.id.tv_puzzle);
        ivBubble = findViewById(R.id.iv_bubble_puzzle);
    }

    @Override
    public void onInflateView() {
        // Both layouts are inflated with this row as their parent.
        inflater.inflate(
                isSender ? R.layout.ease_row_sent_puzzle : R.layout.ease_row_received_puzzle,
                this
        );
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
        setStatus(View.GONE, View.GONE);
        if (isSender()) {
            if (EaseDingMessageHelper.get().isDingMessage(message)) {
                if (ackedView != null) {
                    ackedView.setVisibility(VISIBLE);
                    int count = message.groupAckCount();
                    ackedView.setText(String.format(getContext().getString(R.string.group_ack_read_count), count));
                }
            }
        }
        // Registration happens on every success, for sender and receiver rows alike.
        EaseDingMessageHelper.get().setUserUpdateListener(message, userUpdateListener);
    }

    @Override
    public void onSetUpView() {
        // If either attribute read throws, the exception is only printed and the later steps are
        // skipped; a failure on "title" leaves both the title and the image unset.
        try {
            String title = message.getStringAttribute("title");
            tvTitle.setText(title);
            String img = message.getStringAttribute("image");
            // bg_ease_chat_puzzle is shown while the image loads and stays if loading fails.
            Glide.with(context).load(img).placeholder(R.drawable.bg_ease_chat_puzzle).error(R.drawable.bg_ease_chat_puzzle).into(ivBubble);
        } catch (HyphenateException e) {
            e.printStackTrace();
        }

    }
}
