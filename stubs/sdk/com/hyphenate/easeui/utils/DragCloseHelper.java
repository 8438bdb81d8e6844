// Stand-in for DragCloseHelper (a drag-to-close helper, not served here): dragging the content down
// moves it and fades the background; let go past a fifth of the height it closes, else it returns.
package com.hyphenate.easeui.utils;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

public class DragCloseHelper {
    public interface DragCloseListener {
        boolean intercept();

        void dragStart();

        void dragging(float percent);

        void dragCancel();

        void dragClose(boolean isShareElementMode);
    }

    public interface ClickListener {
        void onClick(View view, boolean isLongClick);
    }

    private final Context context;
    private ClickListener clickListener;
    private boolean shareElementMode;
    private View parent;
    private View child;
    private DragCloseListener listener;
    private float downY;
    private boolean dragging;

    public DragCloseHelper(Context context) {
        this.context = context;
    }

    public void setShareElementMode(boolean mode) {
        shareElementMode = mode;
    }

    public void setDragCloseViews(View parent, View child) {
        this.parent = parent;
        this.child = child;
    }

    /** Told of a tap (or a long press) on the content that did not drag. */
    public void setClickListener(ClickListener listener) {
        clickListener = listener;
    }

    public void setDragCloseListener(DragCloseListener listener) {
        this.listener = listener;
    }

    /** True while the touch drags the content (the screen then does not pass it on). */
    public boolean handleEvent(MotionEvent event) {
        if (listener == null || child == null || listener.intercept()) return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getRawY();
                dragging = false;
                return false;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getRawY() - downY;
                if (!dragging && dy > 20) {
                    dragging = true;
                    listener.dragStart();
                }
                if (!dragging) return false;
                float percent = Math.min(1f, Math.max(0f, dy / Math.max(1, parent.getHeight())));
                child.setTranslationY(Math.max(0, dy));
                if (parent.getBackground() != null) parent.getBackground().mutate().setAlpha((int) (255 * (1 - percent)));
                listener.dragging(percent);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!dragging) {
                    if (event.getActionMasked() == MotionEvent.ACTION_UP && clickListener != null) {
                        clickListener.onClick(child, event.getEventTime() - event.getDownTime() > 500);
                    }
                    return false;
                }
                dragging = false;
                if (event.getRawY() - downY > parent.getHeight() / 5f) {
                    listener.dragClose(shareElementMode);
                } else {
                    child.setTranslationY(0);
                    if (parent.getBackground() != null) parent.getBackground().mutate().setAlpha(255);
                    listener.dragCancel();
                }
                return true;
            default:
                return false;
        }
    }
}
