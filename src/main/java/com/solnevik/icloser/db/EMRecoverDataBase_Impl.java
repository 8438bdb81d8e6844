package com.solnevik.icloser.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;

import app.data.dao.MessageDao;
import app.data.dao.MessageDaoImpl;

/** EMRecoverDataBase as Room's generated code would build it: the "message" table, its check, its DAO. */
public final class EMRecoverDataBase_Impl extends EMRecoverDataBase {
    /**
     * The same hash is written to room_master_table and checked on open. A schema change needs a
     * new hash, or files made earlier fail to open.
     */
    private static final String HASH = "9d3b5e1f7a2c4e6b8d0f1a3c5e7b9d2f";
    /**
     * Each row is a name, an SQL type, and "1" if the column is the primary key. Only msgid is.
     */
    private static final String[][] COLUMNS = {
            {"msgid", "TEXT", "1"}, {"bodytype", "INTEGER", "0"}, {"conversation", "TEXT", "0"}, {"isacked", "INTEGER", "0"},
            {"msgbody", "TEXT", "0"}, {"isdelivered", "INTEGER", "0"}, {"islistened", "INTEGER", "0"}, {"status", "INTEGER", "0"},
            {"isread", "INTEGER", "0"}, {"msgdirection", "INTEGER", "0"}, {"msgtime", "INTEGER", "0"}, {"servertime", "INTEGER", "0"},
            {"isneedgroupack", "INTEGER", "0"}};
    private volatile MessageDao dao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // Schema version 1. A file with another version makes Room look for a migration.
        RoomOpenHelper helper = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(SupportSQLiteDatabase db) {
                db.execSQL("CREATE TABLE IF NOT EXISTS `message` (`msgid` TEXT NOT NULL, `bodytype` INTEGER NOT NULL, `conversation` TEXT, `isacked` INTEGER NOT NULL, `msgbody` TEXT NOT NULL, `isdelivered` INTEGER NOT NULL, `islistened` INTEGER NOT NULL, `status` INTEGER NOT NULL, `isread` INTEGER NOT NULL, `msgdirection` INTEGER NOT NULL, `msgtime` INTEGER NOT NULL, `servertime` INTEGER NOT NULL, `isneedgroupack` INTEGER NOT NULL, PRIMARY KEY(`msgid`))");
                db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // Room reads the identity_hash of row 42 to check that the file matches this
                // schema.
                db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '" + HASH + "')");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase db) {
                db.execSQL("DROP TABLE IF EXISTS `message`");
            }

            @Override
            public void onCreate(SupportSQLiteDatabase db) {
            }

            @Override
            public void onOpen(SupportSQLiteDatabase db) {
                mDatabase = db;
                internalInitInvalidationTracker(db);
            }

            @Override
            public void onPreMigrate(SupportSQLiteDatabase db) {
            }

            @Override
            public void onPostMigrate(SupportSQLiteDatabase db) {
            }

            @Override
            public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
                HashMap<String, TableInfo.Column> columns = new HashMap<>(COLUMNS.length);
                for (String[] c : COLUMNS) {
                    boolean key = c[2].equals("1");
                    // Every column is NOT NULL except conversation, as in the CREATE statement.
                    // The two must agree or validation fails.
                    boolean notNull = key || !c[0].equals("conversation");
                    // msgid gets primary key position 1, and the rest get 0.
                    columns.put(c[0], new TableInfo.Column(c[0], c[1], notNull, key ? 1 : 0, null, 1));
                }
                // No foreign keys or indices are expected, so adding one to the table makes the
                // check fail.
                TableInfo expected = new TableInfo("message", columns, new HashSet<>(0), new HashSet<>(0));
                TableInfo found = TableInfo.read(db, "message");
                // On a mismatch Room refuses the file, and the message shows both layouts.
                if (!expected.equals(found)) {
                    return new RoomOpenHelper.ValidationResult(false, "message.\n Expected:\n" + expected + "\n Found:\n" + found);
                }
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, HASH, HASH);
        // The file name comes from the configuration, so each name given to the builder is its own
        // database.
        return configuration.sqliteOpenHelperFactory.create(SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
                .name(configuration.name).callback(helper).build());
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // Only "message" is tracked, with no shadow tables or views.
        return new InvalidationTracker(this, new HashMap<>(0), new HashMap<>(0), "message");
    }

    @Override
    public void clearAllTables() {
        // This deletes the rows, not the table, so the schema and the hash stay.
        getOpenHelper().getWritableDatabase().execSQL("DELETE FROM `message`");
    }

    @Override
    public MessageDao messageDao() {
        // The lock ensures threads asking at the same time still get a single DAO.
        synchronized (this) {
            if (dao == null) dao = new MessageDaoImpl(this);
            return dao;
        }
    }
}
