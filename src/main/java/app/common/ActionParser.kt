package app.common

import com.solnevik.icloser.CloserApp

/** Fills a page link's placeholders: [UID], [PID], [TOKEN], [AV] (app version), [OV] (Android version), [CLIENT]. */
object ActionParser {

    /**
     * Every placeholder is replaced wherever it appears. With no session, [UID] becomes empty and
     * [PID] becomes "0".
     */
    fun parse(url: String): String {
        val bean = UserSession.getMainBean()
        return url.replace("[UID]", bean?.userId ?: "")
            .replace("[PID]", (bean?.pairId ?: 0).toString())
            .replace("[TOKEN]", UserSession.AccountStore.getUserToken() ?: "")
            .replace("[AV]", CloserApp.context!!.let { it.packageManager.getPackageInfo(it.packageName, 0).versionName ?: "" })
            .replace("[OV]", android.os.Build.VERSION.RELEASE ?: "")
            .replace("[CLIENT]", UserSession.AccountStore.platform)
    }
}
