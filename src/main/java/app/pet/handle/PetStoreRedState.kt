/*
 * Keeps a persisted pet store red-dot flag in the SHOP_DATA preferences, together with the id last
 * marked as seen, and reports changes made through setRedShown on mPetRedLiveData. markRedIfNewer
 * raises the flag when a newer id arrives, setRedShown records the current id as seen, and
 * clearRedState forgets both.
 */
package app.pet.handle

import android.content.Context
import androidx.lifecycle.MutableLiveData
import app.common.UserSession
import com.solnevik.icloser.CloserApp

/**
 *
 * Description: 宠物商城红点状态管理
 *
 */
class PetStoreRedState private constructor() {
    private val sp = CloserApp.context!!.getSharedPreferences("SHOP_DATA", Context.MODE_PRIVATE)
    
    // 红点状态 LiveData
    val mPetRedLiveData = MutableLiveData<Boolean>()


    companion object {
        const val RED_SHOW = "pet_store_red_show"
        const val STORE_TIME= "pet_store_time"
        
        // One shared instance, created on first access under a lock.
        val instance: PetStoreRedState by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { PetStoreRedState() }
    }
    

    
    /**
     * 清除红点状态
     */
    fun clearRedState() {
        sp.edit().remove(RED_SHOW).apply()
        // With STORE_TIME removed, the stored id reads as 0, so any later positive id passed to
        // markRedIfNewer raises the flag.
        sp.edit().remove(STORE_TIME).apply()
    }
    
    /**
     * 设置红点状态
     */
    fun markRedIfNewer(time: Long?) {
        if(time==null) return
        val localTime = sp.getLong(STORE_TIME, 0)
        try {
            // Only raises the flag and never lowers it; for example, with 5 stored, time 7 sets it
            // and time 5 leaves it alone.
            if(time>localTime){
                sp.edit().putBoolean(RED_SHOW, true).apply()
            }
        }catch (e:Exception){

        }

    }
    
    /**
     * 获取红点状态
     */
    fun isRedShown(): Boolean {
        return sp.getBoolean(RED_SHOW, false)
    }

    fun setRedShown(isShown: Boolean) {
        sp.edit().putBoolean(RED_SHOW, isShown).apply()
        // Records the session's latest store id as seen, or 0 when there is no main bean or no id.
        sp.edit().putLong(STORE_TIME,UserSession.getMainBean()?.petMallLatestId?:0L).apply()
        mPetRedLiveData.postValue(isShown)
    }
    
}
