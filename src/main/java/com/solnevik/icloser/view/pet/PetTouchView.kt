/*
 * A FrameLayout that turns stroking gestures into a feel score from 0 to maxValue and reports it
 * to a PetMotionListener. Each move adds scaled finger speed to feelValue, and a 17 ms timer
 * started in init drains it while needReduce is set. Both paths publish through setProgress, which
 * posts to the main thread with a band code of 98, 97 or 96. A release, or reaching the maximum,
 * reports a result and resets the gesture state. feelValue is written from both the UI thread and
 * the timer thread.
 */
package com.solnevik.icloser.view.pet

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.VelocityTracker
import android.widget.FrameLayout
import app.pet.menu.PetMotionListener
import com.solnevik.icloser.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.util.Timer
import java.util.TimerTask
import kotlin.math.roundToInt

class PetTouchView(val ctx: Context, private val attributeSet: AttributeSet) :
    FrameLayout(ctx, attributeSet) {

    private var velocityTracker: VelocityTracker? = null
    private var feelValue = 0//触感衡量值
    private var maxValue = 100000//触感最大值
    private var downX = 0F
    private var downY = 0F
    private var isDragging = false
    /**
     * Once set, moves are ignored until ACTION_UP clears it.
     */
    private var isReachMax = false
    /**
     * Gates the timer's decay: set on ACTION_DOWN, cleared on release or at the maximum.
     */
    private var needReduce = true
    /**
     * Starts true, so MOVE and UP events before the first ACTION_DOWN are ignored; nothing sets it
     * back to true.
     */
    private var isInvalid = true
    private var listener: PetMotionListener? = null
    private var timer: Timer? = null//定时器，用来快速减小feelValue
    /**
     * Ratio from the previous timer tick; the decay step uses it, so the first tick after it is 0
     * removes nothing.
     */
    private var lastProgress = 0F
    private val TAG = "PetTouchView"

    init {
        LayoutInflater.from(ctx).inflate(R.layout.view_pet_touch, this, true)
        startTimer()
    }

    /**
     * 获取速度
     */
    private val velocity: Float
        get() {
            val tracker = this.velocityTracker
            tracker?.computeCurrentVelocity(1000)
            val xV = tracker?.xVelocity ?: 0F
            val yV = tracker?.yVelocity ?: 0F
            // Speed in px/s divided by 5; for example vx 3000 and vy 4000 give 5000, adding 1000
            // to feelValue per move.
            val v = kotlin.math.sqrt((xV * xV + yV * yV).toDouble()).toFloat() / 5
            return v
        }

    /**
     * 采样速度
     */
    private fun trackVelocity(event: MotionEvent) {
        // Obtained lazily per gesture and recycled on ACTION_UP.
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain()
        }
        velocityTracker?.addMovement(event)
    }

    /**
     * 启动timer，快速降低feelValue
     */
    private fun startTimer() {
        if (timer == null) {
            timer = Timer()
        }
        // Starts immediately and repeats every 17 ms on the Timer's own thread.
        timer?.schedule(object : TimerTask() {
            override fun run() {
                if (feelValue > 0 && needReduce) {
                    val progress = feelValue * 1.0f / maxValue
                    // Between 0.65 and 0.85 the step is 30% of the last ratio, else 20%; for
                    // example lastProgress 0.5 removes 100000*0.5*0.2/6 ≈ 3333.
                    feelValue -= if (progress > 0.65F && progress < 0.85F) {
                        ((maxValue * lastProgress * 0.3F) / 6).roundToInt()
                    } else {
                        ((maxValue * lastProgress * 0.2F) / 6).roundToInt()
                    }
                    // A step can push feelValue below zero; that value is not published, and the
                    // feelValue > 0 check stops later ticks.
                    if (feelValue >= 0) {
                        setProgress(feelValue)
                    }
                    lastProgress = progress
                }
            }
        }, 0, 17)
    }

    /**
     * 回收
     */
    private fun releaseVelocityTracker() {
        velocityTracker?.recycle()
        velocityTracker = null
    }

    /**
     * 通知抚摸结果
     */
    private fun notifyResult(progress: Float) {
        // Maps the ratio to a result code; both 0.65 and 0.85 fall in the 97 band.
        if (progress < 0.65F) {
            listener?.onMotion(98)
        } else if (progress in 0.65f..0.85f) {
            listener?.onMotion(97)
        } else {
            listener?.onMotion(96)
        }
    }

    /**
     * 释放timer
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        timer?.cancel()
        timer = null
    }

    /**
     * 触摸事件
     */
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        when(event?.action) {
            MotionEvent.ACTION_MOVE -> {
                if (isInvalid) {
                    return true
                }
                if (isReachMax) {
                    return true
                }
                val xDiff = event.x - downX
                val yDiff = event.y - downY
                // Dragging begins once the finger is more than 50 px from the down point; onReset
                // fires once per gesture.
                if (kotlin.math.sqrt((xDiff * xDiff + yDiff * yDiff).toDouble()) > 50) {
                    if (!isDragging) {
                        listener?.onReset()
                        isDragging = true
                    }
                }
                trackVelocity(event)
                feelValue += velocity.roundToInt()//更新feelValue
                val progress = feelValue * 1.0f / maxValue
                // Below 0.28 the score is damped by 4%, e.g. 20000 becomes 19200; between 0.65 and
                // 0.85 it is boosted by 2%.
                if (progress < 0.28f) {
                    feelValue = (feelValue * 0.96f).roundToInt()//进度小于0.28，乘以0.96
                }
                if (progress > 0.65f && progress < 0.85f) {
                    feelValue = (feelValue * 1.02f).roundToInt()//进度在0.65-0.85之间，乘以1.02
                }
                // Stops decay, shows a full bar and reports code 96 through notifyResult(1f).
                if (feelValue >= maxValue) {
                    needReduce = false//表示不需要减小
                    setProgress(maxValue)//更新进度条
                    notifyResult(1f)
                    isReachMax = true//滑到最大值，滑动不再进行实时更新
                    return true
                }
                setProgress(feelValue)
            }
            MotionEvent.ACTION_DOWN -> {
                downX = event.x
                downY = event.y
                isInvalid = false//表示不是误识别
                needReduce = true//表示需要减小
                trackVelocity(event)
            }
            MotionEvent.ACTION_UP -> {
                if (isInvalid) {
                    isInvalid = false
                    return true
                }
                // The result was already reported at the maximum, so release only resets.
                if (isReachMax) {
                    releaseVelocityTracker()
                    feelValue = 0
                    isDragging = false
                    isReachMax = false
                    return true//滑动到了最大值，从头进行一次触摸识别
                }
                // Scores of 200 or less are dropped without any result.
                if (needReduce) {
                    needReduce = false
                    if (feelValue > 200) {
                        notifyResult(feelValue * 1.0f / maxValue)//表示手松开了，通知结果
                    }
                }
                releaseVelocityTracker()
                feelValue = 0
                isDragging = false
                isReachMax = false
            }
        }
        return true
    }

    /**
     * 更新进度条
     */
    fun setProgress(progress: Int) {
        // Each call launches its own coroutine on the main dispatcher, so timer-thread calls also
        // reach the listener on the main thread.
        CoroutineScope(Dispatchers.Main).launch {
            val ratio = progress.toFloat() / maxValue
            listener?.onProgress(progress,
                if (ratio < 0.65F) {
                    98
                } else if (ratio >= 0.65F && ratio <= 0.85F) {
                    97
                } else if (ratio > 0.85F) {
                    96
                } else {
                    5
                })
        }
    }

    /**
     * 设置监听
     */
    fun setIPetTouchResultListener(listener: PetMotionListener) {
        // Only one listener is kept; a later call replaces it.
        this.listener = listener
    }

    interface PetProgressListener {
        fun onProgress(value: Int)
    }
}
