// Stand-in for the Hyphenate IM SDK: a body with a file, where it is kept on the phone and on the server.
package com.hyphenate.chat;

import android.net.Uri;

public class EMFileMessageBody extends EMMessageBody {
    private String localUrl;
    private String remoteUrl;
    private String secret;
    private long fileSize;

    public String getLocalUrl() { return localUrl; }

    public void setLocalUrl(String localUrl) { this.localUrl = localUrl; }

    public Uri getLocalUri() { return localUrl == null ? null : Uri.parse(localUrl); }

    public String getRemoteUrl() { return remoteUrl; }

    public void setRemoteUrl(String remoteUrl) { this.remoteUrl = remoteUrl; }

    public String getSecret() { return secret; }

    public long getFileSize() { return fileSize; }

    /**
     * This stub takes the name from the url's last segment; the SDK keeps a file name of its own.
     */
    public String getFileName() {
        String path = remoteUrl != null ? remoteUrl : localUrl;
        return path == null ? "" : path.substring(path.lastIndexOf('/') + 1);
    }
}
