package com.solnevik.icloser.dlna.center

/** The casting devices the screens offer, as the engine last found them. */
class DeviceController {
    var devices: List<String> = emptyList()
        private set

    fun updateDevices() {
        // devices keeps the old list until this reads it again.
        devices = MediaRenderProxy.getInstance().devices
    }
}
