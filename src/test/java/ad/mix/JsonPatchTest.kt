package ad.mix

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class JsonPatchTest {

    @Test
    fun aPatchInItsTimeMergesItsContentAndAddsWhatIsNew() {
        // The b and e bounds bracket the present, so the object under c is merged into the top
        // level.
        val patched = JsonPatch.parsePatched(
            """{"a":1,"o":{"x":1},"patch":[{"b":20000101000000,"e":29991231235959,"c":{"a":2,"o":{"y":2},"n":{"z":3},"l":[1]}}]}"""
        )!!
        assertEquals(2, patched.getIntValue("a"))
        // Nested objects merge key by key: the original x stays beside the patched y.
        assertEquals(1 to 2, patched.getJSONObject("o").getIntValue("x") to patched.getJSONObject("o").getIntValue("y"))
        assertEquals(3, patched.getJSONObject("n").getIntValue("z"))
        assertEquals(listOf(1), patched.getJSONArray("l").toList())
    }
}
