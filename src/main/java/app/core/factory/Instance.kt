package app.core.factory

import com.solnevik.icloser.bean.MsgDBBean
import com.solnevik.icloser.im.db.CloserDataBase

/**
 * Private constructor makes the companion's lazy instance the only way to obtain one.
 */
class Instance private constructor() {

    companion object {

        // Created on first access
        val instance: Instance by lazy { Instance() }



    }

    private val dao get() = CloserDataBase.instance.getDao()

    fun saveMessage(bean: MsgDBBean) = dao.insert(bean)

    /** The pair's messages, newest first, from the offset on. */
    fun queryMsgByPage(pairId: Int, dataIndex: Int, pageSize: Int): List<MsgDBBean> = dao.queryByPid(pairId, dataIndex, pageSize).filterNotNull()

    fun hasMoreMsg(dataIndex: Int): Boolean = dataIndex < dao.countAll()

}
