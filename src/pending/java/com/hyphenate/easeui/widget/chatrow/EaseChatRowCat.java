/*
 * Shows a cat message using only its sent or received layout; this row binds no views and reads no
 * message attributes. Lifecycle callbacks toggle the progress bar and status icon through
 * setStatus. onMessageSuccess shows the ding read count for senders and registers a listener that
 * refreshes that count on the UI thread.
 */
package com.hyphenate.easeui.widget.chatrow;

import android.content.Context;
import android.view.View;

import com.hyphenate.easeui.R;
import com.hyphenate.easeui.manager.EaseDingMessageHelper;

import java.util.List;

public class EaseChatRowCat extends EaseChatRow {

    private EaseDingMessageHelper.IAckUserUpdateListener userUpdateListener = userList -> handleAckUserList(userList);

    public EaseChatRowCat(Context context, boolean isSender) {
        super(context, isSender);
    }

    @Override
    public void onFindViewById() {
    }

    @Override
    public void onInflateView() {
        inflater.inflate(!isSender ? R.layout.ease_row_received_cat : R.layout.ease_row_sent_cat, this);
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
    }

    /**
     * Sets the progress bar first and the status icon second, skipping null views; onMessageCreate
     * and onMessageInProgress both pass (VISIBLE, GONE).
     */
    private void setStatus(int visibility, int visibility2) {
        if (progressBar != null) {
            progressBar.setVisibility(visibility);
        }

        if (statusView != null) {
            statusView.setVisibility(visibility2);
        }
    }

    /**
     * Forwards the number of acked users; for example, two ids give a count of 2.
     */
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
        if (ackedView == null) {
            return;
        }
        // Posting runs showAckedCount on the UI thread, and it does nothing for received rows.
        ackedView.post(() -> showAckedCount(count));
    }
}
