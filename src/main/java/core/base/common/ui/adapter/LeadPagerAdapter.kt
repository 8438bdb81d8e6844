package core.base.common.ui.adapter

import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter

/** A ViewPager's pages: the given views, one a page. */
class LeadPagerAdapter(private val views: List<View>) : PagerAdapter() {

    override fun getCount(): Int = views.size

    override fun isViewFromObject(view: View, page: Any): Boolean = view === page

    /**
     * The view itself is the page key, so isViewFromObject compares by identity. A view that
     * already has a parent makes addView throw.
     */
    override fun instantiateItem(container: ViewGroup, position: Int): Any = views[position].also { container.addView(it) }

    override fun destroyItem(container: ViewGroup, position: Int, page: Any) = container.removeView(page as View)
}
