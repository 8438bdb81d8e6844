// Stand-in for the Hyphenate IM SDK: a video message.
package com.hyphenate.chat;

import com.hyphenate.chat.adapter.message.EMAVideoMessageBody;

public class EMVideoMessageBody extends EMFileMessageBody {
    private String thumbnailUrl;
    private String localThumb;
    private int thumbnailWidth;
    private int thumbnailHeight;
    private final int duration;

    public EMVideoMessageBody(EMAVideoMessageBody body) {
        setRemoteUrl(body.url);
        thumbnailUrl = body.thumb;
        duration = body.duration;
    }

    public String getThumbnailUrl() { return thumbnailUrl; }

    public void setThumbnailUrl(String thumbnailUrl) { this.thumbnailUrl = thumbnailUrl; }

    public String getLocalThumb() { return localThumb; }

    public void setLocalThumb(String localThumb) { this.localThumb = localThumb; }

    public void setThumbnailSize(int width, int height) {
        thumbnailWidth = width;
        thumbnailHeight = height;
    }

    public int getThumbnailWidth() { return thumbnailWidth; }

    public int getThumbnailHeight() { return thumbnailHeight; }

    public long getVideoFileLength() { return getFileSize(); }

    public int getDuration() { return duration; }
}
