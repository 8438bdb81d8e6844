package com.solnevik.icloser.cat

import android.content.Intent
import android.os.SystemClock
import android.widget.ProgressBar
import androidx.fragment.app.FragmentActivity
import app.common.ToastUtil
import app.pet.handle.PetHandleHelper
import app.pet.handle.PetPlayResultDialog
import app.pet.handle.PetState
import app.pet.menu.PetMotionListener
import com.opensource.svgaplayer.SVGAImageView
import com.solnevik.icloser.R
import com.solnevik.icloser.base.BaseActivity
import com.solnevik.icloser.view.pet.PetTouchView

/** The 和宠物玩 screen: stroking the cat fills the bar, and its face shows how the cat likes it; the end tells the result. */
class PlayWithPetActivity : BaseActivity() {
    /**
     * This is set when the activity object is built, and the play's seconds are counted from here.
     */
    private val startTime = SystemClock.elapsedRealtime()
    private var resultDialog: PetPlayResultDialog? = null

    override val getLayoutResId: Int get() = R.layout.activity_play_with_pet

    override fun initView() {
        val cat = findViewById<SVGAImageView>(R.id.iv_play_cat)
        val bar = findViewById<ProgressBar>(R.id.pb_play)
        // The state comes from the extra, or is the base state when none was passed. onReset goes
        // back to this motion.
        val idle = PetState.instance.getMotionFile(intent.getIntExtra("petState", PetState.instance.basePetState))
        cat.parserSource(idle)
        findViewById<PetTouchView>(R.id.pet_touch).setIPetTouchResultListener(object : PetMotionListener {
            override fun onProgress(progress: Int, petMotion: Int) {
                bar.progress = progress
                cat.setImageResource(
                    when (petMotion) {
                        // Any motion other than these two shows the calm face.
                        97 -> R.drawable.im_tc_kx_img_happy
                        96 -> R.drawable.im_tc_wg_img_angry
                        else -> R.drawable.im_tc_wg_img_calm
                    }
                )
            }

            override fun onMotion(petMotion: Int) = play(petMotion)

            override fun onReset() {
                bar.progress = 0
                cat.parserSource(idle)
            }
        })
    }

    override fun initData() {
    }

    /** The stroke's result goes to the server, then shows; its confirm ends the play. */
    private fun play(petMotion: Int) {
        // Elapsed time goes in whole seconds. For example, 12,500 ms after start gives 12.
        PetHandleHelper.instance.dispatchEffect(PetHandleHelper.TYPE_PLAY, petMotion, (SystemClock.elapsedRealtime() - startTime) / 1000, {
            // One dialog is kept and reused, so a later result updates it instead of stacking a
            // second dialog.
            val dialog = resultDialog ?: PetPlayResultDialog(this, petMotion) { finish() }.also { resultDialog = it }
            dialog.updateMotion(petMotion)
            dialog.show()
        }, { ToastUtil.show(it) })
    }

    companion object {
        fun start(activity: FragmentActivity, petState: Int) {
            activity.startActivity(Intent(activity, PlayWithPetActivity::class.java).putExtra("petState", petState))
        }
    }
}
