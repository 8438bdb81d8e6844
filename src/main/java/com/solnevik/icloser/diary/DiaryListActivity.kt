package com.solnevik.icloser.diary

import android.app.AlertDialog
import android.content.Intent
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.common.DateUtils
import app.common.UserSession
import app.common.launchRequest
import app.http.repository.Repository
import app.diary.list.DiaryDataManager
import app.diary.list.DiaryListAdapter
import app.ui.adapter2.MoodPickerDialog
import app.ui.dialog.adapter.CommonAdapter
import com.solnevik.icloser.R
import com.solnevik.icloser.base.BaseActivity
import com.solnevik.icloser.bean.ReasonBean
import com.solnevik.icloser.diary.editDiary.AddOrEditDiaryActivity
import com.solnevik.icloser.view.diary.DiaryChooseMonthView

/** The 日记列表 screen: a month of the couple's diary, day by day, opened at the day of the "DATE" extra. */
class DiaryListActivity : BaseActivity() {
    private val diaryAdapter = DiaryListAdapter()
    private val adapter = CommonAdapter().register(diaryAdapter)
    /**
     * Now, unless the DATE extra gives a time above 0.
     */
    private var date = System.currentTimeMillis()
    /**
     * -1 means no row is being edited, so no row is selected for that reason.
     */
    private var editing = -1

    override val getLayoutResId: Int get() = R.layout.activity_diary_list

    override fun initView() {
        // A result of 0 or less keeps the current time.
        date = DateUtils.parseDate(intent.getStringExtra("DATE")).takeIf { it > 0 } ?: date
        findViewById<RecyclerView>(R.id.rv_diary_list).let {
            it.layoutManager = LinearLayoutManager(this)
            it.adapter = adapter
        }
        diaryAdapter.reasonPicker = object : DiaryListAdapter.ReasonPicker {
            override fun pickReason(onPicked: (ReasonBean) -> Unit) {
                val reasons = UserSession.getReasonList()
                // The reasons come from the session as last loaded. An empty list gives a dialog
                // with no items.
                AlertDialog.Builder(this@DiaryListActivity).setItems(reasons.map { it.title }.toTypedArray()) { _, i -> onPicked(reasons[i]) }.show()
            }
        }
        diaryAdapter.actionCallback = object : DiaryListAdapter.ActionCallback {
            override fun onDiaryEdit(position: Int) {
                editing = position
            }
        }
        val chooser = findViewById<DiaryChooseMonthView>(R.id.view_choose_month)
        chooser.setOnClickMonthListener(object : DiaryChooseMonthView.OnMonthSelectListener {
            // The month is padded to two digits, so month 3 becomes "03" after the year and a
            // dash.
            override fun onYearMonthSelected(year: Int, month: Int) = DiaryDataManager.instance.refreshMonth("%d-%02d".format(year, month))
        })
        findViewById<TextView>(R.id.tv_diary_month).setOnClickListener {
            // The month shown, or the screen date's own when none has loaded. It is split at '-',
            // so it must hold numbers on each side.
            val month = DiaryDataManager.instance.monthLiveData.value?.first ?: DateUtils.formatYearMonth(date)
            chooser.selectYearAndMonth(month.substringBefore('-').toInt(), month.substringAfter('-').toInt())
            chooser.showChooser()
        }
        findViewById<TextView>(R.id.tv_diary_write).setOnClickListener {
            // The picked mood opens the editor with no pictures, for the screen's date.
            MoodPickerDialog(this, -1, date) { AddOrEditDiaryActivity.start(this, it, arrayListOf(), date) }.show()
        }
        DiaryDataManager.instance.monthLiveData.observe(this) { (month, days) ->
            findViewById<TextView>(R.id.tv_diary_month).text = month
            // A day is selected if it is the screen's date or the row being edited. editing is an
            // index into this month's days.
            days.forEachIndexed { i, day -> day.select = day.date == DateUtils.formatDate(date) || i == editing }
            adapter.setData(days)
        }
    }

    override fun initData() {
        DiaryDataManager.instance.refreshMonth(DateUtils.formatYearMonth(date))
        // the moods and reasons a new entry is written with
        lifecycleScope.launchRequest({
            Repository.getEmotionList()
            Repository.getReasonList()
        }, {}, {})
    }

    /** A saved entry: its month again from the server. */
    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only request 101 with RESULT_OK reloads the month. It reloads the month shown, or else
        // the screen date's month.
        if (requestCode == 101 && resultCode == RESULT_OK) DiaryDataManager.instance.refreshMonth(DiaryDataManager.instance.monthLiveData.value?.first ?: DateUtils.formatYearMonth(date))
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // Back closes the month chooser if it is open, and leaves the screen only when the chooser
        // was closed.
        if (!findViewById<DiaryChooseMonthView>(R.id.view_choose_month).closeIfOpen()) super.onBackPressed()
    }
}
