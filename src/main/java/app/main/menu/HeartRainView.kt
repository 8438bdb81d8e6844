/*
 * Draws hearts that fall from the top edge to the bottom and removes the view from its parent once
 * none are left. start() clears the list, then spawns one heart every 100 ms on a main-thread
 * handler until maxCount is reached. Each onDraw places every heart along a straight line by
 * elapsed time, drops those that have left the screen, and invalidates again, so frames keep
 * coming while animationing is true. setHeartDrawableAndMax should run before start() to take
 * effect on the whole run.
 */
package app.main.menu

import android.content.Context
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup

import androidx.core.content.res.ResourcesCompat

import com.solnevik.icloser.R

class HeartRainView(ctx: Context, attrs: AttributeSet?) :
    View(ctx, attrs) {
    val points = ArrayList<HeartPoint>()
    var heartDrawable: Drawable? = ResourcesCompat.getDrawable(resources, R.drawable.txy_xin_img, null)
    var animationing = false
    var count = 0
    var maxCount = 50
    val animationHandler: Handler = Handler(Looper.getMainLooper())

    /**
     * The delayed body checks parent again because the view may already be detached by the time it
     * runs.
     */
    private fun removeSelf() {
        postDelayed({
            if (parent == null) {
                return@postDelayed
            }
            points.clear()
            animationing = false
            (parent as ViewGroup).removeView(this)
        }, 100)
    }

    private fun scheduleTick() {
        animationHandler.postDelayed(animationRunnable, 100)
    }

    val animationRunnable = Runnable {
        if (!animationing) {
            return@Runnable
        }
        // count caps the hearts spawned in a run, and points.size caps the hearts alive at once.
        // Either limit stops the rescheduling.
        if (count < maxCount && points.size < maxCount) {
            spawnPoint()
            scheduleTick()
        }
    }

    fun setHeartDrawableAndMax(drawable: Drawable, count: Int) {
        this.heartDrawable = drawable
        this.maxCount = count
    }

    fun start() {
        points.clear()
        animationHandler.removeCallbacks(animationRunnable)
        spawnPoint()
        // The heart spawned just above is not counted, because count is reset after spawnPoint
        // increments it.
        count = 0
        animationing = true
        scheduleTick()
        postInvalidate()
    }

    private fun spawnPoint() {
        val point = HeartPoint()
        point.startTime = SystemClock.elapsedRealtime()
        // Positions are stored as fractions of the view size, so they follow the width and height
        // at draw time.
        point.startX = Math.random().toFloat()
        point.startY = 0f
        // endX falls in [-0.5, 1.5), so a heart may drift past either side. For example, on a 1000
        // px width it ends between -500 and 1500.
        point.endX = (Math.random() * 2 - 0.5f).toFloat()
        point.endY = 1f
        // Each heart takes 2000 to 4000 ms to travel from top to bottom.
        point.duration = (2000 + Math.random() * 2000).toInt()
        points.add(point)
        count++
    }

    /**
     * Clearing the flag stops both the tick runnable and the drawing on the next pass.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        animationing = false
    }


    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (!animationing) {
            return
        }

        // An empty list during a run means every heart has fallen off the screen, so the view
        // takes itself down.
        if (points.isEmpty() && animationing) {
            removeSelf()
            return
        }
        if (heartDrawable == null) {
            return
        }
        val removeList = ArrayList<HeartPoint>()
        val now = SystemClock.elapsedRealtime()
        for (point in points) {
            val sx = width * point.startX
            val sy = height * point.startY
            val ex = point.endX * width
            val ey = point.endY * height
            // Progress is elapsed / duration and is not clamped, so a heart keeps moving past
            // endY. For example, with height 2000, duration 3000 and 1500 ms elapsed, y is 1000.
            val x = sx + (ex - sx) * (now - point.startTime) / point.duration
            val y = (ey - sy) * (now - point.startTime) / point.duration
            //超出屏幕，干掉
            if (y >= height + (heartDrawable?.intrinsicHeight ?: 0)) {
                removeList.add(point)
                continue
            }
            heartDrawable?.setBounds(
                x.toInt(),
                (y - (heartDrawable?.intrinsicHeight ?: 0)).toInt(),
                (x + (heartDrawable?.intrinsicWidth ?: 0)).toInt(),
                y.toInt()
            )
            heartDrawable?.draw(canvas)
        }
        points.removeAll(removeList)
        postInvalidate()
    }
}
