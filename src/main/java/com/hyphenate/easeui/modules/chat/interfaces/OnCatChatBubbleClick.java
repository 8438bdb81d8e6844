/*
 * A single no-argument callback for a click on a chat bubble.
 */
package com.hyphenate.easeui.modules.chat.interfaces;

public interface OnCatChatBubbleClick {
    void onBubbleClick();
}
