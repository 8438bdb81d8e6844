package app.common

import android.os.Build

/** Which maker's Android the phone runs, by its manufacturer. */
object RomUtils {

    private fun maker(vararg names: String) = names.any { Build.MANUFACTURER.equals(it, ignoreCase = true) }

    fun isVivo(): Boolean = maker("vivo")

    fun isMiui(): Boolean = maker("Xiaomi")

    fun isEmui(): Boolean = maker("HUAWEI", "HONOR")

    fun isHuawei(): Boolean = isEmui()

    fun isXiaomi(): Boolean = isMiui()

    fun isOppo(): Boolean = maker("OPPO")
}
