package app.errorlog

import androidx.lifecycle.MutableLiveData

/** Whether the user counts as a member, as the goods catalogue last saw it. */
class ErrorLogCenter private constructor() {
    /**
     * Holds no value until one is set; observers get nothing before that.
     */
    val countLiveData = MutableLiveData<Boolean>()

    companion object {
        val instance: ErrorLogCenter by lazy { ErrorLogCenter() }
    }
}
