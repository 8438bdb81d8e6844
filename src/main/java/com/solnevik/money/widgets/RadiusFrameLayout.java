/*
 * Clips its children to a rounded rectangle, or to a circle when the radius is -1, by drawing them
 * into an offscreen layer and masking it. updateClipPath rebuilds the shape whenever the size or
 * radius changes. On Android P and later it also rasterizes the shape into a white bitmap mask,
 * and falls back to outline clipping if that bitmap can't be made. dispatchDraw applies the mask
 * only while the view has no background.
 */
package com.solnevik.money.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Outline;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.FrameLayout;

public class RadiusFrameLayout extends FrameLayout {
    /**
     * DST_IN keeps the drawn children only where the mask is opaque.
     */
    public final PorterDuffXfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
    private Path clipPath = new Path();
    private RectF clipRect = new RectF();
    public Bitmap clipBitmap = null;
    private Paint clipPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float clipRadius;

    public RadiusFrameLayout(Context context) {
        this(context, null);
    }

    public RadiusFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RadiusFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Reads an integer "radius" attribute with no namespace as dp, uses 3 when it is absent,
        // and converts the value to pixels.
        this.clipRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, attrs == null ? 3 : attrs.getAttributeIntValue(null, "radius", 3), getResources().getDisplayMetrics());
        setClipRectRadius(this.clipRadius);
    }

    private void updateClipPath() {
        try {
            // Before the first layout there is no size to fit the shape to.
            if (getWidth() == 0 && getHeight() == 0) {
                return;
            }
            clipRect.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
            clipPath.reset();
            // a radius of -1 clips to a circle
            if (clipRadius == -1) {
                // Centered on the full view but sized by the padded area; 200x100 with no padding
                // gives radius 50 at (100, 50).
                clipPath.addCircle(getWidth() / 2, getHeight() / 2, Math.min((getWidth() - getPaddingLeft() - getPaddingRight()), (getHeight() - getPaddingTop() - getPaddingBottom())) / 2, Path.Direction.CCW);
            } else {
                clipPath.addRoundRect(clipRect, clipRadius, clipRadius, Path.Direction.CCW);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                // The previous mask is recycled first; if creating the new one then fails, the
                // field still holds the recycled bitmap and dispatchDraw falls back to the path.
                if (null != clipBitmap && !clipBitmap.isRecycled()) {
                    clipBitmap.recycle();
                }
                try {
                    Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
                    Canvas clipCanvas = new Canvas(bitmap);
                    Paint whitePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                    whitePaint.setColor(Color.WHITE);
                    clipCanvas.drawPath(clipPath, whitePaint);
                    clipBitmap = bitmap;
                    setOutlineProvider(null);
                    setClipToOutline(false);
                } catch (Throwable e) {
                    // The outline covers the whole view and ignores padding.
                    setOutlineProvider(new ViewOutlineProvider() {
                        @Override
                        public void getOutline(View view, Outline outline) {
                            if (clipRadius == -1) {
                                outline.setOval(0, 0, getWidth(), getHeight());
                            } else {
                                outline.setRoundRect(0, 0, getWidth(), getHeight(), clipRadius);
                            }
                        }
                    });
                    setClipToOutline(true);
                }
            }
        } catch (Throwable e) {

        }
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        if (getBackground() == null) {
            // Children go into a separate layer so the mask only cuts them, not what lies beneath
            // this view.
            canvas.saveLayer(0, 0, getWidth(), getHeight(), null, Canvas.ALL_SAVE_FLAG);
            super.dispatchDraw(canvas);
            clipPaint.setXfermode(xfermode);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && clipBitmap != null && !clipBitmap.isRecycled()) {
                canvas.drawBitmap(clipBitmap, 0, 0, clipPaint);
            } else {
                canvas.drawPath(clipPath, clipPaint);
            }
            clipPaint.setXfermode(null);
            canvas.restore();
        } else {
            super.dispatchDraw(canvas);
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Only a positive size that differs from the old one rebuilds the mask.
        if (w > 0 && h > 0 && (w != oldw || h != oldh)) {
            updateClipPath();
        }
    }

    public void setClipRectRadius(float radius) {
        this.clipRadius = radius;
        updateClipPath();
        // postInvalidate may be called from any thread; it is skipped until the view has a size.
        if (getWidth() > 0 && getHeight() > 0) {
            postInvalidate();
        }
    }
}
