// Stand-in for the Hyphenate IM SDK: a voice message.
package com.hyphenate.chat;

import com.hyphenate.chat.adapter.message.EMAVoiceMessageBody;

public class EMVoiceMessageBody extends EMFileMessageBody {
    private final int length;

    public EMVoiceMessageBody(EMAVoiceMessageBody body) {
        setRemoteUrl(body.url);
        length = body.length;
    }

    public int getLength() { return length; }
}
