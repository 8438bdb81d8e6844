package app.common

import android.os.Build

/** Which maker's Android the phone runs, by its manufacturer. */
object RomUtils {

    /**
     * The whole manufacturer string must match, ignoring case; "HONOR" counts as Huawei.
     */
    private fun maker(vararg names: String) = names.any { Build.MANUFACTURER.equals(it, ignoreCase = true) }

    fun isVivo(): Boolean = maker("vivo")

    fun isXiaomi(): Boolean = maker("Xiaomi")

    fun isHuawei(): Boolean = maker("HUAWEI", "HONOR")

    fun isOppo(): Boolean = maker("OPPO")
}
