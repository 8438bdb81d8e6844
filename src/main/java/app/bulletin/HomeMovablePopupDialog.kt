/*
 * Shows a home-screen promotional popup built from a HomePopBean. On creation it logs an
 * impression event and loads the bean's image as a bitmap with Glide. Once the image arrives, it
 * sizes the image view from the bitmap and shows the action button only when button text exists.
 * Tapping the image or the button closes the dialog, logs a click and opens the bean's target;
 * tapping the root only closes it. onStart then sizes, centres and dims the window.
 */
package app.bulletin

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import app.common.DensityUtils
import app.common.EventTracker
import app.common.H5JumpManager
import app.common.ViewUtils
import app.ui.dialog.TransparentStatusDialog
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.solnevik.icloser.bean.HomePopBean
import kotlinx.android.synthetic.main.dialog_activity_home.*

class HomeMovablePopupDialog(val ctx: Context, val popBean: HomePopBean) : TransparentStatusDialog(ctx) {


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(com.solnevik.icloser.R.layout.dialog_activity_home)

        EventTracker.onEvent("Home.Movablepopup.IM", "name", popBean.title ?: "")

        // The cast throws if ctx is not an Activity; the image load is skipped when the activity
        // is already finishing.
        if (!(ctx as Activity).isFinishing) {
            Glide.with(ctx as Activity).asBitmap().load(popBean.image)
                    .into(object : SimpleTarget<Bitmap>() {
                        override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                            iv_img.setImageBitmap(resource)
                            iv_img.apply {
                                // Width is 300/375 of the screen; height keeps the image's aspect ratio
                                val layoutParams = this.layoutParams
                                // For example, a 600x800 bitmap gives sc = 0.75, so on a 1080 px
                                // screen the height is (300 * 1080 / 375) / 0.75 = 864 / 0.75 =
                                // 1152.
                                val sc = 1f * resource.width / resource.height
                                layoutParams.height = ((300 * DensityUtils.getScreenWidth(this@HomeMovablePopupDialog.context) / 375) / sc)
                                    .toInt()
                                this.layoutParams = layoutParams
                            }
                            // Button visibility is set only after the bitmap arrives, so until
                            // then, or if loading never succeeds, tv_join keeps its layout state.
                            if (popBean.button_text.isNullOrEmpty()) {
                                ViewUtils.hide(tv_join)
                            } else {
                                ViewUtils.show(tv_join)
                                tv_join.text = popBean.button_text
                            }
                        }
                    })
        }
        iv_img.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                dismiss()
                EventTracker.onEvent("Home.Movablepopup.CK", "name", popBean.title ?: "")
                H5JumpManager.openH5Url(ctx, popBean.target)
            }
        })
        tv_join.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                dismiss()
                EventTracker.onEvent("Home.Movablepopup.CK", "name", popBean.title ?: "")
                H5JumpManager.openH5Url(ctx, popBean.target)
            }
        })
        // Taps on the surrounding root close the dialog without logging a click or opening the
        // target.
        layout_root.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                dismiss()
            }
        })
    }

    override fun onStart() {
        super.onStart()
        val attributes = window?.attributes
        if (attributes != null) {
            // Uses the same 300/375 width ratio as the image-height calculation.
            attributes.width = ((context.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay.width * 300 / 375)
            attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT
            attributes.gravity = Gravity.CENTER
            attributes.dimAmount = 0.6f
            // Cancel behaviour is applied only when the window attributes exist.
            setCancelable(true)
            setCanceledOnTouchOutside(true)
        }
    }
}
