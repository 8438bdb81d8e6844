package lib.common.core.util

/** Where a VIP popup was shown from, as it is reported. */
enum class VipPopType(val value: Int) {
    /**
     * The number, not the name, is what VipPopupDialog reports. Keep each value fixed.
     */
    DIARY_VIP_POP(1)
}
