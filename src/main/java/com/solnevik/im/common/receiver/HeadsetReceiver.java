/*
 * Reacts to a headset plug broadcast by reading the state and microphone extras as
 * nonzero-means-yes flags, then logging both and showing them in a short toast.
 */
package com.solnevik.im.common.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.hyphenate.util.EMLog;

public class HeadsetReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Missing extras count as 0, which reads as unplugged and no microphone.
        int state = intent.getIntExtra("state", 0);
        boolean isPlug = state != 0;

        intent.getStringExtra("name");
        int mic = intent.getIntExtra("microphone", 0);
        boolean hasMic = mic != 0;

        String msg = String.format("耳机插入: %b, 有麦克风: %b", isPlug, hasMic);
        EMLog.d("HeadsetReceiver", msg);
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
