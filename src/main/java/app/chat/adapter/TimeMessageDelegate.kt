/*
 * Renders a standalone timestamp row whose text depends on how the message date relates to now.
 * Today shows only the time, an earlier day in the current year adds month and day, and any other
 * year adds the year. Day and year are compared as formatted strings in the device's default time
 * zone and locale.
 */
package app.chat.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import com.drakeet.multitype.ItemViewBinder
import com.solnevik.icloser.R
import com.solnevik.icloser.bean.MsgDBBean
import java.text.SimpleDateFormat
import java.util.Date

class TimeMessageDelegate : ItemViewBinder<MsgDBBean, MessageViewHolder>() {
    override fun onBindViewHolder(holder: MessageViewHolder, item: MsgDBBean) {
        // Any exception during formatting or lookup is printed and swallowed, so tv_time keeps
        // whatever text the row last held.
        try {
            val itemView = holder.itemView
            // sdf and sdf3 only build the comparison keys for calendar day and year, while sdf2,
            // sdf4 and sdf5 produce the shown text.
            val sdf = SimpleDateFormat("yyyy-MM-dd")
            val sdf2 = SimpleDateFormat("HH:mm")
            val sdf3 = SimpleDateFormat("yyyy")
            val sdf4 = SimpleDateFormat("MM月dd日 HH:mm")
            val sdf5 = SimpleDateFormat("yyyy年MM月dd日 HH:mm")
            val today = sdf.format(Date())
            val itemDay = sdf.format(Date((item.date * 1000)))
            // Equal yyyy-MM-dd strings mean the same calendar day, so a message sent at 09:05
            // today shows just "09:05".
            if (today == itemDay) {
                itemView.findViewById<TextView>(R.id.tv_time).text =
                    sdf2.format(Date((item.date * 1000)))
            } else {
                // For a different day in the same year the label uses the MM月dd日 HH:mm pattern,
                // and for any other year it uses the yyyy年MM月dd日 HH:mm pattern.
                if (sdf3.format(Date()) == sdf3.format(Date((item.date * 1000)))) {
                    itemView.findViewById<TextView>(R.id.tv_time).text =
                        sdf4.format(Date((item.date * 1000)))
                } else {
                    itemView.findViewById<TextView>(R.id.tv_time).text =
                        sdf5.format(Date((item.date * 1000)))
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): MessageViewHolder {
        return MessageViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_time_message,
                parent,
                false
            )
        )
    }

}
