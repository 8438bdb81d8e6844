package app.common

import android.widget.Toast
import app.ui.overlay.GoldChangeToast
import com.solnevik.icloser.CloserApp

object ToastUtil {
    /** Shows a short toast; an empty message shows nothing. */
    @JvmStatic
    fun show(msg: String?) {
        // Blank and whitespace-only messages show nothing too.
        if (msg.isNullOrBlank()) return
        Toast.makeText(CloserApp.context, msg, Toast.LENGTH_SHORT).show()
    }

    /** The heart and gold a user just got, over the screen. */
    fun showGoldToast(text: String, heart: Int, gold: Int) = GoldChangeToast(CloserApp.context).setChangeInfo(text, heart, gold).show()
}
