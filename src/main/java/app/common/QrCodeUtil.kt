package app.common

import android.graphics.Bitmap
import android.graphics.Color
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter

object QrCodeUtil {

    /** The link as a black-on-white QR code of the given size. */
    fun createQrCode(content: String, width: Int, height: Int): Bitmap {
        // A content the writer cannot encode throws here.
        val matrix = QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height)
        // Pixels go row by row: index i is x = i % width, y = i / width. With width 200, index 201
        // is (1, 1).
        val pixels = IntArray(width * height) { if (matrix.get(it % width, it / width)) Color.BLACK else Color.WHITE }
        // RGB_565 has no alpha, which is enough for black and white.
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.RGB_565)
    }
}
