package com.solnevik.icloser.bean

/**
 * The cat's mood, satiety and state. Each is 0 when absent.
 */
class PetInfoBean(val mood: Int = 0, val satiety: Int = 0, val petstatus: Int = 0)
