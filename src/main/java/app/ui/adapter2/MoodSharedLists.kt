package app.ui.adapter2

import android.view.View
import android.widget.ImageView
import com.solnevik.icloser.bean.ReasonBean

/**
 * Shared mutable lists for the reason picker pages, adapters and page indicator dots.
 */
object MoodSharedLists {
    /**
     * Process-wide lists that outlive any one page or dialog; callers must clear them before
     * refilling.
     */
    val reasonList = ArrayList<ReasonBean>()
    var adapterList = ArrayList<ReasonAdapter>()
    var viewPagerGridList = ArrayList<View>()
    var dollList = ArrayList<ImageView>()
    var startIds: MutableSet<Int> = LinkedHashSet()
    var operationList = ArrayList<Int>()
}
