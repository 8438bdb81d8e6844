// Stand-in for EaseIMKit (not served here): what the chat's input menu tells its chat screen.
package com.hyphenate.easeui.modules.chat.interfaces;

import android.view.MotionEvent;
import android.view.View;

public interface EaseChatPrimaryMenuListener {
    /** The press-to-speak button's touches: the screen records while it is held. */
    boolean onPressToSpeakBtnTouch(View v, MotionEvent event);
}
