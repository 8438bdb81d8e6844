package app.dress.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import com.opensource.svgaplayer.SVGAImageView
import com.solnevik.icloser.bean.DressCoserApplyBean

/** One clothing piece of a person in the home scene: its picture, plain or SVGA. */
class ClothItemView(ctx: Context, atts: AttributeSet?) : BaseDressItemView(ctx, atts) {

    /**
     * FIT_XY stretches the picture to the view's bounds, ignoring its aspect ratio.
     */
    override fun createItemView(): View = SVGAImageView(context).apply { scaleType = ImageView.ScaleType.FIT_XY }

    /**
     * The cast holds because createItemView returns an SVGAImageView, which is an ImageView.
     */
    override fun onDressBound(dressItem: DressCoserApplyBean.ShowBean) = loadImageOrSvga(getItemView() as ImageView, dressItem.img)
}
