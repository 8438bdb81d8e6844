/*
 * Listener with one no-argument callback for each bottom-bar button: extend, voice, picture,
 * emoji, camera and GIF.
 */
package com.hyphenate.easeui.modules.chat.interfaces;

/**
 * 回调：各种按钮点击回调
 */
public interface ChatBottomClickListener {
    void onChatExtendClick();
    void onChatVoiceClick();
    void onChatPicClick();
    void onChatEmojiClick();
    void onChatCameraClick();
    void onChatGifClick();
}
