/*
 * Implements a chat input bar whose lower area, v_bottom, slides between 1 px and keyboardHeight
 * to make room for the soft keyboard or for one of three panels: emoji, barrage or voice. Button
 * clicks go through handleBottom, which records panelType, shows one panel and calls showBottom. A
 * global-layout listener, installed on the first layout pass, expands the area when the keyboard
 * appears and calls hideBottom when it disappears. hideBottom only collapses when panelType is
 * NONE or KEYBOARD. The shared isAnimating flag makes showBottom and hideBottom ignore calls while
 * either animation runs. Emoji and barrage picks are sent through ImManager and also animated
 * locally.
 */
package com.solnevik.icloser.im.view

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Rect
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity

import com.solnevik.icloser.R
import com.solnevik.icloser.bean.ReasonBean
import com.solnevik.icloser.movie.view.MovieVideoPlayer

import core.display.screen.util.ScreenUtils
import core.app.base.data.EmojiRepository
import core.app.base.im.ImManager
import core.app.base.util.AppCache
import core.app.base.util.DrawableLoader
import core.app.base.util.StatHelper
import core.app.base.util.ToastHelper
import core.app.base.util.hide
import core.app.base.util.loadImage
import core.app.base.util.show
import core.app.base.widget.emoji.EmojiRainView

