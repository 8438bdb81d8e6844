package app.pet

import app.common.UserSession
import app.pet.handle.PetStoreRedState
import com.solnevik.icloser.bean.MainBean
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PetStoreRedStateTest {

    @Test
    fun onlyANewerMallMarksTheRedDot() {
        // The session's latest known mall id is 100; only a strictly greater id marks the dot.
        UserSession.saveMainBean(MainBean().apply { petMallLatestId = 100L })
        val state = PetStoreRedState.instance
        state.setRedShown(false)
        // An equal id leaves the dot off.
        state.markRedIfNewer(100L)
        assertFalse(state.isRedShown())
        state.markRedIfNewer(101L)
        assertTrue(state.isRedShown())
        state.clearRedState()
        assertFalse(state.isRedShown())
    }
}
