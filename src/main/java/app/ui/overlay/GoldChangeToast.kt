/*
 * A Toast whose view is inflated from item_goldchange and filled in by setChangeInfo. That method
 * returns the toast, so a call such as setChangeInfo(...).show() can be chained.
 */
package app.ui.overlay

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.solnevik.icloser.R

class GoldChangeToast(context: Context?) : Toast(context) {

    init {
        //使用inflater获取view并设置给自定义toast
        val inflater = LayoutInflater.from(context)
        val v = inflater.inflate(R.layout.item_goldchange, null, true)
        view = v
    }

    fun setChangeInfo(text: String, heart: Int, gold: Int) :GoldChangeToast{
        val v = view
        val add_type: TextView = v.findViewById(R.id.add_type)
        add_type.setText(text)
        val add_heart: TextView = v.findViewById(R.id.add_heart)
        add_heart.setText("+" + heart)
        val add_gold: TextView = v.findViewById(R.id.add_gold)
        add_gold.setText("+" + gold)
        // Both rows are made visible before the checks, so a reused toast does not keep rows
        // hidden by an earlier call. A count of zero or less then hides its row: heart 0 with gold
        // 5 leaves only the gold row, showing +5.
        v.findViewById<LinearLayout>(R.id.layout_add_heart).visibility = View.VISIBLE
        v.findViewById<LinearLayout>(R.id.layout_add_gold).visibility = View.VISIBLE
        if (heart <= 0) {
            v.findViewById<LinearLayout>(R.id.layout_add_heart).visibility = View.GONE
        }
        if (gold <= 0) {
            v.findViewById<LinearLayout>(R.id.layout_add_gold).visibility = View.GONE
        }
        return this
    }

}
