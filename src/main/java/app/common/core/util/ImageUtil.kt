package app.common.core.util

import android.graphics.BitmapFactory

object ImageUtil {

    /** A picture file's width and height, read without decoding it. */
    fun getImageSize(path: String): IntArray {
        // Only the bounds are read, so no bitmap is allocated. If the file can't be decoded, both
        // sizes come back as -1.
        val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(path, options)
        return intArrayOf(options.outWidth, options.outHeight)
    }
}
