package com.solnevik.icloser.task

import android.content.Context
import app.common.launchTask
import app.http.api.ServiceManager
import kotlinx.coroutines.GlobalScope

/** Reports a finished daily task (e.g. "watch_movie") to the server. */
class WatchTracker private constructor() {

    fun report(task: String, context: Context) {
        // Runs in GlobalScope, so it outlives the caller, and nothing is reported back.
        GlobalScope.launchTask { ServiceManager.api.finishTask(task) }
    }

    companion object {
        val instance by lazy { WatchTracker() }
    }
}
