// Stand-in for the Hyphenate IM SDK: the native side of a voice body, its remote file and length (s).
package com.hyphenate.chat.adapter.message;

public class EMAVoiceMessageBody {
    public final String url;
    public final int length;

    public EMAVoiceMessageBody(String url, int length) {
        this.url = url;
        this.length = length;
    }
}
