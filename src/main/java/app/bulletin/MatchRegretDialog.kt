/*
 * Shows a summary of a past pairing, read from a JSON object, in a fixed-size modal dialog with
 * two buttons. Each button runs its own callback and then dismisses the dialog. onCreate wires
 * both buttons and then fills every view through refreshViews. refreshViews formats the two times
 * and scales each group of progress bars against that group's largest count. It also hides any
 * statistic block whose count is zero. onStart sizes and centers the window and blocks every other
 * way of closing the dialog.
 */
package app.bulletin

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.view.Gravity
import android.view.WindowManager
import app.common.UserSession
import app.common.ViewUtils
import app.common.load
import app.ui.dialog.TransparentStatusDialog
import com.solnevik.icloser.R
import com.alibaba.fastjson.JSONObject
import kotlinx.android.synthetic.main.layout_dialog_match_regret.*

class MatchRegretDialog(val ctx: Context,
                        private val pairSex: Int,
                        val bindHistory: JSONObject,
                        private val onContinueMatch: () -> Unit,
                        private val onRecoverData: () -> Unit) : TransparentStatusDialog(ctx) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_dialog_match_regret)

        // The callback runs before dismiss, so the caller's action starts while the dialog is
        // still showing.
        tv_continue_match.setOnClickListener {
            onContinueMatch.invoke()
            dismiss()
        }
        tv_recover_data.setOnClickListener {
            onRecoverData.invoke()
            dismiss()
        }
        refreshViews()
    }

    override fun onStart() {
        super.onStart()
        window?.let { window->
            val params = window.attributes
            val display = (context.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay
            // width is 336/375 of the screen, height keeps the 339:586 ratio
            params.width=display.width*336/375
            // For a display 375 px wide, width is 336 and height is 336*586/339 = 580, because
            // integer division truncates.
            params.height=params.width*586/339
            params.gravity= Gravity.CENTER
            params.dimAmount=0.6f
            // With back-press and outside taps disabled, the dialog can only close through one of
            // the two buttons.
            setCancelable(false)
            setCanceledOnTouchOutside(false)
        }
    }

    private fun refreshViews(){
        val avatarSelf = bindHistory.getString("avatar_self")
        val avatarOther= bindHistory.getString("avatar_other")
        var strStartTime= bindHistory.getString("start_time")
        var strEdtTime= bindHistory.getString("end_time")
        // getIntValue gives a plain Int, so every count below reads as 0 when its key is absent. A
        // zero count hides its block further down.
        val warmValue= bindHistory.getIntValue("heat")
        val coinValue= bindHistory.getIntValue("gold")
        val dogFriendSelf= bindHistory.getIntValue("favor_self")
        val dogFriendOther= bindHistory.getIntValue("favor_other")
        val msgValue= bindHistory.getIntValue("message_num")
        val dressValue= bindHistory.getIntValue("cloth_num")
        val furnitureValue= bindHistory.getIntValue("furniture_num")
        val petUseValue= bindHistory.getIntValue("pet_use_num")
        val diaryValue= bindHistory.getIntValue("diary_num")
        val questionValue= bindHistory.getIntValue("question_num")
        val stickyValue= bindHistory.getIntValue("memo_num")

        val user = UserSession.getMainBean()
        user?.let {
            // The placeholder avatar follows the signed-in user's sex. 1 selects the boy image and
            // anything else the girl image. If there is no session user, this avatar is not loaded
            // at all.
            iv_regret_self_head.load(avatarSelf,if(it.getSexSelf()==1) R.drawable.default_boy else R.drawable.default_girl, isCircle = true)
        }
        iv_regret_pair_head.load(avatarOther,if(pairSex==1) R.drawable.default_boy else R.drawable.default_girl, isCircle = true)
        // Keeps only the text before the first "T", which drops the time-of-day part. A value
        // without "T" becomes an empty string.
        strStartTime = if(strStartTime.contains("T")) strStartTime.split("T")[0] else ""
        strEdtTime = if(strEdtTime.contains("T")) strEdtTime.split("T")[0] else ""
        tv_match_time.text = "从${strStartTime}开始，在${strEdtTime}结束..."
        // Each group of three bars shares one maximum, so the bars show counts relative to each
        // other. With dress 4, furniture 2 and pet 0, the max is 4 and the bars become 100, 50 and
        // 0.
        val maxDress = maxValue(dressValue, furnitureValue, petUseValue)
        val maxLuxury = maxValue(diaryValue, questionValue, stickyValue)
        // This check prevents dividing by zero. When a group's counts are all zero, its bars keep
        // their layout defaults.
        if(maxDress!=0) {
            pb_dress.progress = (dressValue.toFloat()/maxDress*100).toInt()
            pb_furniture.progress = (furnitureValue.toFloat() / maxDress * 100).toInt()
            pb_pet.progress = (petUseValue.toFloat() / maxDress * 100).toInt()
        }
        if(maxLuxury != 0) {
            pb_diary.progress = (diaryValue.toFloat()/maxLuxury*100).toInt()
            pb_question.progress = (questionValue.toFloat()/maxLuxury*100).toInt()
            pb_sticky.progress = (stickyValue.toFloat()/maxLuxury*100).toInt()
        }

        if (warmValue == 0) {
            ViewUtils.hide(group_heat)
        } else {
            ViewUtils.show(group_heat)
            heart_view.setHeartValue(warmValue)
        }

        if (coinValue == 0) {
            ViewUtils.hide(group_coin)
        } else {
            ViewUtils.show(group_coin)
            tv_coin_num.text = coinValue.toString()
        }

        if (dogFriendSelf == 0 && dogFriendOther == 0) {
            ViewUtils.hide(group_favor)
        } else {
            ViewUtils.show(group_favor)
            // The Handler is tied to the looper of the thread running onCreate. The friendliness
            // view is filled 500 ms later, with the other user's value passed first and the user's
            // own value second.
            Handler().postDelayed({
                plv_friendliness.setHeads(avatarSelf, avatarOther,pairSex)
                plv_friendliness.setFriendliness(dogFriendOther, dogFriendSelf)
            }, 500)
        }
        if (msgValue == 0) {
            ViewUtils.hide(group_msg)
        } else {
            ViewUtils.show(group_msg)
            tv_msg_num.text = msgValue.toString()
        }


        if (dressValue == 0) {
            ViewUtils.hide(group_dress)
        } else {
            ViewUtils.show(group_dress)
            tv_dress_num.text = dressValue.toString()
        }
        if (furnitureValue == 0) {
            ViewUtils.hide(group_furniture)
        } else {
            ViewUtils.show(group_furniture)
            tv_furniture_num.text = furnitureValue.toString()
        }
        if (petUseValue == 0) {
            ViewUtils.hide(group_pet)
        } else {
            ViewUtils.show(group_pet)
            tv_pet_num.text = petUseValue.toString()
        }
        if (diaryValue == 0) {
            ViewUtils.hide(group_diary)
        } else {
            ViewUtils.show(group_diary)
            tv_diary_num.text = diaryValue.toString()
        }
        if (questionValue == 0) {
            ViewUtils.hide(group_question)
        } else {
            ViewUtils.show(group_question)
            tv_question_num.text = questionValue.toString()
        }
        if (stickyValue == 0) {
            ViewUtils.hide(group_sticky)
        } else {
            ViewUtils.show(group_sticky)
            tv_sticky_num.text = stickyValue.toString()
        }
    }

    // Returns 0 when all three inputs are zero, and otherwise the largest of the three. For
    // example, (3, 7, 5) gives 7. Ties keep the earlier value, which is equal anyway.
    private fun maxValue(dressNum: Int, furnitureNum: Int, petUseNum: Int): Int {
        var maxValue = 0
        if (dressNum == 0 && furnitureNum == 0 && petUseNum == 0) return maxValue
        maxValue = dressNum
        maxValue = if (maxValue > furnitureNum)
            maxValue else furnitureNum
        maxValue = if (maxValue > petUseNum)
            maxValue else petUseNum
        return maxValue
    }
}
