package com.solnevik.icloser.im.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.GridLayout
import android.widget.ImageView
import app.common.load
import app.diary.list.DiaryDataManager
import com.solnevik.icloser.bean.ReasonBean

/** The emojis (the reasons' icons) to send to the partner. */
class EmojiListView(context: Context, attrs: AttributeSet?) : GridLayout(context, attrs) {

    interface OnEmojiClickListener {
        fun onEmojiClick(bean: ReasonBean?, index: Int)
    }

    private var listener: OnEmojiClickListener? = null

    init {
        columnCount = 5
    }

    fun setOnEmojiClickListener(listener: OnEmojiClickListener) {
        this.listener = listener
    }

    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        // Only this view itself turning visible loads the icons. A parent's visibility change does
        // nothing here.
        if (changedView != this || visibility != View.VISIBLE) return
        val reasons = DiaryDataManager.instance.getReasonList()
        // An empty cache starts a fetch, and its callback may arrive after the view has left the
        // window.
        if (reasons.isEmpty()) DiaryDataManager.instance.fetchReasonList { show(it) } else show(reasons)
    }

    private fun show(reasons: List<ReasonBean>) {
        // A fetch result that arrives for a detached view is dropped.
        if (!isAttachedToWindow) return
        removeAllViews()
        // The index counts only reasons with an icon, so it can differ from the reason's position
        // in the full list.
        reasons.filter { it.icon != null }.forEachIndexed { index, bean ->
            addView(ImageView(context).apply {
                contentDescription = bean.title
                load(bean.icon)
                setOnClickListener { listener?.onEmojiClick(bean, index) }
            }, LayoutParams().apply { width = 120; height = 120 })
        }
    }
}
