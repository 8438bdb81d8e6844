package com.solnevik.icloser.bean

/** A permission the app asks for, as the user is told of it: its icon, name and what it is for. */
data class PermissionBean(val icon: Int, val name: String, val desc: String)
