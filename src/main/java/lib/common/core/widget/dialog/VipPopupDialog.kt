package lib.common.core.widget.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import app.common.EventTracker
import app.common.H5JumpManager
import com.solnevik.icloser.R

/** A feature kept for members: its picture, and the way to the member center. */
class VipPopupDialog(context: Context, private val topImage: Int, private val contentImage: Int, private val popType: Int) :
    Dialog(context, R.style.DialogTheme2) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_vip_feature)
        // topImage and contentImage are drawable resource ids.
        findViewById<ImageView>(R.id.iv_vip_top).setImageResource(topImage)
        findViewById<ImageView>(R.id.iv_vip_content).setImageResource(contentImage)
        findViewById<View>(R.id.tv_vip_open).setOnClickListener {
            // The tap is reported before leaving, with popType as a decimal string, e.g. "1".
            EventTracker.onEvent("VIP.Popup.CK", "type", popType.toString())
            H5JumpManager.openVipCenter(context)
            dismiss()
        }
        findViewById<View>(R.id.iv_vip_close).setOnClickListener { dismiss() }
    }
}
