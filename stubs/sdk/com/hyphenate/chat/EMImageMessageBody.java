// Stand-in for the Hyphenate IM SDK: a picture message.
package com.hyphenate.chat;

import com.hyphenate.chat.adapter.message.EMAImageMessageBody;

public class EMImageMessageBody extends EMFileMessageBody {
    private String thumbnailUrl;
    private String thumbnailLocalPath;

    public EMImageMessageBody(EMAImageMessageBody body) {
        setRemoteUrl(body.url);
        thumbnailUrl = body.thumb;
    }

    public String getThumbnailUrl() { return thumbnailUrl; }

    public void setThumbnailUrl(String thumbnailUrl) { this.thumbnailUrl = thumbnailUrl; }

    public String thumbnailLocalPath() { return thumbnailLocalPath; }

    public void setThumbnailLocalPath(String path) { thumbnailLocalPath = path; }
}
