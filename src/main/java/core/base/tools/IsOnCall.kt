package core.base.tools

import android.content.Context
import android.media.AudioManager
import com.solnevik.icloser.CloserApp

/**
 * Only MODE_IN_CALL counts. Calls that put audio in MODE_IN_COMMUNICATION are not seen.
 */
object IsOnCall {

    /** Whether a phone call is going on now. */
    fun isCalling(): Boolean =
        (CloserApp.context!!.getSystemService(Context.AUDIO_SERVICE) as AudioManager).mode == AudioManager.MODE_IN_CALL
}
