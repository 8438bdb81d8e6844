package com.solnevik.icloser.bean

import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey

/** A chat line of the movie room (tb_msg): date in seconds, pareId the couple's pair id. */
@Entity(tableName = "tb_msg")
class MsgDBBean(
    var msgId: String?, var from: String?, var to: String?, var content: String?, var date: Long,
    var emojiId: Int? = null, var extra: String? = null, var sendSuccess: Boolean = true, var pareId: Int = 0
) {
    /**
     * This is Room's own row key, filled on insert. No index makes msgId unique in tb_msg.
     */
    @PrimaryKey(autoGenerate = true)
    var id: Long = 0

    @Ignore
    var showTime = false
}
