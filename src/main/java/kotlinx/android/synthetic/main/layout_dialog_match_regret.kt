package kotlinx.android.synthetic.main.layout_dialog_match_regret

import android.app.Dialog
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import com.solnevik.icloser.R
import com.solnevik.icloser.view.HeartNewView
import com.solnevik.icloser.view.pet.PetFriendlinessView

/**
 * Each Group sets the visibility of all its referenced views together.
 */
val Dialog.group_coin: Group get() = findViewById(R.id.group_coin)
val Dialog.group_diary: Group get() = findViewById(R.id.group_diary)
val Dialog.group_dress: Group get() = findViewById(R.id.group_dress)
val Dialog.group_favor: Group get() = findViewById(R.id.group_favor)
val Dialog.group_furniture: Group get() = findViewById(R.id.group_furniture)
val Dialog.group_heat: Group get() = findViewById(R.id.group_heat)
val Dialog.group_msg: Group get() = findViewById(R.id.group_msg)
val Dialog.group_pet: Group get() = findViewById(R.id.group_pet)
val Dialog.group_question: Group get() = findViewById(R.id.group_question)
val Dialog.group_sticky: Group get() = findViewById(R.id.group_sticky)
val Dialog.iv_regret_pair_head: ImageView get() = findViewById(R.id.iv_regret_pair_head)
val Dialog.iv_regret_self_head: ImageView get() = findViewById(R.id.iv_regret_self_head)
/**
 * Plain ProgressBar lookups. Each read repeats findViewById on the dialog's content.
 */
val Dialog.pb_diary: ProgressBar get() = findViewById(R.id.pb_diary)
val Dialog.pb_dress: ProgressBar get() = findViewById(R.id.pb_dress)
val Dialog.pb_furniture: ProgressBar get() = findViewById(R.id.pb_furniture)
val Dialog.pb_pet: ProgressBar get() = findViewById(R.id.pb_pet)
val Dialog.pb_question: ProgressBar get() = findViewById(R.id.pb_question)
val Dialog.pb_sticky: ProgressBar get() = findViewById(R.id.pb_sticky)
val Dialog.tv_coin_num: TextView get() = findViewById(R.id.tv_coin_num)
val Dialog.tv_continue_match: TextView get() = findViewById(R.id.tv_continue_match)
val Dialog.tv_diary_num: TextView get() = findViewById(R.id.tv_diary_num)
val Dialog.tv_dress_num: TextView get() = findViewById(R.id.tv_dress_num)
val Dialog.tv_furniture_num: TextView get() = findViewById(R.id.tv_furniture_num)
val Dialog.tv_match_time: TextView get() = findViewById(R.id.tv_match_time)
val Dialog.tv_msg_num: TextView get() = findViewById(R.id.tv_msg_num)
val Dialog.tv_pet_num: TextView get() = findViewById(R.id.tv_pet_num)
val Dialog.tv_question_num: TextView get() = findViewById(R.id.tv_question_num)
val Dialog.tv_recover_data: TextView get() = findViewById(R.id.tv_recover_data)
val Dialog.tv_sticky_num: TextView get() = findViewById(R.id.tv_sticky_num)
/**
 * These two are cast to custom view classes on read. The layout must use those classes under these
 * ids.
 */
val Dialog.heart_view: HeartNewView get() = findViewById(R.id.heart_view)
val Dialog.plv_friendliness: PetFriendlinessView get() = findViewById(R.id.plv_friendliness)
