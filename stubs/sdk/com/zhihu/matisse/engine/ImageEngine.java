// Stand-in for the app's own image-picker fork (not published): how its screens load pictures, from
// a Uri or from a path or link.
package com.zhihu.matisse.engine;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

import com.zhihu.matisse.internal.entity.Item;

public interface ImageEngine {
    void loadGifImage(Context context, int resizeX, int resizeY, ImageView imageView, Uri uri);

    void loadImage(Context context, int resizeX, int resizeY, ImageView imageView, Uri uri, Item item);

    /** A GIF from a path or link. */
    void loadGifImage(Context context, ImageView imageView, String path);

    /** A picture (or a video's frame) from a path or link. */
    void loadImage(Context context, ImageView imageView, String path);
}
