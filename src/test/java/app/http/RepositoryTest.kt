package app.http

import app.common.UserSession
import app.http.api.ResponseHandler
import app.http.api.ResponseUtil
import app.http.repository.Repository
import closer.server.TestServer
import com.solnevik.icloser.activity.MainActivity
import com.solnevik.icloser.bean.BaseBean
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RepositoryTest {

    @Test
    fun signInThenTheHomeLoadsTheMainData() {
        val first = TestServer.signIn("phone-a")
        // Signing in again with the same name keeps the user id but issues a new token.
        val again = TestServer.signIn("phone-a")
        assertEquals(first.userId, again.userId)
        assertNotEquals(first.token, again.token)
        // A fresh account signs in with matchStatus 1.
        assertEquals(1, again.matchStatus)

        // sendAction(1) leaves the saved matchAction at 0; it reads 2 only after the home reloads
        // the main data.
        runBlocking { Repository.sendAction(1) }
        assertEquals(0, UserSession.getMainBean()!!.matchAction)
        Robolectric.buildActivity(MainActivity::class.java).setup()
        TestServer.awaitMain { UserSession.getMainBean()!!.matchAction == 2 }
        // The stored token is the one from the latest sign-in.
        assertEquals(again.token, UserSession.AccountStore.getUserToken())
    }

    @Test
    fun responseBlocksFollowTheStatus() {
        val seen = ArrayList<String>()
        // 200 with data runs the success block; 200 with null data runs the fourth block; any
        // other status runs the error block with the message.
        ResponseUtil.executeResponse(BaseBean(200, "", "data"), { seen.add(it) }, { seen.add("error $it") })
        ResponseUtil.executeResponse(BaseBean<String>(200, "", null), { seen.add(it) }, null, { seen.add("no data") })
        ResponseUtil.executeResponse(BaseBean<String>(500, "busy"), { seen.add(it) }, { seen.add("error $it") })
        // The error variant hands both the status and the message on, e.g. "503 same sex".
        ResponseUtil.executeResponseError(BaseBean<String>(503, "same sex"), { seen.add(it!!) }) { s, m -> seen.add("$s $m") }
        // Blocks may be posted to the main thread, so wait until all four have run.
        TestServer.awaitMain { seen.size == 4 }
        assertEquals(listOf("data", "no data", "error busy", "503 same sex"), seen)

        var handled: String? = null
        // handleResponse runs its block before returning; the assertion follows at once.
        ResponseHandler.handleResponse(BaseBean(200, "", "ok"), { handled = it })
        assertEquals("ok", handled)
        ResponseHandler.handleResponse(BaseBean<String>(500, "bad"), { handled = it }) { handled = "fail $it" }
        assertEquals("fail bad", handled)
    }
}
