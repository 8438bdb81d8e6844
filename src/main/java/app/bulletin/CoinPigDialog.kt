/*
 * Shows a centered dialog that plays a single pass of the "coin_pig.svga" animation, then fades in
 * the button row 900 ms later. Taps go to the constructor callbacks. The close image passes 0 and
 * dismisses the dialog. The VIP text passes 1. The ad image calls onAdClick. Taps on the close and
 * ad images are ignored while layout_btn is INVISIBLE. UserSession.isVip() decides whether the ad
 * image or the VIP text is shown, and onStart sizes and dims the window.
 */
package app.bulletin

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.view.animation.AlphaAnimation
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.common.UserSession
import app.common.EventTracker
import app.common.hide
import app.common.onClick
import app.common.show
import com.opensource.svgaplayer.SVGAImageView
import com.solnevik.icloser.R

/**
 * Both callbacks receive this dialog. Only the code-0 close path dismisses it here, so the other
 * paths leave closing to the caller.
 */
class CoinPigDialog(
    ctx: Context,
    private val onNoAdClick: (Int, CoinPigDialog) -> Unit,
    private val onAdClick: (CoinPigDialog) -> Unit,
) : Dialog(ctx, R.style.DialogTheme2) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_coin_pig_dialog)
        this.findViewById<ImageView>(R.id.iv_no_ad).setOnClickListener {
            val layoutHolder = findViewById<ConstraintLayout>(R.id.layout_btn)
            // Drops taps that land before the delayed reveal below calls show() on layout_btn.
            if (layoutHolder.visibility == View.INVISIBLE) return@setOnClickListener
            onNoAdClick(0, this)
            dismiss()
        }
        if (UserSession.isVip()) {
            findViewById<ImageView>(R.id.iv_ad).hide()
            findViewById<TextView>(R.id.iv_vip_no_ad).show()
        } else {
            findViewById<TextView>(R.id.iv_vip_no_ad).hide()
            findViewById<ImageView>(R.id.iv_ad).show()
        }
        this.findViewById<ImageView>(R.id.iv_ad).setOnClickListener {
            val layoutHolder = findViewById<ConstraintLayout>(R.id.layout_btn)
            if (layoutHolder.visibility == View.INVISIBLE) return@setOnClickListener
            // The dialog is not dismissed here, unlike the close path above.
            onAdClick(this)
        }
        // This listener has no visibility guard, so the VIP text responds even before the button
        // row is revealed.
        this.findViewById<TextView>(R.id.iv_vip_no_ad).onClick {
            onNoAdClick(1, this)
        }
        EventTracker.onEvent("Home.PiggyBank.ADPopup.IM")
        // The animation plays once, and clearsAfterStop = false keeps its last frame on screen
        // afterwards.
        this.findViewById<SVGAImageView>(R.id.iv_svga_pig).loops = 1
        this.findViewById<SVGAImageView>(R.id.iv_svga_pig).clearsAfterStop = false
        this.findViewById<SVGAImageView>(R.id.iv_svga_pig).parserSource("coin_pig.svga")
        // Reveal the buttons with a fade-in once the pig animation has played a while
        Handler().postDelayed({
            this.findViewById<ConstraintLayout>(R.id.layout_btn).show()
            AlphaAnimation(0f, 1f).apply {
                duration = 300
                // fillAfter holds the final alpha of 1 once the 300 ms fade ends.
                fillAfter = true
                interpolator = LinearInterpolator()
            }.also {
                this.findViewById<ConstraintLayout>(R.id.layout_btn).startAnimation(it)
            }
        }, 900)

    }

    override fun onStart() {
        super.onStart()
        // Height wraps the content, the dialog is centered, and the area behind it is dimmed by
        // 0.6. Width is left as the theme sets it.
        this.window?.apply {
            attributes.apply {
                height = WindowManager.LayoutParams.WRAP_CONTENT
                gravity = Gravity.CENTER
                dimAmount = 0.6f
            }
        }
    }


}
