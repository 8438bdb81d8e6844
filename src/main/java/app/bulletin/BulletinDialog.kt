/*
 * Shows a centered dialog that lists bulletin entries in a RecyclerView, or shows a placeholder
 * image when the list is null or empty. onCreate logs an impression event, connects the adapter
 * and sets the click handlers, and onStart sizes the window. Tapping an entry logs a click event.
 * It then shows a toast if the entry has ended, or opens the entry's target URL and closes the
 * dialog. NoticeAdapter binds each row's image, badges, spacing and date text.
 */
package app.bulletin

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup
import android.view.WindowManager
import androidx.recyclerview.widget.LinearLayoutManager
import app.common.DateUtils
import app.common.DensityUtils
import app.common.EventTracker
import app.common.H5JumpManager
import app.common.ToastUtil
import app.common.gone
import app.common.invisible
import app.common.load
import app.common.visible
import app.ui.dialog.TransparentStatusDialog
import app.ui.dialog.adapter.BaseAdapter2
import app.ui.dialog.adapter.BaseViewHolder
import app.ui.dialog.adapter.CommonAdapter
import app.ui.dialog.adapter.OnItemClickListener
import com.solnevik.icloser.R
import com.solnevik.icloser.bean.AdvertiseBean
import kotlinx.android.synthetic.main.dialog_notice.*
import kotlinx.android.synthetic.main.item_dialog_notice.view.*

/**
 * 公告栏弹窗
 */
class BulletinDialog(val hostContext: Context, val items : List<AdvertiseBean.ListBean>?) : TransparentStatusDialog(hostContext) {

    // The adapter is created with the dialog but is only attached to the RecyclerView when there
    // are items to show.
    private var adapter = CommonAdapter().register(NoticeAdapter())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_notice)

        EventTracker.onEvent("BulletinBoard.IM")

        if (items.isNullOrEmpty()) {
            iv_placeholder.visible()
        } else {
            iv_placeholder.gone()
            rv_notice.layoutManager = LinearLayoutManager(hostContext)
            rv_notice.adapter = adapter
            adapter.setData(items)
        }

        // Tapping the root layout or the close icon closes the dialog.
        layout_root.setOnClickListener {
            dismiss()
        }
        iv_close.setOnClickListener {
            dismiss()
        }
        adapter.setOnItemClickListener(object : OnItemClickListener<Any> {
            override fun onItemClick(t: Any?, position: Int) {
                // The adapter's data only comes from setData(items), so each clicked item is a
                // ListBean.
                val bean = t as AdvertiseBean.ListBean
                // An entry with no main title is logged with an empty name.
                EventTracker.onEvent("BulletinBoard.Banner.CK","name", bean.main_title ?: "")

                // State 2 shows a toast and leaves the dialog open, while any other state opens
                // the target URL and closes the dialog.
                if (bean.state == 2) {
                    ToastUtil.show("活动已结束")
                } else {
                    H5JumpManager.openH5Url(hostContext, bean.target)
                    dismiss()
                }
            }

        })
    }

    override fun onStart() {
        super.onStart()
        window?.apply {
            attributes.apply {
                // The width is 346/375 of the display width, using integer division. For example,
                // a 1080 px display gives 373680 / 375 = 996 px.
                width = ((this@BulletinDialog.context.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay.width * 346) / 375
                height = ViewGroup.LayoutParams.WRAP_CONTENT
                gravity = Gravity.CENTER
                dimAmount = 0.6f
            }
            // The back key and taps outside the window also cancel the dialog.
            setCancelable(true)
            setCanceledOnTouchOutside(true)
        }
    }

     class NoticeAdapter : BaseAdapter2<AdvertiseBean.ListBean>(){
        override fun getLayoutId(viewType: Int): Int = R.layout.item_dialog_notice

        override fun convert(vh: BaseViewHolder, data: AdvertiseBean.ListBean) {
            vh.itemView.apply {
                val params = (layoutParams as ViewGroup.MarginLayoutParams).apply {
                    // The last row gets a 16 dp bottom margin and every other row gets 20 dp.
                    if (vh.position() == commonAdapter.dataCount - 1) {
                        bottomMargin = DensityUtils.dp2px(16)
                    } else {
                        bottomMargin = DensityUtils.dp2px(20)
                    }
                }
                layoutParams = params

                iv_image.load(data.image, roundRadius = DensityUtils.dp2px(vh.context, 10f))

                if (data.corner_icon.isNullOrEmpty()) {
                    iv_new_icon.gone()
                } else {
                    iv_new_icon.visible()
                    iv_new_icon.load(data.corner_icon)
                }

                // A state below 1 uses invisible, so the badge keeps its space. State 1 loads one
                // drawable, and any other value, such as 2, loads the other.
                if (data.state < 1) {
                    iv_corner_icon.invisible()
                } else {
                    iv_corner_icon.visible()
                    when (data.state) {
                        1 -> iv_corner_icon.load(R.drawable.ggl_jxz_img)
                        else -> iv_corner_icon.load(R.drawable.ggl_yjs_img)
                    }
                }

                // Both times are multiplied by 1000, so they are treated as seconds. If endtime is
                // 0 or less, only the start date is shown.
                tv_time.text = if (data.endtime > 0) {
                    "${DateUtils.formatDateDot(data.begtime * 1000)}-${DateUtils.formatDateDot(data.endtime * 1000)}"
                } else {
                    DateUtils.formatDateDot(data.begtime * 1000)
                }
            }
        }

    }
}
