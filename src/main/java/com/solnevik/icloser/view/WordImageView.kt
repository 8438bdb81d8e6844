package com.solnevik.icloser.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.widget.ImageView
import com.solnevik.icloser.R

/** An image button of the layouts whose placeholder art has no word: its description is written over it. */
class WordImageView(context: Context, attrs: AttributeSet?) : ImageView(context, attrs) {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = context.getColor(R.color.text_light)
        // The size is 12 sp, so it follows the user's font size.
        textSize = resources.displayMetrics.scaledDensity * 12
        textAlign = Paint.Align.CENTER
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val word = contentDescription ?: return
        // Ascent is negative, so subtracting half of ascent + descent centres the text. For
        // example, ascent −28 and descent 8 put the baseline 10 px below the middle.
        canvas.drawText(word, 0, word.length, width / 2f, height / 2f - (paint.ascent() + paint.descent()) / 2, paint)
    }
}
