package kotlinx.android.synthetic.main.activity_movie_search_new

import android.app.Activity
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import com.solnevik.icloser.R

/**
 * Looked up anew on every read. Only valid after this layout is the activity's content.
 */
val Activity.webview: WebView get() = findViewById(R.id.webview)
val Activity.view_error: View get() = findViewById(R.id.view_error)
val Activity.error_view_tv: TextView get() = findViewById(R.id.error_view_tv)
val Activity.tv_search: TextView get() = findViewById(R.id.tv_search)
val Activity.edit_search: EditText get() = findViewById(R.id.edit_search)
val Activity.actionbar_back: View get() = findViewById(R.id.actionbar_back)
