package com.solnevik.icloser.movie

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.dlna.playback.PlaybackState
import app.shared.common.db.MovieHistoryRepository
import closer.server.TestServer
import com.solnevik.icloser.R
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MovieSearchHistoryTest {

    /**
     * A fresh search page each call. A second one shows the history as it was saved.
     */
    private fun searchPage() = Robolectric.buildActivity(MovieSearchNewActivity::class.java).setup().get()

    /**
     * Every child must be a TextView, or the cast fails.
     */
    private fun ViewGroup.texts() = (0 until childCount).map { (getChildAt(it) as TextView).text.toString() }

    @Test
    fun aRecommendedMovieIsSearchedKeptInTheHistoryAndDeletedFromIt() {
        TestServer.signIn("search-me")
        val page = searchPage()
        val recommended = page.findViewById<ViewGroup>(R.id.list_search_recommend)

        // The second recommended title is expected to be "怦然心动". The result page loads a Baidu
        // video search with the word left unencoded.
        recommended.getChildAt(1).performClick()
        val result = Robolectric.buildActivity(MovieSearchResultActivity::class.java, shadowOf(page).nextStartedActivity).setup().get()
        assertEquals("https://m.baidu.com/sf/vsearch?pd=video&atn=index&word=怦然心动&tn=vsearch", shadowOf(result.findViewById<android.webkit.WebView>(R.id.webview)).lastLoadedUrl)

        val again = searchPage()
        val history = again.findViewById<ViewGroup>(R.id.list_search_history)
        TestServer.awaitMain { history.texts().contains("怦然心动") }
        // In delete mode each history label gains " ×", and tapping it removes that entry.
        again.findViewById<View>(R.id.btn_search_history_delete).performClick()
        history.getChildAt(history.texts().indexOf("怦然心动 ×")).performClick()
        // When the last entry is gone the history section is hidden and the repository is empty.
        TestServer.awaitMain { again.findViewById<View>(R.id.rl_movie_search_history).visibility == View.GONE }
        assertEquals(emptyList<String>(), runBlocking { MovieHistoryRepository.getInstance().getSearchHistoryList() }!!.map { it.searchContent })
    }

    @Test
    fun aPictureFailingInsideTheSearchPageShowsNoErrorOverIt() {
        val page = searchPage()
        val web = page.findViewById<android.webkit.WebView>(R.id.webview)
        // A sub-resource request (isForMainFrame is false), passed with a null error.
        val picture = object : android.webkit.WebResourceRequest {
            override fun getUrl() = android.net.Uri.parse("http://127.0.0.1/a.png")
            override fun isForMainFrame() = false
            override fun isRedirect() = false
            override fun hasGesture() = false
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }
        shadowOf(web).webViewClient.onReceivedError(web, picture, null)
        // An error in a sub-resource must not show the page's error view.
        assertEquals(false, page.findViewById<View>(R.id.view_error).visibility == View.VISIBLE)
    }

    @Test
    fun aVideoPlayedIsListedAndPlaysAgainFromTheHistory() {
        // Saved straight into the repository, with no sign-in.
        runBlocking { MovieHistoryRepository.getInstance().savePlayHistory("她选的", "http://127.0.0.1/b.mp4") }
        val page = searchPage()
        val played = page.findViewById<RecyclerView>(R.id.list_play_history)
        TestServer.awaitMain { (played as ViewGroup).texts().contains("她选的") }
        played.getChildAt(played.texts().indexOf("她选的")).performClick()
        Robolectric.buildActivity(MovieSearchResultActivity::class.java, shadowOf(page).nextStartedActivity).setup()
        TestServer.awaitMain { PlaybackState.instance.getMediaInfo()?.url == "http://127.0.0.1/b.mp4" }
        // PlaybackState is a shared instance; it is reset so that later tests start without media.
        PlaybackState.instance.reset()

        // a tap at a time, each drawn before the next, as a finger does
        for (id in listOf(R.id.fl_play_history_delete, R.id.btn_movie_del_all, R.id.btn_movie_del_sure)) {
            page.findViewById<View>(id).performClick()
            // Waits until the list has re-laid out before the next tap, so each button is already
            // shown when it is clicked.
            TestServer.awaitMain { !page.findViewById<View>(R.id.list_play_history).isLayoutRequested }
        }
        TestServer.awaitMain { page.findViewById<View>(R.id.rl_movie_play_history).visibility == View.GONE }
        assertEquals(0, runBlocking { MovieHistoryRepository.getInstance().getPlayHistoryList() }!!.size)
    }
}
