package com.solnevik.icloser.bean

/** The user's location settings on the server: 1 when the partner is told that the user left. */
class LocationInfoBean(val location_push_permission_self: Int = 0)
