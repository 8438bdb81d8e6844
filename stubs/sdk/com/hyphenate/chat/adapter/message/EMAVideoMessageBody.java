// Stand-in for the Hyphenate IM SDK: the native side of a video body, its remote file, thumbnail and length.
package com.hyphenate.chat.adapter.message;

public class EMAVideoMessageBody {
    public final String url;
    public final String thumb;
    public int duration;

    public EMAVideoMessageBody(String url, String thumb) {
        this.url = url;
        this.thumb = thumb;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }
}
