// Stand-in for the Hyphenate IM SDK (not served here): whether a Uri's file is on the phone.
package com.hyphenate.util;

import android.content.Context;
import android.net.Uri;

import java.io.InputStream;

public class UriUtils {
    public static boolean isFileExistByUri(Context context, Uri uri) {
        if (uri == null) return false;
        if ("file".equals(uri.getScheme()) || uri.getScheme() == null) return new java.io.File(uri.getPath()).exists();
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            return in != null;
        } catch (Exception e) {
            return false;
        }
    }
}
