/*
 * Renders a location-set message as a single title taken from its title attribute, choosing the
 * received layout when isSender is false. Lifecycle callbacks toggle the progress bar and status
 * icon through setStatus. onMessageSuccess shows the ding read count for senders and registers
 * userUpdateListener, so later ack lists refresh that count on the UI thread.
 */
package com.hyphenate.easeui.widget.chatrow;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.hyphenate.easeui.R;
import com.hyphenate.easeui.manager.EaseDingMessageHelper;
import com.hyphenate.exceptions.HyphenateException;

import java.util.List;

public class EaseChatRowLocationSet extends EaseChatRow {

    private TextView tvTitle;

    /**
     * Reduces each ack user list to its size; for example, five ids become a count of 5.
     */
    private EaseDingMessageHelper.IAckUserUpdateListener userUpdateListener = userList -> handleAckUserList(userList);

    public EaseChatRowLocationSet(Context context, boolean isSender) {
        super(context, isSender);
    }

    @Override
    public void onFindViewById() {
        tvTitle = findViewById(R.id.tv_title);
    }

    @Override
    public void onInflateView() {
        inflater.inflate(!isSender ? R.layout.ease_row_received_location_set : R.layout.ease_row_sent_location_set, this);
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

        // The count from groupAckCount is shown only on the sender's row of a ding message, and
        // only if the layout has an acked view.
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
            // If the title attribute cannot be read, the exception is printed and the text view
            // keeps whatever it showed before.
            String title = message.getStringAttribute("title");
            tvTitle.setText(title);
        } catch (HyphenateException e) {
            e.printStackTrace();
        }
    }

    /**
     * The first value goes to the progress bar and the second to the status icon, and each is
     * skipped if the layout lacks it.
     */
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
        if (ackedView == null) {
            return;
        }
        // Runs showAckedCount on the UI thread through post, so the text change happens there
        // whichever thread delivers the update.
        ackedView.post(() -> showAckedCount(count));
    }
}
