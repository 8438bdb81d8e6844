package app.common

import android.widget.Toast
import com.solnevik.icloser.CloserApp

object ToastUtil {

    /** Shows a short toast; an empty message shows nothing. */
    @JvmStatic
    fun show(msg: String?) {
        if (msg.isNullOrBlank()) return
        Toast.makeText(CloserApp.context, msg, Toast.LENGTH_SHORT).show()
    }
}
