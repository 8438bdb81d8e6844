package lib.app.core.storage

import app.common.UserSession
import app.core.factory.MessageRecoverHelper
import app.errorlog.FileUploader
import app.http.api.ServiceManager
import com.hyphenate.chat.EMClient
import com.hyphenate.chat.EMMessage
import com.solnevik.icloser.chat.ui.DownloadFileWriter
import java.io.File

/**
 * The chat backup's file: the recovery database of MessageRecoverHelper, written from the couple's
 * conversation, uploaded whole, and downloaded whole to be read back into the conversation.
 */
class BackupStorage private constructor() {

    private val helper get() = MessageRecoverHelper.instance

    fun getBackupFilePath(): String = helper.getDbPath()

    /** Writes the couple's conversation into a new backup file; the number of messages written. */
    suspend fun export(): Int {
        // Without a partner it returns 0 before clearFile, so an existing backup file is left as
        // it was.
        val partner = UserSession.getMainBean()?.userIdOther ?: return 0
        // The database is closed and its files removed first, so the backup holds only this
        // conversation.
        clearFile()
        val messages = EMClient.getInstance().chatManager().getConversation(partner).allMessages
        messages.forEach { helper.insertMessage(it) }
        // Closed before returning, so the file is complete on disk when upload reads it whole.
        helper.closeDatabase()
        return messages.size
    }

    /** Uploads the backup file; the link it got, or null. */
    fun upload(onResult: (String?) -> Unit) {
        FileUploader.instance.uploadFile(File(getBackupFilePath())) { ok, url -> onResult(if (ok) url else null) }
    }

    /** Downloads the backup at url over the backup file; false when it could not be had. */
    suspend fun download(url: String): Boolean {
        clearFile()
        File(getBackupFilePath()).parentFile?.mkdirs()
        // Any exception counts as false. The old file was already deleted, so a failed download
        // leaves no backup.
        return runCatching { DownloadFileWriter(getBackupFilePath(), ServiceManager.api.download(url)).run() }.getOrDefault(false)
    }

    /** The backup's messages from the offset on, a page at a time, as messages of the conversation again. */
    suspend fun readPage(offset: Int, size: Int): List<EMMessage> = helper.queryMessages(offset, size).orEmpty()

    private fun clearFile() {
        helper.closeDatabase()
        // SQLite's -wal, -shm and -journal files go with the database. A stale one could otherwise
        // be applied to the new file.
        listOf("", "-wal", "-shm", "-journal").forEach { File(getBackupFilePath() + it).delete() }
    }

    companion object {
        /**
         * lazy is synchronized by default, so one instance is shared across threads.
         */
        private val storage by lazy { BackupStorage() }

        fun getInstance() = storage
    }
}
