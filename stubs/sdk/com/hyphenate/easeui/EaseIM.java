// Stand-in for EaseIMKit, the UI kit over the Hyphenate IM SDK (not served here): its start and its
// notifier.
package com.hyphenate.easeui;

import android.content.Context;

import com.hyphenate.easeui.manager.EaseNotifier;

public class EaseIM {
    private static final EaseIM INSTANCE = new EaseIM();
    private EaseNotifier notifier;

    public static EaseIM getInstance() {
        return INSTANCE;
    }

    public boolean init(Context context) {
        notifier = new EaseNotifier(context.getApplicationContext());
        return true;
    }

    /** Null until init. */
    public EaseNotifier getNotifier() {
        return notifier;
    }
}
