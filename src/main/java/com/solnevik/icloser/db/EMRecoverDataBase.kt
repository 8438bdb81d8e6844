package com.solnevik.icloser.db

import androidx.room.RoomDatabase
import app.data.dao.MessageDao

/** The chat backup's database (table "message"), a file that is uploaded and downloaded whole; Room finds EMRecoverDataBase_Impl beside it. */
abstract class EMRecoverDataBase : RoomDatabase() {
    /**
     * The only DAO. The database builds it once and reuses it.
     */
    abstract fun messageDao(): MessageDao
}
