package app.common

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * All helpers here run their work on Dispatchers.IO and deliver callbacks on Dispatchers.Main.
 */
object CoroutineLauncher {

    /** Runs block off the main thread in context; an exception it throws goes to onError on the main thread. */
    fun launch(context: CoroutineScope, onError: (Exception) -> Unit = {}, block: suspend CoroutineScope.() -> Unit): Job =
        context.launch(Dispatchers.IO) {
            // The job is started in the given scope, so cancelling that scope stops block.
            try {
                block()
            } catch (e: CancellationException) {
                // Cancellation is rethrown so that a cancelled job is never reported to onError.
                throw e
            } catch (e: Exception) {
                // Only Exception is caught; an Error still fails the coroutine.
                withContext(Dispatchers.Main) { onError(e) }
            }
        }

    fun <T> launchRequest(scope: CoroutineScope, run: suspend CoroutineScope.() -> T, callBack: (T) -> Unit, errorBack: (Exception) -> Unit): Job =
        launch(scope, run, callBack, errorBack)

    fun launchCatching(context: CoroutineScope, onError: (Exception) -> Unit, block: suspend CoroutineScope.() -> Unit): Job =
        launch(context, onError, block)

    fun launchSafely(context: CoroutineScope, onError: (Exception) -> Unit = {}, block: suspend CoroutineScope.() -> Unit): Job =
        launch(context, onError, block)

    /** Runs run off the main thread, then hands its result to callBack, or its exception to errorBack, on the main thread. */
    fun <T> launch(scope: CoroutineScope, run: suspend CoroutineScope.() -> T, callBack: (T) -> Unit, errorBack: (Exception) -> Unit): Job =
        scope.launch(Dispatchers.IO) {
            // A failure in run reaches errorBack only, and then callBack never runs.
            val result = try {
                run()
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                withContext(Dispatchers.Main) { errorBack(e) }
                // Returning here is what keeps callBack from running with no result.
                return@launch
            }
            // callBack runs on Main after run finishes. If the scope is cancelled before that, it
            // is not called.
            withContext(Dispatchers.Main) { callBack(result) }
        }
}

/** Runs block off the main thread; an exception it throws goes to onError on the main thread. */
fun CoroutineScope.launchSafely(onError: (Exception) -> Unit = {}, block: suspend CoroutineScope.() -> Unit): Job =
    CoroutineLauncher.launch(this, onError, block)

/** Runs block off the main thread; an exception it throws goes to errorBlock on the main thread. */
fun CoroutineScope.launch(errorBlock: (Exception) -> Unit, block: suspend CoroutineScope.() -> Unit): Job =
    CoroutineLauncher.launch(this, errorBlock, block)

/** Runs block off the main thread; a failure is dropped. */
fun CoroutineScope.launchTask(block: suspend CoroutineScope.() -> Unit): Job = CoroutineLauncher.launch(this, {}, block)

/** Runs block off the main thread; an exception it throws goes to onError on the main thread. */
fun launchRequest(scope: CoroutineScope, onError: (Exception) -> Unit, block: suspend CoroutineScope.() -> Unit): Job =
    CoroutineLauncher.launch(scope, onError, block)

/** Runs run off the main thread, then hands its result to callBack, or its error to errorBack, on the main thread. */
fun <T> requestWithCallback(scope: CoroutineScope, run: suspend CoroutineScope.() -> T, callBack: (T) -> Unit, errorBack: (Throwable) -> Unit): Job =
    CoroutineLauncher.launch(scope, run, callBack, errorBack)

/**
 * Same as launchSafely: onError defaults to dropping the failure.
 */
fun CoroutineScope.launchWithErrorHandler(onError: (Exception) -> Unit = {}, block: suspend CoroutineScope.() -> Unit): Job =
    CoroutineLauncher.launch(this, onError, block)

/** Runs block off the main thread; an exception it throws is only logged. */
fun CoroutineScope.safeLaunch(block: suspend CoroutineScope.() -> Unit): Job = CoroutineLauncher.launch(this, { it.printStackTrace() }, block)

/** Runs run off the main thread, then hands its result to callBack, or its error to errorBack, on the main thread. */
fun <T> CoroutineScope.launchRequest(run: suspend CoroutineScope.() -> T, callBack: (T) -> Unit, errorBack: (Exception) -> Unit): Job =
    CoroutineLauncher.launch(this, run, callBack, errorBack)
