package app.common

import android.app.Activity
import android.content.Context
import android.content.Intent

/** Starts the screen T with string extras. */
inline fun <reified T : Activity> Context.startActivity(vararg params: Pair<String, String>) {
    val intent = Intent(this, T::class.java)
    params.forEach { intent.putExtra(it.first, it.second) }
    // Starting a screen from a non-Activity context needs NEW_TASK.
    if (this !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    startActivity(intent)
}
