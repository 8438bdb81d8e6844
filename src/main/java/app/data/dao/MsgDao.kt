/*
 * Room access to tb_msg rows grouped by pareId. Unlike the suspend DAOs, these calls block, so
 * they belong off the main thread.
 */
package app.data.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import com.solnevik.icloser.bean.MsgDBBean

@Dao
interface MsgDao {
    /**
     * dataIndex is a row offset: dataIndex 20 with pageSize 10 gives rows 21 to 30 of that pareId,
     * newest date first.
     */
    @Query("select * from tb_msg where pareId=(:pId) order by date desc limit:pageSize offset:dataIndex")
    fun queryByPid(pId: Int, dataIndex: Int, pageSize: Int): List<MsgDBBean?>

    /**
     * Counts rows across every pareId, not just one.
     */
    @Query("select count(*) from tb_msg")
    fun countAll(): Int

    @Insert
    fun insert(msgDataBean: MsgDBBean?)

    @Query("delete from tb_msg where pareId=(:pId)")
    fun deleteByPid(pId: Int)
}
