/*
 * Contract for a voice menu that takes an EaseChatPrimaryMenuListener, which then receives the
 * menu's press-to-speak touches.
 */
package com.hyphenate.easeui.modules.chat.interfaces.voice;

import com.hyphenate.easeui.modules.chat.interfaces.EaseChatPrimaryMenuListener;

public interface IVoiceMenu {

    void setEaseChatPrimaryMenuListener(EaseChatPrimaryMenuListener listener);
}
