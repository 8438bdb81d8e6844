package com.solnevik.icloser.bean

import androidx.room.Entity
import androidx.room.PrimaryKey

/** A word searched for a movie (or a recommended movie: its title and link), newest timeStamp first. */
@Entity(tableName = "tb_movie_search_history")
class MovieSearchHistoryBean {
    /**
     * Room fills the id on insert. A value of 0 means the row is not stored yet.
     */
    @PrimaryKey(autoGenerate = true)
    var id: Long = 0
    var timeStamp: Long = 0
    /**
     * searchTime is text for showing. The order goes by timeStamp.
     */
    var searchTime: String? = null
    var searchContent: String? = null
    var searchUrl: String? = null
}
