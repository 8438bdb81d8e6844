package app.common

import android.content.ContentValues
import android.graphics.Bitmap
import android.provider.MediaStore
import com.solnevik.icloser.CloserApp

object DrawableLoader {

    /** Saves the picture to the phone's album. */
    fun saveToAlbum(bitmap: Bitmap) {
        val resolver = CloserApp.context!!.contentResolver
        val values = ContentValues().apply {
            put(MediaStore.Images.Media.DISPLAY_NAME, "closer_${System.currentTimeMillis()}.jpg")
            put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
        }
        val uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values) ?: return
        resolver.openOutputStream(uri)?.use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
    }
}
