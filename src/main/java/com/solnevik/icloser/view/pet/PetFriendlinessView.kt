package com.solnevik.icloser.view.pet

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.common.load
import com.solnevik.icloser.R

/** The pet's friendliness towards each partner: the partner's head and the value beside it. */
class PetFriendlinessView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    private val headOther = ImageView(context)
    private val valueOther = TextView(context)
    private val headSelf = ImageView(context)
    private val valueSelf = TextView(context)

    init {
        gravity = Gravity.CENTER_VERTICAL
        val size = (32 * resources.displayMetrics.density).toInt()
        // The order is the layout order, left to right: partner's head, partner's value, own head,
        // own value.
        listOf(headOther, valueOther, headSelf, valueSelf).forEach {
            addView(it, if (it is ImageView) LayoutParams(size, size) else LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        }
    }

    fun setHeads(avatarSelf: String?, avatarOther: String?, pairSex: Int) {
        // With pairSex 1 the partner falls back to the boy picture and oneself to the girl; any
        // other value swaps them.
        headOther.load(avatarOther, if (pairSex == 1) R.drawable.default_boy else R.drawable.default_girl, isCircle = true)
        headSelf.load(avatarSelf, if (pairSex == 1) R.drawable.default_girl else R.drawable.default_boy, isCircle = true)
    }

    fun setFriendliness(other: Int, self: Int) {
        valueOther.text = other.toString()
        valueSelf.text = self.toString()
    }
}
