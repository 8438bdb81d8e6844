/*
 * Binds each day row of a diary list to that day's first diary entry: its date, text and pictures,
 * plus the row's tap handlers. One or two pictures go into two fixed image views, and any other
 * count goes into an image grid. Taps open the editor for result with request code 101 and report
 * the row to ActionCallback, preview pictures, pick and apply a reason through ReasonPicker and
 * DiaryDataManager, or delete after a confirmation dialog. Removals edit the row's items or the
 * shared commonAdapter.listData, then refresh the whole list and reload the month of the row's
 * date.
 */
package app.diary.list

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.solnevik.icloser.R
import com.solnevik.icloser.base.BaseActivity
import com.solnevik.icloser.bean.DiaryListItemBean
import com.solnevik.icloser.bean.DiaryListItemContentBean
import com.solnevik.icloser.bean.ReasonBean
import com.solnevik.icloser.diary.PicPreviewActivity
import com.solnevik.icloser.diary.editDiary.AddOrEditDiaryActivity
import com.solnevik.icloser.util.DialogManager
import app.bulletin.AvatarPreviewDialog
import app.common.DateUtils
import app.common.EventTracker
import app.common.hide
import app.common.loadImage
import app.common.show
import app.ui.adapter.ImageGridView
import app.ui.dialog.adapter.BaseAdapter2
import app.ui.dialog.adapter.BaseViewHolder
import kotlin.jvm.internal.Ref

/**
 * Each row stands for one DiaryListItemBean whose items hold that day's entries; only the first
 * entry is displayed and acted on.
 */
class DiaryListAdapter : BaseAdapter2<DiaryListItemBean>() {

    /**
     * While null, tapping the interact area only logs the event and nothing further happens.
     */
    var reasonPicker: ReasonPicker? = null
    /**
     * Optional; when null the editor still opens but no position is reported.
     */
    var actionCallback: ActionCallback? = null

    interface ReasonPicker {
        /**
         * Implementations offer a choice and call onPicked with the chosen reason; the adapter
         * then applies it to the row's entry.
         */
        fun pickReason(onPicked: (ReasonBean) -> Unit)
    }

    interface ActionCallback {
        /**
         * Receives the adapter position of the row whose editor was just started.
         */
        fun onDiaryEdit(position: Int)
    }

    /**
     * All rows share one layout whatever the view type.
     */
    override fun getLayoutId(viewType: Int) = R.layout.item_diary_list

