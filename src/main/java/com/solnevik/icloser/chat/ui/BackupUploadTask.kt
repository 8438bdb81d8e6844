/*
 * Reports an uploaded backup's address, with the user id, pair id and backup count, to the server,
 * then hands the response to BackupUploadResultHandler on the main thread.
 */
package com.solnevik.icloser.chat.ui

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.common.UserSession
import app.http.api.ServiceManager
class BackupUploadTask(private val activity: ChatRecoverActivity, private val backupUrl: String) {

    suspend fun run() {
        val params = mutableMapOf<String, Any>()
        // A missing main bean sends empty strings for both ids instead of failing.
        params["userid"] = UserSession.getMainBean()?.userId ?: ""
        params["pairid"] = UserSession.getMainBean()?.pairId ?: ""
        params["backupurl"] = backupUrl
        params["num"] = ChatRecoverActivity.getBackupNum(activity)

        //上报备份地址
        val bean = ServiceManager.api.uploadBackup(params)

        // Switches to Main because the handler reads and updates views and dismisses a dialog.
        withContext(Dispatchers.Main) {
            BackupUploadResultHandler(activity, backupUrl, bean).run()
        }
    }
}
