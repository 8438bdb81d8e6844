/*
 * Stores and reads rows of the `tb_movie_search_history` table for MovieSearchHistoryBean objects,
 * using Room's suspend-function support: every public method takes a Kotlin Continuation and
 * returns Object, so callers from Kotlin see them as suspend calls. The constructor builds three
 * statement adapters for insert, delete and update, all bound to the same RoomDatabase. The write
 * methods hand the database to CoroutinesRoom.execute with a transaction flag and wrap each
 * adapter call in begin/set-successful/end. The two queries prepare a RoomSQLiteQuery on the
 * calling thread, run it inside the callable, and map each cursor row onto a new bean.
 */
package app.data.dao;

import android.database.Cursor;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.solnevik.icloser.bean.MovieSearchHistoryBean;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

public final class MovieSearchHistoryDaoImpl implements MovieSearchHistoryDao {
  private final RoomDatabase __db;

  /**
   * Shared by insert only; the adapter reuses its compiled statement across calls on the same
   * database.
   */
  private final EntityInsertionAdapter<MovieSearchHistoryBean> __insertionAdapterOfMovieSearchHistoryBean;

  private final EntityDeletionOrUpdateAdapter<MovieSearchHistoryBean> __deletionAdapterOfMovieSearchHistoryBean;

  private final EntityDeletionOrUpdateAdapter<MovieSearchHistoryBean> __updateAdapterOfMovieSearchHistoryBean;

