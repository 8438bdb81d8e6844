/*
 * Applies the server's answer to a backup-address report on the recover screen. On success it
 * records the address, shows the current time, deletes the local backup file and clears the backup
 * job; otherwise it logs the server message and shows it in a toast.
 */
package com.solnevik.icloser.chat.ui

import android.widget.TextView
import com.solnevik.icloser.R
import com.solnevik.icloser.bean.BaseBean
import app.log.Logger
import lib.app.core.storage.BackupStorage
import app.common.ToastUtil
import java.io.File
import java.util.Date

class BackupUploadResultHandler(private val activity: ChatRecoverActivity, private val backupUrl: String, private val bean: BaseBean<*>) {

    fun run() {
        ChatRecoverActivity.dismissLoadingDialog(activity)

        // Only status 200 counts as success; any other status leaves the local backup file in
        // place and does not clear the backup job.
        if (bean.status == 200) {
            ChatRecoverActivity.updateBackupResult(activity, backupUrl)

            val tvTime = activity.findViewById<TextView>(R.id.tv_chat_recover_last_time)
            tvTime.text = ChatRecoverActivity.getTimeFormat(activity).format(Date())
            ToastUtil.show("备份成功")

            //删除备份文件
            val path = File(BackupStorage.getInstance().getBackupFilePath())
            if (path.exists()) {
                path.delete()
            }

            ChatRecoverActivity.setBackupJob(activity, null)
        } else {
            Logger.log("备份上传服务器失败：${bean.msg}")
            ToastUtil.show(bean.msg)
        }
    }
}
