/*
 * Base container for one dress item. During construction it asks the subclass for its item view
 * through createItemView, wraps that view in a TouchInterceptLayout, adds the wrapper to itself
 * and then calls initViews. bindDress stores the bean and passes it to onDressBound, where
 * subclasses load its picture through loadSvgaOrImage. Strings starting with http go to
 * ImageLoader, names ending in svga are parsed into an SVGAImageView, and other names are looked
 * up as drawable resources. Each SVGAImageView that passes through loadSvgaOrImage is remembered,
 * so stopSvgaAnimations can stop them later.
 */
package app.dress.view

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import app.common.EventTracker
import app.common.ImageLoader
import com.opensource.svgaplayer.SVGAImageView
import com.solnevik.icloser.bean.DressBean

abstract class DressItemView2(ctx: Context, atts: AttributeSet?) : LinearLayout(ctx, atts) {

    //道具详情
    @JvmField
    protected var dressItem: DressBean? = null

    //需要停止动画的视图
    private val svgaList = ArrayList<SVGAImageView>()

    /**
     * This field initializer sits above the init block, so it runs first and the view already
     * exists when the init block adds it. It also means createItemView runs while the base
     * constructor is still executing.
     */
    @JvmField
    protected val itemView: View = createItemView()

    abstract fun createItemView(): View

    open fun initViews() {}

    fun addSvgaImage(imageView: SVGAImageView) {
        // Duplicates are skipped, so a view that is bound many times is stopped only once per
        // stopSvgaAnimations call.
        if (svgaList.contains(imageView)) {
            return
        }
        svgaList.add(imageView)
    }

    fun bindDress(dress: DressBean) {
        this.dressItem = dress
        onDressBound(dress)
    }

    open fun onDressBound(dress: DressBean) {

    }

    fun loadImage(view: ImageView, img: String?) {
        if (TextUtils.isEmpty(img)) return
        // Any string with this prefix, https included, is treated as a remote address.
        if (img!!.startsWith("http")) {
            ImageLoader.load(view, img)
        } else {
            val ctx = view.context
            val drawableId = getDrawableId(ctx, img)
            // getIdentifier returns 0 for an unknown name, so an unmatched name leaves the view
            // unchanged.
            if (drawableId > 0) try {
                view.setImageResource(drawableId)
            } catch (e: Exception) {
            }
        }
    }

    fun loadSvgaOrImage(view: ImageView, img: String?) {
        if (view !is SVGAImageView) {
            loadImage(view, img)
        } else if (!img.isNullOrEmpty() && img.endsWith("svga")) {
            // Keeps the animation when the view is detached, so a rebound or reattached item does
            // not lose it.
            view.clearsAfterDetached = false
            addSvgaImage(view)
            view.parserSource(img)
        } else {
            // An SVGAImageView given a plain image is still tracked, so stopSvgaAnimations reaches
            // it too.
            view.clearsAfterDetached = false
            addSvgaImage(view)
            loadImage(view, img)
        }
    }

    open fun getDrawableId(context: Context, imgName: String): Int {
        var name = imgName
        // Only the text before the first dot is kept, so "gift_box.png" becomes "gift_box" and
        // "a.b.png" becomes "a".
        val pointIndex = name.indexOf(".")
        if (pointIndex != -1) {
            name = name.substring(0, pointIndex)
        }
        return context.resources.getIdentifier(name, "drawable", context.packageName)
    }

    fun getDressName(): String {
        return dressItem?.name ?: ""
    }

    fun getDressItem(): DressBean? {
        return dressItem
    }

    fun setDressItem(bean: DressBean?) {
        this.dressItem = bean
    }

    fun getItemView(): View {
        return itemView!!
    }

    fun getSvgaList(): ArrayList<SVGAImageView> {
        return svgaList
    }

    open fun stopSvgaAnimations() {
        for (view in svgaList) {
            view.stopAnimation()
        }
    }

    open fun onStateChanged(state: Int) {
    }

    open fun reportPress() {
        EventTracker.onEvent(
            "Home.Goods.Press",
            "goods", getDressName()
        )
    }

    open fun onReset() {

    }

    open fun getTopPadding(): Int {
        return 0
    }

    open fun getBottomPadding(): Int {
        return 0
    }

    open fun getLeftPadding(): Int {
        return 0
    }

    open fun getRightPadding(): Int {
        return 0
    }

    init {
        this.clipChildren = false
        this.clipToPadding = false
        val layout = TouchInterceptLayout(ctx, atts)
        layout.clipChildren = false
        layout.clipToPadding = false
        layout.addView(
            itemView,
            LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT
            )
        )

        addView(
            layout,
            LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT
            )
        )

        // Runs last, after itemView is already inside the wrapper layout.
        initViews()
    }
}
