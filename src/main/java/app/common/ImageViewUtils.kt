package app.common

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.target.DrawableImageViewTarget
import com.bumptech.glide.request.transition.Transition

/**
 * An empty url returns before Glide is called, so the view keeps whatever image it already shows.
 */
fun ImageView.loadUrl(url: String) {
    if (TextUtils.isEmpty(url)) return
    Glide.with(context)
        .load(url)
        .into(this)
}

/**
 * The target extends DrawableImageViewTarget, so the view still displays the image; the callback
 * only runs after the drawable is set, and never if loading fails.
 */
inline fun ImageView.loadUrl(url: String, crossinline callback: (Drawable) -> Unit) {
    if (TextUtils.isEmpty(url)) return
    Glide.with(this.context).load(url).into(object : DrawableImageViewTarget(this) {
        override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
            super.onResourceReady(resource, transition)
            callback(resource)
        }
    })
}

/**
 * corner is in pixels, passed to RoundedCorners as is.
 */
fun ImageView.loadCorner(url: String, corner: Int) {
    if (TextUtils.isEmpty(url)) return
    // CenterCrop runs before RoundedCorners so the corners are rounded on the cropped image, not
    // on the source.
    Glide.with(this).load(url)
        .transform(CenterCrop(), RoundedCorners(corner))
        .into(this)
}

/**
 * No empty check here; res is loaded as given.
 */
fun ImageView.loadCorner(res: Int, corner: Int) {
    Glide.with(this).load(res)
        .transform(CenterCrop(), RoundedCorners(corner))
        .into(this)
}


/**
 * The default border color packs opaque white as an ARGB Int; toInt keeps the bit pattern because
 * the literal exceeds Int.MAX_VALUE.
 */
fun ImageView.loadCircleBorder(url: String, borderWidth: Float = 0f, borderColor: Int = Color.WHITE) {
    // An empty url leaves the view's current image in place.
    if (!TextUtils.isEmpty(url)) {
        // CircleBorderTransformation skips the ring when borderWidth is 0 or less, so the default
        // gives a plain circle.
        Glide.with(this).load(url)
            .transform(CircleBorderTransformation(borderWidth, borderColor))
            .into(this)
    }
}

/**
 * The url may be null here; TextUtils.isEmpty treats null like an empty string.
 */
fun ImageView.loadCircle(circleUrl: String?) {
    // Without a url the view is left as it is, and no placeholder is set.
    if (TextUtils.isEmpty(circleUrl)) return
    // CircleCrop sizes the circle to the view's measured size.
    Glide.with(this).load(circleUrl)
        .transform(CircleCrop())
        .into(this)
}
