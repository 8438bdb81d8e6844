package app.shared.common.util

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/** Runs the block on the IO threads (database work of the search page). */
fun CoroutineScope.launchWithDelayIO(block: suspend CoroutineScope.() -> Unit): Job = launch(Dispatchers.IO, block = block)
