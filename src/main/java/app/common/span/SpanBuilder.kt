package app.common.span

import android.content.Context
import android.graphics.Typeface
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import androidx.annotation.ColorRes
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.TypefaceSpan

/** Builds styled text piece by piece: each piece may have its own typeface and colour (a colour int). */
class SpanBuilder() {
    private val builder = SpannableStringBuilder()
    /**
     * This stays null with the no-arg constructor, so setForegroundColor and setClickSpan throw
     * there because they resolve colour resources. append() needs no context.
     */
    private var context: Context? = null

    /** Styles parts of a given text: colours (resources) and tappable ranges. */
    constructor(context: Context, text: String) : this() {
        this.context = context
        builder.append(text)
    }

    fun interface ClickListener {
        fun onClick(index: Int)
    }

    /**
     * start..end index the text given to the constructor plus anything appended so far, and must
     * lie within it.
     */
    fun setForegroundColor(@ColorRes color: Int, start: Int, end: Int): SpanBuilder {
        builder.setSpan(ForegroundColorSpan(context!!.getColor(color)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return this
    }

    /** Makes start..end tappable in the colour given; a tap tells listener this range's index. */
    fun setClickSpan(start: Int, end: Int, @ColorRes color: Int, index: Int, listener: ClickListener): SpanBuilder {
        val textColor = context!!.getColor(color)
        builder.setSpan(object : ClickableSpan() {
            // The index is fixed when the span is made, so one listener can serve several ranges.
            override fun onClick(widget: View) = listener.onClick(index)

            // This replaces the link look (link colour and underline) with the given colour and no
            // underline.
            override fun updateDrawState(ds: TextPaint) {
                ds.color = textColor
                ds.isUnderlineText = false
            }
        }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return this
    }

    fun append(text: String, typeface: Typeface? = null, colorId: Int = 0): SpanBuilder {
        val start = builder.length
        builder.append(text)
        // EXCLUSIVE_EXCLUSIVE keeps text appended later from taking on this piece's typeface or
        // colour.
        typeface?.let { builder.setSpan(TypefaceSpan(it), start, builder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE) }
        // colorId is a colour int, not a resource. 0, which is transparent, means "no colour
        // span", so a fully transparent piece can't be asked for.
        if (colorId != 0) builder.setSpan(ForegroundColorSpan(colorId), start, builder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return this
    }

    fun build(): CharSequence = builder
}
