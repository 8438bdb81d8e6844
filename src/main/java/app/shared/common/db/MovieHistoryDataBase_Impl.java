package app.shared.common.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;

import app.data.dao.MovieHistoryDao;
import app.data.dao.MovieHistoryDaoImpl;
import app.data.dao.MovieSearchHistoryDao;
import app.data.dao.MovieSearchHistoryDaoImpl;

/** MovieHistoryDataBase as Room's generated code would build it: the two tables, their check, the two DAOs. */
public final class MovieHistoryDataBase_Impl extends MovieHistoryDataBase {
    /**
     * Written into room_master_table and compared each time the file opens; it must change
     * whenever either table's shape changes.
     */
    private static final String HASH = "4f1c0e7a9b2d6c3e8a5f7b1d2c4e6a80";
    private volatile MovieSearchHistoryDao searchDao;
    private volatile MovieHistoryDao playDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // Schema version 1; HASH is passed below as both the identity hash and the legacy hash.
        RoomOpenHelper helper = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(SupportSQLiteDatabase db) {
                // Names, types and NOT NULL here must match onValidateSchema exactly, or opening
                // the database fails.
                db.execSQL("CREATE TABLE IF NOT EXISTS `tb_movie_search_history` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `timeStamp` INTEGER NOT NULL, `searchTime` TEXT, `searchContent` TEXT, `searchUrl` TEXT)");
                db.execSQL("CREATE TABLE IF NOT EXISTS `tb_movie_history` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `title` TEXT, `playUrl` TEXT, `timeStamp` INTEGER NOT NULL)");
                // Room's bookkeeping table: row 42 holds the hash that is compared with HASH on
                // every open.
                db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '" + HASH + "')");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase db) {
                db.execSQL("DROP TABLE IF EXISTS `tb_movie_search_history`");
                db.execSQL("DROP TABLE IF EXISTS `tb_movie_history`");
            }

            @Override
            public void onCreate(SupportSQLiteDatabase db) {
            }

            @Override
            public void onOpen(SupportSQLiteDatabase db) {
                // The open database must be stored before the invalidation tracker is started on
                // it.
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
                // Each column: name, type, not-null, primary key position (1 for id, 0 otherwise),
                // no default value.
                HashMap<String, TableInfo.Column> search = new HashMap<>(5);
                search.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                search.put("timeStamp", new TableInfo.Column("timeStamp", "INTEGER", true, 0, null, 1));
                search.put("searchTime", new TableInfo.Column("searchTime", "TEXT", false, 0, null, 1));
                search.put("searchContent", new TableInfo.Column("searchContent", "TEXT", false, 0, null, 1));
                search.put("searchUrl", new TableInfo.Column("searchUrl", "TEXT", false, 0, null, 1));
                // No foreign keys or indices are expected; adding either to the table means
                // listing it here too.
                TableInfo searchInfo = new TableInfo("tb_movie_search_history", search, new HashSet<>(0), new HashSet<>(0));
                TableInfo searchFound = TableInfo.read(db, "tb_movie_search_history");
                // A mismatch stops the open with a message that lists the expected and found
                // shapes.
                if (!searchInfo.equals(searchFound)) {
                    return new RoomOpenHelper.ValidationResult(false, "tb_movie_search_history.\n Expected:\n" + searchInfo + "\n Found:\n" + searchFound);
                }
                HashMap<String, TableInfo.Column> play = new HashMap<>(4);
                play.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                play.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, 1));
                play.put("playUrl", new TableInfo.Column("playUrl", "TEXT", false, 0, null, 1));
                play.put("timeStamp", new TableInfo.Column("timeStamp", "INTEGER", true, 0, null, 1));
                TableInfo playInfo = new TableInfo("tb_movie_history", play, new HashSet<>(0), new HashSet<>(0));
                TableInfo playFound = TableInfo.read(db, "tb_movie_history");
                if (!playInfo.equals(playFound)) {
                    return new RoomOpenHelper.ValidationResult(false, "tb_movie_history.\n Expected:\n" + playInfo + "\n Found:\n" + playFound);
                }
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, HASH, HASH);
        return configuration.sqliteOpenHelperFactory.create(SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
                .name(configuration.name).callback(helper).build());
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // Both tables are tracked by name, with no shadow tables or views.
        return new InvalidationTracker(this, new HashMap<>(0), new HashMap<>(0), "tb_movie_search_history", "tb_movie_history");
    }

    @Override
    public void clearAllTables() {
        // Rows are deleted but the tables stay, and SQLite keeps the AUTOINCREMENT counters, so
        // new ids do not restart at 1.
        SupportSQLiteDatabase db = getOpenHelper().getWritableDatabase();
        db.execSQL("DELETE FROM `tb_movie_search_history`");
        db.execSQL("DELETE FROM `tb_movie_history`");
    }

    @Override
    public MovieSearchHistoryDao searchHistoryDao() {
        // Locked so that two threads never build two DAOs; each DAO is built once and then reused.
        synchronized (this) {
            if (searchDao == null) searchDao = new MovieSearchHistoryDaoImpl(this);
            return searchDao;
        }
    }

    @Override
    public MovieHistoryDao playHistoryDao() {
        synchronized (this) {
            if (playDao == null) playDao = new MovieHistoryDaoImpl(this);
            return playDao;
        }
    }
}
