/*
 * Room data access for watched-movie history in tb_movie_history. Whole beans are inserted,
 * updated and deleted, with update and delete matched by primary key, and reads come back newest
 * first.
 */
package app.data.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import com.solnevik.icloser.bean.MovieHistoryBean

@Dao
interface MovieHistoryDao {

    /**
     * Room's default conflict strategy aborts, so inserting a bean whose primary key is already
     * stored throws.
     */
    @Insert
    suspend fun insert(history: MovieHistoryBean?)

    @Query("select * from tb_movie_history order by timeStamp desc")
    suspend fun getAll(): List<MovieHistoryBean?>

    @Update
    suspend fun update(history: MovieHistoryBean?)

    @Delete
    suspend fun delete(history: MovieHistoryBean?)

    /**
     * Both title and playUrl must match exactly; an empty list means no such entry.
     */
    @Query("select * from tb_movie_history where title=(:title) and playUrl=(:playUrl)")
    suspend fun findByTitleAndUrl(title: String, playUrl: String): List<MovieHistoryBean?>
}
