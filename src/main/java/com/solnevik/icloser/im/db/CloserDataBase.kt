package com.solnevik.icloser.im.db

import androidx.room.Room
import androidx.room.RoomDatabase
import app.data.dao.MsgDao
import com.solnevik.icloser.CloserApp

/** The movie room's chat database (tb_msg); Room finds CloserDataBase_Impl beside it. */
abstract class CloserDataBase : RoomDatabase() {

    abstract fun getDao(): MsgDao

    companion object {
        val instance: CloserDataBase by lazy {
            // Built on first use, so CloserApp.context must be set by then. Room also lets queries
            // run on the main thread.
            Room.databaseBuilder(CloserApp.context!!, CloserDataBase::class.java, "closer_msg.db").allowMainThreadQueries().build()
        }
    }
}
