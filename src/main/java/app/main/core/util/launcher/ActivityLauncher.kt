package app.main.core.util.launcher

import android.app.Activity
import android.content.Intent
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.FragmentActivity

/** Starts a screen from the activity and hands its result (code, data) to a callback. */
class ActivityLauncher(private val activity: FragmentActivity, private val requestCode: Int, private val resultCode: Int) {

    fun startForResult(screen: Class<out Activity>, onResult: (Int, Intent?) -> Unit) {
        lateinit var launcher: ActivityResultLauncher<Intent>
        // Registering on the registry directly needs no lifecycle owner, so this works after
        // onCreate. The key holds both codes, so launchers with the same pair share it.
        launcher = activity.activityResultRegistry.register("launcher_${requestCode}_$resultCode", ActivityResultContracts.StartActivityForResult()) {
            // Unregistered on the first result, which frees the key for the next call.
            launcher.unregister()
            onResult(it.resultCode, it.data)
        }
        launcher.launch(Intent(activity, screen))
    }
}
