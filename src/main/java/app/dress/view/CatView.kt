/*
 * Shows the pet cat as an SVGA animation inside a dressing item and switches its animation by an
 * integer motion state. States come from the bound DressBean's status, from PetState's motion
 * LiveData (reportPress posts 92 there) and from onReset; applyState records each state in
 * PetState and on the dress item, then a play method stores petLocalState and parses that state's
 * motion file. When parsing ends, the loaded listener starts the first frame range, and
 * svgaCallBack watches frames to loop sub-ranges or count feeding repeats before returning to the
 * base state. Tapping adds a CatMenuView over the root view, and stopSvgaAnimations removes both
 * LiveData observers.
 */
package app.dress.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import app.common.UserSession
import app.common.EventTracker
import app.common.ClickEffect
import app.common.ViewUtils
import app.pet.handle.PetHandleHelper
import app.pet.handle.PetState
import app.pet.menu.CatMenuView
import com.opensource.svgaplayer.ISVGALoadedListener
import com.opensource.svgaplayer.SVGACallback
import com.opensource.svgaplayer.SVGAImageView
import com.opensource.svgaplayer.SVGAVideoEntity
import com.opensource.svgaplayer.utils.SVGARange
import com.solnevik.icloser.activity.MainActivity
import com.solnevik.icloser.bean.DressBean

class CatView(private val ctx: Context, private val atts: AttributeSet?) : DressItemView2(ctx, atts) {
    companion object Reporter{
        /**
         * Maps a state to a label and logs it: type 1 logs the launch event, any other type the
         * click event. States without a label, such as 0, 9 or 92, log nothing. Example: report(2,
         * 4) logs "Home.Pet.CK" with status "sad".
         */
        fun report(type:Int,state:Int?){
            if (state==null) return
            val str = when (state) {
                5, 6, 7, 8 -> "happy"
                4 -> "sad"
                3 -> "hunger"
                2 -> "sick"
                1 -> "Critically ill"
                else -> ""
            }
            when (type) {
                //进入日志上报
                1 -> {
                    if (str.isNotEmpty()) {
                        EventTracker.onEvent("Home.PetStatus.launch", "status", str)
                    }
                }
                //点击日志上报
                else -> {
                    if (str.isNotEmpty()) {
                        EventTracker.onEvent("Home.Pet.CK", "status", str)
                    }
                }
            }
        }
    }
    /**
     * Frame count of the last loaded SVGA, set in onLoaded; it stays 0 until the first load.
     */
    private var catFrames = 0
    private val TAG = "CatView"

