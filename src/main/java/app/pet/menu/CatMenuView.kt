/*
 * Shows a small pet action menu positioned against the cat's bounds given to the constructor. The
 * constructor inflates the menu as the only child and picks the visible buttons from PetState's
 * basePetState. onMeasure fixes that child at 120 by 38 dp, and onLayout centers it on the cat,
 * above or below it. A button tap starts its pet action, sends tracking events, then removes this
 * view from its parent.
 */
package app.pet.menu

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.fragment.app.FragmentActivity

import com.solnevik.icloser.R
import com.solnevik.icloser.cat.PlayWithPetActivity

import app.common.DensityUtils
import app.common.EventTracker
import app.pet.handle.PetHandleHelper
import app.pet.handle.PetState

class CatMenuView : ViewGroup, View.OnClickListener {
    /**
     * Cat bounds in pixels, read only by onLayout to place the menu child.
     */
    private val catLeft: Int
    private val catTop: Int
    private val catWidth: Int
    private val catHeight: Int

    constructor(
            context: Context,
            attributeSet: AttributeSet?,
            catLeft: Int,
            catTop: Int,
            catWidth: Int,
            catHeight: Int
    ) : super(context, attributeSet) {
        this.catLeft = catLeft
        this.catTop = catTop
        this.catWidth = catWidth
        this.catHeight = catHeight
        LayoutInflater.from(context).inflate(R.layout.cat_menu_layout, this, true)
        // Tapping this view outside the buttons closes the menu; the parent must be a ViewGroup or
        // the cast throws.
        setOnClickListener {
            val rootView: ViewGroup = parent as ViewGroup

            rootView.removeView(this)
        }
        findViewById<ImageView>(R.id.play).setOnClickListener(this)
        findViewById<ImageView>(R.id.eat).setOnClickListener(this)
        findViewById<ImageView>(R.id.game).setOnClickListener(this)
        findViewById<ImageView>(R.id.sick).setOnClickListener(this)
        // in pet states 1 and 2 only the medicine button is offered
        if (PetState.instance.basePetState == 1 || PetState.instance.basePetState == 2) {
            findViewById<ImageView>(R.id.sick).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.game).visibility = View.INVISIBLE
            // GONE drops play from the layout, while INVISIBLE keeps the space of game and eat.
            findViewById<ImageView>(R.id.play).visibility = View.GONE
            findViewById<ImageView>(R.id.eat).visibility = View.INVISIBLE
        } else {
            findViewById<ImageView>(R.id.sick).visibility = View.GONE
            findViewById<ImageView>(R.id.game).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.play).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.eat).visibility = View.VISIBLE
        }
    }

    /**
     * Sends key with a status only for basePetState 3, 4 or 5; any other state leaves status empty
     * and sends nothing.
     */
    private fun reportStatus(key: String) {
        var status: String = ""
        when (PetState.instance.basePetState) {
            3 -> status = "hunger"
            4 -> status = "sad"
            5 -> status = "happy"
        }

        if (status.isNotEmpty()) {
            EventTracker.onEvent(key, "status", status)
        }
    }

    override fun onClick(v: View?) {
        // A null view or other id matches no branch, but the menu is still removed below, as it is
        // after every click.
        when (v?.getId()) {
            R.id.game -> {
                PlayWithPetActivity.start(context as FragmentActivity, PetState.instance.basePetState)
                reportStatus("Home.Pet.PettingCat.CK")
                EventTracker.onEvent("Pet.Operation.CK", "pt", "撸猫")
            }

            R.id.eat -> {
                // action 2: feed
                PetHandleHelper.instance.fetchGoods(context, 2)
                reportStatus("Home.Pet.Feed.CK")
                EventTracker.onEvent("Pet.Operation.CK", "pt", "喂猫")
            }

            R.id.sick -> {
                // action 4: medicine
                PetHandleHelper.instance.fetchGoods(context, 4)
                // Medicine sends only the status event, with no Pet.Operation.CK event.
                reportStatus("Home.Pet.Drug.CK")
            }

            R.id.play -> {
                // action 3: toy
                PetHandleHelper.instance.fetchGoods(context, 3)
                reportStatus("Home.Pet.Plaything.CK")
                EventTracker.onEvent("Pet.Operation.CK", "pt", "玩具")
            }
        }
        val rootView: ViewGroup = parent as ViewGroup

        rootView.removeView(this)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        val child = if (childCount > 0) {
            getChildAt(0)
        } else {
            null
        }
        if (child != null) {
            // Centers the child on the cat: catLeft 100, catWidth 200 and child width 360 give 100
            // + 100 - 180 = 20.
            val left = catLeft + catWidth / 2 - child.measuredWidth / 2
            val rootView: ViewGroup = parent as ViewGroup
            // True when the cat's bottom plus 40 dp reaches the parent's last 120 dp. At density
            // 3, with catTop 1500, catHeight 300 and bottom 2200, 1920 > 1840, so the menu goes 40
            // dp above catTop at 1380.
            val ok = (catTop + catHeight + DensityUtils.dp2px(40)) > (rootView.bottom - DensityUtils.dp2px(120))
            val top = if (ok) {
                catTop - DensityUtils.dp2px(40)
            } else {
                catTop + catHeight
            }
            getChildAt(0).layout(left, top, left + child.measuredWidth, top + child.measuredHeight)
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Only a single child is measured, at exactly 120 by 38 dp, while this view keeps the size
        // super.onMeasure gives it.
        if (childCount == 1) {
            getChildAt(0).measure(MeasureSpec.makeMeasureSpec(DensityUtils.dp2px(120), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(DensityUtils.dp2px(38), MeasureSpec.EXACTLY))
        }
    }

}
