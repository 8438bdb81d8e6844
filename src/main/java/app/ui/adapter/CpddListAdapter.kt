/*
 * Binds each pairing-list entry to the item_cpdd_list layout through BaseAdapter2's getLayoutId
 * and convert hooks. convert fills in the avatar, name, sex icon, age and intro text. It picks the
 * action icon by comparing the entry's uid with the signed-in user and attaches the action and
 * avatar click listeners, which receive this adapter so they can edit its list. The last row also
 * shows a footer and gets more bottom padding.
 */
package app.ui.adapter

import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.solnevik.icloser.R
import com.solnevik.icloser.bean.CpddListBean

import app.common.DateUtils
import app.common.DensityUtils
import app.common.UserSession
import app.common.hide
import app.common.load
import app.common.show
import app.ui.dialog.adapter.BaseAdapter2
import app.ui.dialog.adapter.BaseViewHolder

class CpddListAdapter : BaseAdapter2<CpddListBean>() {

    override fun getLayoutId(viewType: Int): Int {
        return R.layout.item_cpdd_list
    }

    override fun convert(vh: BaseViewHolder, data: CpddListBean) {
        val itemView = vh.itemView

        val iv_head = itemView.findViewById<ImageView>(R.id.iv_head)
        // A sex of 1 selects the boy placeholder, and any other value the girl one.
        iv_head.load(
            data.avatar,
            if (data.sex == 1) R.drawable.default_boy else R.drawable.default_girl,
            isCircle = true,
            isGif = false
        )
        val tv_name = itemView.findViewById<TextView>(R.id.tv_name)
        tv_name.text = data.nickName ?: ""
        val iv_sex = itemView.findViewById<ImageView>(R.id.iv_sex)
        iv_sex.setImageResource(if (data.sex == 1) R.drawable.cpdd_boy_img else R.drawable.cpdd_girl_img)

        val tv_age = itemView.findViewById<TextView>(R.id.tv_age)
        // birthday is multiplied by 1000 before getAge, so a seconds count such as 1000 becomes
        // 1000000.
        tv_age.text = "${DateUtils.getAge(data.birthday * 1000)}岁"
        val tv_introduce = itemView.findViewById<TextView>(R.id.tv_introduce)
        tv_introduce.text = data.code ?: ""

        // Uses the same uid test as CpddActionClickListener, so the delete icon appears exactly
        // where a tap deletes.
        if (data.uid == UserSession.AccountStore.userId) {
            val iv_action = itemView.findViewById<ImageView>(R.id.iv_action)
            iv_action.setImageResource(R.drawable.pp_cpdd_delete_icon)
        } else {
            val iv_action = itemView.findViewById<ImageView>(R.id.iv_action)
            iv_action.setImageResource(R.drawable.pp_cpdd_zcp_icon)
        }

        val ivAction = itemView.findViewById<ImageView>(R.id.iv_action)
        // New listeners are attached on every bind, so a recycled view acts on its current bean.
        ivAction.setOnClickListener(CpddActionClickListener(itemView, this, data, vh))

        val ivHead = itemView.findViewById<ImageView>(R.id.iv_head)
        ivHead.setOnClickListener(CpddAvatarClickListener(itemView, this, data, vh))

        // Both branches set the footer and padding because views are recycled. With 10 items, only
        // position 9 gets the footer and 100dp of padding, and the rest get 15dp.
        if (vh.position() == commonAdapter!!.dataCount - 1) {
            val tv_foot: TextView = itemView.findViewById(R.id.tv_foot)
            tv_foot.show()

            val layout_root = itemView.findViewById<LinearLayout>(R.id.layout_root)
            layout_root.setPadding(0, 0, 0, DensityUtils.dp2px(100))

        } else {
            val tv_foot: TextView = itemView.findViewById(R.id.tv_foot)
            tv_foot.hide()

            val layout_root = itemView.findViewById<LinearLayout>(R.id.layout_root)
            layout_root.setPadding(0, 0, 0, DensityUtils.dp2px(15))
        }
    }
}
