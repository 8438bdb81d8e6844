package app.common.span

import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.TypefaceSpan

/** Builds styled text piece by piece: each piece may have its own typeface and colour (a colour int). */
class SpanBuilder {
    private val builder = SpannableStringBuilder()

    fun append(text: String, typeface: Typeface? = null, colorId: Int = 0): SpanBuilder {
        val start = builder.length
        builder.append(text)
        typeface?.let { builder.setSpan(TypefaceSpan(it), start, builder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE) }
        if (colorId != 0) builder.setSpan(ForegroundColorSpan(colorId), start, builder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return this
    }

    fun build(): CharSequence = builder
}
