/*
 * Runs the screen for writing a new diary entry or editing an existing one: mood, events, private
 * flag, text and up to nine photos. initView reads the intent (a serialized "itemBean" means edit
 * mode, otherwise moodId/eventList/date extras mean create mode), fills the views, and snapshots
 * the starting values. Listeners and the two picker dialogs then change the m* fields, which the
 * UI helpers redraw from. Saving builds a form map, walks the image list through uploadImageAt one
 * position at a time, and ends in uploadImage, which submits to ServiceManager.api. Closing
 * compares the current state with the snapshot to decide whether to ask before leaving.
 */
package com.solnevik.icloser.diary.editDiary

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.solnevik.icloser.R
import com.solnevik.icloser.activity.PhotoChooseActivity
import com.solnevik.icloser.base.BaseActivity
import com.solnevik.icloser.bean.BaseBean
import com.solnevik.icloser.bean.DiaryListItemContentBean
import com.solnevik.icloser.bean.MoodBean
import com.solnevik.icloser.bean.ReasonBean
import com.solnevik.icloser.diary.PicPreviewActivity
import com.solnevik.icloser.util.DialogManager
import kotlinx.android.synthetic.main.activity_add_or_edit_diary.*
import lib.common.core.adapter.PicAdapter
import app.diary.list.DiaryDataManager
import lib.common.core.diary.dialog.EventChooseDialog
import app.ui.adapter2.MoodPickerDialog
import app.http.api.ResponseUtil
import app.http.api.ServiceManager
import app.http.repository.Repository
import app.errorlog.FileUploader
import app.common.ErrorReporter
import app.common.EventTracker
import app.common.ToastUtil
import app.common.UserSession
import lib.common.core.util.VipPopType
import app.common.dp
import app.common.gone
import lib.common.core.util.keyboard.KeyboardHeightObserver
import lib.common.core.util.keyboard.KeyboardHeightProvider
import app.common.launchRequest
import app.common.launchSafely
import app.common.launchWithErrorHandler
import app.common.loadImage
import app.common.visible
import app.common.launchTask
import app.bulletin.AvatarPreviewDialog
import lib.common.core.widget.dialog.VipPopupDialog
import java.io.File
import java.text.SimpleDateFormat
import java.util.LinkedHashMap
import kotlin.math.ceil
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import kotlinx.coroutines.Dispatchers

class AddOrEditDiaryActivity : BaseActivity(), KeyboardHeightObserver {
    /**
     * Set only in edit mode, from the "itemBean" extra; hasImagesChanged and uploadImageAt check
     * isInitialized before reading it, so create mode never touches it.
     */
    private lateinit var mStartItemContentBean: DiaryListItemContentBean
    private var keyboardHeightProvider: KeyboardHeightProvider? = null

    /**
     * The same list object backs mPicAdapter, so every add or remove here must be followed by an
     * adapter notify call or updatePhotoViews to keep the grid in step.
     */
    private val mImageUrlList = ArrayList<DiaryListItemContentBean.ImageBean>()
    private val mPicAdapter = PicAdapter(mImageUrlList)

    /**
     * Zero or less means create mode; a positive id comes from the edited entry and switches
     * tracking events, the title and the save map's "diaryid".
     */
    private var mDiaryId = 0

    private var mDate = 0L
    private var mIsPrivacy = false
    private var mStartPrivate = false

    /**
     * Starts from the cached catalogues in UserSession; initMoodList and initEventList replace
     * them from Repository only when the cache is empty.
     */
    private var mMoodChooseList: ArrayList<MoodBean> = UserSession.getMoodList()
    private var mEventChooseList: ArrayList<ReasonBean> = UserSession.getReasonList()

    private var mEventList = ArrayList<Int>()
    private var mStartEventList = ArrayList<Int>()
    private var selfSex = -1
    private var mMoodId = -1
    private var mContent: String = ""
    /**
     * The mStart* fields and mStartEventList are filled once, after initView has loaded the
     * intent, and hasUnsavedChanges compares the live values against them.
     */
    private var mStartContent = ""
    private var mStartEmotionId = -1

    override fun initData() {
        // 初始化情绪与事件
        initMoodList()
        initEventList()
        initListener()
    }

    override val getLayoutResId: Int
        get() = R.layout.activity_add_or_edit_diary

