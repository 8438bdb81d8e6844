/*
 * Binds each StickyInfo row of a sticky-note list and handles its delete and pin buttons. Template
 * art comes from the account's stored template list, matched by templateId. Deleting or pinning
 * calls Repository, then edits the adapter's shared listData in place and notifies it. Afterwards
 * it posts true on NoteUpdateBus and sends a "NOTE_INTENT" broadcast: "update" when the list
 * becomes empty, "scroll" after a pin. Both flows read holder.position() inside the request
 * callback, so the row must still be at that position when the callback runs.
 */
package app.stickynote.item

import app.common.UserSession
import android.content.Intent
import android.graphics.Bitmap
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.collection.ArrayMap
import androidx.lifecycle.lifecycleScope
import app.common.UserSession.AccountStore
import app.common.ActivityHolder
import app.common.CoroutineLauncher
import app.common.EventTracker
import app.common.NinePatchFactory
import app.common.NoteUpdateBus
import app.common.ToastUtil
import app.http.repository.Repository
import app.ui.dialog.adapter.BaseAdapter2
import app.ui.dialog.adapter.BaseViewHolder
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.solnevik.icloser.R
import com.solnevik.icloser.base.BaseActivity
import com.solnevik.icloser.bean.LiveDataBean
import com.solnevik.icloser.bean.StickyInfo
import com.solnevik.icloser.bean.StickyTemplateInfo
import com.solnevik.icloser.util.DialogManager
import java.text.SimpleDateFormat

/**
 * Row type is fixed: every item inflates item_stickynote_show, whatever viewType is.
 */
class StickyNoteItemAdapter : BaseAdapter2<StickyInfo>() {
    override fun getLayoutId(viewType: Int): Int {
        return R.layout.item_stickynote_show
    }

    override fun convert(holder: BaseViewHolder, data: StickyInfo) {
        val itemView = holder.itemView
        val templateList = AccountStore.stickyTemplates()
        // With a null or empty template list the whole binding is skipped, so no text, time, art
        // or click listener is set on the row.
        if (templateList != null&&templateList.isNotEmpty()) {
            // A template no longer in the list leaves the row without its template art.
            val info = templateList.find {
                it.id==data.templateId
            } ?: StickyTemplateInfo()
            Glide.with(itemView).load(info.icon).into(itemView.findViewById(R.id.show_item_img))
            Glide.with(itemView).load(info.label).into(itemView.findViewById(R.id.iv_label))
            // Author falls back in order: updateBy, then the main bean's nickNameSelf, then an
            // empty string.
            itemView.findViewById<TextView>(R.id.tv_name).text =
                data.updateBy ?: UserSession.getMainBean()?.nickNameSelf ?: kotlin.run { "" }
            if (data.updateAt != null) {
                // Only a timestamp carrying a "+" offset is shown. Its part before "+" has "T"
                // swapped for a space to match the pattern, and the offset is dropped, so the time
                // is read in the device's default zone. A value without "+" leaves tv_time unset.
                if (data.updateAt.contains("+")) {
                    val dateStr = data.updateAt.split("+")

                    if (dateStr.isNotEmpty()) {
                        // 去掉时区偏移，并把 T 替换为空格后再解析
                        val date = dateStr[0].replace("T", " ")
                        val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")

                        val dateNew = simpleDateFormat.parse(date)!!
                        val millis = dateNew.getTime()
                        val time = app.common.DateUtils.formatRelativeDateTime(millis)
                        itemView.findViewById<TextView>(R.id.tv_time).text = time
                    }
                }
            }
            itemView.findViewById<TextView>(R.id.show_item_text).text = data.content
            // top == 1 marks the pinned note, so its pin button is hidden. INVISIBLE keeps the
            // button's space in the layout.
            if (data.top == 1) {
                itemView.findViewById<ImageView>(R.id.show_item_stick).visibility =
                    View.INVISIBLE
            } else {
                itemView.findViewById<ImageView>(R.id.show_item_stick).visibility =
                    View.VISIBLE
            }
            itemView.findViewById<ImageView>(R.id.show_item_delete)
                .setOnClickListener { showDeleteDialog(holder, data) }
            itemView.findViewById<ImageView>(R.id.show_item_stick).setOnClickListener {
                stickToTop(
                    holder,
                    data,

                    )
            }
            // The background bitmap is wrapped by NinePatchFactory using the template's listTop,
            // listLeft, listBottom and listRight values, then set on layout_item_show once Glide
            // has loaded it.
            Glide.with(itemView).asBitmap().load(info.imgList)
                .into(object : SimpleTarget<Bitmap>() {
                    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {

                        itemView.findViewById<ImageView>(R.id.layout_item_show)
                            .setImageDrawable(
                                NinePatchFactory.createNinePatchDrawable(
                                    null,
                                    resource,
                                    info.listTop,
                                    info.listLeft,
                                    info.listBottom,
                                    info.listRight,
                                    null

                                )
                            )
                    }
                })

        }

    }

