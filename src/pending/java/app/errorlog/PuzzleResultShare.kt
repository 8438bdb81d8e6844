package app.errorlog

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.common.DensityUtils
import app.common.ShareHelper
import com.solnevik.icloser.R
import h.i.a.c.b1

class PuzzleResultShare {

    private var isHeadLoadFinish = false
    private var isCoverLoadFinish = false
    var isShowShareDialog = false

    fun setShareDialogShown(show: Boolean) {
        isShowShareDialog = show
    }

    fun showShareResult(context: Context, args: h.b.a.e) {
        // Resets all state so a new share waits for both of its own images, even if an earlier
        // dialog was shown.
        isHeadLoadFinish = false
        isCoverLoadFinish = false
        isShowShareDialog = false

        val avatar = args.C0("avatar") ?: ""
        val image = args.C0("image") ?: ""
        val nickName = args.C0("nickName") ?: ""
        val steps = args.s0("steps")
        val time = args.C0("time") ?: ""

        val view =
            LayoutInflater.from(context).inflate(R.layout.layout_share_puzzle_result, null, false)
        val headerView: ImageView by lazy { view.findViewById(R.id.iv_share_header) }
        val nameView: TextView by lazy { view.findViewById(R.id.tv_share_name) }
        val coverView: ImageView by lazy { view.findViewById(R.id.iv_cover) }
        val timeView: TextView by lazy { view.findViewById(R.id.tv_share_time) }
        val stepsView: TextView by lazy { view.findViewById(R.id.tv_steps) }

        nameView.text = nickName
        stepsView.text = steps.toString()
        timeView.text = time


        h.j.a.b.C(context).a(avatar).n()
            .i1(object : h.j.a.u.l.n<Drawable>() {
                override fun onResourceReady(resource: Drawable, transition: h.j.a.u.m.f<in Drawable>?) {
                    headerView.setImageDrawable(resource)
                    isHeadLoadFinish = true
                    captureAndShare(view, context)
                }
            })

        // built but not applied to the cover request
        val options: h.j.a.u.h = h.j.a.u.h.U0(h.j.a.q.r.d.e0(DensityUtils.dp2px(3)))

        h.j.a.b.C(context).a(image)
            .i1(object : h.j.a.u.l.n<Drawable>() {
                override fun onResourceReady(resource: Drawable, transition: h.j.a.u.m.f<in Drawable>?) {
                    coverView.setImageDrawable(resource)
                    isCoverLoadFinish = true
                    captureAndShare(view, context)
                }
            })
    }

    fun captureAndShare(view: View, context: Context) {
        // Both image callbacks call this, so capture runs only after the second of the avatar and
        // cover loads finishes, in whichever order they arrive.
        if (isHeadLoadFinish && isCoverLoadFinish) {
            // The flag is set after a share, so a late or repeated callback cannot open a second
            // share for the same result.
            if (!isShowShareDialog) { // 如果分享面板没有出现的话，才继续生成分享图
                // Width is fixed to b1.g() and height left unbounded, so the detached view is
                // measured at its full content height for a long image.
                val widthSpec = View.MeasureSpec.makeMeasureSpec(b1.g(), View.MeasureSpec.EXACTLY)
                val heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
                view.measure(widthSpec, heightSpec)
                // The view was inflated without a parent and never attached, so it has no size
                // until it is laid out by hand here.
                view.layout(0, 0, view.measuredWidth, view.measuredHeight)
                val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
                bitmap?.let {
                    val canvas = Canvas(it)
                    // The white fill keeps transparent areas of the layout from showing as black
                    // in the shared image.
                    canvas.drawColor(Color.WHITE)
                    view.draw(canvas)
                }

                bitmap?.let {
                    ShareHelper.shareImage(context = context, bitmap = it, isLongMode = true)
                    // Clearing both load flags stops the capture from running again until a new
                    // showShareResult reloads both images.
                    isHeadLoadFinish = false
                    isCoverLoadFinish = false
                    isShowShareDialog = true
                }

            }
        }
    }

    companion object {
        val instance: PuzzleResultShare by lazy { PuzzleResultShare() }
    }
}
