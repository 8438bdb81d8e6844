package app.common

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.solnevik.icloser.base.BaseActivity
import java.lang.ref.WeakReference

/** The app's live activities, the newest last. */
object ActivityHolder : Application.ActivityLifecycleCallbacks {
    private val stack = ArrayList<WeakReference<Activity>>()

    /**
     * Register once, from the Application, before any screen is created.
     */
    fun register(app: Application) = app.registerActivityLifecycleCallbacks(this)

    /** The screen in front, when it is one of the app's BaseActivity screens. */
    fun currentActivity(): BaseActivity? = stack.asReversed().firstNotNullOfOrNull { it.get() }?.let { it as? BaseActivity }

    /** Leaves the app: every screen closes. */
    fun finishAll() {
        // Finishes a copy of the list. The destroy callbacks that follow then find the list
        // already cleared.
        stack.mapNotNull { it.get() }.forEach { it.finish() }
        stack.clear()
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        // A screen is added when it is created, even before it shows.
        stack.add(WeakReference(activity))
    }

    /**
     * Resuming moves the screen to the end, so "newest" means the one resumed last.
     */
    override fun onActivityResumed(activity: Activity) {
        // Cleared references are dropped here and on destroy, so the list does not grow with dead
        // entries.
        stack.removeAll { it.get() == null || it.get() === activity }
        stack.add(WeakReference(activity))
    }

    override fun onActivityDestroyed(activity: Activity) {
        stack.removeAll { it.get() == null || it.get() === activity }
    }

    override fun onActivityStarted(activity: Activity) {}

    override fun onActivityPaused(activity: Activity) {}

    override fun onActivityStopped(activity: Activity) {}

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
}