    override fun initView() {
        // Keeps the soft keyboard hidden when the screen opens; it is shown only when the content
        // area is tapped.
        ErrorReporter.hideSoftInput(this, findViewById<EditText>(R.id.et_edit_diary))

        // 对传入参数进行处理 比如可以对全部传入 也可以只传入一些
        // 传入进来的信息都需要显示在界面
        intent?.let {
            if (it.hasExtra("itemBean")) {
                val itemBean = it.getSerializableExtra("itemBean") as DiaryListItemContentBean?
                if (itemBean != null) {
                    mStartItemContentBean = itemBean
                    // A missing emotion becomes -1, which matches no catalogue entry, so showMood
                    // leaves the mood icon unchanged.
                    mMoodId = itemBean.emotion?.id ?: -1
                    val es = ArrayList<Int>()
                    if (!itemBean.reasons.isNullOrEmpty()) {
                        for (i in itemBean.reasons!!.indices) {
                            es.add(itemBean.reasons!![i].id)
                        }
                    }
                    mEventList = es
                    val images = itemBean.image
                    if (images != null) {
                        for (m in images) {
                            mImageUrlList.add(m)
                        }
                    }
                    mIsPrivacy = itemBean.isPrivate
                    mContent = itemBean.content ?: ""
                    // 将文本内容提出展示
                    et_edit_diary.setText(mContent)
                    mDiaryId = itemBean.diaryId
                }
            } else {
                // 如果传入进来的是空的
                // 表示新建一篇日记
                mMoodId = it.getIntExtra("moodId", 0)
                val eList = it.getIntegerArrayListExtra("eventList")
                if (!eList.isNullOrEmpty()) {
                    mEventList = eList
                }
            }
            // Applies in both modes; without a "date" extra the entry is dated now.
            mDate = it.getLongExtra("date", System.currentTimeMillis())
        }

        updatePrivacyIcon()
        // Cleared before the event icons are rebuilt, because updateEventHint only appends icons
        // and never removes old ones.
        ll_edit_diary_events.removeAllViews()

        val selfBean = UserSession.getMainBean()
        selfSex = selfBean?.sexSelf ?: -1

        et_edit_diary.setText(mContent)
        // 显示日期信息
        val sdf = SimpleDateFormat("yyyy年MM月")
        tv_edit_diary_year.text = sdf.format(mDate)
        val day = SimpleDateFormat("E")
        tv_edit_diary_weekend.text = day.format(mDate)
        val d = SimpleDateFormat("dd")
        tv_edit_diary_day.text = d.format(mDate)

        mStartContent = mContent
        mStartEmotionId = mMoodId
        mStartPrivate = mIsPrivacy
        // addAll copies the ids rather than sharing the list, so later in-place edits to
        // mEventList from the event dialog do not change the snapshot.
        mStartEventList.addAll(mEventList)

        // Places the cursor after any loaded text.
        et_edit_diary.setSelection(et_edit_diary.text.toString().length)
        if (mDiaryId > 0) {
            tv_title.text = "编辑日记"
            EventTracker.onEvent("Diary.Compile.IM")
        }
        mPicAdapter.setOnItemActionListener(object : PicAdapter.OnPicActionListener {
            override fun onItemClick(index: Int, view: View) {
                //转化一下
                PicPreviewActivity.start(
                    this@AddOrEditDiaryActivity,
                    toUrlList(mImageUrlList),
                    index,
                    view
                )
            }

            // After removeAt, a list of one switches back to the single large photo, and two or
            // more only refresh the grid; updatePhotoViews then picks which views are visible.
            override fun onItemDelete(index: Int) {
                mImageUrlList.removeAt(index)
                if (mImageUrlList.size == 1) {
                    showSinglePhoto()
                } else if (mImageUrlList.size >= 2) {
                    mPicAdapter.notifyItemRemoved(index)
                    mPicAdapter.notifyItemRangeChanged(0, mImageUrlList.size)
                }
                updatePhotoViews()
            }

        })

        // With exactly one image at open, an illegal one goes to the warning image view and a
        // normal one to the main photo view with 3dp rounded corners; two or more are shown by the
        // grid below.
        if (mImageUrlList.size == 1) {
            if (mImageUrlList[0].illegal) {
                iv_edit_diary_photo_error.loadImage(mImageUrlList[0].url)
            } else {
                iv_edit_diary_photo.loadImage(mImageUrlList[0].url, radius = 3.dp)
            }
        }
        updatePhotoViews()
        // The grid uses two columns.
        rv_pic.layoutManager = GridLayoutManager(this, 2)
        rv_pic.adapter = mPicAdapter
        mPicAdapter.notifyDataSetChanged()

        // 键盘变化
        keyboardHeightProvider = KeyboardHeightProvider(this)
        // Deferred with post so the provider starts only after the root layout is attached.
        cl_edit_diary_layout.post {
            keyboardHeightProvider?.start()
        }
    }

    /**
     * Lifts the scroll area above the keyboard by three sevenths of its height plus 10dp; for
     * example a 700px keyboard gives a 300px margin plus 10dp. A negative height resets to the
     * 10dp base.
     */
    override fun onKeyboardHeightChanged(height: Int, orientation: Int) {
        val p = sv_edit_diary_content.layoutParams as ConstraintLayout.LayoutParams
        if (height >= 0) {
            p.setMargins(0, 0, 0, height * 3 / 7 + 10.dp)
        } else {
            p.setMargins(0, 0, 0, 10.dp)
        }
        sv_edit_diary_content.layoutParams = p
    }

    override fun onBackPressed() {
        handleClose()
    }

