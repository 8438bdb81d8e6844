package app.data.dao;

import android.database.Cursor;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.solnevik.icloser.bean.EMARecoverMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/** Room DAO for the backup's "message" table, written as Room generates it. */
public final class MessageDaoImpl implements MessageDao {
    private final RoomDatabase db;
    private final EntityInsertionAdapter<EMARecoverMessage> insertion;

    public MessageDaoImpl(RoomDatabase db) {
        this.db = db;
        insertion = new EntityInsertionAdapter<EMARecoverMessage>(db) {
            @Override
            public String createQuery() {
                // OR REPLACE means a row that clashes on a unique key replaces the stored one, so
                // saving the same message again overwrites it.
                return "INSERT OR REPLACE INTO `message` (`msgid`,`bodytype`,`conversation`,`isacked`,`msgbody`,`isdelivered`,`islistened`,`status`,`isread`,`msgdirection`,`msgtime`,`servertime`,`isneedgroupack`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, EMARecoverMessage m) {
                // msgid and msgbody are bound with no null check; bindString rejects null, so both
                // must be set.
                stmt.bindString(1, m.getMsgid());
                stmt.bindLong(2, m.getBodytype());
                // conversation is the only text column that may be stored as NULL.
                if (m.getConversation() == null) stmt.bindNull(3); else stmt.bindString(3, m.getConversation());
                stmt.bindLong(4, m.getIsacked());
                stmt.bindString(5, m.getMsgbody());
                stmt.bindLong(6, m.getIsdelivered());
                stmt.bindLong(7, m.getIslistened());
                stmt.bindLong(8, m.getStatus());
                stmt.bindLong(9, m.getIsread());
                stmt.bindLong(10, m.getMsgdirection());
                stmt.bindLong(11, m.getMsgtime());
                stmt.bindLong(12, m.getServertime());
                stmt.bindLong(13, m.getIsneedgroupack());
            }
        };
    }

    @Override
    public Object insert(EMARecoverMessage message, Continuation<? super Unit> continuation) {
        // true: Room runs this on its write path. The explicit transaction below makes the insert
        // all-or-nothing.
        return CoroutinesRoom.execute(db, true, (Callable<Unit>) () -> {
            db.beginTransaction();
            try {
                insertion.insert(message);
                // If insert throws, this is skipped and endTransaction rolls the insert back.
                db.setTransactionSuccessful();
                return Unit.INSTANCE;
            } finally {
                db.endTransaction();
            }
        }, continuation);
    }

    @Override
    public Object queryPage(int page, int size, Continuation<? super List<EMARecoverMessage>> continuation) {
        // There is no ORDER BY, so the order of rows across pages is whatever SQLite returns.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("select * from message limit ? offset ?", 2);
        query.bindLong(1, size);
        // "page" is bound as the offset, meaning rows to skip, not a page number. page 40 with
        // size 20 returns rows 41-60.
        query.bindLong(2, page);
        return CoroutinesRoom.execute(db, false, (Callable<List<EMARecoverMessage>>) () -> {
            // No cancellation signal is passed, so the query runs to the end even if the coroutine
            // is cancelled.
            Cursor c = DBUtil.query(db, query, false, null);
            try {
                List<EMARecoverMessage> result = new ArrayList<>(c.getCount());
                while (c.moveToNext()) {
                    EMARecoverMessage m = new EMARecoverMessage();
                    // Columns are looked up by name because the query selects *. A missing column
                    // throws instead of reading the wrong field.
                    m.setMsgid(c.getString(c.getColumnIndexOrThrow("msgid")));
                    m.setBodytype(c.getInt(c.getColumnIndexOrThrow("bodytype")));
                    m.setConversation(c.getString(c.getColumnIndexOrThrow("conversation")));
                    m.setIsacked(c.getInt(c.getColumnIndexOrThrow("isacked")));
                    m.setMsgbody(c.getString(c.getColumnIndexOrThrow("msgbody")));
                    m.setIsdelivered(c.getInt(c.getColumnIndexOrThrow("isdelivered")));
                    m.setIslistened(c.getInt(c.getColumnIndexOrThrow("islistened")));
                    m.setStatus(c.getInt(c.getColumnIndexOrThrow("status")));
                    m.setIsread(c.getInt(c.getColumnIndexOrThrow("isread")));
                    m.setMsgdirection(c.getInt(c.getColumnIndexOrThrow("msgdirection")));
                    m.setMsgtime(c.getLong(c.getColumnIndexOrThrow("msgtime")));
                    m.setServertime(c.getLong(c.getColumnIndexOrThrow("servertime")));
                    m.setIsneedgroupack(c.getInt(c.getColumnIndexOrThrow("isneedgroupack")));
                    result.add(m);
                }
                return result;
            } finally {
                c.close();
                // release() returns the query to Room's pool. It must come after the cursor is
                // closed and happen only once per acquire.
                query.release();
            }
        }, continuation);
    }

    @Override
    public Object deleteAll(Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(db, true, (Callable<Unit>) () -> {
            // The SQL runs directly on the writable database and removes every backed-up message.
            db.getOpenHelper().getWritableDatabase().execSQL("delete from message");
            return Unit.INSTANCE;
        }, continuation);
    }

    @Override
    public Object countMessages(Continuation<? super Integer> continuation) {
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("select count(*) from message", 0);
        return CoroutinesRoom.execute(db, false, (Callable<Integer>) () -> {
            Cursor c = DBUtil.query(db, query, false, null);
            try {
                // count(*) always yields one row; the 0 fallback covers only an empty cursor.
                return c.moveToFirst() ? c.getInt(0) : 0;
            } finally {
                c.close();
                query.release();
            }
        }, continuation);
    }
}
