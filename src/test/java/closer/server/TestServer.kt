package closer.server

import android.os.Looper
import androidx.collection.ArrayMap
import app.common.UserSession
import app.http.repository.Repository
import com.solnevik.icloser.R
import com.solnevik.icloser.bean.MainBean
import kotlinx.coroutines.runBlocking
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.net.BindException
import java.net.URI

/** Starts the stand-in server on the port of the app's api_base_url setting, once, and signs users in. */
object TestServer {
    /** The server this test run started. */
    var server: CloserServer? = null
        private set

    fun start() {
        if (server != null) return
        val port = URI(RuntimeEnvironment.getApplication().getString(R.string.api_base_url)).port
        try {
            server = CloserServer(port).also { it.start() }
        } catch (e: BindException) {
            // already started by another test sandbox of this JVM
        }
    }

    /** Signs the device in through the app's own Repository.login and keeps the session. */
    fun signIn(deviceId: String): MainBean {
        start()
        UserSession.AccountStore.deviceId = deviceId
        val bean = runBlocking { Repository.login(ArrayMap()) }!!
        UserSession.saveMainBean(bean)
        return bean
    }

    /** Runs the main thread's posted work until done() holds, while background requests finish. */
    fun awaitMain(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(20)
        }
    }
}
