/*
 * Shows a VIP notice popup whose text and tracked events depend on type. Type 3 swaps in expiry
 * wording and image and logs expire events; every other value keeps the layout's text and logs
 * temporary events. The confirm button dismisses and then calls onResult, and a tap on the root
 * layout only dismisses. Showing the dialog clears the matching popup flag on the stored MainBean,
 * publishes it through EventHub and saves it.
 */
package app.bulletin

import app.common.UserSession
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.common.EventTracker
import app.event.EventHub
import app.ui.dialog.TransparentStatusDialog
import com.solnevik.icloser.R
import com.solnevik.icloser.bean.MainBean

/**
 * Vip 弹窗
 */
class VipPopupDialog(ctx: Context, private val type: Int, private val onResult: () -> Unit) : TransparentStatusDialog(ctx) {
    /**
     * The branches compare against the literal 3, which equals VIP_EXPIRE; VIP_GONE and
     * VIP_LEVEL_UP both take the else branches.
     */
    companion object {
        const val VIP_GONE = 1
        const val VIP_LEVEL_UP = 2
        const val VIP_EXPIRE = 3
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_vip_gone)

        when (type) {
            3 -> {
                EventTracker.onEvent("VIP.ExpirePopup.IM")
                val tvNotice = findViewById<TextView>(R.id.tv_notice)
                tvNotice.text = "糟糕：心动会员到期了"
                val tvContent = findViewById<TextView>(R.id.tv_content)
                tvContent.text = "您和您的另一半将失去诸多会员特权"

                val ivGirl = findViewById<ImageView>(R.id.iv_girl)
                ivGirl.setImageResource(R.drawable.ic_vip_dismiss_girl)
            }
            else -> {
                EventTracker.onEvent("VIP.TemporaryPopup.IM")
            }
        }

        // Back press can close the dialog without calling onResult, like a tap on the root layout.
        setCancelable(true)
        findViewById<TextView>(R.id.tv_sure).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                when (type) {
                    3 -> {
                        EventTracker.onEvent("VIP.ExpirePopup.Buy.CK")
                    }
                    else -> {
                        EventTracker.onEvent("VIP.TemporaryPopup.Buy.CK")
                    }
                }
                // Dismiss is requested before onResult, so the callback is the last step of a
                // confirm click.
                dismiss()
                onResult()
            }
        })

        // A tap on the root container closes the popup without logging an event or calling
        // onResult.
        findViewById<ConstraintLayout>(R.id.cl_layout).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                dismiss()
            }
        })

    }

    override fun show() {
        super.show()
        //修改VIP弹窗状态
        var accountData: MainBean? = UserSession.getMainBean()
        // Flags are cleared only when a MainBean exists; with none, showing the popup changes
        // nothing stored.
        if (accountData != null) {
            when (type) {
                3 -> {
                    accountData.vipExpirePop = false
                    EventHub.instance.notifyChanged(3, accountData)
                }
                else -> {
                    accountData.vipNearExpirePop = false
                    // Any type other than 3 notifies with code 2, including type 1.
                    EventHub.instance.notifyChanged(2, accountData)
                }
            }
            // The changed bean is saved after listeners have been notified.
            UserSession.saveMainBean(accountData)
        }
    }


}
