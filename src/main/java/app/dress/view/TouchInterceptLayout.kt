/*
 * Uses MainDressView.isTouchBlocked() to stop touches from reaching the item view.
 */
package app.dress.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.LinearLayout
import com.solnevik.icloser.view.MainDressView

// While the enclosing MainDressView blocks touches, this layout keeps them from its children.
class TouchInterceptLayout(ctx: Context, atts: AttributeSet?) : LinearLayout(ctx, atts) {

    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {

        if (parent.parent != null) {
            if (parent.parent is MainDressView) {
                if ((parent.parent as MainDressView).isTouchBlocked()) {
                    // Returning true takes the whole gesture away from the children.
                    return true
                }
            }
        }

        return super.onInterceptTouchEvent(ev)

    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        if (parent.parent != null) {
            if (parent.parent is MainDressView) {
                if ((parent.parent as MainDressView).isTouchBlocked()) {
                    // Returning false declines the event, so it is passed back up to the parent.
                    return false
                }
            }
        }

        return super.onTouchEvent(event)
    }

}
