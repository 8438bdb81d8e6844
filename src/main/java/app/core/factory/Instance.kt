package app.core.factory

/**
 * Private constructor makes the companion's lazy instance the only way to obtain one.
 */
class Instance private constructor() {

    companion object {

        // Created on first access
        val instance: Instance by lazy { Instance() }



    }



}
