package com.solnevik.icloser.bean

/**
 * Only matchAction is carried, and it is 0 by default.
 */
class SendActionBean(val matchAction: Int = 0)
