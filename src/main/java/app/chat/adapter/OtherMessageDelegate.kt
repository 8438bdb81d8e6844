/*
 * Binds a received chat message into the item_other_message row of a multitype list, filling the
 * holder's views from one MsgDBBean. The avatar comes from the session's main bean rather than
 * from the message, so every received row shows the same other-party avatar.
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

class OtherMessageDelegate : ItemViewBinder<MsgDBBean, MessageViewHolder>() {
    /**
     * Every view in the row is set on each bind, so a recycled row does not keep an earlier
     * message's text, width or time visibility.
     */
    override fun onBindViewHolder(holder: MessageViewHolder, item: MsgDBBean) {
        val itemView = holder.itemView
        ImageLoader.load(
            itemView.findViewById<ImageView>(R.id.iv_other_header),
            UserSession.getMainBean()?.avatarOther,
            roundCorners = true
        )
        // Caps the bubble at screen width minus 134dp; on a 1080px screen at density 3 that is
        // 1080 − 402 = 678px.
        itemView.findViewById<TextView>(R.id.tv_msg).maxWidth =
            DensityUtils.getScreenWidth(itemView.context) - DensityUtils.dp2px(134)
        itemView.findViewById<TextView>(R.id.tv_msg).text = item.content
        // Date takes milliseconds, so the stored date is treated as seconds and multiplied by
        // 1000.
        itemView.findViewById<TextView>(R.id.tv_time).text = DateUtils.format(Date((item.date * 1000)))
        itemView.findViewById<TextView>(R.id.tv_time).visibility =
            if (item.showTime) View.VISIBLE else View.GONE
    }

    /**
     * Inflates against the parent so layout params resolve, but with attachToRoot false because
     * the RecyclerView adds the view itself.
     */
    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): MessageViewHolder {
        return MessageViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_other_message,
                parent,
                false
            )
        )
    }

}
