/*
 * Shows a long-press hint for a bound dress. It loads the finger SVGA animation each time, and for
 * any action other than "first_img" it swaps the bubble to the second image and hides the finger.
 */
package app.dress.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView

import com.opensource.svgaplayer.SVGAImageView
import com.solnevik.icloser.R
import com.solnevik.icloser.bean.DressBean

import app.common.ViewUtils

class LongClickGuideView(context: Context, attrs: AttributeSet?) :
    DressItemView2(context, attrs) {
    override fun onDressBound(dress: DressBean) {
        super.onDressBound(dress)
        findViewById<SVGAImageView>(R.id.iv_finger).parserSource("long_click_guide.svga")
        if (dress.action != "first_img") {
            findViewById<ImageView>(R.id.iv_bubble).setImageResource(R.drawable.home_guide_longclick_2)
            ViewUtils.hide(findViewById<SVGAImageView>(R.id.iv_finger))
        }
    }

    /**
     * Inflates with attachToRoot false, so the parent class decides where the row is attached.
     */
    override fun createItemView(): View {
        return LayoutInflater.from(context).inflate(R.layout.layout_long_click_guide, this, false)
    }

}
