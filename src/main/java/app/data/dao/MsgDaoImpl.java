/*
 * Stores and reads rows of the `tb_msg` table for MsgDBBean objects through blocking calls that
 * run on the caller's thread. Inserts go through an insertion adapter inside an explicit
 * transaction, and deleting all messages for one pareId reuses a shared prepared statement.
 * queryByPid reads one page of messages for a pareId, newest date first, and countAll returns the
 * table's total row count. Every method first asserts it is not running inside a suspending Room
 * transaction.
 */
package app.data.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.solnevik.icloser.bean.MsgDBBean;

import java.util.ArrayList;
import java.util.List;

public final class MsgDaoImpl implements MsgDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<MsgDBBean> __insertionAdapterOfMsgDBBean;

  private final SharedSQLiteStatement __preparedStmtOfDeleteByPareId;

  public MsgDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfMsgDBBean = new EntityInsertionAdapter<MsgDBBean>(__db) {
      @Override
      public String createQuery() {
        // nullif maps an id of 0 to NULL so an unsaved message is inserted without an explicit
        // key; OR ABORT raises an exception on a constraint conflict.
        return "INSERT OR ABORT INTO `tb_msg` (`id`,`msgId`,`from`,`to`,`content`,`date`,`emojiId`,`extra`,`sendSuccess`,`pareId`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MsgDBBean value) {
        stmt.bindLong(1, value.getId());
        if (value.getMsgId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getMsgId());
        }
        if (value.getFrom() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getFrom());
        }
        if (value.getTo() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getTo());
        }
        if (value.getContent() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getContent());
        }
        stmt.bindLong(6, value.getDate());
        // emojiId is an Integer and may be null, so it is bound as NULL rather than unboxed.
        if (value.getEmojiId() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, value.getEmojiId());
        }
        if (value.getExtra() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getExtra());
        }
        final int _tmp;
        // The boolean is stored as 1 or 0; queryByPid reads any non-zero value back as true.
        _tmp = value.getSendSuccess() ? 1 : 0;
        stmt.bindLong(9, _tmp);
        stmt.bindLong(10, value.getPareId());
      }
    };
    // One compiled DELETE shared across deleteByPid calls; each call must acquire it and hand it
    // back with release.
    this.__preparedStmtOfDeleteByPareId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from tb_msg where pareId=(?)";
        return _query;
      }
    };
  }

  @Override
  public void insert(final MsgDBBean msg) {
    // Guards against calling this blocking method from within a suspending Room transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfMsgDBBean.insert(msg);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteByPid(final int pareId) {
    __db.assertNotSuspendingTransaction();
    // The statement is bound before the transaction begins and released in finally after
    // endTransaction, so it is returned even if the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByPareId.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, pareId);
    __db.beginTransaction();
    try {
      // Removes every row with this pareId; zero matches is not an error.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteByPareId.release(_stmt);
    }
  }

  @Override
  public List<MsgDBBean> queryByPid(final int pareId, final int offset, final int limit) {
    // Example: offset 20 and limit 10 return the 21st to 30th newest messages of that pareId.
    final String _sql = "select `tb_msg`.`id` AS `id`, `tb_msg`.`msgId` AS `msgId`, `tb_msg`.`from` AS `from`, `tb_msg`.`to` AS `to`, `tb_msg`.`content` AS `content`, `tb_msg`.`date` AS `date`, `tb_msg`.`emojiId` AS `emojiId`, `tb_msg`.`extra` AS `extra`, `tb_msg`.`sendSuccess` AS `sendSuccess`, `tb_msg`.`pareId` AS `pareId` from tb_msg where pareId=(?) order by date desc limit? offset?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, pareId);
    // Placeholder order follows the SQL, `limit ? offset ?`, which is the reverse of the method's
    // parameter order; swapping these indexes would swap page size and start.
    _argIndex = 2;
    _statement.bindLong(_argIndex, limit);
    _argIndex = 3;
    _statement.bindLong(_argIndex, offset);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfMsgId = CursorUtil.getColumnIndexOrThrow(_cursor, "msgId");
      final int _cursorIndexOfFrom = CursorUtil.getColumnIndexOrThrow(_cursor, "from");
      final int _cursorIndexOfTo = CursorUtil.getColumnIndexOrThrow(_cursor, "to");
      final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
      final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
      final int _cursorIndexOfEmojiId = CursorUtil.getColumnIndexOrThrow(_cursor, "emojiId");
      final int _cursorIndexOfExtra = CursorUtil.getColumnIndexOrThrow(_cursor, "extra");
      final int _cursorIndexOfSendSuccess = CursorUtil.getColumnIndexOrThrow(_cursor, "sendSuccess");
      final int _cursorIndexOfPareId = CursorUtil.getColumnIndexOrThrow(_cursor, "pareId");
      final List<MsgDBBean> _result = new ArrayList<MsgDBBean>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final MsgDBBean _item;
        final String _tmpMsgId;
        _tmpMsgId = _cursor.getString(_cursorIndexOfMsgId);
        final String _tmpFrom;
        _tmpFrom = _cursor.getString(_cursorIndexOfFrom);
        final String _tmpTo;
        _tmpTo = _cursor.getString(_cursorIndexOfTo);
        final String _tmpContent;
        _tmpContent = _cursor.getString(_cursorIndexOfContent);
        final long _tmpDate;
        _tmpDate = _cursor.getLong(_cursorIndexOfDate);
        final Integer _tmpEmojiId;
        // The NULL check keeps a missing emojiId as null; getInt alone would report 0.
        if (_cursor.isNull(_cursorIndexOfEmojiId)) {
          _tmpEmojiId = null;
        } else {
          _tmpEmojiId = _cursor.getInt(_cursorIndexOfEmojiId);
        }
        final String _tmpExtra;
        _tmpExtra = _cursor.getString(_cursorIndexOfExtra);
        final boolean _tmpSendSuccess;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfSendSuccess);
        _tmpSendSuccess = _tmp != 0;
        final int _tmpPareId;
        _tmpPareId = _cursor.getInt(_cursorIndexOfPareId);
        // The constructor takes no id, so the stored key is read separately and set afterwards.
        _item = new MsgDBBean(_tmpMsgId,_tmpFrom,_tmpTo,_tmpContent,_tmpDate,_tmpEmojiId,_tmpExtra,_tmpSendSuccess,_tmpPareId);
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.setId(_tmpId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int countAll() {
    final String _sql = "select count(*) from tb_msg";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      // count(*) always yields one row; the 0 fallback only applies if the cursor is empty.
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
