package app.shared.common.db

import com.solnevik.icloser.bean.MovieHistoryBean
import com.solnevik.icloser.bean.MovieSearchHistoryBean
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** The search page's history: the words searched and the videos played, newest first (call off the main thread). */
class MovieHistoryRepository private constructor() {

    private val searchDao get() = MovieHistoryDataBase.instance.searchHistoryDao()
    private val playDao get() = MovieHistoryDataBase.instance.playHistoryDao()

    /** Keeps the word once: a word searched again moves to the front. */
    suspend fun saveSearchWord(word: String?) {
        // Null, empty or blank words are not kept.
        if (word.isNullOrBlank()) return
        val now = System.currentTimeMillis()
        // Only the first match is reused and updated; any other matches stay as they are.
        val known = searchDao.findBySearchContent(word).firstOrNull()
        val bean = known ?: MovieSearchHistoryBean().apply { searchContent = word }
        bean.timeStamp = now
        // The shown time has whole minutes only; timeStamp holds the full milliseconds.
        bean.searchTime = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(Date(now))
        if (known == null) searchDao.insert(bean) else searchDao.update(bean)
    }

    suspend fun getSearchHistoryList(): MutableList<MovieSearchHistoryBean>? = searchDao.getAll().filterNotNull().toMutableList()

    suspend fun deleteSearchHistory(item: MovieSearchHistoryBean) = searchDao.delete(item)

    /** Keeps a played video once: played again it moves to the front. */
    suspend fun savePlayHistory(title: String?, url: String?) {
        // Without a URL nothing is kept; a missing title is stored as empty text, so a later play
        // with no title matches it.
        if (url.isNullOrEmpty()) return
        val name = title ?: ""
        val known = playDao.findByTitleAndUrl(name, url).firstOrNull()
        val bean = known ?: MovieHistoryBean().apply { this.title = name; playUrl = url }
        bean.timeStamp = System.currentTimeMillis()
        if (known == null) playDao.insert(bean) else playDao.update(bean)
    }

    /** The last five videos played. */
    suspend fun getPlayHistoryList(): MutableList<MovieHistoryBean>? = playDao.getAll().filterNotNull().take(5).toMutableList()

    suspend fun deletePlayHistory(item: MovieHistoryBean) = playDao.delete(item)

    companion object {
        // One shared instance, made on first call; Kotlin's lazy is synchronized by default.
        private val repository by lazy { MovieHistoryRepository() }

        fun getInstance() = repository
    }
}
