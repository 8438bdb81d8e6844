package app.core.factory

import com.solnevik.icloser.bean.MsgDBBean
import com.solnevik.icloser.im.db.CloserDataBase

/**
 * The pair's movie-room messages kept on the phone. Private constructor makes the companion's
 * lazy instance the only way to obtain one.
 */
class MsgDBManager private constructor() {

    companion object {

        // Created on first access
        val instance: MsgDBManager by lazy { MsgDBManager() }
    }

    /**
     * The DAO is fetched from the database instance on every call instead of being kept.
     */
    private val dao get() = CloserDataBase.instance.getDao()

    fun saveMessage(bean: MsgDBBean) = dao.insert(bean)

    /** The pair's messages, newest first, from the offset on. */
    fun queryMsgByPage(pairId: Int, dataIndex: Int, pageSize: Int): List<MsgDBBean> = dao.queryByPid(pairId, dataIndex, pageSize).filterNotNull()

    /**
     * countAll() takes no pair id, so this compares the offset with a count that isn't limited to
     * one pair.
     */
    fun hasMoreMsg(dataIndex: Int): Boolean = dataIndex < dao.countAll()

}
