package app.common

import com.solnevik.icloser.CloserApp

object DensityUtils {

    fun dp2px(dp: Int): Int = (dp * CloserApp.context!!.resources.displayMetrics.density + 0.5f).toInt()
}