    //无论给猫投喂几次，仅当最后一次投喂动画播放完成之后后，猫回到BasePetState
    private val svgaCallBack = object : SVGACallback {
        // SVGARange takes a start frame and a length, so SVGARange(10, 17) covers frames 10 to 26.
        override fun onStep(frame: Int, percentage: Double) {
            when (petLocalState) {
                // onLoaded plays frames 0–26 for state 92; at its last frame the loop narrows to
                // frames 10–26, whose end is frame 26 again, so that part repeats.
                92 -> {
                    if (frame == 26) {
                        imageView.startAnimation(SVGARange(10, 17))
                    }
                }
                // The outro ends on the last frame; the cat then returns to PetState's base state.
                93 -> {
                    //播放完返回到基础信息
                    if (frame == catFrames - 1) {
                        petLocalState = PetState.instance.basePetState
                        applyState(petLocalState, null)
                    }
                }
                // onLoaded plays frames 0–41; SVGARange(4, 38) ends at frame 41, so frames 4–41
                // repeat after the intro.
                1 -> {
                    //第42帧播放
                    if (frame == 41) {
                        imageView.startAnimation(SVGARange(4, 38))
                    }
                }
                3 -> {
                    //第42帧播放
                    if (frame == 41) {
                        imageView.startAnimation(SVGARange(4, 38))
                    }
                }
                // Same pattern: intro frames 0–58, then frames 4–58 repeat.
                8 -> {
                    //第59帧播放
                    if (frame == 58) {
                        imageView.startAnimation(SVGARange(4, 55))
                    }
                }
                // Each pass through frame 37 counts one portion and sets the remaining loops.
                // foodCount starts at 1 (playFeeding resets it), so with maxFoodCount 6 the fifth
                // pass makes it 6 and the base state is applied.
                9 -> {
                    if (frame == 37) {
                        foodCount++
                        PetState.instance.petEatReleaseCount = maxFoodCount - foodCount
                        imageView.setLoops(maxFoodCount - foodCount)
                        imageView.startAnimation(SVGARange(5, 33))
                        if (maxFoodCount == foodCount) {
                            applyState(PetState.instance.basePetState, null)
                        }
                    }
                }
                // Counted by toyCount; starting at 1 with maxToyCount 4, the third
                // end-of-animation pass reaches the limit and restores the base state.
                10 -> {
                    if (frame == catFrames - 1) {
                        toyCount++
                        PetState.instance.petToyReleaseCount = maxToyCount - toyCount
                        imageView.setLoops(maxToyCount - toyCount)
                        imageView.startAnimation(SVGARange(0, catFrames))
                        if (maxToyCount == toyCount) {
                            applyState(PetState.instance.basePetState, null)
                        }
                    }
                }
                // Counted by medicineCount; starting at 1 with maxMedicineCount 3, the second pass
                // reaches the limit.
                11 -> {
                    if (frame == catFrames - 1) {
                        medicineCount++
                        PetState.instance.petMedicineReleaseCount = maxMedicineCount - medicineCount
                        imageView.setLoops(maxMedicineCount - medicineCount)
                        imageView.startAnimation(SVGARange(0, catFrames))
                        if (maxMedicineCount == medicineCount) {
                            applyState(PetState.instance.basePetState, null)
                        }
                    }
                }
            }
        }

        override fun onFinished() {
        }

        override fun onPause() {

        }

        override fun onRepeat() {
        }
    }
    /**
     * The current motion state that onStep and onLoaded switch on; 7 is the looping idle state.
     */
    private var petLocalState = 7

    //首次加载
    private var isFirstLoad = true;

    //单次喂食份数
    private var foodCount = 1
    private var maxFoodCount = 6

    //单次玩玩具的份数
    private var toyCount = 1
    private var maxToyCount = 4

    //单次喂药份数
    private var medicineCount = 1
    private var maxMedicineCount = 3

    /**
     * Each play method sets petLocalState before parserSource, so that the loaded listener and
     * onStep see the new state. Methods with auto play off are started by onLoaded's frame range.
     */
    private fun playCriticalIdle() {
        petLocalState = 1
        imageView.setAutoPlay(false)
        imageView.setClearsAfterStop(false)
        imageView.parserSource(PetState.instance.getMotionFile(1))
    }

    /**
     * Auto play with 0 loops plays the whole file over and over; onLoaded has no branch for states
     * 2, 4, 5 and 7.
     */
    private fun playSickIdle() {
        petLocalState = 2
        imageView.setAutoPlay(true)
        imageView.setClearsAfterStop(false)
        imageView.setLoops(0)
        imageView.parserSource(PetState.instance.getMotionFile(2))
    }

    private fun playHungerIdle() {
        petLocalState = 3
        imageView.setAutoPlay(false)
        imageView.setClearsAfterStop(false)
        imageView.parserSource(PetState.instance.getMotionFile(3))
    }

    private fun playSadIdle() {
        petLocalState = 4
        imageView.setAutoPlay(true)
        imageView.setClearsAfterStop(false)
        imageView.setLoops(0)
        imageView.parserSource(PetState.instance.getMotionFile(4))
    }

    private fun playHappyIdle() {
        petLocalState = 5
        imageView.setAutoPlay(true)
        imageView.setClearsAfterStop(false)
        imageView.setLoops(0)
        imageView.parserSource(PetState.instance.getMotionFile(5))
    }

    private fun playGreeting() {
        petLocalState = 6
        imageView.setAutoPlay(false)
        imageView.setClearsAfterStop(false)
        imageView.parserSource(PetState.instance.getMotionFile(6))
    }

    private fun playIdleLoop() {
        petLocalState = 7
        imageView.setAutoPlay(true)
        imageView.setClearsAfterStop(false)
        imageView.setLoops(0)
        imageView.parserSource(PetState.instance.getMotionFile(7))
    }

    private fun playEating() {
        petLocalState = 8
        imageView.setAutoPlay(false)
        imageView.setClearsAfterStop(false)
        imageView.parserSource(PetState.instance.getMotionFile(8))
    }

