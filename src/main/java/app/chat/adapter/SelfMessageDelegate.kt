/*
 * Binds a message the current user sent into the item_my_message row, with the same text and time
 * handling as the received-message binder. It adds a failure icon and shows the self avatar from
 * the session's main bean. The send state picks both the icon's visibility and the bubble's
 * maximum width, so those two settings change together.
 */
package app.chat.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import app.common.DensityUtils
import app.common.ImageLoader
import app.common.DateUtils
import app.common.UserSession
import com.drakeet.multitype.ItemViewBinder
import com.solnevik.icloser.R
import com.solnevik.icloser.bean.MsgDBBean
import java.util.Date

class SelfMessageDelegate : ItemViewBinder<MsgDBBean, MessageViewHolder>() {
    override fun onBindViewHolder(holder: MessageViewHolder, item: MsgDBBean) {
        val itemView = holder.itemView
        ImageLoader.load(
            itemView.findViewById<ImageView>(R.id.iv_my_header),
            UserSession.getMainBean()?.avatarSelf,
            roundCorners = true
        )
        // A sent message reserves 164dp and a failed one 134dp; on a 1080px, density-3 screen that
        // caps the bubble at 588px or 678px.
        if (item.sendSuccess) {
            itemView.findViewById<TextView>(R.id.tv_msg).maxWidth =
                DensityUtils.getScreenWidth(itemView.context) - DensityUtils.dp2px(164)
            // Both branches set iv_fail explicitly, so a recycled row that last held a failed
            // message does not keep the icon.
            itemView.findViewById<ImageView>(R.id.iv_fail).visibility = View.GONE
        } else {
            itemView.findViewById<TextView>(R.id.tv_msg).maxWidth =
                DensityUtils.getScreenWidth(itemView.context) - DensityUtils.dp2px(134)
            itemView.findViewById<ImageView>(R.id.iv_fail).visibility = View.VISIBLE
        }
        itemView.findViewById<TextView>(R.id.tv_msg).text = item.content
        // The stored date is in seconds and is scaled to milliseconds for Date; the time label is
        // hidden unless showTime is set.
        itemView.findViewById<TextView>(R.id.tv_time).text = DateUtils.format(Date((item.date * 1000)))
        itemView.findViewById<TextView>(R.id.tv_time).visibility =
            if (item.showTime) View.VISIBLE else View.GONE
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): MessageViewHolder {
        return MessageViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_my_message,
                parent,
                false
            )
        )
    }

}
