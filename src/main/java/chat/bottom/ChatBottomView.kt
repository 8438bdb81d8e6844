/*
 * A chat input bar that switches between text entry and emoji, barrage and voice panels. All of
 * them share one bottom area, v_bottom, whose height animates between 1 px and keyboardHeight. The
 * panel buttons call switchPanel, which records panelType, sets which buttons and panels are
 * visible, and expands the area or shows the keyboard. A global layout listener, registered on the
 * first layout pass, measures the soft keyboard, expands the area when it opens and collapses it
 * through resetPanel when it closes. Text, barrages and emoji go out through ImHandleHelper; emoji
 * are also played locally as a HeartRainView added on top of the root view.
 */
package chat.bottom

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
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity
import app.common.DensityUtils
import app.common.DrawableLoader
import app.common.EventTracker
import app.common.ImageLoader
import app.common.ToastUtil
import app.common.UserSession
import app.common.ViewUtils
import app.diary.list.DiaryDataManager
import app.im.handler.ImHandleHelper
import app.main.menu.HeartRainView
import com.solnevik.icloser.R
import com.solnevik.icloser.bean.ReasonBean
import com.solnevik.icloser.im.view.BarrageListView
import com.solnevik.icloser.im.view.EmojiListView
import com.solnevik.icloser.im.view.VoiceRecorderView
import com.solnevik.icloser.movie.view.MovieVideoPlayer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Only the (Context, AttributeSet) constructor exists, so this view is meant to be inflated from
 * XML.
 */
