package com.solnevik.icloser.bean

/**
 * Only the status is carried. It is 0 when none is given.
 */
class NewYearPlanStatusBean(val status: Int = 0)
