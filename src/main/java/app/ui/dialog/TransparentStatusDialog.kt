/*
 * Base dialog that draws its content under a transparent status bar. The cancelable flag is
 * applied once at construction. When the window is attached, window flags and the status bar
 * colour are set according to the API level. On each start the content view is handed to
 * StatusBarHelper if needAnimation is true.
 */
package app.ui.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.os.Build
import android.view.ViewGroup
import android.view.WindowManager
import app.common.StatusBarHelper
import com.solnevik.icloser.R

/**
 * 透明状态栏的 Dialog 基类
 */
abstract class TransparentStatusDialog(ctx: Context, style: Int = R.style.DialogTheme2, val needAnimation: Boolean = true, cancelable: Boolean = true) : Dialog(ctx, style) {

    init {
        setCancelable(cancelable)
    }


    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        ///透明状态栏
        val window = window ?: return
        // Floating windows skip this branch, but on Lollipop and later the next block adds the
        // translucent-status flag regardless of isFloating.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && !window.isFloating) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        // 绘制系统栏背景，状态栏颜色设为透明
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.statusBarColor = Color.TRANSPARENT;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                try {
                    // On Android 7.0 and later the decor view's semi-transparent status bar colour
                    // field is forced to transparent through reflection; if the class or field is
                    // absent or inaccessible, the exception is ignored and only the public
                    // settings above apply.
                    val clazz = Class.forName("com.android.internal.policy.DecorView");
                    val field = clazz.getDeclaredField("mSemiTransparentStatusBarColor");
                    field.setAccessible(true);
                    field.setInt(window!!.decorView, Color.TRANSPARENT);
                } catch (e: Exception) {
                }
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // When needAnimation is false, the content view is never attached to StatusBarHelper.
        if (needAnimation) {
            window?.decorView?.findViewById<ViewGroup>(android.R.id.content)?.let {
                StatusBarHelper.getInstance().attach(it)
            }
        }
    }
}
