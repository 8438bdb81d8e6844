package app.common

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Rect
import android.graphics.drawable.NinePatchDrawable
import java.nio.ByteBuffer
import java.nio.ByteOrder

object NinePatchFactory {

    /** The picture as a nine-patch that stretches between its top, left, bottom and right insets (pixels). */
    fun createNinePatchDrawable(res: Resources?, bitmap: Bitmap, top: Int, left: Int, bottom: Int, right: Int, srcName: String?): NinePatchDrawable {
        // the serialized chunk of one horizontal and one vertical stretch region
        val chunk = ByteBuffer.allocate(84).order(ByteOrder.nativeOrder()).apply {
            // 84 bytes is 4 single bytes and 20 four-byte ints; a change to the puts must change
            // the size.
            put(1.toByte())
            put(2.toByte())
            put(2.toByte())
            put(9.toByte())
            putInt(0)
            putInt(0)
            putInt(0)
            putInt(0)
            putInt(0)
            putInt(0)
            putInt(0)
            // The stretch span runs from the left inset to width minus the right inset. On a 100
            // px picture with 10 and 10, that is 10 to 90.
            putInt(left)
            putInt(bitmap.width - right)
            // The vertical span is taken the same way from top and bottom.
            putInt(top)
            putInt(bitmap.height - bottom)
            repeat(9) { putInt(1) }
        }.array()
        // The empty Rect gives the drawable no padding.
        return NinePatchDrawable(res, bitmap, chunk, Rect(), srcName)
    }
}
