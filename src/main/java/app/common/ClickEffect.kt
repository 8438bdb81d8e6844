package app.common

import android.content.Context
import android.media.AudioManager

/** The tap effect: a click sound where the user has it on. */
object ClickEffect {

    /**
     * This does not check UserSession.isClickEffectOn; callers decide whether to play.
     */
    fun play(context: Context) {
        (context.getSystemService(Context.AUDIO_SERVICE) as AudioManager).playSoundEffect(AudioManager.FX_KEY_CLICK)
    }
}
