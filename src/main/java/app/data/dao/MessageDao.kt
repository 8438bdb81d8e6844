/*
 * Room data access for the message table, with suspend calls to store, page through, count and
 * clear messages.
 */
package app.data.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.solnevik.icloser.bean.EMARecoverMessage

@Dao
interface MessageDao {
    /**
     * If a message with the same primary key already exists, the stored row is replaced instead of
     * failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(message: EMARecoverMessage)

    /**
     * page is bound straight to OFFSET, so it counts rows skipped, not pages: page 2 with size 10
     * returns rows 3 to 12.
     */
    @Query("select * from message limit:size offset:page")
    suspend fun queryPage(page: Int, size: Int): List<EMARecoverMessage>

    @Query("delete from message")
    suspend fun deleteAll()

    @Query("select count(*) from message")
    suspend fun countMessages(): Int
}
