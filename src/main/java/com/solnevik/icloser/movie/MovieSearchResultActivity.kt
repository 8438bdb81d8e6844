package com.solnevik.icloser.movie

import android.view.View
import android.widget.EditText
import app.dlna.playback.PlaybackState
import app.shared.common.db.MovieHistoryRepository
import app.shared.common.util.launchWithDelayIO
import com.solnevik.icloser.R
import com.solnevik.icloser.dlna.center.DlnaMediaModel
import kotlinx.coroutines.GlobalScope

/**
 * The search page's result for a word of its history or a recommended movie ("searchWord": a word is
 * searched and kept, a link opened), or a played video again ("watchUrl": it plays in the room).
 */
class MovieSearchResultActivity : MovieSearchNewActivity() {

    override fun initView() {
        super.initView()
        findViewById<View>(R.id.fl_search_fragment).visibility = View.GONE
        // A watchUrl takes precedence over searchWord. The video is handed to PlaybackState and
        // the page closes without searching.
        intent.getStringExtra("watchUrl")?.let { url ->
            PlaybackState.instance.setMediaInfo(DlnaMediaModel().apply { this.url = url })
            return finish()
        }
        val word = intent.getStringExtra("searchWord") ?: return
        // A word starting with "http" is opened in the web view and is neither saved nor searched.
        if (word.startsWith("http")) return findViewById<android.webkit.WebView>(R.id.webview).loadUrl(word)
        GlobalScope.launchWithDelayIO { MovieHistoryRepository.getInstance().saveSearchWord(word) }
        findViewById<EditText>(R.id.edit_search).setText(word)
        // Runs the search as if the button were tapped, so the text must be set first.
        findViewById<View>(R.id.tv_search).performClick()
    }
}
