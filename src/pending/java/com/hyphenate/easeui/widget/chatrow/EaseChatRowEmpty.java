/*
 * Shows an empty-type message row whose layout is picked by the inherited showSenderType flag
 * rather than by isSender. Its setStatus also hides the acked and delivered views whenever the
 * failure icon is visible. onSetUpView hides the status icon for every status except FAIL. Success
 * seeds the ding read count for senders and registers a listener that reposts later counts onto
 * the UI thread.
 */
package com.hyphenate.easeui.widget.chatrow;

import android.content.Context;
import android.view.View;

import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.R;
import com.hyphenate.easeui.manager.EaseDingMessageHelper;

import java.util.List;

/**
 * 空的消息类型。
 */
public class EaseChatRowEmpty extends EaseChatRow {

    /**
     * The four-argument constructor passes the message, position and adapter straight to the
     * parent, while the other takes only the sender flag.
     */
    public EaseChatRowEmpty(Context context, EMMessage message, int position, Object adapter) {
        super(context, message, position, adapter);
    }

    public EaseChatRowEmpty(Context context, boolean isSender) {
        super(context, isSender);
    }

    /**
     * Maps each ack user list to its size for onAckUserUpdate.
     */
    private EaseDingMessageHelper.IAckUserUpdateListener userUpdateListener = userList -> handleAckUserList(userList);

    @Override
    public void onFindViewById() {

    }

    @Override
    public void onInflateView() {
        inflater.inflate(!showSenderType ? R.layout.ease_row_received_empty : R.layout.ease_row_send_empty, this);
    }

    @Override
    public void onMessageCreate() {
        setStatus(View.VISIBLE, View.GONE);
    }

    /**
     * 设置view状态
     *
     * @param progressV 进度条状态
     * @param statusV   发送状态
     */
    private void setStatus(int progressV, int statusV) {
        if (progressBar != null) {
            progressBar.setVisibility(progressV);
        }

        if (statusView != null) {
            statusView.setVisibility(statusV);
        }

        // Read state and failure are never shown together: after onMessageError the status icon is
        // visible, so the acked and delivered views are hidden.
        if (statusView != null && statusView.getVisibility() == VISIBLE) {
            if (ackedView != null) {
                ackedView.setVisibility(GONE);
            }
            if (deliveredView != null) {
                deliveredView.setVisibility(GONE);
            }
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
        // 除发送失败外，隐藏消息状态图标
        if (statusView != null) {
            // A message in FAIL keeps whatever visibility setStatus gave the icon, while a SUCCESS
            // message, for example, loses the icon here.
            if (message.status() != EMMessage.Status.FAIL) {
                statusView.setVisibility(GONE);
            }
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
        // post defers the change to the UI thread, and showAckedCount then acts only for sender
        // rows.
        ackedView.post(() -> showAckedCount(count));
    }
}
