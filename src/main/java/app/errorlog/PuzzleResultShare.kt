/*
 * Builds a shareable image of a puzzle result from an off-screen layout. showShareResult inflates
 * the layout and fills in the name, steps and time from the JSON arguments. It then starts two
 * Glide loads: the avatar, circle-cropped, and the cover. Each load callback sets its own flag and
 * calls captureAndShare, which acts only once both flags are set and the dialog flag is false. It
 * then renders the detached view to a white bitmap and hands it to ShareHelper. All three flags
 * live on one lazily created shared instance and are reset at the start of every showShareResult
 * call.
 */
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
import app.common.ShareHelper
import com.solnevik.icloser.R
import com.alibaba.fastjson.JSONObject
import com.blankj.utilcode.util.ScreenUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition

class PuzzleResultShare {

    /**
     * Set only by the avatar callback; together with isCoverLoadFinish it gates captureAndShare.
     */
    private var isHeadLoadFinish = false
    private var isCoverLoadFinish = false
    /**
     * Becomes true once a bitmap has been handed to ShareHelper; while true, captureAndShare does
     * nothing until showShareResult or setShareDialogShown(false) clears it.
     */
    var isShowShareDialog = false

    fun setShareDialogShown(show: Boolean) {
        isShowShareDialog = show
    }

    fun showShareResult(context: Context, args: JSONObject) {
        isHeadLoadFinish = false
        isCoverLoadFinish = false
        isShowShareDialog = false

        // Missing string keys fall back to empty text, and getIntValue yields 0 for an absent
        // "steps".
        val avatar = args.getString("avatar") ?: ""
        val image = args.getString("image") ?: ""
        val nickName = args.getString("nickName") ?: ""
        val steps = args.getIntValue("steps")
        val time = args.getString("time") ?: ""

        val view =
            LayoutInflater.from(context).inflate(R.layout.layout_share_puzzle_result, null, false)
        // Each lazy lookup runs on first access, which is the text assignments just below.
        val headerView: ImageView by lazy { view.findViewById(R.id.iv_share_header) }
        val nameView: TextView by lazy { view.findViewById(R.id.tv_share_name) }
        val coverView: ImageView by lazy { view.findViewById(R.id.iv_cover) }
        val timeView: TextView by lazy { view.findViewById(R.id.tv_share_time) }
        val stepsView: TextView by lazy { view.findViewById(R.id.tv_steps) }

        nameView.text = nickName
        stepsView.text = steps.toString()
        timeView.text = time


        // The two loads can finish in either order; only the second callback finds both flags set
        // and produces the image. Only success is handled, so sharing waits until both loads
        // succeed.
        Glide.with(context).load(avatar).circleCrop()
            .into(object : SimpleTarget<Drawable>() {
                override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                    headerView.setImageDrawable(resource)
                    isHeadLoadFinish = true
                    captureAndShare(view, context)
                }
            })

        Glide.with(context).load(image)
            .into(object : SimpleTarget<Drawable>() {
                override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                    coverView.setImageDrawable(resource)
                    isCoverLoadFinish = true
                    captureAndShare(view, context)
                }
            })
    }

    fun captureAndShare(view: View, context: Context) {
        if (isHeadLoadFinish && isCoverLoadFinish) {
            if (!isShowShareDialog) { // 如果分享面板没有出现的话，才继续生成分享图
                // Width is fixed to ScreenUtils.getScreenWidth() and height left unbounded, so the detached view is
                // measured at its full content height for a long image.
                val widthSpec = View.MeasureSpec.makeMeasureSpec(ScreenUtils.getScreenWidth(), View.MeasureSpec.EXACTLY)
                val heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
                view.measure(widthSpec, heightSpec)
                // A detached view has zero size until laid out, and createBitmap reads view.width
                // and view.height, so this layout call must come first.
                view.layout(0, 0, view.measuredWidth, view.measuredHeight)
                val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
                bitmap?.let {
                    val canvas = Canvas(it)
                    // White is drawn first so transparent parts of the layout do not stay
                    // transparent in the shared image.
                    canvas.drawColor(Color.WHITE)
                    view.draw(canvas)
                }

                bitmap?.let {
                    ShareHelper.showShare(context, it)
                    // Clearing the flags and marking the dialog shown stops a repeated callback
                    // from sharing a second time.
                    isHeadLoadFinish = false
                    isCoverLoadFinish = false
                    isShowShareDialog = true
                }

            }
        }
    }

    companion object {
        /**
         * One lazily built instance, so every caller shares the same load and dialog flags.
         */
        val instance: PuzzleResultShare by lazy { PuzzleResultShare() }
    }
}