  public MovieSearchHistoryDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfMovieSearchHistoryBean = new EntityInsertionAdapter<MovieSearchHistoryBean>(__db) {
      @Override
      public String createQuery() {
        // nullif turns an id of 0 into NULL, so a bean whose id is still 0 is inserted without an
        // explicit key value; OR ABORT makes a constraint conflict abort the statement and raise
        // an exception instead of replacing the row.
        return "INSERT OR ABORT INTO `tb_movie_search_history` (`id`,`timeStamp`,`searchTime`,`searchContent`,`searchUrl`) VALUES (nullif(?, 0),?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MovieSearchHistoryBean value) {
        // Placeholders follow the column list above, in order: id, timeStamp, then the three text
        // columns, which get SQL NULL when the getter returns null.
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getTimeStamp());
        if (value.getSearchTime() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getSearchTime());
        }
        if (value.getSearchContent() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getSearchContent());
        }
        if (value.getSearchUrl() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getSearchUrl());
        }
      }
    };
    this.__deletionAdapterOfMovieSearchHistoryBean = new EntityDeletionOrUpdateAdapter<MovieSearchHistoryBean>(__db) {
      @Override
      public String createQuery() {
        // Matches on id alone, so the other fields of the passed bean do not affect which row is
        // removed; if no row has that id nothing is deleted and no error is raised.
        return "DELETE FROM `tb_movie_search_history` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MovieSearchHistoryBean value) {
        stmt.bindLong(1, value.getId());
      }
    };
    this.__updateAdapterOfMovieSearchHistoryBean = new EntityDeletionOrUpdateAdapter<MovieSearchHistoryBean>(__db) {
      @Override
      public String createQuery() {
        // Every column, including id, is overwritten with the bean's values; the row is found by
        // the same id, so index 1 and index 6 both carry it.
        return "UPDATE OR ABORT `tb_movie_search_history` SET `id` = ?,`timeStamp` = ?,`searchTime` = ?,`searchContent` = ?,`searchUrl` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MovieSearchHistoryBean value) {
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getTimeStamp());
        if (value.getSearchTime() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getSearchTime());
        }
        if (value.getSearchContent() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getSearchContent());
        }
        if (value.getSearchUrl() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getSearchUrl());
        }
        // Index 6 is the WHERE key; if no row has this id the update changes nothing.
        stmt.bindLong(6, value.getId());
      }
    };
  }

  @Override
  public Object insert(final MovieSearchHistoryBean history,
      Continuation<? super Unit> continuation) {
    // Passing true asks Room to run the callable as a transaction-scoped write off the caller's
    // thread; the Continuation resumes with Unit when it finishes.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // The explicit transaction is ended in finally; without setTransactionSuccessful before
        // it, an exception from the adapter rolls the insert back.
        __db.beginTransaction();
        try {
          // Throws on a constraint conflict, which skips setTransactionSuccessful and propagates
          // to the suspended caller.
          __insertionAdapterOfMovieSearchHistoryBean.insert(history);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object delete(final MovieSearchHistoryBean history,
      Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // handle runs the DELETE by id built above.
          __deletionAdapterOfMovieSearchHistoryBean.handle(history);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object update(final MovieSearchHistoryBean history,
      Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // handle runs the UPDATE; a missing id leaves the table unchanged.
          __updateAdapterOfMovieSearchHistoryBean.handle(history);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object getAll(Continuation<? super List<MovieSearchHistoryBean>> continuation) {
    // Newest rows first: ordering is on the numeric timeStamp column, not on the searchTime text.
    final String _sql = "select `tb_movie_search_history`.`id` AS `id`, `tb_movie_search_history`.`timeStamp` AS `timeStamp`, `tb_movie_search_history`.`searchTime` AS `searchTime`, `tb_movie_search_history`.`searchContent` AS `searchContent`, `tb_movie_search_history`.`searchUrl` AS `searchUrl` from tb_movie_search_history order by timeStamp desc";
    // The statement is acquired here with no arguments and released only in the callable's
    // finally, so it must not be reused after the call returns.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // false means a plain read with no write transaction.
    return CoroutinesRoom.execute(__db, false, new Callable<List<MovieSearchHistoryBean>>() {
      @Override
      public List<MovieSearchHistoryBean> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column positions are looked up once by alias before the loop; a missing column throws
          // rather than reading a wrong index.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfTimeStamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timeStamp");
          final int _cursorIndexOfSearchTime = CursorUtil.getColumnIndexOrThrow(_cursor, "searchTime");
          final int _cursorIndexOfSearchContent = CursorUtil.getColumnIndexOrThrow(_cursor, "searchContent");
          final int _cursorIndexOfSearchUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "searchUrl");
          // The list is presized to the row count; an empty table yields an empty list, never
          // null.
          final List<MovieSearchHistoryBean> _result = new ArrayList<MovieSearchHistoryBean>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final MovieSearchHistoryBean _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final long _tmpTimeStamp;
            _tmpTimeStamp = _cursor.getLong(_cursorIndexOfTimeStamp);
            final String _tmpSearchTime;
            // getString returns null for NULL columns, so the nullable text fields come back as
            // null rather than empty strings.
            _tmpSearchTime = _cursor.getString(_cursorIndexOfSearchTime);
            final String _tmpSearchContent;
            _tmpSearchContent = _cursor.getString(_cursorIndexOfSearchContent);
            final String _tmpSearchUrl;
            _tmpSearchUrl = _cursor.getString(_cursorIndexOfSearchUrl);
            _item = new MovieSearchHistoryBean();
            _item.setId(_tmpId);
            _item.setTimeStamp(_tmpTimeStamp);
            _item.setSearchTime(_tmpSearchTime);
            _item.setSearchContent(_tmpSearchContent);
            _item.setSearchUrl(_tmpSearchUrl);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Closing the cursor before releasing the statement returns both resources even when
          // mapping a row throws.
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  @Override
  public Object findBySearchContent(final String content,
      Continuation<? super List<MovieSearchHistoryBean>> continuation) {
    // Exact text equality, not a LIKE match; rows come back in no guaranteed order.
    final String _sql = "select `tb_movie_search_history`.`id` AS `id`, `tb_movie_search_history`.`timeStamp` AS `timeStamp`, `tb_movie_search_history`.`searchTime` AS `searchTime`, `tb_movie_search_history`.`searchContent` AS `searchContent`, `tb_movie_search_history`.`searchUrl` AS `searchUrl` from tb_movie_search_history where searchContent=(?)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null content binds SQL NULL, and `searchContent = NULL` is never true in SQL, so the
    // result is then an empty list.
    if (content == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, content);
    }
    // Same row mapping as getAll; the statement bound above is released in the finally below.
    return CoroutinesRoom.execute(__db, false, new Callable<List<MovieSearchHistoryBean>>() {
      @Override
      public List<MovieSearchHistoryBean> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfTimeStamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timeStamp");
          final int _cursorIndexOfSearchTime = CursorUtil.getColumnIndexOrThrow(_cursor, "searchTime");
          final int _cursorIndexOfSearchContent = CursorUtil.getColumnIndexOrThrow(_cursor, "searchContent");
          final int _cursorIndexOfSearchUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "searchUrl");
          final List<MovieSearchHistoryBean> _result = new ArrayList<MovieSearchHistoryBean>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final MovieSearchHistoryBean _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final long _tmpTimeStamp;
            _tmpTimeStamp = _cursor.getLong(_cursorIndexOfTimeStamp);
            final String _tmpSearchTime;
            _tmpSearchTime = _cursor.getString(_cursorIndexOfSearchTime);
            final String _tmpSearchContent;
            _tmpSearchContent = _cursor.getString(_cursorIndexOfSearchContent);
            final String _tmpSearchUrl;
            _tmpSearchUrl = _cursor.getString(_cursorIndexOfSearchUrl);
            _item = new MovieSearchHistoryBean();
            _item.setId(_tmpId);
            _item.setTimeStamp(_tmpTimeStamp);
            _item.setSearchTime(_tmpSearchTime);
            _item.setSearchContent(_tmpSearchContent);
            _item.setSearchUrl(_tmpSearchUrl);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }
}
