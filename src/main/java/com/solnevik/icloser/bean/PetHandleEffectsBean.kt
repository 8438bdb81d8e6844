package com.solnevik.icloser.bean

/** What a prop or a play did to the cat: each value changed, and the cat's state after it. */
class PetHandleEffectsBean(val petstatus: String? = null, val effects: List<Effect>? = null) {

    /**
     * column names the value that changed. It defaults to empty, never null.
     */
    class Effect(val value: Int = 0, val column: String = "")
}
