// Stand-in for the Hyphenate IM SDK (its core is native, not served here): its log, on Android's.
package com.hyphenate.util;

import android.util.Log;

public class EMLog {
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
