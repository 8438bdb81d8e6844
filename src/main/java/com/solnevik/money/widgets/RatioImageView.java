/*
 * Image view that, when fixedRatio is on, sets its height from its measured width and a
 * width:height ratio (16:9 unless attributes say otherwise). In MATRIX scale mode it builds its
 * own image matrix to scale and crop the drawable, and recomputes it on a new bitmap, a frame
 * change and a size change. It can also toggle a placeholder view by whether a drawable is set,
 * and carry an arbitrary object.
 */
package com.solnevik.money.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;

import com.solnevik.nui.R;

public class RatioImageView extends AppCompatImageView {
    private float ratioW;
    private float ratioH;
    private boolean fixedRatio;
    /**
     * Separate from View's own tag; it is read and written only through getObject and setObject.
     */
    private Object tag;
    private View refreshView;
    private Matrix imageMatrix;

    public RatioImageView(Context context) {
        super(context);
        initRatio(context, null);
    }

    public RatioImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initRatio(context, attrs);
    }

    public RatioImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initRatio(context, attrs);
    }

    private void initRatio(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RatioImageView);
        ratioW = (float) a.getInteger(R.styleable.RatioImageView_ratioW, 16);// 默认横向比例是16
        ratioH = (float) a.getInteger(R.styleable.RatioImageView_ratioH, 9);// 默认纵向比例是9
        fixedRatio = a.getBoolean(R.styleable.RatioImageView_ratio, true);
        a.recycle();
        if (getScaleType() == null) {
            setScaleType(ImageView.ScaleType.MATRIX);
        }
    }

    public void setRatio(float ratioW, float ratioH) {
        this.ratioW = ratioW;
        this.ratioH = ratioH;
        requestLayout();
    }

    public Object getObject() {
        return tag;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (refreshView != null) {
            // The placeholder shows while no drawable is set and hides once one is, keeping its
            // space.
            refreshView.setVisibility(getDrawable() == null ? View.VISIBLE : View.INVISIBLE);
        }
    }

    @Override
    public void onMeasure(int wms, int hms) {
        super.onMeasure(wms, hms);
        if (fixedRatio) {
            int measureWidth = MeasureSpec.getSize(wms);
            // Width 320 at 16:9 gives round(320 / 16 * 9) = 180.
            int measureHeight = Math.round(measureWidth / ratioW * ratioH);
            setMeasuredDimension(measureWidth, measureHeight);
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != 0) {
            updateImageMatrix();
        }
    }

    @Override
    public boolean setFrame(int l, int t, int r, int b) {
        // Runs before the frame moves, so it uses the old size; a size change then reaches
        // onSizeChanged, which recomputes with the new one.
        updateImageMatrix();
        return super.setFrame(l, t, r, b);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        updateImageMatrix();
    }

    private void updateImageMatrix() {
        if (getScaleType() == ScaleType.MATRIX) {
            if (getDrawable() == null) return;
            if (imageMatrix == null)
                imageMatrix = new Matrix();
            float sx = getDrawable().getIntrinsicWidth();
            float sy = getHeight() - getPaddingTop() - getPaddingBottom();
            float dx = getWidth() - getPaddingLeft() - getPaddingRight();
            float dy = getDrawable().getIntrinsicHeight();
            float ratio;
            float ratioOffset = 0f;
            // True when the drawable is proportionally wider than the padded view. Its height is
            // then matched and the sides are cropped around the center, unless fixedRatio is off,
            // in which case the smaller width scale fits it inside.
            if (sx * sy > dx * dy) {
                ratio = sy / dy;
                float ratioW = dx / sx;
                if (ratioW < ratio && !fixedRatio)
                    ratio = ratioW;
                // A 200x100 drawable in a 100x100 view with fixedRatio gives ratio 1 and offset
                // (100 - 200) / 2 = -50.
                ratioOffset = (dx - sx * ratio) * 0.5f;
            } else {
                // A narrower or equally shaped drawable fills the width and stays top-aligned.
                ratio = dx / sx;
            }
            imageMatrix.setScale(ratio, ratio);
            if (ratioOffset != 0f) {
                imageMatrix.postTranslate(ratioOffset, 0f);
            }
            setImageMatrix(imageMatrix);
        }
    }

    public void setObject(Object tag) {
        this.tag = tag;
    }

    public void setRefreshView(View refreshView) {
        this.refreshView = refreshView;
    }
}
