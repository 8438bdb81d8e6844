/*
 * Callbacks reporting pet motion progress, a motion code, or a reset.
 */
package app.pet.menu

interface PetMotionListener {
    fun onProgress(progress: Int, petMotion: Int)
    fun onMotion(petMotion: Int)
    fun onReset()
}
