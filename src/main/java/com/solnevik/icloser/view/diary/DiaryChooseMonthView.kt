/*
 * Shows a slide-up picker where a year is chosen from a list and then a month from a four-column
 * grid, and reports the pair through OnMonthSelectListener. The init block fills both lists from a
 * calendar read once at construction. The year and month click handlers keep selectYear and the
 * items' isSelect and canChoose flags in step, so months after the current one in the current year
 * stay locked. showChooser and hideChooser toggle visibility and isOpen, which the root click
 * handler and closeIfOpen both read.
 */
package com.solnevik.icloser.view.diary

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import app.common.dp
import app.common.hide
import app.common.invisible
import app.common.show
import app.ui.dialog.adapter.BaseAdapter2
import app.ui.dialog.adapter.BaseViewHolder
import app.ui.dialog.adapter.CommonAdapter
import com.solnevik.icloser.R
import com.solnevik.icloser.bean.ChooseMonthItemBean
import app.widget.GridSpacingItemDecoration
import kotlinx.android.synthetic.main.item_choose_month.view.*
import kotlinx.android.synthetic.main.item_choose_year.view.*
import kotlinx.android.synthetic.main.layout_diary_choose_month.view.*
import java.util.Calendar
import java.util.GregorianCalendar

class DiaryChooseMonthView(val ctx : Context,set : AttributeSet?): FrameLayout(ctx,set) {

    /**
     * This calendar is read once here, so every current-year and current-month check in this class
     * compares against the moment the view was built, not the time of a click.
     */
    private lateinit var calendar: GregorianCalendar
    /**
     * This is the year reported with a month click. It starts at the current year and changes on
     * year clicks or through selectYearAndMonth.
     */
    private var selectYear : Int = 0
    private var isOpen: Boolean = false;
    private var yearAdapter: CommonAdapter;
    private var monthAdapter: CommonAdapter;

    var enterAnimation:Animation? = null;
    var outAnimation :Animation?  = null;

    init {
        descendantFocusability = FOCUS_BLOCK_DESCENDANTS;

        inflate(ctx,R.layout.layout_diary_choose_month,this);
        calendar = GregorianCalendar();
        selectYear = calendar.get(Calendar.YEAR)

        rv_years.layoutManager = LinearLayoutManager(ctx)
        yearAdapter = CommonAdapter().register(YearsAdapter::class.java);
        rv_years.adapter = yearAdapter;

        rv_months.layoutManager = GridLayoutManager(ctx,4);
        rv_months.addItemDecoration(GridSpacingItemDecoration(4,dp(30),dp(48)))

        monthAdapter = CommonAdapter().register(MonthsAdapter::class.java);
        rv_months.adapter = monthAdapter;

        populateYears();
        populateMonths();
        // Taps that reach the root view close the picker, but only while it is open.
        setOnClickListener {
            if(isOpen){
                hideChooser();
            }
        }

        // Clicking the year that is already selected does nothing. Otherwise only the clicked year
        // is marked, and the months are relocked for it; the months' isSelect flags are left as
        // they were.
        yearAdapter.setOnItemClickListener { item, position ->
            var ci = item as ChooseMonthItemBean
            if(ci.isSelect){
                return@setOnItemClickListener
            }
            selectYear = ci.item!!.toInt();
            yearAdapter.listData.iterator().forEach {
                var t = it as ChooseMonthItemBean;
                t.isSelect = ci.item == t.item;
            }
            yearAdapter.notifyDataSetChanged();
            updateMonthsForYear(ci.item!!.toInt());
        }

        // Locked months are ignored. A valid click marks only that month and reports it with
        // selectYear, not with any year stored in the item, then closes the picker.
        monthAdapter.setOnItemClickListener { item, pos ->
            var ci = item as ChooseMonthItemBean
            if(!ci.canChoose){
                return@setOnItemClickListener;
            }
            monthAdapter.listData.iterator().forEach {
                var t = it as ChooseMonthItemBean;
                t.isSelect = ci.item == t.item;
            }
            monthAdapter.notifyDataSetChanged();

            mOnClickMonthListener?.onYearMonthSelected(selectYear, ci.item!!.toInt())
            hideChooser();
        }
        enterAnimation = AnimationUtils.loadAnimation(this.context, R.anim.slide_in_bottom);
        outAnimation = AnimationUtils.loadAnimation(this.context,R.anim.slide_out_bottom);

    }
    /**
     * Example: if the view was built in May, Calendar.MONTH is 4. For the current year, months 1
     * to 5 stay choosable and 6 to 12 lock; for any other year, all twelve are choosable.
     */
    private fun updateMonthsForYear(year : Int){
        monthAdapter.listData.forEach {
            it as ChooseMonthItemBean;
            it.canChoose = if(year == calendar.get(Calendar.YEAR)){
                it.item!!.toInt() <= calendar.get(Calendar.MONTH)+1;
            }else{
                true
            }
        }
        monthAdapter.notifyDataSetChanged()
    }

