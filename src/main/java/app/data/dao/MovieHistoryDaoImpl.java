package app.data.dao;

import android.database.Cursor;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.solnevik.icloser.bean.MovieHistoryBean;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/** Room DAO for tb_movie_history, written as Room generates it (the DAO's queries, the same way as MovieSearchHistoryDaoImpl). */
public final class MovieHistoryDaoImpl implements MovieHistoryDao {
    /**
     * read() takes columns by position 0-3, so this order must match the getLong/getString indices
     * there.
     */
    private static final String COLUMNS = "`id`, `title`, `playUrl`, `timeStamp`";
    private final RoomDatabase db;
    private final EntityInsertionAdapter<MovieHistoryBean> insertion;
    private final EntityDeletionOrUpdateAdapter<MovieHistoryBean> deletion;
    private final EntityDeletionOrUpdateAdapter<MovieHistoryBean> updating;

    public MovieHistoryDaoImpl(RoomDatabase db) {
        this.db = db;
        insertion = new EntityInsertionAdapter<MovieHistoryBean>(db) {
            @Override
            public String createQuery() {
                // nullif turns id 0 into NULL, so SQLite assigns a fresh id. A non-zero id that
                // already exists makes OR ABORT throw.
                return "INSERT OR ABORT INTO `tb_movie_history` (`id`,`title`,`playUrl`,`timeStamp`) VALUES (nullif(?, 0),?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, MovieHistoryBean value) {
                bindRow(stmt, value);
            }
        };
        // Delete and update match on id alone, so the other fields of the bean don't matter for
        // finding the row.
        deletion = new EntityDeletionOrUpdateAdapter<MovieHistoryBean>(db) {
            @Override
            public String createQuery() {
                return "DELETE FROM `tb_movie_history` WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, MovieHistoryBean value) {
                // A bean with id 0 (never inserted) deletes nothing.
                stmt.bindLong(1, value.getId());
            }
        };
        updating = new EntityDeletionOrUpdateAdapter<MovieHistoryBean>(db) {
            @Override
            public String createQuery() {
                // The id is written back to itself: slot 1 and slot 5 carry the same value.
                return "UPDATE OR ABORT `tb_movie_history` SET `id` = ?,`title` = ?,`playUrl` = ?,`timeStamp` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, MovieHistoryBean value) {
                bindRow(stmt, value);
                stmt.bindLong(5, value.getId());
            }
        };
    }

    /**
     * This is shared by insert and update, filling slots 1-4 in COLUMNS order. Null title or URL
     * is stored as NULL.
     */
    private static void bindRow(SupportSQLiteStatement stmt, MovieHistoryBean value) {
        stmt.bindLong(1, value.getId());
        if (value.getTitle() == null) stmt.bindNull(2); else stmt.bindString(2, value.getTitle());
        if (value.getPlayUrl() == null) stmt.bindNull(3); else stmt.bindString(3, value.getPlayUrl());
        stmt.bindLong(4, value.getTimeStamp());
    }

    /**
     * One transaction per write. An exception from run skips setTransactionSuccessful, so
     * endTransaction rolls back.
     */
    private Object write(Runnable run, Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(db, true, (Callable<Unit>) () -> {
            db.beginTransaction();
            try {
                run.run();
                db.setTransactionSuccessful();
                return Unit.INSTANCE;
            } finally {
                db.endTransaction();
            }
        }, continuation);
    }

    @Override
    public Object insert(MovieHistoryBean history, Continuation<? super Unit> continuation) {
        return write(() -> insertion.insert(history), continuation);
    }

    @Override
    public Object update(MovieHistoryBean history, Continuation<? super Unit> continuation) {
        return write(() -> updating.handle(history), continuation);
    }

    @Override
    public Object delete(MovieHistoryBean history, Continuation<? super Unit> continuation) {
        return write(() -> deletion.handle(history), continuation);
    }

    @Override
    public Object getAll(Continuation<? super List<MovieHistoryBean>> continuation) {
        // Newest first; rows with the same timeStamp come in no fixed order.
        return read(RoomSQLiteQuery.acquire("select " + COLUMNS + " from tb_movie_history order by timeStamp desc", 0), continuation);
    }

    @Override
    public Object findByTitleAndUrl(String title, String playUrl, Continuation<? super List<MovieHistoryBean>> continuation) {
        // "=" never matches NULL, so rows stored with a null title or URL are never found here.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("select " + COLUMNS + " from tb_movie_history where title=(?) and playUrl=(?)", 2);
        // bindString rejects null, so both arguments must be non-null.
        query.bindString(1, title);
        query.bindString(2, playUrl);
        return read(query, continuation);
    }

    private Object read(RoomSQLiteQuery query, Continuation<? super List<MovieHistoryBean>> continuation) {
        return CoroutinesRoom.execute(db, false, (Callable<List<MovieHistoryBean>>) () -> {
            Cursor cursor = DBUtil.query(db, query, false, null);
            try {
                List<MovieHistoryBean> result = new ArrayList<>(cursor.getCount());
                while (cursor.moveToNext()) {
                    MovieHistoryBean item = new MovieHistoryBean();
                    item.setId(cursor.getLong(0));
                    item.setTitle(cursor.getString(1));
                    item.setPlayUrl(cursor.getString(2));
                    item.setTimeStamp(cursor.getLong(3));
                    result.add(item);
                }
                return result;
            } finally {
                cursor.close();
                // The query is released only after the cursor is closed, and in every case,
                // including a failed read.
                query.release();
            }
        }, continuation);
    }
}
