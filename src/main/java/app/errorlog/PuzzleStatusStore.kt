/*
 * Keeps a shared puzzle stage on the lazily created singleton, reading PUZZLE_QUITE until set.
 */
package app.errorlog

class PuzzleStatusStore {

    private var selfStatus: PuzzleStage

    enum class PuzzleStage {
        PUZZLE_START, PUZZLE_WAIT, PUZZLE_QUITE
    }

    fun setPuzzleStage(selfStatus: PuzzleStage) {
        // The this qualifier is needed because the parameter shadows the field of the same name.
        this.selfStatus = selfStatus
    }

    fun getPuzzleStage(): PuzzleStage {
        return selfStatus
    }

    init {
        selfStatus = PuzzleStage.PUZZLE_QUITE
    }

    companion object PuzzleStatusHolder {
        val instance by lazy { PuzzleStatusStore() }
    }

}
