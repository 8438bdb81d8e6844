package app.common

import android.content.Context
import android.media.AudioManager

/** The tap effect: a click sound where the user has it on. */
object ShareManagerInstance {

    @JvmField
    val instance: ShareManagerInstance = this

    fun getInstance(): ShareManagerInstance = this

    fun instance(): ShareManagerInstance = this

    fun get(): ShareManagerInstance = this

    /** The home's figures call it as LoginManager.ShareManagerInstance. */
    val ShareManagerInstance: ShareManagerInstance get() = this

    fun sendNotice(context: Context) {
        (context.getSystemService(Context.AUDIO_SERVICE) as AudioManager).playSoundEffect(AudioManager.FX_KEY_CLICK)
    }

    fun login(context: Context) = sendNotice(context)

    fun playClickEffect(context: Context) = sendNotice(context)

    fun share(context: Context) = sendNotice(context)

    fun prepare(context: Context) = sendNotice(context)
}
