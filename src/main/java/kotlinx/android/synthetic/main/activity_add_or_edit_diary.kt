package kotlinx.android.synthetic.main.activity_add_or_edit_diary

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import com.solnevik.icloser.R

/**
 * Each property runs findViewById again on every read and caches nothing. They only resolve once a
 * layout holding these ids is the activity's content.
 */
val Activity.et_edit_diary: EditText get() = findViewById(R.id.et_edit_diary)
val Activity.ll_edit_diary_events: LinearLayout get() = findViewById(R.id.ll_edit_diary_events)
val Activity.ll_lead_second: LinearLayout get() = findViewById(R.id.ll_lead_second)
val Activity.tv_edit_diary_year: TextView get() = findViewById(R.id.tv_edit_diary_year)
val Activity.tv_edit_diary_weekend: TextView get() = findViewById(R.id.tv_edit_diary_weekend)
val Activity.tv_edit_diary_day: TextView get() = findViewById(R.id.tv_edit_diary_day)
/**
 * A generic id: findViewById returns the first match in the hierarchy, so an included layout with
 * the same id can shadow this one.
 */
val Activity.tv_title: TextView get() = findViewById(R.id.tv_title)
val Activity.tv_edit_diary_privacy_diary: TextView get() = findViewById(R.id.tv_edit_diary_privacy_diary)
val Activity.tv_edit_diary_title: TextView get() = findViewById(R.id.tv_edit_diary_title)
val Activity.tv_edit_diary_save: TextView get() = findViewById(R.id.tv_edit_diary_save)
val Activity.tv_edit_diary_close: TextView get() = findViewById(R.id.tv_edit_diary_close)
val Activity.iv_edit_diary_photo: ImageView get() = findViewById(R.id.iv_edit_diary_photo)
val Activity.iv_edit_diary_photo_error: ImageView get() = findViewById(R.id.iv_edit_diary_photo_error)
val Activity.iv_edit_diary_mood: ImageView get() = findViewById(R.id.iv_edit_diary_mood)
val Activity.iv_edit_diary_add_photo: ImageView get() = findViewById(R.id.iv_edit_diary_add_photo)
val Activity.iv_edit_diary_delete_photo: ImageView get() = findViewById(R.id.iv_edit_diary_delete_photo)
val Activity.iv_edit_diary_delete_photo_error: ImageView get() = findViewById(R.id.iv_edit_diary_delete_photo_error)
val Activity.iv_lead_first: ImageView get() = findViewById(R.id.iv_lead_first)
val Activity.rv_pic: RecyclerView get() = findViewById(R.id.rv_pic)
/**
 * The property types must match the classes the layout declares for these ids, or the read fails
 * with a ClassCastException.
 */
val Activity.cl_edit_diary_layout: ConstraintLayout get() = findViewById(R.id.cl_edit_diary_layout)
val Activity.cl_edit_diary_content: ConstraintLayout get() = findViewById(R.id.cl_edit_diary_content)
val Activity.cl_lead_first: ConstraintLayout get() = findViewById(R.id.cl_lead_first)
val Activity.cl_lead_second: ConstraintLayout get() = findViewById(R.id.cl_lead_second)
val Activity.sv_edit_diary_content: NestedScrollView get() = findViewById(R.id.sv_edit_diary_content)
val Activity.view_mood: View get() = findViewById(R.id.view_mood)
