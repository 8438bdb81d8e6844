package app.common

import android.content.Context
import com.solnevik.icloser.CloserApp

object DensityUtils {

    fun getScreenWidth(context: Context): Int = context.resources.displayMetrics.widthPixels

    /**
     * getIdentifier gives 0 when the system has no such dimen, and then the result is 0.
     */
    fun getStatusBarHeight(context: Context): Int =
        context.resources.getIdentifier("status_bar_height", "dimen", "android").let { if (it > 0) context.resources.getDimensionPixelSize(it) else 0 }

    fun getScreenHeight(context: Context): Int = context.resources.displayMetrics.heightPixels

    /** The system navigation bar's height (0 where there is none). */
    @android.annotation.SuppressLint("InternalInsetResource", "DiscouragedApi")
    fun getNavigationBarHeight(context: Context): Int =
        context.resources.getIdentifier("navigation_bar_height", "dimen", "android").let { if (it > 0) context.resources.getDimensionPixelSize(it) else 0 }

    /**
     * Adding 0.5 rounds to the nearest pixel. For example, 6 dp at density 2.75 gives 16.5 + 0.5,
     * which becomes 17.
     */
    fun dp2px(context: Context, dp: Float): Int = (dp * context.resources.displayMetrics.density + 0.5f).toInt()

    /**
     * Uses the app context and throws if CloserApp.context is still null.
     */
    fun dp2px(dp: Int): Int = dp2px(CloserApp.context!!, dp.toFloat())
}

fun dp(value: Int): Int = DensityUtils.dp2px(value)

val Int.dp: Int get() = DensityUtils.dp2px(this)
