package app.common

import com.solnevik.icloser.CloserApp

object UrlConfig {

    fun getFeedbackUrl(): String = CloserApp.getConfig("feedback") ?: ""

    fun getRelationGuideUrl(): String = CloserApp.getConfig("relationGuide") ?: ""
}
