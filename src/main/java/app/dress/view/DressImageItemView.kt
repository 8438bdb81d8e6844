/*
 * Shows one bound DressBean as a stretched picture or SVGA animation, and turns a tap into a
 * tracked event plus a routed action while handing long presses to the container.
 */
package app.dress.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import app.router.ActionRouter
import app.common.ActionParser
import app.common.EventTracker
import com.solnevik.icloser.bean.DressBean

class DressImageItemView(val ctx: Context, val atts: AttributeSet?) : DressItemView2(ctx, atts) {

    override fun createItemView(): View {
        return ImageView(context, atts).apply {
            // FIT_XY fills the whole view and ignores the image's aspect ratio.
            scaleType = ImageView.ScaleType.FIT_XY
        }
    }


    override fun initViews() {
        super.initViews()
    }

    override fun onDressBound(goodsBean: DressBean) {
        val itemView = getItemView() ?: return
        loadSvgaOrImage(itemView as ImageView, goodsBean.img)
        itemView.setOnClickListener {
            EventTracker.onEvent("Home.Giftgoods.CK")
            // A null action is parsed as an empty string.
            ActionRouter.instance.handleAction(ctx, ActionParser.parse(goodsBean.action ?: ""))
        }
        // Forwards the long press to this container so its own long-click listeners run.
        itemView.setOnLongClickListener {
            performLongClick()
        }
    }
}
