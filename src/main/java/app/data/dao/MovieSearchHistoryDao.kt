/*
 * Room data access for search history in tb_movie_search_history. Entries are inserted, updated
 * and deleted as whole beans, and lookups are by exact search text.
 */
package app.data.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import com.solnevik.icloser.bean.MovieSearchHistoryBean

@Dao
interface MovieSearchHistoryDao {
    /**
     * Room's default conflict strategy aborts, so a bean with an existing primary key throws
     * instead of being overwritten.
     */
    @Insert
    suspend fun insert(history: MovieSearchHistoryBean?)

    /**
     * Returned as a mutable list, ordered by timeStamp descending.
     */
    @Query("select * from tb_movie_search_history order by timeStamp desc")
    suspend fun getAll(): MutableList<MovieSearchHistoryBean?>

    @Update
    suspend fun update(history: MovieSearchHistoryBean?)

    @Delete
    suspend fun delete(history: MovieSearchHistoryBean?)

    /**
     * Insert does not check for existing text, so this can return more than one row for the same
     * searchContent.
     */
    @Query("select * from tb_movie_search_history where searchContent=(:searchContent)")
    suspend fun findBySearchContent(searchContent: String): List<MovieSearchHistoryBean?>
}
