/*
 * Provides the Room database for one message table, tb_msg, at schema version 1. createOpenHelper
 * wraps a RoomOpenHelper delegate in the configured SQLite open helper factory. The delegate
 * creates, drops and checks that table and passes lifecycle events on to any registered callbacks.
 * The invalidation tracker watches tb_msg, clearAllTables empties it, and getDao lazily builds one
 * MsgDaoImpl per database instance.
 */
package com.solnevik.icloser.im.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import app.data.dao.MsgDao;
import app.data.dao.MsgDaoImpl;

import java.util.HashMap;
import java.util.HashSet;

public final class CloserDataBase_Impl extends CloserDataBase {
    /**
     * Volatile, so the unlocked first check in getDao sees a fully built DAO that another thread
     * wrote under the lock.
     */
    public volatile MsgDao dao;

    @Override // androidx.room.RoomDatabase
    public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // The 1 is the schema version this delegate describes.
        RoomOpenHelper _openHelper = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
            @Override // androidx.room.RoomOpenHelper.Delegate
            public void createAllTables(SupportSQLiteDatabase _db) {
                // Columns, types and nullability here must match the TableInfo built in
                // onValidateSchema, or validation fails when the database is opened; from and to
                // are backquoted because FROM and TO are SQL keywords.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `tb_msg` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `msgId` TEXT NOT NULL, `from` TEXT NOT NULL, `to` TEXT NOT NULL, `content` TEXT NOT NULL, `date` INTEGER NOT NULL, `emojiId` INTEGER, `extra` TEXT, `sendSuccess` INTEGER NOT NULL, `pareId` INTEGER NOT NULL)");
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // Row 42 stores the same identity hash that is passed to RoomOpenHelper below,
                // which lets later opens detect a schema that no longer matches.
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '108373fbb2ee602324d8afe30d10c63e')");
            }

            @Override // androidx.room.RoomOpenHelper.Delegate
            public void dropAllTables(SupportSQLiteDatabase _db) {
                // The callbacks' onDestructiveMigration runs after the drop, so they learn that
                // stored messages were discarded.
                _db.execSQL("DROP TABLE IF EXISTS `tb_msg`");
                // Callbacks are optional, and a null list means none are registered.
                if (CloserDataBase_Impl.this.mCallbacks != null) {
                    int size = CloserDataBase_Impl.this.mCallbacks.size();
                    for (int i = 0; i < size; i++) {
                        CloserDataBase_Impl.this.mCallbacks.get(i).onDestructiveMigration(_db);
                    }
                }
            }

            @Override // androidx.room.RoomOpenHelper.Delegate
            public void onCreate(SupportSQLiteDatabase _db) {
                if (CloserDataBase_Impl.this.mCallbacks != null) {
                    int size = CloserDataBase_Impl.this.mCallbacks.size();
                    for (int i = 0; i < size; i++) {
                        CloserDataBase_Impl.this.mCallbacks.get(i).onCreate(_db);
                    }
                }
            }

            @Override // androidx.room.RoomOpenHelper.Delegate
            public void onOpen(SupportSQLiteDatabase _db) {
                // The handle is stored before the invalidation tracker is set up on it and before
                // any callback sees the open database.
                CloserDataBase_Impl.this.mDatabase = _db;
                CloserDataBase_Impl.this.internalInitInvalidationTracker(_db);
                if (CloserDataBase_Impl.this.mCallbacks != null) {
                    int size = CloserDataBase_Impl.this.mCallbacks.size();
                    for (int i = 0; i < size; i++) {
                        CloserDataBase_Impl.this.mCallbacks.get(i).onOpen(_db);
                    }
                }
            }

            @Override // androidx.room.RoomOpenHelper.Delegate
            public void onPreMigrate(SupportSQLiteDatabase _db) {
            }

            @Override // androidx.room.RoomOpenHelper.Delegate
            public void onPostMigrate(SupportSQLiteDatabase _db) {
                // Runs after each migration.
                DBUtil.dropFtsSyncTriggers(_db);
            }

            @Override // androidx.room.RoomOpenHelper.Delegate
            public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
                // Capacity 10 matches the ten columns; only id has primary key position 1, and the
                // others use 0.
                HashMap<String, TableInfo.Column> _columnsTbMsg = new HashMap<>(10);
                _columnsTbMsg.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                _columnsTbMsg.put("msgId", new TableInfo.Column("msgId", "TEXT", true, 0, null, 1));
                _columnsTbMsg.put("from", new TableInfo.Column("from", "TEXT", true, 0, null, 1));
                _columnsTbMsg.put("to", new TableInfo.Column("to", "TEXT", true, 0, null, 1));
                _columnsTbMsg.put("content", new TableInfo.Column("content", "TEXT", true, 0, null, 1));
                _columnsTbMsg.put("date", new TableInfo.Column("date", "INTEGER", true, 0, null, 1));
                _columnsTbMsg.put("emojiId", new TableInfo.Column("emojiId", "INTEGER", false, 0, null, 1));
                _columnsTbMsg.put("extra", new TableInfo.Column("extra", "TEXT", false, 0, null, 1));
                _columnsTbMsg.put("sendSuccess", new TableInfo.Column("sendSuccess", "INTEGER", true, 0, null, 1));
                _columnsTbMsg.put("pareId", new TableInfo.Column("pareId", "INTEGER", true, 0, null, 1));
                HashSet<TableInfo.ForeignKey> _foreignKeysTbMsg = new HashSet<>(0);
                HashSet<TableInfo.Index> _indicesTbMsg = new HashSet<>(0);
                TableInfo _infoTbMsg = new TableInfo("tb_msg", _columnsTbMsg, _foreignKeysTbMsg, _indicesTbMsg);
                TableInfo _existingTbMsg = TableInfo.read(_db, "tb_msg");
                // Any difference in columns, foreign keys or indices fails, for example emojiId
                // changed to NOT NULL, and the message shows the expected and found tables.
                if (_infoTbMsg.equals(_existingTbMsg)) {
                    return new RoomOpenHelper.ValidationResult(true, null);
                }
                return new RoomOpenHelper.ValidationResult(false, "tb_msg(com.solnevik.icloser.bean.MsgDBBean).\n Expected:\n" + _infoTbMsg + "\n Found:\n" + _existingTbMsg);
            }
        }, "108373fbb2ee602324d8afe30d10c63e", "fb0e6852539f1a1ea9127448a8bd06b3");
        // RoomOpenHelper is installed as the SQLite callback, so the delegate above runs on
        // create, upgrade and open.
        SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(_openHelper).build();
        return configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    }

    @Override // androidx.room.RoomDatabase
    public InvalidationTracker createInvalidationTracker() {
        HashMap<String, String> shadowTablesMap = new HashMap<>(0);
        // tb_msg is the only observed table, and there are no shadow tables or views, so both maps
        // are empty.
        return new InvalidationTracker(this, shadowTablesMap, new HashMap<>(0), "tb_msg");
    }

    @Override // androidx.room.RoomDatabase
    public void clearAllTables() {
        // Refuses to run on the main thread, because the delete and VACUUM below block.
        super.assertNotMainThread();
        SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            super.beginTransaction();
            _db.execSQL("DELETE FROM `tb_msg`");
            super.setTransactionSuccessful();
        } finally {
            // In finally, so the transaction is closed even if the DELETE throws.
            super.endTransaction();
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            // VACUUM cannot run inside a transaction, so it is skipped while an outer one is still
            // open.
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override // com.solnevik.icloser.im.db.CloserDataBase
    public MsgDao getDao() {
        MsgDao bVar;
        // Fast path without the lock once the DAO exists.
        if (this.dao != null) {
            return this.dao;
        }
        synchronized (this) {
            // Second check under the lock, so two racing threads still create only one MsgDaoImpl.
            if (this.dao == null) {
                this.dao = new MsgDaoImpl(this);
            }
            bVar = this.dao;
        }
        return bVar;
    }
}
