package com.solnevik.icloser.bean

import androidx.room.Entity
import androidx.room.PrimaryKey

/** A video played in the movie room, newest timeStamp first. */
@Entity(tableName = "tb_movie_history")
class MovieHistoryBean {
    /**
     * Room fills the id on insert. A value of 0 means the row is not stored yet.
     */
    @PrimaryKey(autoGenerate = true)
    var id: Long = 0
    var title: String? = null
    var playUrl: String? = null
    var timeStamp: Long = 0
}
