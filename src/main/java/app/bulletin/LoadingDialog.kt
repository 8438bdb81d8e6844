package app.bulletin

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.widget.ProgressBar
import com.solnevik.icloser.R

/** A spinner over the screen while a request runs. */
class LoadingDialog(context: Context) : Dialog(context, R.style.DialogTheme2) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The spinner is the whole content view, so the dialog's theme decides its size and
        // backdrop.
        setContentView(ProgressBar(context))
        // Back and outside taps do not close it; the code that showed it must dismiss it.
        setCancelable(false)
    }
}
