package app.common

import android.net.Uri
import com.solnevik.icloser.CloserApp
import com.solnevik.icloser.R

object UrlConfig {

    /** Where pictures and files are uploaded: the app server's host and port (the api_base_url setting). */
    fun uploadHost(): String = Uri.parse(CloserApp.context!!.getString(R.string.api_base_url)).let { "${it.host}:${it.port}" }

    /**
     * Empty when the setting is missing.
     */
    fun getFeedbackUrl(): String = CloserApp.getConfig("feedback") ?: ""

    fun getRelationGuideUrl(): String = CloserApp.getConfig("relationGuide") ?: ""
}