import kotlinx.android.synthetic.main.view_chat_bottom.view.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class ChatBottomView(context: Context, attributeSet: AttributeSet) : FrameLayout(context, attributeSet) {

    /**
     * Starts as 40% of the screen height; for example, a 2000 px screen gives 800. watchSoftInput
     * replaces it with the measured keyboard height each time the keyboard appears, and both
     * animations use it as their expanded size.
     */
    private var keyboardHeight = 0
    /**
     * Ensures onLayout installs the soft-input watcher only once.
     */
    private var isLayout = false
    /**
     * Last mode passed to handleBottom; hideBottom and the keyboard watcher read it to decide
     * whether collapsing is allowed.
     */
    var panelType = PANEL_NONE
    /**
     * Lets the layout listener act only on transitions of keyboard visibility, not on every layout
     * pass.
     */
    private var isKeyboardOut = false
    /**
     * Set right after an animation starts and cleared on its last frame; while it is true, new
     * show or hide requests return early.
     */
    private var isAnimating = false
    /**
     * Becomes true when the expand animation reaches its last frame and false when the collapse
     * reaches 1 px; hideBottomIfNeed reads it.
     */
    var isBottomExpand = false
    /**
     * Id of the emoji whose animation was most recently added; it is set only after the drawable
     * has loaded.
     */
    private var currentEmojiIndex = -10

    companion object {
        const val TAG = "ChatBottomView"
        const val PANEL_NONE = 0
        const val PANEL_EMOJI = 1
        const val PANEL_BARRAGE = 2
        const val PANEL_VOICE = 3
        const val PANEL_KEYBOARD = 4
    }

    init {
        // Attaches the inflated layout to this view, so the synthetic view references used by
        // initListener resolve; inflation must come first.
        LayoutInflater.from(context).inflate(R.layout.view_chat_bottom, this, true)
        initListener()
        findViewById<ImageView>(R.id.iv_left_head).loadImage(AppCache.getMainBean()?.avatarOther, isCircle = true)
        findViewById<ImageView>(R.id.iv_right_head).loadImage(AppCache.getMainBean()?.avatarSelf, isCircle = true)
        keyboardHeight = (ScreenUtils.getScreenHeight(context) * 0.4f).toInt()

    }

    private fun initListener() {
        // Shows the send button only while the field has text, and the barrage and emoji buttons
        // only while it is empty.
        findViewById<EditText>(R.id.et_msg).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (s.isNullOrEmpty()) {
                    iv_send.visibility = View.GONE
                    iv_barrage.visibility = View.VISIBLE
                    iv_emoji.visibility = View.VISIBLE
                } else {
                    iv_send.visibility = View.VISIBLE
                    iv_barrage.visibility = View.GONE
                    iv_emoji.visibility = View.GONE
                }
            }
        })
        iv_barrage.setOnClickListener {
            StatHelper.onEvent("Movie.Barrage.CK")
            handleBottom(PANEL_BARRAGE)
        }
        iv_voice.setOnClickListener {
            StatHelper.onEvent("Movie.Intercom.CK")
            handleBottom(PANEL_VOICE)
        }
        iv_keyboard.setOnClickListener {
            handleBottom(PANEL_KEYBOARD)
        }
        iv_emoji.setOnClickListener {
            StatHelper.onEvent("Movie.Emoji.CK")
            handleBottom(PANEL_EMOJI)
        }

        iv_send.setOnClickListener {
            StatHelper.onEvent("Movie.Chat.Send.CK")
            // Clearing the field after sending fires onTextChanged with empty text, which restores
            // the barrage and emoji buttons.
            val contentText = et_msg.text.toString()
            if (contentText.isEmpty()) {
                ToastHelper.show("请输入内容")
                return@setOnClickListener
            }
            ImManager.instance.sendText(contentText)
            et_msg.setText("")
        }
        // swallow clicks so they don't reach the views underneath
        ll_bottom.setOnClickListener { }
        rl_head.setOnClickListener {
            // Tapping the header area collapses the bar if it is expanded.
            hideBottomIfNeed()
        }
        blv_list_view.onBarrageSelectListener = object : BarrageListView.OnBarrageSelectListener {
            override fun onSelected(barrageText: String) {
                // Besides sending the barrage, plays it at once on the sibling player found
                // through the parent; nothing plays locally when there is no parent.
                ImManager.instance.sendBarrage(barrageText)
                (this@ChatBottomView.parent as ViewGroup?)?.let {
                    it.findViewById<MovieVideoPlayer>(R.id.v_movie_view).showBarrageAnim(barrageText)
                }
            }
        }
        elv_view.onEmojiClickListener = object : EmojiListView.OnEmojiClickListener {
            override fun onClick(reasonBean: ReasonBean?, pos: Int) {
                // Clicks with no bean or no icon are ignored.
                reasonBean ?: return
                val icon = reasonBean.icon ?: return
                // For a repeat of the last emoji, the topmost child of the root view is checked.
                // If it is an EmojiRainView with maxCount 10, a count of 8 (below 9) drops the
                // click and a count of 9 sends and replays. If the topmost child is another kind
                // of view, or there is no child, the emoji is sent and played at once.
                if (currentEmojiIndex == reasonBean.id) {
                    // same emoji again: only replay once the running animation is nearly full
                    val lastChild = (this@ChatBottomView.rootView as ViewGroup).getChildAt((this@ChatBottomView.rootView as ViewGroup).childCount - 1)
                        ?: run {
                            ImManager.instance.sendEmoji(reasonBean.id!!)
                            this@ChatBottomView.showEmojiAnim(icon, reasonBean.id!!)
                            return
                        }
                    if (lastChild is EmojiRainView) {
                        if (lastChild.count < (lastChild.maxCount - 1)) {
                            return
                        }
                        ImManager.instance.sendEmoji(reasonBean.id!!)
                        this@ChatBottomView.showEmojiAnim(icon, reasonBean.id!!)
                    } else {
                        ImManager.instance.sendEmoji(reasonBean.id!!)
                        this@ChatBottomView.showEmojiAnim(icon, reasonBean.id!!)
                    }
                } else {
                    // A different emoji is always sent and played straight away.
                    ImManager.instance.sendEmoji(reasonBean.id!!)
                    this@ChatBottomView.showEmojiAnim(icon, reasonBean.id!!)
                }
            }

        }
        // Pressing the field swaps the keyboard icon for the voice icon. Returning false lets the
        // EditText still handle the touch for focus and the keyboard.
        et_msg.setOnTouchListener { _, event ->
            if (event?.action == MotionEvent.ACTION_DOWN) {
                iv_keyboard.hide()
                iv_voice.show()
                StatHelper.onEvent("Movie.Chat.Enter.CK")
            }
            return@setOnTouchListener false
        }
    }

    /**
     * Runs only while v_bottom is not already at keyboardHeight. The header is hidden even when an
     * animation is running and the call returns early.
     */
    private fun showBottom() {
        if (keyboardHeight != v_bottom.height) {
            rl_head.visibility = View.INVISIBLE
            if (isAnimating) return
            // Grows v_bottom from 1 px to keyboardHeight over 200 ms by rewriting its layout
            // height on every frame.
            ValueAnimator.ofInt(1, keyboardHeight).apply {
                addUpdateListener {
                    val curHeight = it.animatedValue as Int
                    val params = v_bottom.layoutParams
                    params.height = curHeight
                    v_bottom.layoutParams = params
                    // Completion is detected by the final frame, even when keyboardHeight changed
                    // meanwhile. Only then are the expanded flag and the animating flag updated.
                    if (it.animatedFraction == 1f) {
                        isBottomExpand = true
                        isAnimating = false
                        (this@ChatBottomView.parent as ViewGroup).findViewById<MsgRecyclerView>(R.id.rv_chat).scrollToBottom()
                    }
                }
                duration = 200
                start()
                isAnimating = true
            }


        }
    }

    private fun showInput() {
        // Asks for the keyboard on et_msg with no flags; focus is requested beforehand in
        // handleBottom.
        val manager: InputMethodManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager;
        manager.showSoftInput(et_msg, 0);
    }

    private fun watchSoftInput() {
        // Requires the context to be a FragmentActivity; the cast fails otherwise.
        val activityRoot = (context as FragmentActivity).window.decorView
        (this@ChatBottomView.parent as ViewGroup).viewTreeObserver.addOnGlobalLayoutListener {
            val r = Rect()
            (this@ChatBottomView.parent as ViewGroup).getWindowVisibleDisplayFrame(r)
            // Keyboard height is the part of the root view below the visible frame, minus the
            // navigation bar. For example, a root 2400 tall, a frame bottom at 1500 and a
            // navigation bar of 80 give 820. Any positive value means the soft keyboard is showing.
            var rootInvisibleHeight = activityRoot.rootView.height - r.bottom
            rootInvisibleHeight -= app.common.DensityUtils.getNavigationBarHeight(context)
            if (rootInvisibleHeight > 0) {
                // Only the first positive reading after the keyboard appears is used. It stores
                // the height and expands through PANEL_NONE, which also resets panelType to NONE.
                if (!isKeyboardOut) {
                    keyboardHeight = rootInvisibleHeight
                    handleBottom(PANEL_NONE)
                    isKeyboardOut = true
                }
            } else {
                if (isKeyboardOut) {
                    // If a panel was chosen while the keyboard was up, panelType is no longer
                    // NONE. The bar then stays open for that panel and isKeyboardOut stays true.
                    if (panelType == PANEL_NONE) {
                        this.hideBottom()
                        isKeyboardOut = false
                    }
                }

            }
        }
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // The watcher uses the parent's view tree, so it is attached on the first layout pass
        // rather than in init.
        if (!isLayout) {
            watchSoftInput()
            isLayout = true
        }
    }

    private fun handleBottom(type: Int) {
        // Recorded before any branch runs, so the keyboard watcher and hideBottom see the new
        // mode.
        panelType = type
        when (type) {
            // Used by the keyboard watcher: it only expands the area and changes no panel.
            PANEL_NONE -> showBottom()
            PANEL_EMOJI -> {
                // Emoji, barrage and voice each drop focus, show their own panel, hide the
                // keyboard and expand the area; voice also swaps its icon for the keyboard icon.
                et_msg.clearFocus()
                showBottom()
                blv_list_view.visibility = View.GONE
                vwv_view.visibility = View.GONE
                elv_view.visibility = View.VISIBLE
                iv_voice.visibility = View.VISIBLE
                iv_keyboard.visibility = View.GONE
                hideInput()
            }
            PANEL_BARRAGE -> {
                et_msg.clearFocus()
                blv_list_view.visibility = View.VISIBLE
                vwv_view.visibility = View.GONE
                elv_view.visibility = View.GONE
                iv_voice.visibility = View.VISIBLE
                iv_keyboard.visibility = View.GONE
                showBottom()
                hideInput()
            }
            PANEL_VOICE -> {
                et_msg.clearFocus()
                blv_list_view.visibility = View.GONE
                iv_voice.visibility = View.GONE
                iv_keyboard.visibility = View.VISIBLE
                vwv_view.visibility = View.VISIBLE
                elv_view.visibility = View.GONE
                showBottom()
                hideInput()
            }
            PANEL_KEYBOARD -> {
                // Does not call showBottom: the area expands when the watcher sees the keyboard
                // appear.
                et_msg.requestFocus()
                iv_voice.visibility = View.VISIBLE
                iv_keyboard.visibility = View.GONE
                vwv_view.visibility = View.GONE
                elv_view.visibility = View.GONE
                showInput()
            }
        }
    }

    /**
     * Plays an emoji by id without sending it. If the cached list is empty, the list is loaded
     * first and the animation runs in the callback. An id with no match shows nothing.
     */
    fun showEmojiAnimRemote(id: Int) {
        val emojis = EmojiRepository.instance.getEmojiList()
        if (emojis == null || emojis.isEmpty()) {
            EmojiRepository.instance.loadEmojiList {
                val data = it.filter {
                    it.id == id
                }
                val emojiBean = getEmojiBean(data)
                if (emojiBean?.icon != null) {
                    showEmojiAnim(emojiBean.icon!!, emojiBean.id!!)
                }
            }

        } else {
            val data = emojis.filter {
                it.id == id
            }
            val emojiBean = getEmojiBean(data)
            if (emojiBean?.icon != null) {
                showEmojiAnim(emojiBean.icon!!, emojiBean.id!!)
            }
        }

    }

    /**
     * First match or null; any further matches are ignored.
     */
    private fun getEmojiBean(result: List<ReasonBean>) =
        if (result.isEmpty()) null else result[0]

    private fun showEmojiAnim(url: String, id: Int) {
        // The view is added only after the drawable loads. It goes last among the root view's
        // children, which is the child the emoji click handler inspects.
        DrawableLoader.load(url) {
            val emojiView = EmojiRainView(context, null)
            (rootView as ViewGroup).addView(emojiView, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
            emojiView.setEmoji(it, 40)
            emojiView.start()
            currentEmojiIndex = id
        }

    }


    fun updateAvatarState(volume: Int, isSelf: Boolean) {
        // Posts to the main thread, so callers may report volume from any thread. A volume of 40
        // or more selects the first background and anything lower selects the white one. For
        // example, 45 gives kdy_tx_djing_img and 39 gives the white variant, on the right avatar
        // when isSelf is true and on the left one otherwise.
        GlobalScope.launch(Dispatchers.Main) {
            if (isSelf) {
                if (volume >= 40) {
                    iv_right_head.setBackgroundResource(R.drawable.kdy_tx_djing_img)
                } else {
                    iv_right_head.setBackgroundResource(R.drawable.kdy_tx_djing_img_white)

                }
            } else {
                if (volume >= 40) {
                    iv_left_head.setBackgroundResource(R.drawable.kdy_tx_djing_img)
                } else {
                    iv_left_head.setBackgroundResource(R.drawable.kdy_tx_djing_img_white)

                }

            }

        }
    }

    fun hideBottom() {
        // Collapses only in NONE or KEYBOARD mode. The keyboard is hidden even when the call then
        // returns early because an animation is running.
        if (panelType == PANEL_NONE || panelType == PANEL_KEYBOARD) {
            hideInput()
            if (isAnimating) return
            // Shrinks from keyboardHeight to 1 px after a 100 ms delay over 200 ms. On reaching 1
            // it resets the icons, hides every panel and shows the header again.
            ValueAnimator.ofInt(keyboardHeight, 1).apply {
                addUpdateListener {
                    val curHeight = it.animatedValue as Int
                    val params = v_bottom.layoutParams
                    params.height = curHeight
                    v_bottom.layoutParams = params
                    if (curHeight == 1) {
                        isAnimating = false
                        isBottomExpand = false
                        // The parent is cast to ConstraintLayout here, unlike in showBottom.
                        if(parent!=null){
                            (parent as ConstraintLayout).findViewById<MsgRecyclerView>(R.id.rv_chat).scrollToBottom()
                        }
                        iv_voice.visibility = View.VISIBLE
                        iv_keyboard.visibility = View.GONE
                        blv_list_view.visibility = View.INVISIBLE
                        elv_view.visibility = View.INVISIBLE
                        vwv_view.visibility = View.INVISIBLE
                        rl_head.visibility = View.VISIBLE
                    }
                }
                duration = 200
                startDelay = 100
                start()
                isAnimating = true
            }
        }
    }

    fun hideInput() {
        val inputMethodManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Hides the keyboard through the activity window's token; any exception is printed and
        // does not propagate.
        if (inputMethodManager.isActive) {
            try {
                (context as FragmentActivity).window?.decorView?.windowToken?.let {
                    inputMethodManager.hideSoftInputFromWindow(it, InputMethodManager.HIDE_NOT_ALWAYS)
                }
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
        }
    }


    fun hideBottomIfNeed() {
        if (isBottomExpand) {
            // Resets the mode first, so hideBottom's guard lets the bar collapse even while an
            // emoji, barrage or voice panel is open.
            panelType = PANEL_NONE
            hideBottom()
        }
    }
}
