/*
 * Image view that scales its drawable to fill the view's width and, when the scaled image is
 * taller than the view, shifts it up so the top and bottom are cropped equally. The matrix is
 * rebuilt after each layout, on a width change and on a new bitmap. setVisibility is ignored while
 * AdDisplayUtils.shouldHide() returns true.
 */
package com.solnevik.money.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import ad.mix.AdDisplayUtils;

public class AutoFitImageView extends AppCompatImageView {
    private Matrix fitMatrix;

    public AutoFitImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        fitMatrix = new Matrix();
    }

    private void updateFitMatrix() {
        final Drawable drawable = getDrawable();
        if (null == drawable) return;
        final int dw = drawable.getIntrinsicWidth();
        final int dh = drawable.getIntrinsicHeight();
        // Padding is not taken into account.
        final int vw = getWidth();
        final int vh = getHeight();
        final float ratio = vw / (float) dw;
        fitMatrix.reset();
        fitMatrix.setScale(ratio, ratio);
        // A 100x200 drawable in a 300x400 view gives ratio 3, scaled height 600, and a shift of
        // -(600 - 400) / 2 + 0.5 = -99.5; a shorter image stays top-aligned.
        if (ratio * dh > vh) {
            float offsetY = -(ratio * dh - vh) * 0.5f;
            fitMatrix.postTranslate(0f, offsetY + 0.5f);
        }
        setScaleType(ScaleType.MATRIX);
        setImageMatrix(fitMatrix);
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        updateFitMatrix();
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != oldw) {
            if (w > 0) {
                updateFitMatrix();
            }
        }
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        updateFitMatrix();
    }

    @Override
    public void setVisibility(int visibility) {
        if (AdDisplayUtils.shouldHide())
            return;
        super.setVisibility(visibility);
    }
}
