/*
 * Shows a dialog that summarizes a bound-history JSON record so the user can restore it by paying,
 * restore it through VIP, or close it. onCreate inflates the layout and wires the three buttons to
 * the constructor callbacks. It then calls showRecoverInfo, which reads counts from bindHistory
 * and fills text, progress bars and show/hide groups. mVipStatus is set during that pass and read
 * later by the VIP button's click. onStart sizes and centers the window and turns off cancelling
 * by back press or outside touch.
 */
package app.bulletin

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.view.Gravity
import android.view.WindowManager
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import app.common.hideViews
import app.common.showViews
import com.solnevik.icloser.R
import com.solnevik.icloser.view.HeartNewView
import com.solnevik.icloser.view.pet.PetFriendlinessView
import com.alibaba.fastjson.JSONObject
import app.ui.dialog.TransparentStatusDialog

/**
 * 付费恢复数据的弹窗
 *
 */

class RecoverDataPayDialog(
    val ctx: Context,
    val bindHistory: JSONObject,
    val price: Int? = 0,
    val pairSex: Int,
    val onPayRecover: () -> Unit,
    val onVipRecover: (Boolean) -> Unit,
    val onCancel: () -> Unit
) : TransparentStatusDialog(ctx) {

    /**
     * Starts false and is set from the record's "vip_status" in showRecoverInfo. Its value is
     * handed to onVipRecover when the VIP button is tapped.
     */
    var mVipStatus = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_dialog_recover_data_pay)
        // The pay and VIP buttons run their callback before dismissing, while the close button
        // dismisses first and then calls onCancel.
        findViewById<TextView>(R.id.tv_normal_recover).setOnClickListener {
            onPayRecover.invoke()
            dismiss()
        }
        findViewById<TextView>(R.id.tv_vip_recover).setOnClickListener {
            onVipRecover.invoke(mVipStatus)
            dismiss()
        }
        findViewById<ImageView>(R.id.iv_cancel).setOnClickListener {
            dismiss()
            onCancel.invoke()
        }
        // Runs after the listeners are attached but still inside onCreate, so mVipStatus is set
        // before any click can be handled.
        showRecoverInfo()
    }

    //显示各项信息
    private fun showRecoverInfo() {
        val avatarSelf = bindHistory.getString("avatar_self");
        val avatarOther = bindHistory.getString("avatar_other");//伴侣的头像信息
        // fastjson's getIntValue gives 0 for a missing key and getBooleanValue gives false, so
        // absent fields count as empty or non-VIP.
        val heat = bindHistory.getIntValue("heat") //热恋值
        val coin = bindHistory.getIntValue("gold") //金币
        val favorSelf = bindHistory.getIntValue("favor_self")
        val favorOther = bindHistory.getIntValue("favor_other")
        val messageNum = bindHistory.getIntValue("message_num") //消息数
        val clothNum = bindHistory.getIntValue("cloth_num")
        val furnitureNum = bindHistory.getIntValue("furniture_num")
        val petUseNum = bindHistory.getIntValue("pet_use_num")
        val diaryNum = bindHistory.getIntValue("diary_num")
        val questionNum = bindHistory.getIntValue("question_num")
        val memoNum = bindHistory.getIntValue("memo_num")
        val vipStatus = bindHistory.getBooleanValue("vip_status")
        // For VIP pairs the paid button is hidden, which leaves the VIP button and the close icon
        // as the only exits.
        if (vipStatus) {
            findViewById<TextView>(R.id.tv_pay).text = "你们的心动日常会员暂未过期，本次可免费恢复数据~"
            findViewById<TextView>(R.id.tv_normal_recover).hideViews()
            this.mVipStatus = true
        } else {
            // The price is put into the message as given, in yuan.
            findViewById<TextView>(R.id.tv_pay).text = "恢复数据需要支付${price}元，支付后所有相关数据会恢复。是否恢复？"
            mVipStatus = false
        }

        // Each bar is scaled against the largest count in its group, so the largest bar is at 100.
        // For cloth 4, furniture 2 and pet 1 the max is 4, which gives 100, 50 and 25.
        val totalAdDress = maxOfThree(clothNum, furnitureNum, petUseNum)
        val totalAdUse = maxOfThree(diaryNum, questionNum, memoNum)
        // This guard prevents division by zero. When all three counts are zero the bars keep their
        // layout defaults.
        if (totalAdDress != 0) {
            findViewById<ProgressBar>(R.id.pb_dress).setProgress((clothNum / totalAdDress.toFloat() * 100).toInt());
            findViewById<ProgressBar>(R.id.pb_furniture).setProgress(
                (furnitureNum / totalAdDress.toFloat() * 100).toInt()
            );
            findViewById<ProgressBar>(R.id.pb_pet).setProgress((petUseNum / totalAdDress.toFloat() * 100).toInt());
        }
        if (totalAdUse != 0) {
            findViewById<ProgressBar>(R.id.pb_diary).setProgress((diaryNum / totalAdUse.toFloat() * 100).toInt());
            findViewById<ProgressBar>(R.id.pb_question).setProgress((questionNum / totalAdUse.toFloat() * 100).toInt());
            findViewById<ProgressBar>(R.id.pb_sticky).setProgress((memoNum / totalAdUse.toFloat() * 100).toInt());
        }
        //热恋值
        if (heat == 0) {
            findViewById<Group>(R.id.group_heat).hideViews()
        } else {
            findViewById<Group>(R.id.group_heat).showViews()
            findViewById<HeartNewView>(R.id.heart_view).setHeartValue(heat)
        }
        //金币
        if (coin == 0) {
            findViewById<Group>(R.id.group_coin).hideViews()
        } else {
            findViewById<Group>(R.id.group_coin).showViews()
            findViewById<TextView>(R.id.tv_coin_num).text = "$coin"
        }
        //好感度
        if (favorSelf == 0 && favorOther == 0) {
            findViewById<Group>(R.id.group_favor).hideViews()
        } else {
            findViewById<Group>(R.id.group_favor).showViews()
            // Handler() binds to the calling thread's looper, here the UI thread. The friendliness
            // view is filled 500 ms later, with favorOther passed before favorSelf.
            val handler = Handler()
            handler.postDelayed({
                findViewById<PetFriendlinessView>(R.id.plv_friend).setHeads(
                    avatarSelf, avatarOther, pairSex
                )
                findViewById<PetFriendlinessView>(R.id.plv_friend).setFriendliness(favorOther, favorSelf)
            }, 500)
        }
        //消息
        if (messageNum == 0) {
            findViewById<Group>(R.id.group_msg).hideViews()
        } else {
            findViewById<Group>(R.id.group_msg).showViews()
            findViewById<TextView>(R.id.tv_msg_num).text = "$messageNum"
        }
        //衣装
        if (clothNum == 0) {
            findViewById<Group>(R.id.group_dress).hideViews()
        } else {
            findViewById<Group>(R.id.group_dress).showViews()
            findViewById<TextView>(R.id.tv_dress_num).text = "$clothNum"
        }
        //家具
        if (furnitureNum == 0) {
            findViewById<Group>(R.id.group_furniture).hideViews()
        } else {
            findViewById<Group>(R.id.group_furniture).showViews()
            findViewById<TextView>(R.id.tv_furniture_num).text = "$furnitureNum"
        }
        //宠物
        if (petUseNum == 0) {
            findViewById<Group>(R.id.group_pet).hideViews()
        } else {
            findViewById<Group>(R.id.group_pet).showViews()
            findViewById<TextView>(R.id.tv_pet_num).text = "$petUseNum"
        }
        //日记
        if (diaryNum == 0) {
            findViewById<Group>(R.id.group_diary).hideViews()
        } else {
            findViewById<Group>(R.id.group_diary).showViews()
            findViewById<TextView>(R.id.tv_diary_num).text = "$diaryNum"
        }
        //问题
        if (questionNum == 0) {
            findViewById<Group>(R.id.group_question).hideViews()
        } else {
            findViewById<Group>(R.id.group_question).showViews()
            findViewById<TextView>(R.id.tv_question_num).text = "$questionNum"
        }
        //便利贴
        if (memoNum == 0) {
            findViewById<Group>(R.id.group_sticky).hideViews()
        } else {
            findViewById<Group>(R.id.group_sticky).showViews()
            findViewById<TextView>(R.id.tv_sticky_num).text = "$memoNum"
        }
    }

    override fun onStart() {
        super.onStart()
        // window can be null, so the sizing and cancel settings all sit inside this check. params
        // is the window's own attributes object, changed in place.
        val window = window
        if (window != null) {
            val params: WindowManager.LayoutParams = window.attributes
            // The dialog takes 320/375 of the display width. Multiplying before dividing keeps
            // precision: a 1080 px width gives 345600 / 375 = 921.
            params.width = context.getSystemService(Context.WINDOW_SERVICE)
                .let { it as WindowManager }
                .defaultDisplay.width * 320 / 375
            params.height = WindowManager.LayoutParams.WRAP_CONTENT
            params.gravity = Gravity.CENTER
            params.dimAmount = 0.6f
            setCancelable(false)
            setCanceledOnTouchOutside(false)
        }
    }

    /**
     * Returns num1 unless num2 or num3 is at least as large, in which case it returns the larger
     * of those two. For (5, 2, 7) the check 5 <= 7 holds, so the result is 7. For (3, 3, 1) it
     * returns 3. For all zeros the result is 0, which callers use to skip scaling.
     */
    private fun maxOfThree(num1: Int, num2: Int, num3: Int): Int { //求三个数的最大值

        if (num1 == 0 && num2 == 0 && num3 == 0) {
            return 0
        }

        var max: Int = num1
        if (max <= num2 || max <= num3) {
            max = if (num2 > num3) num2 else num3
        }
        return max
    }
}
