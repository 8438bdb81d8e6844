/*
 * Publishes the milliseconds left until a target time to a LiveData about once per second, through
 * one lazily created shared instance. startCountDown first stops any running schedule, then a
 * java.util.Timer fires at once and every 1000 ms. Each tick moves to the main dispatcher, works
 * out the remaining time, posts it, and cancels itself once that is zero or less. stopCountDown
 * clears both the subscription and the timer, so it can be called at any time.
 */
package app.dress.view

import android.os.CountDownTimer
import androidx.lifecycle.MutableLiveData
import java.util.Timer
import java.util.TimerTask
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import rx.Subscription

class CoinBoxCountDownTimer {
    private var subscription: Subscription? = null
    val changedTime = MutableLiveData<Long>()

    companion object {
        val instance by lazy { CoinBoxCountDownTimer() }
    }

    private var timer: Timer? = null

    fun startCountDown(nextPigTime: Long) {
        // Stopping first keeps a second call from leaving two timers posting at once.
        stopCountDown()
        timer = Timer()
        timer?.schedule(object : TimerTask() {
            override fun run() {
                GlobalScope.launch(Dispatchers.Main) {
                    // For a target 10,000 ms ahead, this posts about 10000, then 9000, and so on.
                    // A target already past posts one negative value and then stops.
                    val time = nextPigTime - System.currentTimeMillis()
                    changedTime.postValue(time)
                    if (time <= 0) {
                        timer?.cancel()
                        timer = null
                    }
                }
            }

        }, 0L, 1000L);
    }

    fun stopCountDown() {
        subscription?.unsubscribe()
        subscription = null
        timer?.cancel()
        timer = null
    }

    inner class TickCountDown(time: Long) : CountDownTimer(time, 1000) {
        override fun onFinish() {
            changedTime.postValue(0)
            stopCountDown()

        }

        override fun onTick(time: Long) {
            changedTime.postValue(time)
        }
    }

}
