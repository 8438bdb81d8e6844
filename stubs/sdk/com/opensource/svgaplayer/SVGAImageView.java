// Stand-in for SVGAPlayer's SVGAImageView (a renderer, not served here): a source shows as a plain
// placeholder, one solid oval in a colour of its name; no SVGA file is read. A loaded source is a
// clip of SVGAVideoEntity.FRAMES frames, played frame by frame on the main thread with its loops,
// ranges and callbacks, so the callers' frame logic runs.
package com.opensource.svgaplayer;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.opensource.svgaplayer.utils.SVGARange;

public class SVGAImageView extends ImageView {
    private int loops;
    private boolean clearsAfterStop = true;
    private boolean clearsAfterDetached = true;
    private boolean autoPlay = true;
    private boolean animating;
    private SVGACallback callback;
    private ISVGALoadedListener loadedListener;
    private SVGAVideoEntity videoItem;
    private int first;
    private int last;
    private int frame;
    private int played;
    private int generation;
    private final Runnable tick = this::nextFrame;

    public SVGAImageView(Context context) {
        this(context, null);
    }

    public SVGAImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Loads an asset name or a url; plays it where autoPlay is on. */
    public void parserSource(String source) {
        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.OVAL);
        shape.setColor(Color.HSVToColor(200, new float[]{(source.hashCode() & 0x7fffffff) % 360, 0.6f, 0.9f}));
        setImageDrawable(shape);
        videoItem = new SVGAVideoEntity();
        if (loadedListener != null) loadedListener.onLoaded(videoItem);
        if (autoPlay) startAnimation();
    }

    public void startAnimation() {
        startAnimation(new SVGARange(0, SVGAVideoEntity.FRAMES), false);
    }

    public void startAnimation(SVGARange range) {
        startAnimation(range, false);
    }

    /** Plays the range's frames, loops times (0: without end), reporting each frame. */
    public void startAnimation(SVGARange range, boolean reverse) {
        // This stub ignores reverse, unlike SVGAPlayer, which plays the range backwards when it is
        // true.
        if (videoItem == null) return;
        removeCallbacks(tick);
        generation++;
        first = Math.max(0, range.getLocation());
        last = Math.min(videoItem.getFrames(), first + Math.max(1, range.getLength())) - 1;
        frame = first;
        played = 0;
        animating = true;
        step();
    }

    private void nextFrame() {
        if (++frame > last) {
            played++;
            if (loops > 0 && played >= loops) {
                stopAnimation();
                if (callback != null) callback.onFinished();
                return;
            }
            frame = first;
            if (callback != null) callback.onRepeat();
        }
        step();
    }

    private void step() {
        int current = generation;
        if (callback != null) callback.onStep(frame, (frame + 1.0) / videoItem.getFrames());
        if (current == generation && animating) postDelayed(tick, 1000 / SVGAVideoEntity.FPS);
    }

    public void pauseAnimation() {
        removeCallbacks(tick);
        animating = false;
        if (callback != null) callback.onPause();
    }

    public void stopAnimation() {
        removeCallbacks(tick);
        animating = false;
        if (clearsAfterStop) setImageDrawable(null);
    }

    public boolean isAnimating() {
        return animating;
    }

    public void setSVGACallback(SVGACallback callback) {
        this.callback = callback;
    }

    public void setISVGALoadedListener(ISVGALoadedListener listener) {
        this.loadedListener = listener;
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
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
