// Stand-in for the app's own image-picker fork (not published): a picture or video to show, from a
// content Uri, a path or a link.
package com.zhihu.matisse.internal.entity;

import android.net.Uri;

import java.util.Objects;

public class Item {
    public final long id;
    /** The local content Uri (a video's file). */
    public Uri localUri;
    private final Uri uri;
    private final String path;
    private final String remoteUrl;
    private final String mimeType;
    public final long size;
    public final long duration;
    private String msgId;
    private boolean fromChat;

    public Item(long id, Uri uri, String mimeType, long size, long duration) {
        this(id, uri, null, null, mimeType, size, duration);
    }

    public Item(long id, String url, String mimeType, long size, long duration) {
        this(id, null, url, null, mimeType, size, duration);
    }

    public Item(long id, Uri localUri, String remoteUrl, String mimeType, long size, int duration) {
        this(id, null, null, remoteUrl, mimeType, size, duration);
        this.localUri = localUri;
    }

    private Item(long id, Uri uri, String path, String remoteUrl, String mimeType, long size, long duration) {
        this.id = id;
        this.uri = uri;
        this.path = path;
        this.remoteUrl = remoteUrl;
        this.mimeType = mimeType;
        this.size = size;
        this.duration = duration;
    }

    /** The content Uri, if any. */
    public Uri getContentUri() { return uri; }

    /** The path or link. */
    public String getPath() { return path; }

    /** The remote link. */
    public String getRemoteUrl() { return remoteUrl; }

    /** A GIF picture. */
    public boolean isGif() { return "image/gif".equals(mimeType); }

    /** A picture (else a video). */
    public boolean isImage() { return mimeType != null && mimeType.startsWith("image/"); }

    /** A video, which plays as soon as its path is set. */
    public boolean isVideo() { return mimeType != null && mimeType.startsWith("video/"); }

    /** Shown from its remote link. */
    public boolean isRemote() { return remoteUrl != null; }

    public void setMsgId(String msgId) { this.msgId = msgId; }

    public void setFromChat(boolean fromChat) { this.fromChat = fromChat; }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Item)) return false;
        Item other = (Item) o;
        return id == other.id && Objects.equals(uri, other.uri) && Objects.equals(path, other.path)
                && Objects.equals(remoteUrl, other.remoteUrl) && Objects.equals(localUri, other.localUri) && Objects.equals(msgId, other.msgId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, uri, path, remoteUrl, msgId);
    }
}
