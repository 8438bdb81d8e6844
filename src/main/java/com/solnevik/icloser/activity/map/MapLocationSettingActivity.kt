package com.solnevik.icloser.activity.map

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.ContextCompat
import com.solnevik.icloser.R
import com.solnevik.icloser.base.BaseActivity

/**
 * Asks for the location permissions MapSettingActivity lacks: the fine and coarse ones first, then,
 * from Android 10, the background one; on the answer it goes back to the settings.
 */
class MapLocationSettingActivity : BaseActivity() {
    override val getLayoutResId: Int get() = R.layout.activity_map_location_setting

    override fun initView() {
    }

    override fun initData() {
        val foreground = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val missing = foreground.filter { ContextCompat.checkSelfPermission(this, it) != PackageManager.PERMISSION_GRANTED }
        when {
            // Background location is asked only once both foreground ones are granted, so on a
            // later visit; requestCode 1 either way.
            missing.isNotEmpty() -> requestPermissions(missing.toTypedArray(), 1)
            // Before Android 10, background access comes with foreground access, so nothing more
            // is asked.
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q -> requestPermissions(arrayOf(Manifest.permission.ACCESS_BACKGROUND_LOCATION), 1)
            else -> finish()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Any answer, granted or not, closes the screen; the request code is not checked.
        finish()
    }
}
