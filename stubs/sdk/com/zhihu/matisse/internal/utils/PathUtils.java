// Stand-in for the app's own image-picker fork (not published): a file Uri's path (else the Uri itself).
package com.zhihu.matisse.internal.utils;

import android.content.Context;
import android.net.Uri;

public final class PathUtils {
    public static String getPath(Context context, Uri uri) {
        return "file".equals(uri.getScheme()) ? uri.getPath() : uri.toString();
    }
}
