package app.pet.handle

import androidx.lifecycle.MutableLiveData

/**
 * Single shared instance, created lazily under a lock on first access.
 */
class PetState private constructor(){

    companion object {
        val instance: PetState by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            PetState()
        }

        /** The health below which medicine no longer helps and the cat needs the pet hospital. */
        const val MIN_VALUE_SICK_BUTTON = 1
    }

    val mCatMotionLiveData = MutableLiveData<Int>()

    /**
     * Both states start at 7, which maps to home_cat_img.svga.
     */
    var basePetState = 7

    var petFullState = 7

    fun getBaseAnimationFile() = getMotionFile(basePetState)

    fun reset(){
        basePetState = 3
        petFullState = 3
        // postValue lets this be called off the main thread; observers get the latest value later,
        // not at once.
        mCatMotionLiveData.postValue(3)
    }

    // Transient motions (92..98 and 9..11) do not replace the base state
    fun setBasePetStateSafely(value:Int){
        if( value !in 92..98 &&
            value !in 9..11 ){
            basePetState = value
        }
    }

    /**
     * Every motion reaches observers, even those kept out of basePetState.
     */
    fun setPetMotion(petMotion:Int){
        mCatMotionLiveData.postValue(petMotion)
        setBasePetStateSafely(petMotion)
    }

    /** The cat's health as its state tells it: none left when critically ill (1). */
    val sick: Int get() = if (basePetState == 1) 0 else MIN_VALUE_SICK_BUTTON

    /** When food was last chosen for the cat. */
    var lastFullSatiety = 0L

    fun getMotionFile(motion:Int) = when(motion){
        7 -> "home_cat_img.svga"
        3 -> "home_cat_hungry.svga"
        8 -> "home_cat_lie_down.svga"
        92 -> "home_cat_pick_up.svga"
        9 -> "home_cat_eat_food.svga"
        10 -> "home_cat_play_toy.svga"
        11 -> "home_cat_eat_medicine.svga"
        5 -> "home_cat_happy.svga"
        6 -> "home_cat_sleep.svga"
        2 -> "home_cat_sick.svga"
        4 -> "home_cat_sad.svga"
        1 -> "home_cat_die.svga"
        else -> ""
    }

    var petEatReleaseCount = 0
    var petToyReleaseCount = 0
    var petMedicineReleaseCount = 0
}
