// Stand-in for SVGAPlayer's SVGAImageView (a renderer, not served here): a source shows as a plain
// placeholder, one solid oval in a colour of its name; no SVGA file is read. Playing, looping and
// stopping keep their state so the callers' logic runs.
package com.opensource.svgaplayer;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SVGAImageView extends ImageView {
    private int loops;
    private boolean clearsAfterStop = true;
    private boolean clearsAfterDetached = true;
    private boolean animating;

    public SVGAImageView(Context context) {
        this(context, null);
    }

    public SVGAImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Loads an asset name or a url and plays it. */
    public void parserSource(String source) {
        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.OVAL);
        shape.setColor(Color.HSVToColor(200, new float[]{(source.hashCode() & 0x7fffffff) % 360, 0.6f, 0.9f}));
        setImageDrawable(shape);
        startAnimation();
    }

    public void startAnimation() {
        animating = true;
    }

    public void pauseAnimation() {
        animating = false;
    }

    public void stopAnimation() {
        animating = false;
        if (clearsAfterStop) setImageDrawable(null);
    }

    public boolean isAnimating() {
        return animating;
    }

    public int getLoops() {
        return loops;
    }

    public void setLoops(int loops) {
        this.loops = loops;
    }

    public boolean getClearsAfterStop() {
        return clearsAfterStop;
    }

    public void setClearsAfterStop(boolean clearsAfterStop) {
        this.clearsAfterStop = clearsAfterStop;
    }

    public boolean getClearsAfterDetached() {
        return clearsAfterDetached;
    }

    public void setClearsAfterDetached(boolean clearsAfterDetached) {
        this.clearsAfterDetached = clearsAfterDetached;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (clearsAfterDetached) stopAnimation();
    }
}
