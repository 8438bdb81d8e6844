package app.common

import android.widget.ImageView
import androidx.annotation.DrawableRes
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners

/** Loads a url (or a drawable id) into the view with Glide; the placeholder shows until then, or instead of a missing url. */
fun ImageView.loadImage(src: Any?, radius: Int = 0) = load(src, roundRadius = radius)

/** Loads a picture into an ImageView; the app's other spelling. */
object ImageLoader {

    // Rounded corners are 6 dp when asked for, otherwise square.
    fun load(view: ImageView, url: String?, roundCorners: Boolean = false) = view.load(url, roundRadius = if (roundCorners) dp(6) else 0)

    fun loadImage(view: ImageView, url: String?, @DrawableRes placeholder: Int = 0, isCircle: Boolean = false) =
        view.load(url, placeholder, isCircle)
}

/**
 * A null src loads the placeholder resource instead.
 */
fun ImageView.load(src: Any?, @DrawableRes placeholder: Int = 0, isCircle: Boolean = false, isGif: Boolean = false, roundRadius: Int = 0) {
    var request = Glide.with(this).load(src ?: placeholder)
    // The placeholder is also used on failure. With 0, a failed load leaves the view empty.
    if (placeholder != 0) request = request.placeholder(placeholder).error(placeholder)
    if (isCircle) request = request.transform(CircleCrop())
    // Only one shape applies: a later transform call replaces the earlier, so a radius wins over
    // isCircle.
    if (roundRadius > 0) request = request.transform(RoundedCorners(roundRadius))
    request.into(this)
}