    /**
     * State 10 is counted by toyCount in onStep, so that counter is reset here.
     */
    private fun playMedicating() {
        petLocalState = 10
        toyCount = 1
        imageView.setAutoPlay(false)
        imageView.setClearsAfterStop(false)
        imageView.parserSource(PetState.instance.getMotionFile(10))
    }

    private fun playFeeding() {
        petLocalState = 9
        foodCount = 1
        imageView.setAutoPlay(false)
        imageView.setClearsAfterStop(false)
        imageView.parserSource(PetState.instance.getMotionFile(9))
    }

    /**
     * State 11 is counted by medicineCount in onStep, so that counter is reset here.
     */
    private fun playPlaying() {
        petLocalState = 11
        medicineCount = 1
        imageView.setAutoPlay(false)
        imageView.setClearsAfterStop(false)
        imageView.parserSource(PetState.instance.getMotionFile(11))
    }

    private fun playSpecial() {
        petLocalState = 92
        imageView.setAutoPlay(false)
        imageView.setClearsAfterStop(false)
        imageView.parserSource(PetState.instance.getMotionFile(92))
    }

    /**
     * PetState is updated before the animation changes, and the dress item's status takes
     * basePetState, which may differ from state. Codes without a branch are only recorded.
     */
    private fun applyState(state: Int, bean: DressBean?) {
        PetState.instance.setBasePetStateSafely(state)
        PetState.instance.petFullState = state
        dressItem?.extra?.status = PetState.instance.basePetState
        when (state) {
            1 -> {
                playCriticalIdle()
            }
            2 -> {
                playSickIdle()
            }
            3 -> {
                playHungerIdle()
            }
            4 -> {
                playSadIdle()
            }
            5 -> {
                playHappyIdle()
            }
            6 -> {
                playGreeting()
            }
            7 -> {
                playIdleLoop()
            }
            8 -> {
                playEating()
            }
            10 -> {
                playMedicating()
            }
            9 -> {
                playFeeding()
            }
            11 -> {
                playPlaying()
            }
            92 -> {
                playSpecial()
            }
            93 -> {
                playOutro()
            }
            // Hides the cat; posting false also makes menuObserver drop an open CatMenuView.
            0 -> {
                ViewUtils.hide(this)
                PetHandleHelper.instance.openPetHandleView.postValue(false)
            }
        }
    }

    /**
     * Parses no new file: it replays frames 27 through catFrames − 1 of the loaded video once.
     * Example: with 100 frames, SVGARange(27, 73) covers frames 27–99.
     */
    private fun playOutro() {
        petLocalState = 93
        imageView.setClearsAfterStop(false)
        imageView.setLoops(1)
        imageView.startAnimation(SVGARange(27, catFrames - 27))
    }

    /**
     * The SVGA view keeps its content after detaching. Motion changes are applied here and then
     * passed to the host, which must be a MainActivity.
     */
    override fun initViews() {
        super.initViews()
        imageView.setClearsAfterDetached(false)
        addSvgaImage(imageView)
        motionObserver = Observer {
            if (null != it) {
                applyState(it, null)
                (context as MainActivity).onPetMotionChanged(it)
            }
        }
        PetState.instance.mCatMotionLiveData.observe(context as FragmentActivity, motionObserver)
        // Any value emitted by openPetHandleView removes the topmost root child, but only if it is
        // a CatMenuView.
        menuObserver = Observer {
            (rootView as ViewGroup).let { gp ->
                if (gp.childCount > 0 && gp.getChildAt(gp.childCount - 1) != null && gp.getChildAt(gp.childCount - 1) is CatMenuView) {
                    (rootView as ViewGroup).removeViewAt(gp.childCount - 1)
                }
            }
        }
        PetHandleHelper.instance.openPetHandleView.observe(context as FragmentActivity, menuObserver)
    }

    // Set in initViews, which runs in the base class's constructor: no initializer may reset them.
    private lateinit var motionObserver: Observer<Int?>
    private lateinit var menuObserver: Observer<Boolean?>

