package com.solnevik.icloser.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import com.solnevik.icloser.R

/** How many to buy: minus, the amount, plus; from 0 up to the most that may be bought. */
class AmountView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    /**
     * Starts at 1, though change allows 0.
     */
    var amount = 1
        private set
    private var maxAmount = Int.MAX_VALUE
    private var listener: () -> Unit = {}
    private val minus = button("-")
    private val count = button("1")
    private val plus = button("+")

    init {
        gravity = Gravity.CENTER_VERTICAL
        minus.id = R.id.amount_minus
        plus.id = R.id.amount_plus
        // Minus stops at 0 and plus at maxAmount.
        minus.setOnClickListener { change(amount - 1) }
        plus.setOnClickListener { change(amount + 1) }
    }

    private fun button(text: String) = TextView(context).also {
        it.text = text
        it.setPadding(24, 8, 24, 8)
        it.setTextColor(context.getColor(R.color.text_dark))
        addView(it)
    }

    private fun change(value: Int) {
        // A value out of range is ignored without calling the listener.
        if (value < 0 || value > maxAmount) return
        amount = value
        count.text = value.toString()
        listener()
    }

    fun setMaxAmount(max: Int) {
        // The current amount is not adjusted: with max 3 and amount 5, it stays 5 until changed.
        maxAmount = max
    }

    /** Back to one, before the view shows other goods. */
    fun reset() {
        // Does not call the listener.
        amount = 1
        count.text = "1"
        maxAmount = Int.MAX_VALUE
    }

    /** Whether the amount may be changed: some goods are bought one at a time. */
    fun setAmountChangeable(changeable: Boolean) {
        // Only the buttons are disabled. The amount keeps its value.
        minus.isEnabled = changeable
        plus.isEnabled = changeable
    }

    fun setOnAmountChangeListener(listener: () -> Unit) {
        this.listener = listener
    }
}
