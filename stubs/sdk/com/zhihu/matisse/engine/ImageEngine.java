// Stand-in for the app's own image-picker fork (not published): how its screens load pictures; the
// fork's own loaders (from a path or link) keep their names a and e.
package com.zhihu.matisse.engine;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

import com.zhihu.matisse.internal.entity.Item;

public interface ImageEngine {
    void loadGifImage(Context context, int resizeX, int resizeY, ImageView imageView, Uri uri);

    void loadImage(Context context, int resizeX, int resizeY, ImageView imageView, Uri uri, Item item);

    /** A GIF from a path or link. */
    void a(Context context, ImageView imageView, String path);

    /** A picture (or a video's frame) from a path or link. */
    void e(Context context, ImageView imageView, String path);
}