    /** The room is laid out again: this cat is replaced and stops observing. */
    override fun stopSvgaAnimations() {
        // Without these removals, the activity-scoped LiveData would keep driving a replaced cat.
        super.stopSvgaAnimations()
        PetState.instance.mCatMotionLiveData.removeObserver(motionObserver)
        PetHandleHelper.instance.openPetHandleView.removeObserver(menuObserver)
    }

    /**
     * The motion goes through the LiveData, so the observer applies it as state 92.
     */
    override fun reportPress() {
        super.reportPress()
        PetState.instance.setPetMotion(92)
    }

    /**
     * Valid only because createItemView returns an SVGAImageView.
     */
    private val imageView: SVGAImageView
        get() = itemView as SVGAImageView

    /**
     * The callback and loaded listener are set again on every bind.
     */
    override fun onDressBound(dress: DressBean) {
        super.onDressBound(dress)
        imageView.setSVGACallback(svgaCallBack)
        imageView.setISVGALoadedListener(object : ISVGALoadedListener {
            override fun onLoaded(videoItem: SVGAVideoEntity) {
                catFrames = videoItem.frames
                // Starts the first frame range of each state that uses auto play off; the numbers
                // match the end frames that onStep checks. State 6 loops the whole file.
                when (petLocalState) {
                    1 -> {
                        imageView.setAutoPlay(false)
                        imageView.setLoops(1)
                        imageView.startAnimation(SVGARange(0, 42), false)
                    }
                    3 -> {
                        imageView.setAutoPlay(false)
                        imageView.setLoops(1)
                        imageView.startAnimation(SVGARange(0, 42), false)
                    }
                    8 -> {
                        imageView.setAutoPlay(false)
                        imageView.setLoops(1)
                        imageView.startAnimation(SVGARange(0, 59), false)
                    }
                    9 -> {
                        imageView.setAutoPlay(false)
                        imageView.setLoops(1)
                        imageView.startAnimation(SVGARange(0, 38), false)
                    }
                    6 -> {
                        imageView.setAutoPlay(false)
                        imageView.setLoops(0)
                        imageView.startAnimation(SVGARange(0, catFrames), false)
                    }
                    92 -> {
                        imageView.setAutoPlay(false)
                        imageView.setLoops(1)
                        imageView.startAnimation(SVGARange(0, 27), false)
                    }
                    10 -> {
                        imageView.setAutoPlay(false)
                        imageView.setLoops(1)
                        imageView.startAnimation(SVGARange(0, catFrames), false)
                    }
                    11 -> {
                        imageView.setAutoPlay(false)
                        imageView.setLoops(1)
                        imageView.startAnimation(SVGARange(0, catFrames), false)
                    }
                }
            }
        })
        //状态变化或首次加载时应用状态
        if (petLocalState != dress.extra?.status ?: 0 || isFirstLoad) {
            isFirstLoad = false
            applyState(dress.extra?.status ?: 0, dress)
        }
        itemView.setOnClickListener {
            if (UserSession.isClickEffectOn()) {
                ClickEffect.play(ctx)
            }
            // The menu is placed at this view's position, adjusted by the parent's horizontal
            // scroll, and added over the whole root view.
            CatMenuView(context, atts, left - (parent as ViewGroup).scrollX, top, measuredWidth, measuredHeight).let {
                val mp = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
                (rootView as ViewGroup).addView(it, mp)
            }
            Reporter.report(2,dressItem?.extra?.status)
        }
        itemView.setOnLongClickListener { performLongClick() }

    }


    /**
     * Starts the outro; onStep returns to the base state at its last frame.
     */
    override fun onReset() {
        super.onReset()
        applyState(93, null)
    }

    override fun onStateChanged(state: Int) {

    }

    /**
     * Created on first lookup; a found view stays cached until clearViewCache is called.
     */
    private var viewCache: HashMap<Int, View>? = null
    fun clearViewCache() {
        viewCache?.clear()
    }

    fun findCachedView(id: Int): View? {
        val cache = viewCache ?: HashMap<Int, View>().also { viewCache = it }
        var view = cache[id]
        if (view == null) {
            view = super.findViewById(id)
            cache[id] = view
        }
        return view
    }

    /**
     * FIT_XY stretches the animation to the item's bounds.
     */
    override fun createItemView(): View {
        return SVGAImageView(context, atts).apply {
            scaleType = ImageView.ScaleType.FIT_XY
        }
    }
}