    private var mOnClickMonthListener : OnMonthSelectListener? = null

    fun setOnClickMonthListener(mOnClickMonthListener : OnMonthSelectListener){
        this.mOnClickMonthListener = mOnClickMonthListener
    }

    /**
     * Any running animation is cleared first so the slide-out starts fresh. Both the panel and
     * this view are hidden in the same call.
     */
    fun hideChooser(){
        isOpen = false;
        layout_choose.clearAnimation();
        layout_choose.startAnimation(outAnimation)
        layout_choose.hide();
        hide()
    }

    /**
     * Builds items for months 1 to 12 from the construction-time month. The current month is also
     * preselected, earlier months are choosable and later ones are locked. Calendar.MONTH is
     * zero-based, hence the +1.
     */
    fun populateMonths(){
        var months = arrayListOf<ChooseMonthItemBean>();
        for(i in 1 .. 12){
            months.add(if(i ==  calendar.get(Calendar.MONTH)+1){
                ChooseMonthItemBean(i.toString(),true,true)
            }else if(i < calendar.get(Calendar.MONTH)+1){
                ChooseMonthItemBean(i.toString(),false,true)
            }else{
                ChooseMonthItemBean(i.toString(),false,false);
            })
        }
        monthAdapter.setData(months);
        monthAdapter.notifyDataSetChanged()
    }

    // years from 2021 up to the current one
    fun populateYears(){
        // Only the current year starts selected. If the clock reads earlier than 2021, the range
        // is empty and no years are listed.
        var years = arrayListOf<ChooseMonthItemBean>();
        val CURRENT_YEAR = calendar.get(Calendar.YEAR);
        for(i in 2021 .. CURRENT_YEAR){
            if(i == calendar.get(Calendar.YEAR)){
                years.add(ChooseMonthItemBean(i.toString(),true))
            }else{
                years.add(ChooseMonthItemBean(i.toString(),false))
            }
        }
        yearAdapter.setData(years);
        yearAdapter.notifyDataSetChanged()
    }

    /**
     * Returns whether a close happened, so a caller can tell whether this event was used.
     */
    fun closeIfOpen() : Boolean{
        if(isOpen){
            hideChooser();
            return true;
        }
        return false;
    }

    /**
     * isOpen is set before showing so the root click handler can close the picker again. The panel
     * slides in on every call.
     */
    fun showChooser(){
        isOpen = true;
        show();
        layout_choose.show();
        layout_choose.startAnimation(enterAnimation)
    }

    /**
     * Applies a preselection from outside: it marks the matching year and month and relocks months
     * the same way updateMonthsForYear does. A value with no matching item leaves nothing selected
     * in that list.
     */
    fun selectYearAndMonth(year : Int , month : Int){
        selectYear = year
        yearAdapter.listData.forEach {
            it as ChooseMonthItemBean
            it.isSelect = it.item!!.toInt() == year
        }
        yearAdapter.notifyDataSetChanged();


        monthAdapter.listData.forEach{
            it as ChooseMonthItemBean;
            it.canChoose = if(year == calendar.get(Calendar.YEAR)){
                it.item!!.toInt() <= calendar.get(Calendar.MONTH)+1;
            }else{
                true
            }
            it.isSelect = it.item!!.toInt() == month
        }
        monthAdapter.notifyDataSetChanged();
    }


    class YearsAdapter : BaseAdapter2<ChooseMonthItemBean>() {
        override fun getLayoutId(viewType: Int): Int {
            return R.layout.item_choose_year;
        }
        /**
         * Shows the check image only on the selected year.
         */
        override fun convert(vh: BaseViewHolder, data: ChooseMonthItemBean) {
            vh.itemView?.run {
                tv_year.text = data.item.toString();
                if(data.isSelect){
                    iv_select.show()
                }else{
                    iv_select.invisible()
                }
            }
        }

    }

    class MonthsAdapter : BaseAdapter2<ChooseMonthItemBean>() {
        override fun getLayoutId(viewType: Int): Int {
            return R.layout.item_choose_month;
        }
        /**
         * Month cells show the number followed by 月. Locked months use the same colour with an
         * alpha byte added, so they draw translucent. The selected month gets a background
         * drawable, and the others have it cleared with resource 0.
         */
        override fun convert(vh : BaseViewHolder ,data : ChooseMonthItemBean){
            vh.itemView?.run {
                var i = data.item
                tv_item.text = "${i}月"
                if(data.canChoose){
                    tv_item.setTextColor(Color.parseColor("#7E421D"))
                }else{
                    tv_item.setTextColor(Color.parseColor("#807E421D"))
                }
                if(data.isSelect){
                    tv_item.setBackgroundResource(R.drawable.rj_xzrq_y_bg_img)
                }else{
                    tv_item.setBackgroundResource(0);
                }
            }
        }
    }

    /**
     * Receives the chosen year and a month numbered 1 to 12.
     */
    interface OnMonthSelectListener{
        fun onYearMonthSelected(year : Int ,month : Int)
    }
}
