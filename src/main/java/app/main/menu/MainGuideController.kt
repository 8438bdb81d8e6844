/*
 * Runs a two-step onboarding overlay on MainActivity, gated by the Hawk flag "first_guide_enable".
 * setupGuide shows a pulsing pointer beside the third item of the first menu row. The first tap on
 * the overlay moves the pointer to the photo inside MainDressView. The second tap hides the
 * overlay and writes the flag, so showFirstGuide skips the guide from then on.
 */
package app.main.menu

import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout

import com.orhanobut.hawk.Hawk
import com.solnevik.icloser.R
import com.solnevik.icloser.activity.MainActivity
import com.solnevik.icloser.view.MainDressView
import com.solnevik.icloser.view.main.MainMenuView

import app.common.DensityUtils

class MainGuideController(val activity: MainActivity) {
    fun setupGuide() {
        // Posting to bg_view waits for layout, so the screen positions and heights read below are
        // measured values.
        activity.findViewById<MainDressView>(R.id.bg_view).post {
            val guideGroup = activity.findViewById<FrameLayout>(R.id.guide_group)
            guideGroup.visibility = View.VISIBLE
            val pos = IntArray(2)
            val childAt =
                activity.findViewById<MainMenuView>(R.id.menu_view).findViewById<LinearLayout>(R.id.menu_first)
                    .getChildAt(2)
            childAt.findViewById<ImageView>(R.id.item_icon).getLocationOnScreen(pos)
            val bottomGuide = activity.findViewById<FrameLayout>(R.id.bottom_guide)
            bottomGuide.visibility = View.VISIBLE
            val lp = bottomGuide.layoutParams as ViewGroup.MarginLayoutParams
            // The icon's screen x is used directly as the right margin.
            lp.rightMargin = pos[0]
            lp.bottomMargin =
                activity.findViewById<MainDressView>(R.id.bg_view).height - pos[1] - DensityUtils.dp2px(10)
            bottomGuide.layoutParams = lp
            val guideAnim = AnimationUtils.loadAnimation(activity, R.anim.anim_guide)
            guideAnim.repeatCount = Animation.INFINITE
            guideAnim.repeatMode = Animation.REVERSE
            bottomGuide.findViewById<ImageView>(R.id.bottom_guide_anim).startAnimation(guideAnim)
        }
        activity.findViewById<FrameLayout>(R.id.guide_group).setOnClickListener {
            val bottomGuide = activity.findViewById<FrameLayout>(R.id.bottom_guide)
            // A visible bottom guide means this is the first tap, so the guide moves on to the
            // photo step.
            if (bottomGuide.visibility == View.VISIBLE) {
                bottomGuide.visibility = View.GONE
                bottomGuide.findViewById<ImageView>(R.id.bottom_guide_anim).clearAnimation()
                val photoGuide = activity.findViewById<FrameLayout>(R.id.photo_guide)
                photoGuide.visibility = View.VISIBLE
                val pos = IntArray(2)
                activity.findViewById<MainDressView>(R.id.bg_view).getPhotoLocation(pos)
                // (-1, -1) means there is no photo to point at
                if (pos[0] == -1 && pos[1] == -1) {
                    activity.findViewById<FrameLayout>(R.id.guide_group).visibility =
                        View.GONE
                    return@setOnClickListener
                }
                val lp = photoGuide.layoutParams as ViewGroup.MarginLayoutParams
                // Both margins are measured from the right and bottom edges, using the menu width
                // and the bg height as references.
                lp.rightMargin = activity.findViewById<MainMenuView>(R.id.menu_view).width - pos[0]
                lp.bottomMargin =
                    activity.findViewById<MainDressView>(R.id.bg_view).height - pos[1]
                photoGuide.layoutParams = lp
                val guideAnim = AnimationUtils.loadAnimation(activity, R.anim.anim_guide)
                guideAnim.repeatCount = Animation.INFINITE
                guideAnim.repeatMode = Animation.REVERSE
                activity.findViewById<FrameLayout>(R.id.guide_group)
                    .findViewById<ImageView>(R.id.photo_guide_anim).startAnimation(guideAnim)
            } else {
                activity.findViewById<FrameLayout>(R.id.guide_group)
                    .findViewById<ImageView>(R.id.photo_guide_anim).clearAnimation()
                activity.findViewById<FrameLayout>(R.id.guide_group).visibility = View.GONE
                // Once this is stored, showFirstGuide stops calling setupGuide.
                Hawk.put("first_guide_enable", false)
            }
        }
    }

    fun showFirstGuide() {
        // The flag defaults to true, so the guide shows until the final tap writes false.
        if (Hawk.get("first_guide_enable", true)) {
            setupGuide()
        }
    }
}
