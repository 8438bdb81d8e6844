package com.solnevik.icloser.bean

import androidx.room.Entity
import androidx.room.PrimaryKey

/** A chat message as the recovery database keeps it (table "message"): its body as JSON and its flags as numbers. */
@Entity(tableName = "message")
class EMARecoverMessage {
    /**
     * Keyed by msgid, so each message id has at most one row.
     */
    @PrimaryKey
    var msgid: String = ""
    var bodytype = 0
    var conversation: String? = null
    var isacked = 0
    var msgbody: String = ""
    var isdelivered = 0
    var islistened = 0
    var status = 0
    var isread = 0
    var msgdirection = 0
    var msgtime = 0L
    var servertime = 0L
    var isneedgroupack = 0
}
