/*
 * Shows a non-cancelable offer dialog whose remaining-count number falls while it is open, and
 * keeps that number in UserSession so the next showing continues from it. onCreate picks the start
 * value: on a first showing it is random within a configurable range, otherwise it is the saved
 * value minus a random decrement. onStart sizes the window and starts a one-second Timer; each
 * tick subtracts 1 to 3 and redraws until 30 seconds pass, then the dialog closes itself. Each
 * redraw saves the number and time to the stored bean, and the buy button closes the dialog after
 * calling buyClick.
 */
package app.bulletin

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import com.alibaba.fastjson.JSONObject
import com.solnevik.icloser.CloserApp
import com.solnevik.icloser.R
import com.solnevik.icloser.bean.VipRetainPacketBean
import app.common.EventTracker
import app.common.UserSession
import app.common.span.SpanBuilder
import app.ui.dialog.TransparentStatusDialog
import com.solnevik.icloser.web.WebActivity
import java.util.Timer
import java.util.TimerTask
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class VipRetainPacketDialog(val ctx: Context, val source: String, val laterBuyClick: () -> Unit, val buyClick: () -> Unit) :
    TransparentStatusDialog(ctx) {

    private var timer: Timer? = null
    private var retainNumber = 0
    var configObj: JSONObject? = null
    var firstLowValue:Int = 486
    var firstHighValue:Int = 523
    var decreaseLowValue:Int = 80
    var decreaseHighValue:Int = 100
    var limitCount:Int = 1000


    /**
     * Returns a value from min to max, both ends included: for (1, 3), Math.random() times 3 lies
     * in [0, 3), plus 1 is [1, 4), and truncating gives 1, 2 or 3.
     */
    private fun randomInRange(min: Int, max: Int): Int {
        return (Math.random() * (max - min + 1) + min).toInt()
    }

    // Ticks every second: closes the dialog after 30 seconds, otherwise lowers the shown count
    internal inner class RetainTimerTask(private val startTime: Long) : TimerTask() {
        override fun run() {
            // Timer runs run() on its own background thread, so the work is posted to the main
            // thread, where the views can be touched and dismiss() called.
            GlobalScope.launch(Dispatchers.Main) {
                val currentTime = System.currentTimeMillis()
                // startTime is taken in startTimer, so the 30 seconds count from the onStart that
                // started this timer.
                if (currentTime - startTime >= 30 * 1000) {
                    cancelTimer()
                    dismiss()
                } else {
                    retainNumber -= randomInRange(1, 3)
                    showRetainNumber(retainNumber)
                }
            }
        }
    }

    private fun startTimer() {
        val startTime = System.currentTimeMillis()
        timer = Timer()
        // With a delay of 0 the first tick runs at once, so the count drops once as soon as the
        // dialog starts.
        timer?.schedule(RetainTimerTask(startTime), 0, 1000)
    }

    private fun cancelTimer() {
        timer?.cancel()
        timer = null
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_vip_retain_packet)
        EventTracker.onEvent("VIP.Purchase.Retain.IM","source",source,"salelabel",
            UserSession.getMainBean()?.getMemberDescrible() ?: "")

        configObj = CloserApp.getAppConfig()

        findViewById<TextView>(R.id.tv_discount).text = "${UserSession.getMainBean()?.getMemberDiscount()}折"
        findViewById<TextView>(R.id.tv_title).text = UserSession.getMainBean()?.getMemberDescrible()
        findViewById<TextView>(R.id.tv_buy).setOnClickListener {
            EventTracker.onEvent("VIP.Purchase.Retain.CK","source",source,"salelabel",
                UserSession.getMainBean()?.getMemberDescrible() ?: "","pt","特价购买")
            buyClick()
            WebActivity.retainBuyClicked = true
            dismiss()
        }
        findViewById<TextView>(R.id.tv_later_buy).setOnClickListener {
            EventTracker.onEvent("VIP.Purchase.Retain.CK","source",source,"salelabel",
                UserSession.getMainBean()?.getMemberDescrible() ?: "","pt","以后原价买")
            // Unlike the buy button, this handler does not dismiss the dialog.
            laterBuyClick()
        }
        var retainPacketBean: VipRetainPacketBean? = UserSession.getVipRetainPacketBean()
        if (retainPacketBean == null) {
            // The config value is read as "low-high": for "400-450" the low bound becomes 400 and
            // the high bound 450; without the key, the range stays 486 to 523.
            if (configObj != null && configObj!!.containsKey("firstValue")) {
                var firstObj = configObj!!.getString("firstValue")
                var firstValues =  firstObj.split("-")
                firstLowValue = firstValues[0].toInt()

                var firstHighObj = configObj!!.getString("firstValue")
                firstHighValue = firstHighObj.split("-")[1].toInt()
            }
            retainNumber = randomInRange(firstLowValue, firstHighValue)
            showRetainNumber(retainNumber)
        } else {
            // The key is spelled "decreaceValue" and must match the config exactly; its default
            // range is 80 to 100.
            if (configObj != null && configObj!!.containsKey("decreaceValue")) {
                var firstObj = configObj!!.getString("decreaceValue")
                var firstValues =  firstObj.split("-")
                decreaseLowValue = firstValues[0].toInt()

                var firstHighObj = configObj!!.getString("decreaceValue")
                decreaseHighValue = firstHighObj.split("-")[1].toInt()
            }
            // For a saved number of 300 and the default range, the new start is 200 to 220.
            retainNumber = retainPacketBean.getRetainNumber() - randomInRange(decreaseLowValue, decreaseHighValue)
            showRetainNumber(retainNumber)
        }
        // Runs after showRetainNumber, which has already saved the bean, so this call adds to the
        // stored show count.
        recordShowTimes()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Stops further ticks once the window is gone.
        cancelTimer()
    }

    override fun onStart() {
        super.onStart()
        val window = window ?: return
        val layoutAttrs = window.attributes

        val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val width = wm.defaultDisplay.width
        // Scales the width by 318/375 of the screen width, using integer math: 1080 pixels gives
        // 343440 / 375 = 915.
        layoutAttrs.width = width * 318 / 375
        layoutAttrs.height = ViewGroup.LayoutParams.WRAP_CONTENT
        layoutAttrs.gravity = Gravity.CENTER
        layoutAttrs.dimAmount = 0.6f
        // With cancel and outside taps turned off, only the buy button or the 30-second timeout in
        // RetainTimerTask dismisses this dialog.
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        startTimer()
    }

    fun recordShowTimes() {
        var backBean = UserSession.getVipRetainPacketBean()
        if (backBean == null) {
            backBean = VipRetainPacketBean(System.currentTimeMillis(), 1, retainNumber)
        } else {
            backBean.setShowTimes(backBean.getShowTimes() + 1)
        }
        UserSession.saveVipRetainPacketBean(backBean)
    }

    fun showRetainNumber(number: Int) {
        // limitCount is read again on every redraw; if the key is missing it stays at 1000.
        if (configObj != null && configObj!!.containsKey("limitCount")) {
            limitCount = configObj!!.getIntValue("limitCount")
        }
        findViewById<TextView>(R.id.tv_content).text = SpanBuilder()
            .append("限量")
            .append("$limitCount", colorId = Color.parseColor("#FF7200"))
            .append("份，今日仅剩")
            .append("$number", colorId = Color.parseColor("#FF7200"))
            .append("个名额")
            .build()
        var backBean = UserSession.getVipRetainPacketBean()
        // An existing bean keeps its first-show time and show count and only gets the new number
        // and time; without one, a new bean starts with a show count of 1.
        if (backBean != null) {
            backBean?.setShowTime(System.currentTimeMillis())
            backBean?.setRetainNumber(number)
        } else {
            backBean = VipRetainPacketBean(System.currentTimeMillis(), 1, number)
        }
        UserSession.saveVipRetainPacketBean(backBean)
    }
}
