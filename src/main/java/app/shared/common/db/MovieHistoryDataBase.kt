package app.shared.common.db

import androidx.room.Room
import androidx.room.RoomDatabase
import app.data.dao.MovieHistoryDao
import app.data.dao.MovieSearchHistoryDao
import com.solnevik.icloser.CloserApp

/** The movie search page's database: the searched words and the played videos; Room finds MovieHistoryDataBase_Impl beside it. */
abstract class MovieHistoryDataBase : RoomDatabase() {

    abstract fun searchHistoryDao(): MovieSearchHistoryDao

    abstract fun playHistoryDao(): MovieHistoryDao

    companion object {
        /**
         * Built once on first use from the application context, which must be set by then; the
         * file is movie_history.db.
         */
        val instance: MovieHistoryDataBase by lazy {
            Room.databaseBuilder(CloserApp.context!!, MovieHistoryDataBase::class.java, "movie_history.db").build()
        }
    }
}
