package com.solnevik.icloser.chat.ui

import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import app.chat.dialog.ChatRecoverDialog
import app.common.ToastUtil
import app.http.api.ServiceManager
import com.hyphenate.chat.EMClient
import com.solnevik.icloser.R
import com.solnevik.icloser.base.BaseActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import lib.app.core.storage.BackupStorage
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** 备份/恢复历史聊天记录: backs the couple's chat up to the server, and brings the last backup back into the chat. */
class ChatRecoverActivity : BaseActivity() {

    private var backupJob: Job? = null
    private var backupNum = 0
    private var backupUrl: String? = null

    override val getLayoutResId: Int get() = R.layout.activity_chat_recover

    override fun initView() {
        findViewById<TextView>(R.id.tv_chat_backup).setOnClickListener { backup() }
        findViewById<TextView>(R.id.tv_chat_recover).setOnClickListener { recover() }
    }

    /** The last backup the server holds: its time and link. */
    override fun initData() {
        lifecycleScope.launch {
            // Any failure or missing data leaves backupUrl null, so recover() then reports that
            // there is no backup.
            val info = runCatching { ServiceManager.api.getBackupInfo().data }.getOrNull() ?: return@launch
            backupUrl = info.getString("backupUrl")
            // time is taken as milliseconds, as Date(Long) reads it.
            findViewById<TextView>(R.id.tv_chat_recover_last_time).text = getTimeFormat(this@ChatRecoverActivity).format(Date(info.getLongValue("time")))
        }
    }

    private fun backup() {
        // A set backupJob blocks a second backup. It is cleared on upload failure or through
        // setBackupJob.
        if (backupJob != null) return
        showLoading()
        backupJob = lifecycleScope.launch(Dispatchers.IO) {
            // The export runs before the upload. Its message count is kept for getBackupNum.
            backupNum = BackupStorage.getInstance().export()
            BackupStorage.getInstance().upload { url ->
                if (url == null) {
                    hideLoading()
                    ToastUtil.show("备份上传失败，请重试")
                    backupJob = null
                } else lifecycleScope.launch(Dispatchers.IO) { BackupUploadTask(this@ChatRecoverActivity, url).run() }
            }
        }
    }

    /** Downloads the last backup and puts its messages back into the chat, page by page, while the dialog counts them. */
    private fun recover() {
        val url = backupUrl ?: return ToastUtil.show("还没有备份")
        var job: Job? = null
        // The dialog's cancel stops the import job. job is assigned on this same main-thread call,
        // before any tap can run.
        val dialog = ChatRecoverDialog(this) { job?.cancel() }.apply { show() }
        job = lifecycleScope.launch {
            var count = 0
            // A failed download closes the dialog and imports nothing.
            if (!withContext(Dispatchers.IO) { BackupStorage.getInstance().download(url) }) {
                dialog.dismiss()
                return@launch ToastUtil.show("备份下载失败，请重试")
            }
            while (true) {
                // Pages of 50 are read from offset count, and an empty page ends the loop. For
                // example, 120 messages read as 50, 50, 20, then empty.
                val page = withContext(Dispatchers.IO) { BackupStorage.getInstance().readPage(count, 50) }
                if (page.isEmpty()) break
                EMClient.getInstance().chatManager().importMessages(page)
                count += page.size
                dialog.setDescription("已恢复 $count 条")
            }
            dialog.dismiss()
            ToastUtil.show("恢复完成，共 $count 条")
        }
    }

    companion object {
        /**
         * These let code outside the class read and set the activity's private backup state.
         */
        fun getBackupNum(activity: ChatRecoverActivity): Int = activity.backupNum

        fun dismissLoadingDialog(activity: ChatRecoverActivity) = activity.hideLoading()

        fun updateBackupResult(activity: ChatRecoverActivity, url: String) {
            activity.backupUrl = url
        }

        /**
         * A new formatter is built on each call, since SimpleDateFormat holds state while it
         * formats.
         */
        fun getTimeFormat(activity: ChatRecoverActivity): DateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA)

        fun setBackupJob(activity: ChatRecoverActivity, job: Job?) {
            activity.backupJob = job
        }
    }
}
