package app.common

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.bumptech.glide.load.resource.bitmap.TransformationUtils
import java.security.MessageDigest

/** Crops the picture to a circle with a ring of the given width and colour around it. */
class CircleBorderTransformation(private val borderWidth: Float, private val borderColor: Int) : BitmapTransformation() {

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        // circleCrop sizes the result to outWidth by outHeight, so the ring is drawn at the output
        // size.
        val circle = TransformationUtils.circleCrop(pool, toTransform, outWidth, outHeight)
        // A width of zero or less gives the plain circle with no ring.
        if (borderWidth <= 0f) return circle
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.STROKE
            strokeWidth = borderWidth
            color = borderColor
        }
        // A stroke is centred on its path, so drawing at radius - width/2 keeps the whole ring
        // inside the bitmap. For 100 px and width 4, the path is at 48 and the ring spans 46 to
        // 50.
        val radius = minOf(circle.width, circle.height) / 2f
        Canvas(circle).drawCircle(circle.width / 2f, circle.height / 2f, radius - borderWidth / 2, paint)
        return circle
    }

    /**
     * The key must hold both fields, or Glide would reuse a cached picture made with another ring.
     */
    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update("CircleBorderTransformation$borderWidth$borderColor".toByteArray())
    }

    /**
     * equals and hashCode use the same two fields as the cache key.
     */
    override fun equals(other: Any?) = other is CircleBorderTransformation && other.borderWidth == borderWidth && other.borderColor == borderColor

    override fun hashCode() = 31 * borderWidth.hashCode() + borderColor
}