    /**
     * Runs on every bind of a possibly recycled row view, so every entry-dependent listener is set
     * again here.
     */
    override fun convert(holder: BaseViewHolder, data: DiaryListItemBean) {
        holder.itemView.apply {
            //绑定事件的时候，如果有异步回调，需要使用ref来存储当前的内容对象
            val ref = Ref.ObjectRef<DiaryListItemContentBean?>()
            // Null when items is null or empty; then the text, pictures and entry-dependent
            // listeners below are skipped, while the edit button still works with a null itemBean.
            ref.element = data.items?.firstOrNull()

            if (data.select) {
                // reset the highlighted background after the item has been shown
                post {
                    findViewById<ConstraintLayout>(R.id.layout_content).setBackgroundResource(R.drawable.rilb_nor_bg_img)
                    // Clearing the flag makes later binds of this row skip the reset.
                    data.select = false
                }
            }

            // Set on every row, with or without an entry.
            findViewById<View>(R.id.layout_edit).setOnClickListener {
                EventTracker.onEvent("Diary.List.Card.CK")
                val intent = Intent(holder.context, AddOrEditDiaryActivity::class.java).apply {
                    val diaryInfo: DiaryListItemContentBean? = ref.element
                    putExtra("itemBean", diaryInfo)
                    putExtra("date", DateUtils.parseDate(data.date ?: ""))
                }
                (holder.context as BaseActivity).startActivityForResult(intent, 101)
                // The item is read from holder.position() at click time, not from the bound
                // position, so the position is still current if rows were removed since binding.
                actionCallback?.onDiaryEdit(holder.position())
            }

            // Every listener below is set only when the row has a first entry; they are cleared
            // first, so a row with no entries keeps none from an earlier bind of the recycled view.
            listOf(R.id.iv_pic_first, R.id.iv_pic_second, R.id.layout_interact_with_future_self, R.id.iv_delete)
                .forEach { findViewById<View>(it).setOnClickListener(null) }
            ref.element?.let { content ->
                findViewById<TextView>(R.id.tv_diary_date).text = data.date
                findViewById<TextView>(R.id.tv_diary_content).text = content.content
                val pictures = content.image.map { it.url }
                listOf(R.id.iv_pic_first, R.id.iv_pic_second).forEachIndexed { i, id ->
                    findViewById<ImageView>(id).apply { visibility = if (pictures.size in 1..2 && i < pictures.size) View.VISIBLE else View.GONE }.loadImage(pictures.getOrNull(i))
                }
                // The grid is the inverse of the two fixed views: it is shown for zero pictures or
                // three or more, and it always receives the full list.
                findViewById<ImageGridView>(R.id.dgv).apply { visibility = if (pictures.size in 1..2) View.GONE else View.VISIBLE }.setImages(pictures)
                // Set whenever the picture exists, even when three or more pictures hide this view
                // behind the grid.
                content.image.getOrNull(0)?.let { image ->
                    findViewById<View>(R.id.iv_pic_first).setOnClickListener {
                        AvatarPreviewDialog(context, image.url).show()
                    }
                }
                content.image.getOrNull(1)?.let { image ->
                    findViewById<View>(R.id.iv_pic_second).setOnClickListener {
                        AvatarPreviewDialog(context, image.url).show()
                    }
                }

                findViewById<ImageGridView>(R.id.dgv).setOnItemClickListener(object : ImageGridView.OnItemClickListener {
                    override fun onItemClick(position: Int, view: View, empty: Boolean) {
                        // An empty cell opens the editor exactly as the edit button does,
                        // including reporting the current position.
                        if (empty) {
                            Intent(holder.context, AddOrEditDiaryActivity::class.java).apply {
                                val diaryInfo: DiaryListItemContentBean? = ref.element
                                putExtra("itemBean", diaryInfo)
                                putExtra("date", DateUtils.parseDate(data.date ?: ""))
                            }
                                .let { itent ->
                                    (holder.context as BaseActivity).startActivityForResult(itent, 101)
                                    actionCallback?.onDiaryEdit(holder.position())
                                }
                        } else {
                            // Only non-null urls are collected; the tapped cell's position and
                            // view are passed to the preview unchanged.
                            val data = ArrayList<String>()
                            content.image.forEach {
                                it.url?.let { d -> data.add(d) }
                            }
                            PicPreviewActivity.start(
                                holder.context as Activity,
                                data,
                                position,
                                view
                            )
                        }
                    }
                })

                findViewById<View>(R.id.layout_interact_with_future_self)
                    .setOnClickListener {
                        EventTracker.onEvent("Diary.List.Interact.CK")
                        // The picked reason is applied by its id to this entry's diaryId; the
                        // first lambda runs on success, and the trailing one receives an error
                        // code.
                        reasonPicker?.pickReason { item ->
                            DiaryDataManager.instance.applyReason(
                                "${item.id}",
                                "${ref.element?.diaryId}", {
                                    // Stored on the entry so later reads of ref.element see the
                                    // new reason; the action button is then swapped for the
                                    // reason's icon.
                                    ref.element?.action = item
                                    findViewById<ImageView>(R.id.iv_action_btn_other)
                                        .hide()
                                    findViewById<ImageView>(R.id.iv_action_img_other)
                                        .show()
                                    findViewById<ImageView>(R.id.iv_action_img_other)
                                        .loadImage(item.icon)
                                    // A null icon is passed as an empty string.
                                    setActionIcon(holder, item.icon ?: "")
                                }) { code ->
                                // 404: drop the diary from the list
                                if (code == 404) {
                                    // If the day has other entries, only this entry is dropped; if
                                    // it was the last one, the whole day row leaves the shared
                                    // list.
                                    if (data.items!!.size > 1) {
                                        data.items?.remove(ref.element!!)
                                    } else {
                                        commonAdapter.listData.remove(data)
                                    }
                                    // A full refresh is used because the row may have vanished,
                                    // which shifts every position after it.
                                    commonAdapter.notifyDataSetChanged()
                                    // The month key is built from the row's date, so only that
                                    // month is reloaded.
                                    DiaryDataManager.instance.refreshMonth(
                                        DateUtils.formatYearMonth(DateUtils.parseDate(data.date ?: ""))
                                    )
                                }
                            }
                        }
                    }

                findViewById<View>(R.id.iv_delete).setOnClickListener {
                    // Nothing is deleted until the dialog is confirmed; cancelling does nothing.
                    DialogManager.createDialog(
                        context,
                        "提示",
                        "确定删除该篇日记吗？",
                        "确定",
                        "取消",
                        onConfirm = {
                            EventTracker.onEvent("Diary.List.DeletePopup.CK", "action", "confirm")
                            DiaryDataManager.instance.deleteDiary("${ref.element?.diaryId}") {
                                // On success the removal matches the 404 path: drop the entry, or
                                // the whole day if it was the last one, then refresh the list and
                                // reload the month.
                                if (data.items!!.size > 1) {
                                    data.items?.remove(ref.element!!)
                                } else {
                                    commonAdapter.listData.remove(data)
                                }
                                commonAdapter.notifyDataSetChanged()
                                DiaryDataManager.instance.refreshMonth(
                                    DateUtils.formatYearMonth(DateUtils.parseDate(data.date ?: ""))
                                )
                            }
                        },
                        onCancel = {}
                    ).show()
                }
            }
        }
    }

    /**
     * Loads into iv_action_img, a different view from iv_action_img_other, which the success
     * callback fills just before this call.
     */
    private fun setActionIcon(holder: BaseViewHolder, icon: String) {
        holder.itemView.findViewById<ImageView>(R.id.iv_action_img).loadImage(icon)
    }

}
