// Stand-in for the Hyphenate IM SDK: the native side of an image body, its remote picture and thumbnail.
package com.hyphenate.chat.adapter.message;

public class EMAImageMessageBody {
    public final String url;
    public final String thumb;

    public EMAImageMessageBody(String url, String thumb) {
        this.url = url;
        this.thumb = thumb;
    }
}
