/*
 * Replaces TextView's measured height with one computed from font metrics, the clamped line count
 * and the spacing, but only when line spacing is non-default and more than one line shows. The
 * overridden setters record spacing and line limits so that onMeasure can use them.
 */
package com.solnevik.money.widgets;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class FixTextView extends AppCompatTextView {
    private float lineSpacingMultiplier = 1.0f;
    private float lineSpacingExtra = 0.0f;
    /**
     * Integer.MAX_VALUE means no cap; setLines and setMaxLines lower it.
     */
    public int maxLinesLimit = Integer.MAX_VALUE;
    public int minLinesValue = 0;
    /**
     * Filled again in each measure pass that reaches the font metrics step.
     */
    public Paint.FontMetricsInt fontMetrics = new Paint.FontMetricsInt();

    public FixTextView(Context context) {
        this(context, null);
    }

    public FixTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public FixTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    private void initAttributes(Context context, AttributeSet attrs) {

    }

    /**
     * Clamps the laid-out line count between the minimum and the cap: 5 lines with a cap of 3 give
     * 3, and 1 line with a minimum of 2 gives 2.
     */
    public int getLines() {
        return Math.min(maxLinesLimit, Math.max(getLineCount(), minLinesValue));
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Default spacing leaves the height that TextView measured.
        if (lineSpacingMultiplier == 1 && lineSpacingExtra == 0) {
            return;
        }
        // A single line has no gap to add.
        if (getLines() <= 1) {
            return;
        }
        TextPaint paint = getPaint();
        if (paint == null) return;
        paint.setTextSize(getTextSize());
        paint.getFontMetricsInt(fontMetrics);
        int textHeight = fontMetrics.bottom - fontMetrics.top;
        // Each gap adds textHeight*(multiplier-1)+extra; textHeight 40, multiplier 1.5, extra 0
        // and 3 lines give 120 + round(20*2) = 160.
        int height = getLines() * textHeight + Math.round((textHeight * (lineSpacingMultiplier - 1) + lineSpacingExtra) * (getLines() - 1));
        // The padding is added, and the parent's exact or maximum height still holds.
        setMeasuredDimension(getMeasuredWidth(), resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    public void setLineSpacing(float lineSpacingExtra, float lineSpacingMultiplier) {
        // Kept here as well, since onMeasure reads these copies.
        this.lineSpacingExtra = lineSpacingExtra;
        this.lineSpacingMultiplier = lineSpacingMultiplier;
        super.setLineSpacing(lineSpacingExtra, lineSpacingMultiplier);
    }

    @Override
    public void setLines(int lines) {
        this.minLinesValue = lines;
        this.maxLinesLimit = lines;
        super.setLines(lines);
    }

    @Override
    public void setMaxLines(int maxlines) {
        this.maxLinesLimit = maxlines;
        super.setMaxLines(maxlines);
    }

    @Override
    public void setMinLines(int minlines) {
        this.minLinesValue = minlines;
        super.setMinLines(minlines);
    }
}
