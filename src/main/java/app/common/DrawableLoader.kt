package app.common

import android.content.ContentValues
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.provider.MediaStore
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.solnevik.icloser.CloserApp

object DrawableLoader {

    /** Loads the picture at url with Glide and hands it on once it is ready. */
    fun loadDrawable(url: String?, onReady: (Drawable) -> Unit) {
        // The target keeps nothing, so onReady may be called after the caller is gone. On a failed
        // load it is never called.
        Glide.with(CloserApp.context!!).load(url).into(object : CustomTarget<Drawable>() {
            override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) = onReady(resource)
            override fun onLoadCleared(placeholder: Drawable?) {}
        })
    }

    /** Saves the picture to the phone's album. */
    fun saveToAlbum(bitmap: Bitmap) {
        val resolver = CloserApp.context!!.contentResolver
        val values = ContentValues().apply {
            // The name carries the current milliseconds, so each save makes a new entry.
            put(MediaStore.Images.Media.DISPLAY_NAME, "closer_${System.currentTimeMillis()}.jpg")
            put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
        }
        // If MediaStore refuses the entry, nothing is saved and no error is raised.
        val uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values) ?: return
        // JPEG at quality 90. The stream is closed even when compress fails.
        resolver.openOutputStream(uri)?.use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
    }
}