class ChatBottomView(context: Context, attributeSet: AttributeSet) :
    FrameLayout(context, attributeSet) {

    companion object {
        private const val TAG = "ChatBottomView"
        const val TYPE_NONE = 0
        private const val TYPE_EMOJI = 1
        private const val TYPE_BARRAGE = 2
        private const val TYPE_SPEAK = 3
        private const val TYPE_TEXT = 4
    }

    /**
     * switchPanel writes this before acting and hidePanel resets it to TYPE_NONE. resetPanel and
     * the keyboard listener read it to decide whether a collapse is allowed.
     */
    var panelType = TYPE_NONE

    /**
     * Becomes true when the expand animation reaches keyboardHeight and false when the collapse
     * animation reaches 1 px. hidePanel does nothing while it is false.
     */
    var isBottomExpand = false

    /**
     * Set when the listener first sees the visible frame shrink, and cleared only after a collapse
     * in TYPE_NONE or TYPE_TEXT. Without it, every layout pass would re-measure the keyboard and
     * restart the panel switch.
     */
    private var isKeyboardOut = false

    /**
     * Target height of v_bottom. It starts as an estimate of 40% of screen height, so a 2000 px
     * screen gives 800. It is replaced by the measured keyboard height each time the keyboard is
     * first seen opening.
     */
    private var keyboardHeight = 0

    /**
     * Id of the last emoji whose heart rain was started. It is set inside the drawable-load
     * callback, and only a tap on the same id goes through the throttle check.
     */
    private var currentEmojiIndex = -10

    /**
     * Stops a second height animation from starting while one runs. Each animator clears it only
     * when it reaches its own end value.
     */
    private var isAnimating = false

    /**
     * Makes onLayout register the global layout listener only once.
     */
    private var isLayout = false

    init {
        // attachToRoot is true, so the layout's views become children of this FrameLayout and
        // findViewById works on them directly.
        LayoutInflater.from(context).inflate(R.layout.view_chat_bottom, this, true)
        initListeners()
        ImageLoader.loadImage(findViewById<ImageView>(R.id.iv_left_head),
                UserSession.getMainBean()?.avatarOther, isCircle = true)
        ImageLoader.loadImage(findViewById<ImageView>(R.id.iv_right_head),
                UserSession.getMainBean()?.avatarSelf, isCircle = true)
        keyboardHeight = (DensityUtils.getScreenHeight(context) * 0.4f).toInt()
    }


    private fun initListeners() {
        findViewById<EditText>(R.id.et_msg).addTextChangedListener(object :
            TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            // Empty text shows the barrage and emoji buttons and hides send; any text swaps them,
            // so send is only visible while there is text.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (s.isNullOrEmpty()) {
                    findViewById<ImageView>(R.id.iv_send).visibility = View.GONE
                    findViewById<ImageView>(R.id.iv_barrage).visibility = View.VISIBLE
                    findViewById<ImageView>(R.id.iv_emoji).visibility = View.VISIBLE
                } else {
                    findViewById<ImageView>(R.id.iv_send).visibility = View.VISIBLE
                    findViewById<ImageView>(R.id.iv_barrage).visibility = View.GONE
                    findViewById<ImageView>(R.id.iv_emoji).visibility = View.GONE
                }
            }

            override fun afterTextChanged(s: Editable?) {

            }

        })
        // Each panel button logs its event and then goes through switchPanel, which holds all of
        // the visibility logic.
        findViewById<ImageView>(R.id.iv_barrage).setOnClickListener {
            EventTracker.onEvent("Movie.Barrage.CK")
            switchPanel(TYPE_BARRAGE)
        }
        findViewById<ImageView>(R.id.iv_voice).setOnClickListener {
            EventTracker.onEvent("Movie.Intercom.CK")
            switchPanel(TYPE_SPEAK)
        }
        findViewById<ImageView>(R.id.iv_keyboard).setOnClickListener {
            switchPanel(TYPE_TEXT)
        }
        findViewById<ImageView>(R.id.iv_emoji).setOnClickListener {
            EventTracker.onEvent("Movie.Emoji.CK")
            switchPanel(TYPE_EMOJI)
        }
        findViewById<ImageView>(R.id.iv_send).setOnClickListener {
            EventTracker.onEvent("Movie.Chat.Send.CK")
            // Text is sent as typed, with no trimming, so whitespace-only input is sent. The field
            // is cleared only after the message is handed to ImHandleHelper.
            val content = findViewById<EditText>(R.id.et_msg)
            val msg = content.text.toString()
            if (msg.isEmpty()) {
                ToastUtil.show("请输入内容")
                return@setOnClickListener
            }
            ImHandleHelper.getInstance.sendTextMessage(msg)
            findViewById<EditText>(R.id.et_msg).setText("")
        }
        // consume clicks on the bottom bar
        findViewById<LinearLayout>(R.id.ll_bottom).setOnClickListener { }
        // A tap on the avatar row collapses an expanded panel.
        findViewById<RelativeLayout>(R.id.rl_head).setOnClickListener {
            hidePanel()
        }
        // A chosen barrage is sent and also drawn at once in the parent's MovieVideoPlayer. This
        // assumes the parent is a ViewGroup that contains v_movie_view.
        findViewById<BarrageListView>(R.id.blv_list_view).setOnBarrageSelectListener(object :
            BarrageListView.OnBarrageSelectListener {
            override fun onBarrageSelect(barrageText: String) {
                ImHandleHelper.getInstance.sendBarrage(barrageText)
                parent?.let {
                    (it as ViewGroup).findViewById<MovieVideoPlayer>(R.id.v_movie_view)
                        .addBarrage(barrageText, 0)
                }
            }

        })
        findViewById<EmojiListView>(R.id.elv_view).setOnEmojiClickListener(object :
            EmojiListView.OnEmojiClickListener {
            // A tap on a different emoji always sends it and starts a heart rain. A repeat of the
            // last emoji inspects the root view's last child: no child or a non-heart view sends;
            // a HeartRainView sends only when count ≥ maxCount − 1, so with the max of 40 that is
            // once count reaches 39. A bean or icon that is null does nothing.
            override fun onEmojiClick(bean: ReasonBean?, index: Int) {
                bean?.let {
                    it.icon?.let { url ->
                        if (currentEmojiIndex != it.id) {
                            ImHandleHelper.getInstance.sendEmoji(it.id)
                            showEmojiBubble(url, it.id)
                        } else {
//                              判断之前导入所有的心是否都显示完毕
                            val heartRainView =
                                (rootView as ViewGroup).getChildAt((rootView as ViewGroup).childCount - 1)
                            if (heartRainView == null) {
                                ImHandleHelper.getInstance.sendEmoji(it.id)
                                showEmojiBubble(url, it.id)
                            } else if (heartRainView is HeartRainView) {
                                if (heartRainView.count >= heartRainView.maxCount - 1) {
                                    ImHandleHelper.getInstance.sendEmoji(it.id)
                                    showEmojiBubble(url, it.id)
                                }
                            } else {
                                ImHandleHelper.getInstance.sendEmoji(it.id)
                                showEmojiBubble(url, it.id)
                            }
                        }
                    }
                }
            }
        })
        // On touch-down the voice button replaces the keyboard button. Returning false lets the
        // EditText still take focus and show the keyboard.
        findViewById<EditText>(R.id.et_msg).setOnTouchListener { _, event ->
            event?.let {
                if (it.action == MotionEvent.ACTION_DOWN) {
                    ViewUtils.hide(findViewById<ImageView>(R.id.iv_keyboard))
                    ViewUtils.show(findViewById<ImageView>(R.id.iv_voice))
                    EventTracker.onEvent("Movie.Chat.Enter.CK")
                }
            }
            false
        }
    }

    /**
     * Updates the avatar ring on the main thread, so callers may report volume from any thread.
     * Volume 40 or above picks the first drawable and anything lower picks the _white one; isSelf
     * picks the right avatar and otherwise the left.
     */
    fun setVoiceVolume(volume: Int, isSelf: Boolean) {
        GlobalScope.launch(Dispatchers.Main) {
            if (isSelf) {
                if (volume >= 40) {
                    findViewById<ImageView>(R.id.iv_right_head).setBackgroundResource(
                        R.drawable.kdy_tx_djing_img)
                } else {
                    findViewById<ImageView>(R.id.iv_right_head).setBackgroundResource(
                        R.drawable.kdy_tx_djing_img_white)
                }
            } else {
                if (volume >= 40) {
                    findViewById<ImageView>(R.id.iv_left_head).setBackgroundResource(
                        R.drawable.kdy_tx_djing_img)
                } else {
                    findViewById<ImageView>(R.id.iv_left_head).setBackgroundResource(
                        R.drawable.kdy_tx_djing_img_white)
                }
            }
        }
    }

    /**
     * panelType is set before the switch; resetPanel reads it and animates only for
     * TYPE_NONE or TYPE_TEXT.
     */
    private fun switchPanel(type: Int) {
        panelType = type
        when (type) {
            TYPE_NONE -> {
                // Used by the keyboard listener when the keyboard opens. It only grows v_bottom to
                // the measured keyboard height and overwrites any earlier panelType with
                // TYPE_NONE.
                expandBottomPanel()
            }
            TYPE_EMOJI -> {
                // Focus is cleared and the keyboard hidden so the emoji panel takes the keyboard's
                // place at the same height.
                findViewById<EditText>(R.id.et_msg).clearFocus()
                expandBottomPanel()
                findViewById<BarrageListView>(R.id.blv_list_view).visibility = View.GONE
                findViewById<ImageView>(R.id.iv_voice).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.iv_keyboard).visibility = View.GONE
                findViewById<VoiceRecorderView>(R.id.vwv_view).visibility = View.GONE
                findViewById<EmojiListView>(R.id.elv_view).visibility = View.VISIBLE
                closePanel()
            }
            TYPE_BARRAGE -> {
                findViewById<EditText>(R.id.et_msg).clearFocus()
                findViewById<BarrageListView>(R.id.blv_list_view).visibility = View.VISIBLE
                findViewById<VoiceRecorderView>(R.id.vwv_view).visibility = View.GONE
                findViewById<EmojiListView>(R.id.elv_view).visibility = View.GONE
                findViewById<ImageView>(R.id.iv_voice).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.iv_keyboard).visibility = View.GONE
                expandBottomPanel()
                closePanel()
            }
            TYPE_SPEAK -> {
                findViewById<EditText>(R.id.et_msg).clearFocus()
                findViewById<BarrageListView>(R.id.blv_list_view).visibility = View.GONE
                findViewById<ImageView>(R.id.iv_voice).visibility = View.GONE
                findViewById<ImageView>(R.id.iv_keyboard).visibility = View.VISIBLE
                findViewById<VoiceRecorderView>(R.id.vwv_view).visibility = View.VISIBLE
                findViewById<EmojiListView>(R.id.elv_view).visibility = View.GONE
                expandBottomPanel()
                closePanel()
            }
            // TYPE_TEXT does not expand the area itself. The layout listener expands it when the
            // keyboard actually appears, and that call sets panelType to TYPE_NONE. The barrage
            // list's visibility is left as it was.
            TYPE_TEXT -> {
                findViewById<EditText>(R.id.et_msg).requestFocus()
                findViewById<ImageView>(R.id.iv_voice).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.iv_keyboard).visibility = View.GONE
                findViewById<VoiceRecorderView>(R.id.vwv_view).visibility = View.GONE
                findViewById<EmojiListView>(R.id.elv_view).visibility = View.GONE
                showKeyboard()
            }

        }
    }

    /**
     * The drawable loads asynchronously. Once loaded, a full-screen HeartRainView is added as the
     * root's last child, which is the child the repeat-tap check inspects, and it is capped at 40
     * hearts.
     */
    private fun showEmojiBubble(url: String, id: Int) {
        DrawableLoader.loadDrawable(url) {
            val frameLayout = HeartRainView(context, null)
            (rootView as ViewGroup).addView(frameLayout, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT))
            frameLayout.setHeartDrawableAndMax(it, 40)
            frameLayout.start()
            currentEmojiIndex = id
        }
    }

    /**
     * Looks up reasons with the given id, fetching the list first when the cache is empty,
     * and shows the first match. No match shows nothing.
     */
    fun showEmoji(id: Int) {
        // The cached list is used when it is non-empty; otherwise it is fetched and the same
        // filter runs inside the callback.
        val reasonList =
            DiaryDataManager.instance.getReasonList()
        if (reasonList.isEmpty()) {
            DiaryDataManager.instance
                .fetchReasonList {
                    val list = ArrayList<ReasonBean>()
                    it.forEach {
                        if (it.id == id) {
                            list.add(it)
                        }
                    }
                    // A reason without an icon shows nothing, as a tap on it does.
                    pickReason(list)?.takeIf { it.icon != null }?.let {
                        showEmojiBubble(it.icon!!, it.id)
                    }
                }
        } else {
            val list = ArrayList<ReasonBean>()
            reasonList.forEach {
                if (it.id == id) {
                    list.add(it)
                }
            }
            pickReason(list)?.takeIf { it.icon != null }?.let {
                showEmojiBubble(it.icon!!, it.id)
            }
        }
    }

    /**
     * Returns the first element, or null for a null or empty list.
     */
    private fun pickReason(list: List<ReasonBean>?): ReasonBean? {
        return if (list != null && list.isNotEmpty()) {
            list[0]
        } else {
            null
        }
    }

    /**
     * Nothing happens if v_bottom already has the target height. Otherwise the avatar row is
     * hidden and the height animates from 1 to keyboardHeight over 200 ms. If an animation is
     * already running, the call is dropped and the row stays hidden until a later reset shows it.
     */
    private fun expandBottomPanel() {
        val layoutHeight = keyboardHeight
        if (layoutHeight != findViewById<FrameLayout>(R.id.v_bottom).height) {
            findViewById<RelativeLayout>(R.id.rl_head).visibility = View.INVISIBLE
            if (!isAnimating) {
                ValueAnimator.ofInt(1, keyboardHeight).also {
                    it.addUpdateListener {
                        val tmpHeight = it.animatedValue as Int
                        val params = findViewById<FrameLayout>(R.id.v_bottom).layoutParams
                        params.height = tmpHeight
                        findViewById<FrameLayout>(R.id.v_bottom).layoutParams = params
                        // layoutHeight is captured at the call, so completion is detected against
                        // the height the animation was started with.
                        if (tmpHeight == layoutHeight) {
                            isBottomExpand = true
                            isAnimating = false
                            parent as ViewGroup
                        }
                    }
                    it.duration = 200
                    it.start()
                }
                // This is set after start(), so isAnimating is true for the whole animation; it is
                // cleared in the listener on the final frame.
                isAnimating = true
            }
        }
    }

    /**
     * Forces TYPE_NONE so resetPanel will collapse even the emoji, barrage or speak panel.
     */
    fun hidePanel() {
        if (isBottomExpand) {
            panelType = TYPE_NONE
            resetPanel()
        }
    }

    /**
     * Shrinks v_bottom to 1 px after a 100 ms delay and resets the buttons and panels. Emoji,
     * barrage and speak panels are never collapsed here, so hidePanel sets TYPE_NONE
     * first.
     */
    fun resetPanel() {
        // Any other panelType leaves the panel and keyboard as they are.
        when (panelType) {
            TYPE_NONE, TYPE_TEXT -> {
                closePanel()
                if (!isAnimating) {
                    // Collapses from keyboardHeight to 1 px, not to 0, over 200 ms after a 100 ms
                    // delay. The end test compares against 1 exactly.
                    ValueAnimator.ofInt(keyboardHeight, 1).also {
                        it.addUpdateListener {
                            val height = it.animatedValue as Int
                            val params = findViewById<FrameLayout>(R.id.v_bottom).layoutParams
                            params.height = height
                            findViewById<FrameLayout>(R.id.v_bottom).layoutParams = params
                            if (height == 1) {
                                isAnimating = false
                                isBottomExpand = false
                                if (parent != null) {
                                    parent as ConstraintLayout
                                }
                                // Once collapsed, the buttons return to the voice state and the
                                // panels become INVISIBLE. They stay in the layout, and the next
                                // switchPanel makes one of them visible again.
                                findViewById<ImageView>(R.id.iv_voice).visibility = View.VISIBLE
                                findViewById<ImageView>(R.id.iv_keyboard).visibility = View.GONE
                                findViewById<BarrageListView>(R.id.blv_list_view).visibility =
                                    View.INVISIBLE
                                findViewById<EmojiListView>(R.id.elv_view).visibility = View.INVISIBLE
                                findViewById<VoiceRecorderView>(R.id.vwv_view).visibility =
                                    View.INVISIBLE

                                findViewById<RelativeLayout>(R.id.rl_head).visibility = View.VISIBLE
                            }
                        }
                        it.duration = 200
                        it.startDelay = 100
                        it.start()
                    }
                    isAnimating = true
                }
            }
        }
    }

    /**
     * Flag 0 requests the keyboard for et_msg with no special flag; switchPanel has already
     * requested focus for it.
     */
    private fun showKeyboard() {
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(findViewById(R.id.et_msg), 0)
    }

    /**
     * Hides the soft keyboard using the decor view's window token and HIDE_NOT_ALWAYS. A context
     * that is not a FragmentActivity throws a ClassCastException, which is caught and printed.
     */
    fun closePanel() {
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        if (imm.isActive) {
            try {
                (context as FragmentActivity).window?.decorView?.windowToken?.let {
                    imm.hideSoftInputFromWindow(
                        it,
                        InputMethodManager.HIDE_NOT_ALWAYS)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Needs a parent, so it is only called from onLayout. The keyboard height is the root height
     * minus the visible frame's bottom minus the navigation bar. For example, 2400 − 1500 − 100
     * gives 800, and any positive result counts as the keyboard being out.
     */
    private fun registerLayoutListener() {
        val window = (context as FragmentActivity).window
        val decorView = window.decorView;
        val viewTreeObserver = (parent as ViewGroup).viewTreeObserver
        viewTreeObserver.addOnGlobalLayoutListener {
            val visibleBounds = Rect()
            (parent as ViewGroup).getWindowVisibleDisplayFrame(visibleBounds)
            val heightDiff =
                decorView.rootView.height - visibleBounds.bottom - DensityUtils.getNavigationBarHeight(context)
            if (heightDiff > 0) {
                if (!isKeyboardOut) {
                    keyboardHeight = heightDiff
                    // This runs only on the closed-to-open transition, so the measured height
                    // becomes the panel height before the expansion starts.
                    switchPanel(TYPE_NONE)
                    isKeyboardOut = true
                }
            } else {
                if (isKeyboardOut) {
                    // While another panel is open, the keyboard closing must leave the panel up,
                    // so collapse happens only in TYPE_NONE or TYPE_TEXT (the keyboard's own
                    // panel) and isKeyboardOut stays true until then.
                    if (panelType == TYPE_NONE || panelType == TYPE_TEXT) {
                        resetPanel()
                        isKeyboardOut = false
                    }
                }
            }
        }
    }

    /**
     * Registration waits for the first layout because the listener uses the parent's
     * ViewTreeObserver and the activity window.
     */
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        if (!isLayout) {
            registerLayoutListener()
            isLayout = true
        }
    }

}
