/*
 * Shows a guessing-game result: the message's int attribute "value" picks one of three drawables.
 * A message whose id is already stored in the "messageid" preferences shows its result at once.
 * Otherwise an animated GIF plays for 4000 ms, and then the result appears and the id is stored,
 * so the animation plays only until the id is recorded. Ids are kept as a "size" count plus keys
 * "type0" to "typeN-1", read by getData and rewritten by saveData. Send-state callbacks toggle the
 * progress and status views, and ding messages show a group ack count kept current by a registered
 * listener.
 */
package com.hyphenate.easeui.widget.chatrow;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.hyphenate.easeui.R;
import com.hyphenate.easeui.manager.EaseDingMessageHelper;
import com.hyphenate.exceptions.HyphenateException;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;
import java.util.List;

public class EaseFingerChatRow extends EaseChatRow {


    private ImageView ivFinger;
    /**
     * Indexed by the "value" attribute; onSetUpView rejects any index outside 0 to 2, so a value
     * of 3 or -1 leaves the image as it was.
     */
    private int[] ids = {R.drawable.lt_cq_st_img,R.drawable.lt_cq_jd_img,R.drawable.lt_cq_b_img};
    private SharedPreferences sp;
    private ArrayList<String> list;
    public EaseFingerChatRow(Context context, boolean isSender) {
        super(context, isSender);
        // A private preferences file that holds the ids of messages whose animation has already
        // played; every row opens it under the same name.
        sp = context.getSharedPreferences("messageid", Context.MODE_PRIVATE);
        list = new ArrayList<>();
    }

    /**
     * Registered in onMessageSuccess; the size of each acked-user list becomes the count shown.
     */
    private EaseDingMessageHelper.IAckUserUpdateListener userUpdateListener = userList -> {
        onAckUserListUpdate(userList);
    };

    private void onAckUserListUpdate(List userList){
        onAckUserUpdate(userList.size());
    }

    /**
     * Runs on the UI thread through post; only sender rows show the count.
     */
    private void showAckedCount(int count) {
        if (isSender()) {
            ackedView.setVisibility(VISIBLE);
            ackedView.setText(String.format(getContext().getString(R.string.group_ack_read_count), count));
        }
    }
    @Override
    public void onFindViewById() {
        ivFinger = findViewById(R.id.iv_finger);
    }

    @Override
    public void onInflateView() {
        inflater.inflate( !isSender ? R.layout.ease_row_received_finger : R.layout.ease_row_sent_finger, this );
    }

    /**
     * The first argument drives the progress bar and the second the status view; each is
     * null-checked.
     */
    private void setStatus(int visibility,int visibility2){
        if(progressBar != null){
            progressBar.setVisibility(visibility);
        }
        if(statusView != null){
            statusView.setVisibility(visibility2);
        }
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
        EaseDingMessageHelper.get().setUserUpdateListener(message, userUpdateListener);
    }

    /**
     * Returns early without an acked view; otherwise post moves the update onto the UI thread.
     */
    public void onAckUserUpdate(final int count) {
        if(ackedView == null){
            return;
        }
        ackedView.post(() -> showAckedCount(count));
    }

    /**
     * Reads "size" and then that many entries, so a stored size of 2 reads type0 and type1. An
     * empty file gives size 0 and an empty list.
     */
    private ArrayList<String> getData(){
        long size = sp.getLong("size",0);
        ArrayList<String> list = new ArrayList<>();
        for(int i =0;i< size;i++){
            list.add(sp.getString("type"+i,""));
        }
        return list;
    }

    /**
     * Writes the count first and then each entry, committing synchronously on the calling thread.
     */
    private void saveData(ArrayList<String> list){
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong("size", list.size());
        for(int i=0;i < list.size();i++){
            editor.putString("type"+i, list.get(i));
        }
        editor.commit();
    }

    @Override
    public void onSetUpView() {
        try {
            // If this read throws, control jumps to the catch and the view is left untouched.
            int index = message.getIntAttribute("value");
            if (index < 0 || index >= ids.length) {
                return;
            }
            ArrayList<String> data = getData();
            // Matches the message id against the stored id strings; a recorded id skips the
            // animation and shows the result directly.
            if(data.contains(message.getMsgId())){
                ivFinger.setImageResource(ids[index]);
            }else{
                // play the guessing animation first, then reveal the result and remember this message
                Glide.with(context).load(R.drawable.gif_finger_guess)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(ivFinger);
                // After 4000 ms the result replaces the animation; the handler is bound to the
                // calling thread's looper. A row bound to another message meanwhile keeps its own
                // image, and the guessed message is the one recorded.
                final com.hyphenate.chat.EMMessage guessed = message;
                // The runnable reads the preferences again instead of reusing data, so any ids
                // saved by other rows during the 4000 ms are kept.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (message == guessed) ivFinger.setImageResource(ids[index]);
                        ArrayList<String> list = getData();
                        // Null ids are never stored and duplicates are skipped, so each id is
                        // saved at most once; a stored list [a] plus a guessed b saves size 2 with
                        // type1 set to b.
                        if(guessed.getMsgId() != null && !list.contains(guessed.getMsgId())){
                            list.add(guessed.getMsgId());
                            saveData(list);
                        }

                    }
                }, 4000);
            }
        } catch (HyphenateException e) {
            // Exceptions are only printed, and the row keeps whatever it showed before.
            e.printStackTrace();
        }
    }
}
