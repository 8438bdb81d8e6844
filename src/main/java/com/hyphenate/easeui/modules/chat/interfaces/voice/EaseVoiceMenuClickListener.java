/*
 * A single no-argument callback for a click on the chat voice control.
 */
package com.hyphenate.easeui.modules.chat.interfaces.voice;

public interface EaseVoiceMenuClickListener {
    public void onChatVoiceClick();
}
