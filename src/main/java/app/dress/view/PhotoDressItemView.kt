/*
 * A photo-frame dress item built from view_dress_photo. When bound, it loads the frame image,
 * rotates itself by extra.rate, and shows the cartoon cut or a placeholder. Clicking it opens
 * PhotoWallActivity.
 */
package app.dress.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import androidx.fragment.app.FragmentActivity
import app.common.EventTracker
import app.common.ClickEffect
import app.common.UserSession
import com.bumptech.glide.Glide
import com.solnevik.icloser.R
import com.solnevik.icloser.activity.PhotoWallActivity
import com.solnevik.icloser.bean.DressBean

class PhotoDressItemView(val ctx: Context, val atts: AttributeSet?) : DressItemView2(ctx, atts) {
    override fun initViews() {
        super.initViews()
        this.clipChildren = false
        this.clipToPadding = false
    }

    override fun onDressBound(goodsBean: DressBean) {


        itemView ?: return

        itemView.apply {

            val imgView = findViewById<ImageView>(R.id.iv_photo_xk)
            // A null img falls back to a drawable name; loadImage removes ".png" before looking it
            // up.
            loadImage(imgView, goodsBean.img
                    ?: "home_zp_03_img.png")
            goodsBean.extra?.run {
                // The rotation applies to this item view in degrees; a null rate means 0.
                rotation = rate ?: 0f


                var image = imgCartoonCut
                // With no cartoon cut, the placeholder comes from sexSelf/sexOther: 1/1 gives the
                // g image, 2/2 the l image, and any other pair the default. Without a main bean,
                // iv_photo is left untouched.
                if (image == null || image.isEmpty()) {
                    var main = UserSession.getMainBean()
                    if (main != null) {
                        if (main.sexSelf == 1 && main.sexOther == 1) {
                            findViewById<ImageView>(R.id.iv_photo).setImageResource(R.drawable.home_zp_g_img)
                        } else if (main.sexSelf == 2 && main.sexOther == 2) {
                            findViewById<ImageView>(R.id.iv_photo).setImageResource(R.drawable.home_zp_l_img)
                        } else {
                            findViewById<ImageView>(R.id.iv_photo).setImageResource(R.drawable.home_zp_ql_img_default)
                        }
                    }
                } else {
                    Glide.with(this@apply).load(imgCartoonCut).into(findViewById<ImageView>(R.id.iv_photo))
                }


            }
            setOnClickListener {

                EventTracker.onEvent("Home.Photo.CK")
                // The context must be a FragmentActivity, or the cast throws.
                PhotoWallActivity.start(this@PhotoDressItemView.context as FragmentActivity, goodsBean.extra?.imgCartoonCut)
                if (UserSession.isClickEffectOn()) {
                    ClickEffect.play(ctx)

                }
            }
            setOnLongClickListener {
                // This forwards long clicks to the outer view so its own long-click listener
                // receives them.
                this@PhotoDressItemView.performLongClick()
            }

        }
    }

    override fun createItemView(): View {
        // The layout is inflated without a parent, so the layout params come from the addView
        // call.
        return LayoutInflater.from(context).inflate(R.layout.view_dress_photo, null, false)
    }
}