    private fun initListener() {
        tv_edit_diary_privacy_diary.setOnClickListener {
            if (mDiaryId > 0) {
                EventTracker.onEvent("Diary.Compile.CK", "type", "secret")
            } else {
                EventTracker.onEvent("Diary.Add.Content.Secret.CK")
            }
            // Only flips the flag and the lock icon; the value is sent with the save map and
            // counted by hasUnsavedChanges.
            mIsPrivacy = !mIsPrivacy
            updatePrivacyIcon()
        }
        iv_edit_diary_mood.setOnClickListener {
            ErrorReporter.hideSoftInput(this, et_edit_diary)
            if (mDiaryId > 0) {
                EventTracker.onEvent("Diary.Compile.CK", "type", "mood")
            } else {
                EventTracker.onEvent("Diary.Add.Content.Mood.CK")
            }
            // The picker receives the current mood and date, and its callback stores the chosen id
            // and redraws the icon and title through showMood.
            MoodPickerDialog(this, mMoodId, mDate) {
                mMoodId = it
                showMood()
            }.show()
        }
        ll_edit_diary_events.setOnClickListener {
            ErrorReporter.hideSoftInput(this, et_edit_diary)
            if (mDiaryId > 0) {
                EventTracker.onEvent("Diary.Compile.CK", "type", "reason")
            } else {
                EventTracker.onEvent("Diary.Add.Content.Reason.CK")
            }
            // The dialog receives the current ids and the mood title; its result replaces
            // mEventList in place, and the icon row is cleared first because updateEventHint
            // appends icons.
            EventChooseDialog(this, mEventList, tv_edit_diary_title.text.toString()) {
                mEventList.clear()
                mEventList.addAll(it)
                ll_edit_diary_events.removeAllViews()
                updateEventHint()
            }.show()
        }
        iv_edit_diary_add_photo.setOnClickListener {
            if (mDiaryId <= 0) {
                EventTracker.onEvent("Diary.Add.Content.AddImg.CK")
            }
            choosePhoto()
        }
        iv_edit_diary_delete_photo.setOnClickListener {
            deleteImage()
        }
        iv_edit_diary_delete_photo_error.setOnClickListener {
            iv_edit_diary_delete_photo_error.gone()
            iv_edit_diary_photo_error.setImageDrawable(null)
            iv_edit_diary_photo_error.gone()
            iv_edit_diary_add_photo.visible()
            // Always drops index 0, because the warning view is shown only when the list holds
            // exactly one image.
            mImageUrlList.removeAt(0)
        }
        et_edit_diary.setOnClickListener {
            if (mDiaryId <= 0) {
                EventTracker.onEvent("Diary.Add.Content.Text.CK")
            }
        }
        tv_edit_diary_save.setOnClickListener {
            if (mDiaryId < 1) {
                EventTracker.onEvent("Diary.Add.Save.CK", "img", mImageUrlList.size.toString())
            }
            ErrorReporter.hideSoftInput(this, et_edit_diary)
            // A negative id saves only when something changed and otherwise just closes; every
            // other id always saves.
            if (mDiaryId < 0) {
                if (hasUnsavedChanges()) {
                    saveDiary()
                } else {
                    finish()
                }
            } else {
                saveDiary()
            }
        }
        tv_edit_diary_close.setOnClickListener {
            if (mDiaryId < 1) {
                EventTracker.onEvent("Diary.Add.Content.Close.CK")
            }
            ErrorReporter.hideSoftInput(this, et_edit_diary)
            handleClose()
        }
        iv_edit_diary_photo.setOnClickListener {
            ErrorReporter.hideSoftInput(this, et_edit_diary)
            et_edit_diary.clearFocus()
            // The single-photo views appear only with exactly one image, so index 0 is the one
            // shown.
            AvatarPreviewDialog(this, mImageUrlList[0].url!!).show()
        }
        iv_edit_diary_photo_error.setOnClickListener {
            ErrorReporter.hideSoftInput(this, et_edit_diary)
            et_edit_diary.clearFocus()
            AvatarPreviewDialog(this, mImageUrlList[0].url!!).show()
        }
        // First step of the guide: reveal the real mood icon, hide this overlay and move on to the
        // event guide.
        cl_lead_first.setOnClickListener {
            iv_edit_diary_mood.visibility = View.VISIBLE
            cl_lead_first.visibility = View.GONE
            showEventGuide()
        }
        cl_lead_second.setOnClickListener {
            ll_edit_diary_events.visibility = View.VISIBLE
            cl_lead_second.visibility = View.GONE
            // Second and last step; finishDiaryGuide is called so onWindowFocusChanged stops
            // showing the guide.
            UserSession.finishDiaryGuide()
        }
        cl_edit_diary_content.setOnClickListener {
            if (mDiaryId <= 0) {
                EventTracker.onEvent("Diary.Add.Content.Text.CK")
            }
            // Makes the field focusable again before requesting focus, since other listeners clear
            // its focus.
            et_edit_diary.isFocusableInTouchMode = true
            et_edit_diary.isFocusable = true
            et_edit_diary.requestFocus()
            val length = et_edit_diary.text.toString().length
            et_edit_diary.setSelection(length)
            val manager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            manager.showSoftInput(et_edit_diary, length)
        }
        et_edit_diary.addTextChangedListener(object : TextWatcher {
            // Caps the text at 2000 characters: pasting 2050 keeps the first 2000 and puts the
            // cursor at 2000. The setText here fires this watcher again, but the length is then
            // exactly 2000, so it does not repeat.
            override fun afterTextChanged(editable: Editable?) {
                // 内容最多2000字
                if (editable != null && editable.toString().length > 2000) {
                    ToastUtil.show("输入字数已达到2000字上限")
                    val text = et_edit_diary.text.toString().subSequence(0, 2000)
                    et_edit_diary.setText(text)
                    et_edit_diary.setSelection(2000)
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
        cl_edit_diary_layout.setOnClickListener {
            ErrorReporter.hideSoftInput(this, et_edit_diary)
            et_edit_diary.clearFocus()
        }
        view_mood.setOnClickListener {
            ErrorReporter.hideSoftInput(this, et_edit_diary)
            et_edit_diary.clearFocus()
        }
    }

    /**
     * Fetches the emotion catalogue from Repository only when the cached list is empty, calling
     * showMood in the second block; a null result becomes an empty list.
     */
    private fun initMoodList() {
        if (mMoodChooseList.size <= 0) {
            lifecycleScope.launchRequest({
                mMoodChooseList = Repository.getEmotionList() ?: ArrayList()
            }, {
                showMood()
            }, {})
        } else {
            showMood()
        }

    }

    /**
     * Finds the catalogue entry whose id equals mMoodId and loads its icon into both the mood
     * button and the guide copy, then sets the title. Sex 2 uses femaleIcon and any other value
     * uses maleIcon; with no match nothing changes.
     */
    private fun showMood() {
        for (i in mMoodChooseList.indices) {
            if (mMoodChooseList[i].id != mMoodId) {
                continue
            } else {
                val icon: String?
                when (selfSex) {
                    1 -> {
                        icon = mMoodChooseList[i].maleIcon
                    }
                    2 -> {
                        icon = mMoodChooseList[i].femaleIcon
                    }
                    else -> {
                        icon = mMoodChooseList[i].maleIcon
                    }
                }
                Glide.with(this).load(icon).into(iv_edit_diary_mood)
                Glide.with(this).load(icon).into(iv_lead_first)
                val tv = findViewById<TextView>(R.id.tv_edit_diary_title)
                tv.text = mMoodChooseList[i].title
                break
            }
        }
    }

    private fun initEventList() {
        if (mEventChooseList.size <= 0) {
            lifecycleScope.launchRequest({
                mEventChooseList = Repository.getReasonList() ?: ArrayList()
            }, {
                updateEventHint()
            }, {})
        } else {
            updateEventHint()
        }
    }

    /**
     * Compares in order, so [1, 2] against [2, 1] counts as changed, just like a size difference.
     */
    private fun eventsChanged(new: ArrayList<Int>): Boolean {
        if (new.size != mEventList.size) {
            return true
        }
        for (i in new.indices) {
            if (new[i] != mEventList[i]) {
                return true
            }
        }
        return false
    }

    /**
     * Builds the hint from the selected event titles in mEventList order and adds their icons
     * along the way. With events "work" and "study" the buffer becomes "关于work、study、" and
     * dropping the last character leaves "关于work、study" before the fixed suffix.
     */
    private fun updateEventHint() {
        val sb = StringBuilder()
        sb.append("关于")
        for (i in mEventList.indices) {
            for (j in mEventChooseList.indices) {
                if (mEventChooseList[j].id == mEventList[i]) {
                    sb.append(mEventChooseList[j].title)
                    sb.append("、")
                    // Ids with no catalogue entry are skipped, so they add neither a title nor an
                    // icon.
                    addEventIcons(mEventChooseList[j].icon!!)
                }
            }
        }
        val s = sb.toString()
        // 去掉最后一个字符
        val hint = s.removeRange(s.length - 1, s.length)
        // 更新到et的hint中
        et_edit_diary.hint = hint + "发生了什么呢..."
        et_edit_diary.clearFocus()
    }

    @Synchronized
    private fun addEventIcons(icon: String) {
        val layoutParams = LinearLayout.LayoutParams(20.dp, 20.dp)
        layoutParams.setMargins(5.dp, 0, 5.dp, 0)

        val icon1 = ImageView(this)
        icon1.layoutParams = layoutParams
        Glide.with(this).load(icon).into(icon1)
        ll_edit_diary_events.addView(icon1)

        val layoutParams2 = LinearLayout.LayoutParams(20.dp, 20.dp)
        layoutParams2.setMargins(5.dp, 0, 5.dp, 0)

        val icon2 = ImageView(this)
        icon2.layoutParams = layoutParams2
        Glide.with(this).load(icon).into(icon2)
        ll_lead_second.addView(icon2)
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // Runs on each window focus change while the guide flag is set; screen positions are read
        // here because the views are laid out by then.
        if (UserSession.needShowDiaryGuide()) {
            showMoodGuide()
        }
    }

    private fun showMoodGuide() {
        cl_lead_first.visibility = View.VISIBLE
        val moodLocation = intArrayOf(0, 0)
        iv_edit_diary_mood.getLocationOnScreen(moodLocation)
        // 25dp in pixels, rounded up; at density 3 that is 75px, so the guide copy sits 75px above
        // the mood icon's screen y.
        val toolHeight = ceil(25 * resources.displayMetrics.density)
        val p = iv_lead_first.layoutParams as ConstraintLayout.LayoutParams
        p.topMargin = (moodLocation[1] - toolHeight).toInt()
        iv_lead_first.layoutParams = p
        // INVISIBLE rather than GONE keeps the icon's space, so the layout does not shift under
        // the guide copy.
        iv_edit_diary_mood.visibility = View.INVISIBLE
    }

    private fun showEventGuide() {
        cl_lead_second.visibility = View.VISIBLE
        ll_edit_diary_events.visibility = View.INVISIBLE
        val eventWidth = ll_edit_diary_events.width
        val manager = this.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val display = manager.defaultDisplay
        val screenWidth = display.width
        val move = intArrayOf(0, 0)
        val goalHeight = ceil(25 * resources.displayMetrics.density)
        ll_edit_diary_events.getLocationOnScreen(move)
        val p = ll_lead_second.layoutParams as ConstraintLayout.LayoutParams
        p.topMargin = (move[1] - goalHeight).toInt()
        // Aligns the guide row's right edge with the events row: a 1080px screen, the row at x=700
        // and 300px wide gives a right margin of 80px.
        p.rightMargin = screenWidth - move[0] - eventWidth
        ll_lead_second.layoutParams = p
    }

    private fun handleClose() {
        findViewById<EditText>(R.id.et_edit_diary).also {
            ErrorReporter.hideSoftInput(this, it)
        }
        // 退出当前的添加或者编辑页面，在退出前询问用户是否需要保存数据
        if (mDiaryId > 0) {
            // 当前是编辑模式，需要比较内容是否发生变化
            if (hasUnsavedChanges()) {
                showExitDialog()
            } else {
                finish()
            }
        } else {
            // 当前是新建模式
            // 查看输入框或者图片集合中是否为空
            val et = findViewById<EditText>(R.id.et_edit_diary)
            // Create mode looks only at the text and images, so changing just the mood, events or
            // privacy closes without asking.
            if (et.text.toString().isEmpty() && mImageUrlList.size == 0) {
                finish()
            } else {
                // 不为空，需要弹窗提示
                showExitDialog()
            }
        }
    }

    private fun updatePrivacyIcon() {
        if (mIsPrivacy) {
            val d =
                ResourcesCompat.getDrawable(resources, R.drawable.icon_diary_lock, null)
            findViewById<TextView>(R.id.tv_edit_diary_privacy_diary).apply {
                setCompoundDrawablesWithIntrinsicBounds(d, null, null, null)
            }
        } else {
            val d =
                ResourcesCompat.getDrawable(resources, R.drawable.icon_diary_unlock, null)
            findViewById<TextView>(R.id.tv_edit_diary_privacy_diary).apply {
                setCompoundDrawablesWithIntrinsicBounds(d, null, null, null)
            }
        }
    }

    /**
     * True if any of mood, privacy, images, text or the ordered event list differs from the values
     * recorded at the end of initView.
     */
    private fun hasUnsavedChanges(): Boolean {
        return mStartEmotionId != mMoodId || mStartPrivate != mIsPrivacy || hasImagesChanged() ||
                mStartContent != et_edit_diary.text.toString() || eventsChanged(mStartEventList)
    }

    private fun hasImagesChanged(): Boolean {
        // Create mode has no original entry, so images are never reported as changed here;
        // handleClose checks the image list itself in that mode.
        if (!::mStartItemContentBean.isInitialized) {
            return false
        }
        if (mImageUrlList.size != mStartItemContentBean.image.size) {
            return true
        } else {
            for (i in mImageUrlList.indices) {
                // Compares URLs position by position, so reordering the same images counts as a
                // change.
                if (mStartItemContentBean.image[i].url != mImageUrlList[i].url) {
                    return true
                }
            }
        }
        return false
    }

    private fun showExitDialog() {
        ErrorReporter.hideSoftInput(this, et_edit_diary)
        // Edit mode (a non-zero id) warns about unsaved changes and create mode about an unsaved
        // entry.
        val content =
            if (mDiaryId != 0) "修改后的日记还没有保存哦，确定退出吗？" else "日记还未保存，确定退出吗？"
        dialogQueue().enqueue(
            DialogManager.create(
                this,
                "提示",
                content,
                "确定",
                "取消",
                null,
                false,
                {
                    EventTracker.onEvent(
                        "Diary.Add.Content.ClosePopup.CK",
                        "action",
                        "confirm"
                    )
                    // Confirming leaves without saving.
                    finish()
                },
                CancelPopupAction
            )
        )

    }

    /**
     * Shows one view set by image count: one image uses the single photo view (the warning variant
     * if illegal), two or more use the grid, and none hides them all. The add button disappears at
     * nine images.
     */
    private fun updatePhotoViews() {
        if (mImageUrlList.size == 1) {
            // 判断是正常的图片还是警告图片
            if (mImageUrlList[0].illegal) {
                // 是警告图片，需要显示警告图片的显示样式
                findViewById<RecyclerView>(R.id.rv_pic).gone()
                findViewById<ImageView>(R.id.iv_edit_diary_photo).gone()
                findViewById<ImageView>(R.id.iv_edit_diary_delete_photo).gone()
                findViewById<ImageView>(R.id.iv_edit_diary_photo_error).visible()
                findViewById<ImageView>(R.id.iv_edit_diary_delete_photo_error).visible()
            } else {
                // 不是警告图片，显示不含警告的内容
                findViewById<RecyclerView>(R.id.rv_pic).gone()
                findViewById<ImageView>(R.id.iv_edit_diary_photo_error).gone()
                findViewById<ImageView>(R.id.iv_edit_diary_delete_photo_error).gone()
                findViewById<ImageView>(R.id.iv_edit_diary_photo).visible()
                findViewById<ImageView>(R.id.iv_edit_diary_delete_photo).visible()
            }
        } else if (mImageUrlList.size >= 2) {
            // 2张及以上图片 要用recyclerView
            findViewById<RecyclerView>(R.id.rv_pic).visible()
            findViewById<ImageView>(R.id.iv_edit_diary_photo).gone()
            findViewById<ImageView>(R.id.iv_edit_diary_delete_photo).gone()
            findViewById<ImageView>(R.id.iv_edit_diary_photo_error).gone()
            findViewById<ImageView>(R.id.iv_edit_diary_delete_photo_error).gone()
        } else {
            // 没有图片
            findViewById<RecyclerView>(R.id.rv_pic).gone()
            findViewById<ImageView>(R.id.iv_edit_diary_photo).gone()
            findViewById<ImageView>(R.id.iv_edit_diary_delete_photo).gone()
            findViewById<ImageView>(R.id.iv_edit_diary_photo_error).gone()
            findViewById<ImageView>(R.id.iv_edit_diary_delete_photo_error).gone()
        }
        if (mImageUrlList.size >= 9) {
            // 到达图片数上限
            findViewById<ImageView>(R.id.iv_edit_diary_add_photo).gone()
        } else {
            findViewById<ImageView>(R.id.iv_edit_diary_add_photo).visible()
        }
    }

    private fun showUriPicture() {
        if (mImageUrlList.size == 1) {
            showSinglePhoto()
        } else if (mImageUrlList.size > 1) {
            // Two or more images are drawn by the grid adapter from the shared list.
            mPicAdapter.notifyDataSetChanged()
        }

        // Waits 200ms so the new views can lay out, then scrolls by the content area's height on
        // the main thread to bring the photos into view.
        GlobalScope.launchSafely {
            delay(200L)
            withContext(Dispatchers.Main) {
                findViewById<NestedScrollView>(R.id.sv_edit_diary_content).smoothScrollBy(
                    0,
                    findViewById<ConstraintLayout>(R.id.cl_edit_diary_content).height
                )
            }
        }
    }

    private fun showSinglePhoto() {
        findViewById<RecyclerView>(R.id.rv_pic).gone()
        // Loads the bitmap first and shows the view and delete button only once it is ready; the
        // large scroll amount is limited by the scroll range, so it ends at the bottom.
        Glide.with(this).asBitmap().load(mImageUrlList[0].url)
            .into(object : SimpleTarget<Bitmap>() {
                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                    findViewById<ImageView>(R.id.iv_edit_diary_photo).visible()
                    findViewById<ImageView>(R.id.iv_edit_diary_photo).loadImage(
                        resource,
                        radius = 3.dp
                    )
                    findViewById<ImageView>(R.id.iv_edit_diary_delete_photo).visible()
                    findViewById<NestedScrollView>(R.id.sv_edit_diary_content).smoothScrollBy(
                        0,
                        999999
                    )
                }
            })
    }

    /**
     * Used by the single-photo delete button, so it removes index 0 and shows the add button
     * again.
     */
    private fun deleteImage() {
        findViewById<ImageView>(R.id.iv_edit_diary_delete_photo).gone()
        findViewById<ImageView>(R.id.iv_edit_diary_photo).apply {
            setImageDrawable(null)
            gone()
        }
        findViewById<ImageView>(R.id.iv_edit_diary_add_photo).visible()

        mImageUrlList.removeAt(0)
    }

    private fun toUrlList(list: ArrayList<DiaryListItemContentBean.ImageBean>): ArrayList<String> {
        return ArrayList<String>().also { urlList ->
            list.forEach {
                // Every image must have a URL here, or the !! throws.
                urlList.add(it.url!!)
            }
        }
    }

    private fun choosePhoto() {
        // Without VIP only one image is allowed, so a second attempt opens the VIP popup instead
        // of the picker.
        if (!ErrorReporter.isVip() && mImageUrlList.size >= 1) {
            // 非会员只能添加一张图片
            EventTracker.onEvent("Diary.TOVIP.Popup.IM")
            VipPopupDialog(
                this,
                R.mipmap.img_vip_top_common,
                R.drawable.hytc_xqrj_content_img,
                VipPopType.DIARY_VIP_POP.value
            ).show()
        } else {
            // VIP users may pick up to nine in total, e.g. 9 - 3 = 6 more; others reach this
            // branch only with no images, so they get 1.
            val count = if (ErrorReporter.isVip()) 9 - mImageUrlList.size else 1 - mImageUrlList.size
            PhotoChooseActivity.startFromDiary(this, count, null, true) { urls ->
                for (url in urls) {
                    val bean = DiaryListItemContentBean.ImageBean()
                    bean.url = url
                    mImageUrlList.add(bean)
                }
                updatePhotoViews()
                showUriPicture()
            }
        }
    }

    /**
     * Builds the form fields in insertion order, shows loading, then starts the upload chain
     * inside a coroutine whose error block hides loading and toasts the error text.
     */
    private fun saveDiary() {
        val map: MutableMap<String, Any?> = LinkedHashMap()
        // Only edits send "diaryid"; its absence marks a new entry.
        if (mDiaryId > 0) {
            map["diaryid"] = mDiaryId
        }
        val sdf = SimpleDateFormat("yyyy-MM-dd")
        map["date"] = sdf.format(mDate)
        map["emotionid"] = mMoodId
        val sb = StringBuilder()
        // Joins the event ids with commas, e.g. [3, 7, 12] becomes "3,7,12", with none after the
        // last.
        for (i in mEventList.indices) {
            sb.append(mEventList[i])
            if (i != mEventList.size - 1) {
                sb.append(",")
            }
        }
        map["reasonid"] = sb
        map["content"] = et_edit_diary.text.toString()
        map["private"] = mIsPrivacy
        map["pairid"] = UserSession.getMainBean()!!.pairId
        val imagesMap: MutableMap<String, Any?> = LinkedHashMap()
        val jsonArray = JSONArray()
        showLoading()
        lifecycleScope.launchWithErrorHandler({
            hideLoading()
            ToastUtil.show(it.toString())
        }) {
            // With no images the form goes straight to uploadImage; otherwise the chain starts at
            // position 0 with no errors counted.
            if (mImageUrlList.size == 0) {
                uploadImage(imagesMap, jsonArray, map)
            } else {
                uploadImageAt(jsonArray, 0, imagesMap, map, 0)
            }
        }
    }

    /**
     * Builds the result bean for the caller. Reasons are collected in catalogue order, not
     * selection order, and mMoodId must match a catalogue entry or the !! on sMood throws.
     */
    private fun returnResult(jsonArray: JSONArray) {
        val intent = Intent()
        val sReasonList = ArrayList<ReasonBean>()
        for (j in mEventChooseList.indices) {
            for (item in mEventList) {
                if (item == mEventChooseList[j].id) {
                    sReasonList.add(mEventChooseList[j])
                }
            }
        }
        var sMood: ReasonBean? = null
        for (h in mMoodChooseList.indices) {
            if (mMoodId == mMoodChooseList[h].id) {
                // Sex 1 picks the male icon and every other value the female icon.
                val icon = if (UserSession.getMainBean()!!.sexSelf == 1) {
                    mMoodChooseList[h].maleIcon
                } else {
                    mMoodChooseList[h].femaleIcon
                }
                sMood = ReasonBean(mMoodChooseList[h].id, mMoodChooseList[h].title, icon)
            }
        }

        intent.putExtra("saveBean", DiaryListItemContentBean(
            findViewById<EditText>(R.id.et_edit_diary).text.toString(),
            mIsPrivacy,
            sReasonList,
            sMood!!,
            DiaryDataManager.instance.parseImages(jsonArray),
            mDiaryId
        ))
        setResult(Activity.RESULT_OK, intent)
    }

    override fun onResume() {
        super.onResume()
        // 添加键盘监听
        keyboardHeightProvider?.setKeyboardHeightObserver(this)
    }

    override fun onPause() {
        super.onPause()
        // 移除键盘监听
        keyboardHeightProvider?.setKeyboardHeightObserver(null)
    }

    override fun onDestroy() {
        super.onDestroy()
        keyboardHeightProvider?.close()
    }

    /**
     * Handles the image at pos, recursing with pos + 1 until the last one, then calls uploadImage.
     * An image whose URL matches one in the original entry is reused with its stored illegal flag,
     * URL and size instead of being uploaded again.
     */
    suspend fun uploadImageAt(
        jsonArray: JSONArray,
        errorCount: Int,
        imagesMap: MutableMap<String, Any?>,
        map: MutableMap<String, Any?>,
        pos: Int
    ) {
        // A null URL becomes an empty string, which matches no original image and is passed to the
        // uploader as a file path.
        val url = mImageUrlList[pos].url ?: ""
        // 编辑时原有的图片不再上传，直接使用原来的信息
        if (::mStartItemContentBean.isInitialized) {
            for (item in mStartItemContentBean.image) {
                if (item.url == url) {
                    val imageJson = JSONObject()
                    imageJson["illegal"] = item.illegal
                    imageJson["image"] = item.url
                    imageJson["width"] = item.width
                    imageJson["height"] = item.height
                    jsonArray.add(imageJson)
                    val next = pos + 1
                    if (next == mImageUrlList.size) {
                        // The array is complete once next equals the list size, e.g. after
                        // position 2 of a three-image list.
                        imagesMap["image_list"] = jsonArray
                        uploadImage(imagesMap, jsonArray, map)
                    } else {
                        uploadImageAt(jsonArray, errorCount, imagesMap, map, next)
                    }
                    return
                }
            }
        }
        // Any image not in the original entry is uploaded as a local file, and UploadImageCallback
        // receives the chain state: array, error count, both maps and position.
        FileUploader.instance.uploadFile(File(url), UploadImageCallback(this, url, jsonArray, errorCount, imagesMap, map, pos))
    }

    /**
     * Submits the form: with no images only the form map goes to addDiary, otherwise the collected
     * image JSON is added as "image_list" and both maps go to addDiaryWithImages. Loading is
     * hidden before ResponseUtil routes the result to SaveResultCallback with true or false.
     */
    suspend fun uploadImage(
        imagesMap: MutableMap<String, Any?>,
        jsonArray: JSONArray,
        map: MutableMap<String, Any?>
    ) {
        var result: BaseBean<Any>
        imagesMap["image_list"] = jsonArray
        result = BaseBean(0, "", "", false)
        if (mImageUrlList.size == 0) {
            result = ServiceManager.api
                .addDiary(map)
        } else {
            result = ServiceManager.api
                .addDiaryWithImages(
                    map,
                    imagesMap
                )
        }
        hideLoading()
        ResponseUtil.executeResponse(result, { SaveResultCallback(this, jsonArray)(true) }, { SaveResultCallback(this, jsonArray)(false) })

    }

    /**
     * Restarts the save chain from a wrapper: images.size must match mImageUrlList.size in the
     * else branch, and that size is zero there, so the form is submitted only when both lists are
     * empty. Here data fills the images-map slot and extras the form-map slot.
     */
    private class UploadCoroutine(
        private val activity: AddOrEditDiaryActivity,
        private val images: JSONArray,
        private val data: MutableMap<String, Any?>,
        private val extras: MutableMap<String, Any?>
    ) {
        suspend operator fun invoke() {
            if (activity.mImageUrlList.size != 0) {
                activity.uploadImageAt(images, 0, data, extras, 0)
            } else if (images.size == activity.mImageUrlList.size + 0) {
                // Nothing left to upload, submit the form directly
                GlobalScope.launchTask {
                    activity.uploadImage(data, images, extras)
                }
            }
        }
    }

    /**
     * A reusable error handler that shows a fixed network failure toast, whatever the throwable
     * is.
     */
    private object NetworkErrorToast : (Throwable) -> Unit {
        override fun invoke(it: Throwable) {
            ToastUtil.show("网络链接失败，请稍后再试")
        }
    }

    companion object {
        /**
         * These accessors give code outside the instance access to the private date, result
         * building and image list.
         */
        fun getDate(activity: AddOrEditDiaryActivity): Long = activity.mDate

        fun callReturnResult(activity: AddOrEditDiaryActivity, jsonArray: JSONArray) = activity.returnResult(jsonArray)

        fun getImageList(activity: AddOrEditDiaryActivity): ArrayList<DiaryListItemContentBean.ImageBean> = activity.mImageUrlList

        /**
         * Opens the screen in create mode: no "itemBean" extra is put, so initView reads these
         * three extras instead.
         */
        fun start(context: Context, moodId: Int, eventList: ArrayList<Int>, date: Long) {
            val intent = Intent(context, AddOrEditDiaryActivity::class.java)
            intent.putExtra("moodId", moodId)
            intent.putIntegerArrayListExtra("eventList", eventList)
            intent.putExtra("date", date)
            context.startActivity(intent)
            EventTracker.onEvent("Diary.Add.Content.IM")
        }
    }
}
