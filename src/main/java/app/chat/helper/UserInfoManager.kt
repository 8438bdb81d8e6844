package app.chat.helper

import com.solnevik.icloser.bean.ChatInitDataBean

/** The chat's start data (relation, background) as last loaded. */
class UserInfoManager private constructor() {

    /**
     * Kept in memory only: null until set, and gone when the process ends.
     */
    private var initData: ChatInitDataBean? = null

    fun getInitData(): ChatInitDataBean? = initData

    fun setInitData(data: ChatInitDataBean?) {
        initData = data
    }

    companion object {
        val instance by lazy { UserInfoManager() }
    }
}