    /**
     * Asks for confirmation before deleting the note on the server and removing it locally.
     */
    private fun showDeleteDialog(holder: BaseViewHolder, data: StickyInfo) {
        val current = holder.context
        // The onCancelClick callback is the confirm path: it logs "confirm" and runs the deletion.
        // onActionClick only logs "cancel".
        DialogManager.showCommonDialog(
            current,
            "提示",
            "删除便利贴将无法找回哦，确定删除吗？",
            "确定",
            onCancelClick = {
                EventTracker.onEvent("Memo.List.Delete.CK", "action", "confirm")
                val mActivity = current as BaseActivity
                CoroutineLauncher.launchRequest(mActivity.lifecycleScope, run = {
                    val params = ArrayMap<String, Any>()
                    val id = data.id
                    params["id"] = id
                    Repository.deleteMemo(
                        params
                    )
                }, callBack = {
                    val list = commonAdapter.listData
                    val position = holder.position()
                    list.removeAt(position)
                    commonAdapter.notifyItemRemoved(position)

                    NoteUpdateBus.liveData().postValue(true)
                    if (list.isEmpty()) {
                        // Removing the last note sends "update" so the NOTE_INTENT receiver can
                        // refresh instead of showing an empty list.
                        val intent = Intent()
                        intent.action = "NOTE_INTENT"
                        intent.putExtra("action", "update")
                        mActivity.sendBroadcast(intent)
                    } else {

                        // 删除后将当前第一个置顶
                        val info = list[0] as StickyInfo
                        // The new first item is marked pinned and only row 0 is redrawn. For
                        // example, deleting pinned A from [A, B, C] leaves [B, C], and B gets top
                        // = 1.
                        info.top = 1;
                        list[0] = info
                        commonAdapter.notifyItemChanged(0)

                    }


                }, errorBack = { error ->
                    if (error.message.toString().contains("该便利贴")) {

                        // A server error whose message contains "该便利贴" is treated as the note
                        // already being gone. The row is removed locally exactly as on success.
                        ToastUtil.show("该便利贴已被对方删除!")
                        val list = commonAdapter.listData
                        val position = holder.position()
                        list.removeAt(position)
                        commonAdapter.notifyItemRemoved(position)
                        if (list.isEmpty()) {
                            val intent = Intent()
                            intent.action = "NOTE_INTENT"
                            intent.putExtra("action", "update")
                            mActivity.sendBroadcast(intent)
                        } else {

                            // 删除后将当前第一个置顶
                            val info = list[0] as StickyInfo
                            info.top = 1;
                            list[0] = info
                            commonAdapter.notifyItemChanged(0)

                        }

                    } else {
                        // Any other error keeps the row in place.
                        ToastUtil.show("操作失败")
                    }
                    mActivity.hideLoading()
                })
            },
            onActionClick = {
                EventTracker.onEvent("Memo.List.Delete.CK", "action", "cancel")
            })


    }

    /**
     * Pins a note on the server with topflag 1 and operatorflag 2, then moves it to the head of
     * the list.
     */
    private fun stickToTop(
        holder: BaseViewHolder,
        info: StickyInfo,

        ) {
        EventTracker.onEvent("Memo.List.Topping.CK")
        // The activity comes from ActivityHolder, not from the holder's context. It must be a
        // BaseActivity, or the cast throws.
        val mActivity = ActivityHolder.currentActivity() as BaseActivity
        val params = ArrayMap<String, Any?>()
        params["id"] = info.id
        params["topflag"] = 1
        // pairid requires LiveDataBean.mainData to hold a value; `!!` throws otherwise.
        params["pairid"] = LiveDataBean.mainData.value!!.pairId
        params["operatorflag"] = 2

        params["content"] = info.content
        // Every exit path below calls hideLoading to balance this call.
        mActivity.showLoading()
        // result is written in the request block and read in the success callback, so the callback
        // must run after the request finishes. A null reply counts as false.
        var result = false
        CoroutineLauncher.launchRequest(mActivity.lifecycleScope, {
            result = Repository.operatorMemo(params) ?: false

        }, {
            // A refused change (false or no answer) leaves the list as it is.
            if (!result) {
                mActivity.hideLoading()
                ToastUtil.show("操作失败")
                return@launchRequest
            }
            // Worked example: tapping C in [A(top 1), B, C] sets C.top = 1 and A.top = 0. C is
            // removed from index 2 and inserted at 0, giving [C, A, B].
            val position = holder.position()
            val list = commonAdapter.listData
            val selected = list.get(position) as StickyInfo
            selected.top = 1
            list[position] = selected
            val head = list[0] as StickyInfo
            head.top = 0
            list[0] = head
            list.removeAt(position)
            list.add(0, selected)
            // Every position may have changed, so the whole range is redrawn instead of issuing a
            // move.
            commonAdapter.notifyItemRangeChanged(0, list.size)
            val intent = Intent()
            intent.action = "NOTE_INTENT"
            // "scroll" lets the NOTE_INTENT receiver bring the newly pinned note into view.
            intent.putExtra("action", "scroll")
            mActivity.sendBroadcast(intent)
            NoteUpdateBus.liveData().postValue(true)
            mActivity.hideLoading()
        }, {
            // A failed request leaves the list and every top flag unchanged.
            mActivity.hideLoading()
            ToastUtil.show("操作失败")
        })

    }
}
