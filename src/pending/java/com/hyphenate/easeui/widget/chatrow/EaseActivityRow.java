/*
 * Renders an activity message as a title and a Glide-loaded image, choosing the sent or received
 * layout by isSender. The message lifecycle callbacks toggle the progress bar and status icon
 * through setStatus. onMessageSuccess registers userUpdateListener with EaseDingMessageHelper, so
 * later read-ack user lists update the acked count on the UI thread.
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

public class EaseActivityRow extends EaseChatRow {

    private ImageView ivPic;
    private TextView tvTitle;
    /**
     * Turns each ack user list into a count; for example, a list of three user ids becomes
     * onAckUserUpdate(3).
     */
    private EaseDingMessageHelper.IAckUserUpdateListener userUpdateListener = userList -> handleAckUserList(userList);

    public EaseActivityRow(Context context, boolean isSender) {
        super(context, isSender);
    }

    @Override
    public void onFindViewById() {
        tvTitle = findViewById(R.id.tv_activity_title);
        ivPic = findViewById(R.id.iv_bubble_activiy);
    }

    @Override
    public void onInflateView() {
        inflater.inflate(!isSender ? R.layout.ease_row_received_activity : R.layout.ease_row_sent_activity, this);
    }

    @Override
    public void onMessageCreate() {
        setStatus(View.VISIBLE, View.GONE);
    }

    /**
     * The first argument sets the progress bar and the second the status icon, and either view may
     * be absent and is then skipped. onMessageError passes (GONE, VISIBLE), so only the failure
     * icon shows.
     */
    private void setStatus(int visibility, int visibility2) {
        if (progressBar != null) {
            progressBar.setVisibility(visibility);
        }

        if (statusView != null) {
            statusView.setVisibility(visibility2);
        }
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

        // Only the sender of a ding message sees the acked count, seeded here from groupAckCount
        // before any listener update arrives.
        if (isSender() && EaseDingMessageHelper.get().isDingMessage(message)) {
            if (ackedView != null) {
                ackedView.setVisibility(View.VISIBLE);
                int count = message.groupAckCount();
                ackedView.setText(String.format(getContext().getString(R.string.group_ack_read_count), count));
            }
        }
        // The listener is registered on every success, whether or not the message is a ding
        // message.
        EaseDingMessageHelper.get().setUserUpdateListener(message, userUpdateListener);
    }

    @Override
    public void onSetUpView() {
        try {
            // If the title lookup throws, neither the title nor the image is set, because the
            // exception jumps straight to the catch.
            String title = message.getStringAttribute("title");
            String imageUrl = message.getStringAttribute("activity_img_url");
            tvTitle.setText(title);
            Glide.with(context).load(imageUrl).into(ivPic);
        } catch (HyphenateException e) {
            e.printStackTrace();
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
        // post moves the text change onto the view's UI thread, so the listener may call this from
        // any thread.
        ackedView.post(() -> showAckedCount(count));
    }
}
