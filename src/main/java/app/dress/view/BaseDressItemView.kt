/*
 * Wraps an item view supplied by a subclass inside a TouchInterceptLayout and offers helpers for
 * binding dress data and loading images. The constructor calls createItemView first, attaches that
 * view, and then calls initViews. bindDress stores the item and then calls the onDressBound hook.
 * Image helpers route URLs starting with "http" to ImageLoader and treat other strings as drawable
 * names. Every SVGAImageView passed through loadImageOrSvga is recorded so that stopSvgas can stop
 * them all together.
 */
package app.dress.view

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import app.common.ImageLoader
import com.opensource.svgaplayer.SVGAImageView
import com.solnevik.icloser.bean.DressBean
import com.solnevik.icloser.bean.DressCoserApplyBean

abstract class BaseDressItemView(
        ctx: Context,
        atts: AttributeSet?
) : LinearLayout(ctx, atts) {

    /**
     * Holds the item last passed to bindDress and stays null until the first bind.
     */
    var dressItem: DressCoserApplyBean.ShowBean? = null

    /**
     * addSvgaImage adds each view at most once, so rebinding does not grow this list.
     */
    val svgaList = ArrayList<SVGAImageView>()

    private var itemView: View? = null

    open val topPadding = 0


    open val bottomPadding = 0


    open val leftPadding = 0


    open val rightPadding = 0

    init {
        // Turning off clipping lets content that is rotated or animated draw outside this view's
        // bounds.
        clipChildren = false
        clipToPadding = false

        // This runs during construction, before initViews and before any properties declared in a
        // subclass are initialised.
        itemView = createItemView()

        // The wrapper's parent is this view, so the wrapper's parent.parent check tests whatever
        // container holds this item.
        addView(
                TouchInterceptLayout(ctx, atts).apply {

                    clipChildren = false
                    clipToPadding = false

                    addView(
                            itemView,
                            LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.MATCH_PARENT,
                                    LinearLayout.LayoutParams.MATCH_PARENT
                            )
                    )


                },
                LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT
                )
        )


        initViews()

    }

    open fun onDressBound(dressItem: DressCoserApplyBean.ShowBean) {

    }

    fun getItemView(): View {
        // This is non-null after construction, because createItemView returns a non-null View.
        return itemView!!
    }

    fun addSvgaImage(svgaImageView: SVGAImageView) {

        if (svgaList.contains(svgaImageView)) {
            return
        }

        svgaList.add(svgaImageView)

    }

    abstract fun createItemView(): View

    open fun stopSvgaAnimations() {
    }

    open fun onStateChanged(state: Int) {

    }

    fun bindDress(dressItem: DressCoserApplyBean.ShowBean) {
        this.dressItem = dressItem

        // The hook runs after the field is set, so overrides can read dressItem.
        onDressBound(dressItem)
    }

    fun loadImage(imageView: ImageView, imgName: String?) {

        // A null or empty name returns early and leaves the view's current image in place.
        if (TextUtils.isEmpty(imgName)) {
            return
        }
        if (imgName!!.startsWith("http")) {
            ImageLoader.load(imageView, imgName)
        } else {

            val resId = getDrawableResId(imageView.context, imgName)
            // getIdentifier returns 0 for an unknown name, so the image stays unchanged.
            // Exceptions from setImageResource are swallowed.
            if (resId > 0) {
                try {
                    imageView.setImageResource(resId)
                } catch (e: Exception) {

                }
            }
        }

    }

    open fun initViews() {
    }


    // Looks up a drawable by file name, ignoring the extension.
    open fun getDrawableResId(context: Context, imgName: String): Int {
        // The name is cut at the first dot: "home_zp_03_img.png" becomes "home_zp_03_img", and
        // "a.b.png" becomes "a".
        var name = imgName

        val index = name.indexOf(".")
        if (index != -1) {
            name = name.substring(0, index)
        }
        return context.resources.getIdentifier(
                name, "drawable", context.packageName
        )

    }

    open fun bindGoods(goodsBean: DressBean) {

    }


    fun loadImageOrSvga(imgView: ImageView, url: String?) {

        if (imgView !is SVGAImageView) {
            loadImage(imgView, url)
            return

        }


        // A URL ending in "svga" is parsed as an animation. Anything else goes through loadImage,
        // but the view is still registered either way.
        if (!url.isNullOrEmpty() && url.endsWith("svga")) {
            // clearsAfterDetached set to false keeps the SVGA content when the view is detached.
            imgView.clearsAfterDetached = false

            addSvgaImage(imgView)
            imgView.parserSource(url)
        } else {

            imgView.clearsAfterDetached = false

            addSvgaImage(imgView)
            loadImage(imgView, url)
        }

    }

    open fun stopSvgas() {

        // This stops each registered view but does not clear the list.
        svgaList.forEach {
            it.stopAnimation()
        }
    }
}
