package kotlinx.android.synthetic.main.activity_movie

import android.app.Activity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import chat.bottom.ChatBottomView
import com.solnevik.icloser.R
import com.solnevik.icloser.im.view.MsgRecyclerView
import com.solnevik.icloser.movie.view.ControlTouchView
import com.solnevik.icloser.movie.view.MovieVideoPlayer

val Activity.iv_back_arrow_movie: ImageView get() = findViewById(R.id.iv_back_arrow_movie)
val Activity.tv_title_movie: TextView get() = findViewById(R.id.tv_title_movie)
val Activity.iv_more_movie: ImageView get() = findViewById(R.id.iv_more_movie)
/**
 * The cast to these custom classes happens on read. The layout must declare them under these ids.
 */
val Activity.v_movie_view: MovieVideoPlayer get() = findViewById(R.id.v_movie_view)
val Activity.control_view: ControlTouchView get() = findViewById(R.id.control_view)
val Activity.layout_invite_other: LinearLayout get() = findViewById(R.id.layout_invite_other)
val Activity.iv_head_self: ImageView get() = findViewById(R.id.iv_head_self)
val Activity.tv_name_self: TextView get() = findViewById(R.id.tv_name_self)
val Activity.tv_invite_other: TextView get() = findViewById(R.id.tv_invite_other)
val Activity.rv_chat: MsgRecyclerView get() = findViewById(R.id.rv_chat)
val Activity.cbv_chat: ChatBottomView get() = findViewById(R.id.cbv_chat)
