package kotlinx.android.synthetic.main.activity_map_setting

import android.app.Activity
import android.view.View
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import com.solnevik.icloser.R

/**
 * iv_back is a generic id. The first view with it in the activity's hierarchy is the one returned.
 */
val Activity.iv_back: ImageView get() = findViewById(R.id.iv_back)
val Activity.cl_pair_location_allow: ConstraintLayout get() = findViewById(R.id.cl_pair_location_allow)
val Activity.cl_pair_location_deny: ConstraintLayout get() = findViewById(R.id.cl_pair_location_deny)
val Activity.iv_location_allow: ImageView get() = findViewById(R.id.iv_location_allow)
val Activity.iv_location_deny: ImageView get() = findViewById(R.id.iv_location_deny)
val Activity.tv_location_recommend: TextView get() = findViewById(R.id.tv_location_recommend)
/**
 * A ConstraintLayout Group sets the visibility of all its referenced views at layout time,
 * overriding a member's own visibility.
 */
val Activity.group_back_location: Group get() = findViewById(R.id.group_back_location)
val Activity.btn_back_location_open: CompoundButton get() = findViewById(R.id.btn_back_location_open)
val Activity.tv_back_location_recommend: TextView get() = findViewById(R.id.tv_back_location_recommend)
val Activity.group_auto: Group get() = findViewById(R.id.group_auto)
val Activity.tv_auto_set: TextView get() = findViewById(R.id.tv_auto_set)
val Activity.group_back: Group get() = findViewById(R.id.group_back)
val Activity.tv_back_set: TextView get() = findViewById(R.id.tv_back_set)
/**
 * Typed as plain View, so any widget class may sit behind these ids.
 */
val Activity.rl_leave_allow: View get() = findViewById(R.id.rl_leave_allow)
val Activity.rl_leave_deny: View get() = findViewById(R.id.rl_leave_deny)
val Activity.iv_leave_allow: ImageView get() = findViewById(R.id.iv_leave_allow)
val Activity.iv_leave_deny: ImageView get() = findViewById(R.id.iv_leave_deny)
