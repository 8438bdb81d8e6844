/*
 * Holds one shared stage value behind a lazily created companion instance, starting at
 * PUZZLE_QUITE until the setter overwrites it.
 */
package app.errorlog

class PuzzleOtherStatusStore {

    private var status: PuzzleOtherStage

    enum class PuzzleOtherStage {
        PUZZLE_START, PUZZLE_WAIT, PUZZLE_QUITE
    }

    fun setSelfStatus(selfStatus: PuzzleOtherStage) {
        status = selfStatus
    }

    fun getSelfStatus(): PuzzleOtherStage {
        return status
    }

    init {
        status = PuzzleOtherStage.PUZZLE_QUITE
    }

    companion object PuzzleOtherStatusHolder {
        /**
         * Built on first access; lazy's default synchronized mode gives concurrent first callers
         * the same object.
         */
        val instance by lazy { PuzzleOtherStatusStore() }
    }
}
