/*
 * Shared diary push state behind one lazily built instance: a type code, a diary date and a
 * target, each kept in LiveData that callers observe through the getters and update through the
 * post methods.
 */
package app.diary

import androidx.lifecycle.MutableLiveData
import app.common.DateUtils

class DiaryPushState private constructor(){

    private val pushLiveData = MutableLiveData<Int>()

    /**
     * 发送的日记类型，默认 -1
     */
    fun getPushLiveData() = this.pushLiveData

    fun setType(type:Int){
        pushLiveData.postValue(type)
    }

    /**
     * 日记 日期
     */
    private var pushDiaryDate = MutableLiveData<String>()

    fun getPushDiaryDate() = pushDiaryDate

    fun getDiaryDateValue(): String {
        // postValue is applied later on the main thread, so value can still be null just after
        // construction; today's formatted date covers that.
        return pushDiaryDate.value ?: DateUtils.formatDate(System.currentTimeMillis())
    }

    fun postDiaryDate(date:String){
        pushDiaryDate.postValue(date)
    }

    fun setPushDiaryDate(date:MutableLiveData<String>){
        // Replaces the holder itself, so observers of the old one get no later posts and must
        // observe again through getPushDiaryDate.
        pushDiaryDate = date
    }

    /**
     * 推送目标，默认空字符串
     */
    private val pushTarget = MutableLiveData<String>()

    fun getPushTarget() = pushTarget

    fun getTargetValue(): String {
        return pushTarget.value ?: ""
    }

    fun postTarget(target:String){
        this.pushTarget.postValue(target)
    }

    /**
     * This runs after the field initializers above, so all three holders exist; it seeds -1,
     * today's date and an empty target.
     */
    init {
        pushLiveData.postValue(-1)
        pushDiaryDate.postValue(DateUtils.formatDate(System.currentTimeMillis()))
        pushTarget.postValue("")
    }

    companion object {
        val INSTANCE: DiaryPushState by lazy { Factory() }

        private object Factory : Function0<DiaryPushState> {
            override fun invoke(): DiaryPushState {
                return DiaryPushState()
            }
        }
    }
}
