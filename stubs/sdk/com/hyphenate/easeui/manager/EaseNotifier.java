// Stand-in for EaseIMKit (not served here): tells the user of a new message with the phone's
// notification sound and a short vibration.
package com.hyphenate.easeui.manager;

import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Vibrator;

import com.hyphenate.chat.EMMessage;

public class EaseNotifier {
    private static final long[] PATTERN = {0, 180, 80, 120};
    private final Context context;

    public EaseNotifier(Context context) {
        this.context = context;
    }

    public void ringTone(EMMessage message) {
        Ringtone ringtone = RingtoneManager.getRingtone(context, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        if (ringtone != null) ringtone.play();
    }

    public void vibrate(EMMessage message) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) vibrator.vibrate(PATTERN, -1);
    }
}
