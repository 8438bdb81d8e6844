package com.solnevik.icloser.view.main

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import app.common.StatusBarHelper
import app.common.UserSession
import app.common.ViewUtils
import com.solnevik.icloser.R

/**
 * Full-screen overlay panel; the dress shop entry is removed when the session's main bean reports
 * a same-sex pair.
 */
class ShopMallView(val ctx: Context, val attributeSet: AttributeSet) : FrameLayout(ctx, attributeSet) {

    init {
        View.inflate(ctx, R.layout.layout_shop_mall, this)
        // Clickable and focusable so touches on the overlay do not fall through to views
        // underneath.
        isClickable = true
        isFocusable = true

        val bean = UserSession.getMainBean()

        if (bean != null && bean.isSameSex()) {
            ViewUtils.hide(findViewById<MenuItemView>(R.id.item_dress_shop))
        }

        ViewUtils.onClick(findViewById<ImageView>(R.id.iv_close)) {
            StatusBarHelper.getInstance().dismiss(this)
        }

        // Tapping the backdrop dismisses the panel like the close button.
        ViewUtils.onClick(findViewById<FrameLayout>(R.id.layout_root)) {
            StatusBarHelper.getInstance().dismiss(this)
        }
    }
}
