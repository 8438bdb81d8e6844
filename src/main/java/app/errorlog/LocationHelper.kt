package app.errorlog

import android.annotation.SuppressLint
import android.content.Context
import android.location.Location
import android.location.LocationManager
import com.solnevik.icloser.CloserApp

/** The phone's location, as last known to the system. */
class LocationHelper private constructor() {
    var lastLocation: Location? = null
        private set

    /** Takes the newest location any provider has, where the app may read it. */
    @SuppressLint("MissingPermission")
    fun start() {
        // This throws if the application context is not yet set.
        val manager = CloserApp.context!!.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // Any failure, such as a missing location permission, or having no fix at all keeps the
        // previous location.
        lastLocation = runCatching {
            // Only enabled providers are read, and the newest fix by time is kept.
            manager.getProviders(true).mapNotNull { manager.getLastKnownLocation(it) }.maxByOrNull { it.time }
        }.getOrNull() ?: lastLocation
    }

    companion object {
        /**
         * This is private, so the instance is reached only through getInstanceLazy().
         */
        private val instance by lazy { LocationHelper() }

        fun getInstanceLazy(): LocationHelper = instance
    }
}
