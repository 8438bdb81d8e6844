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
import io.moquette.BrokerConstants
import io.moquette.broker.Server
import io.moquette.broker.config.MemoryConfig
import java.net.BindException
import java.util.Properties
import java.net.URI

/** Starts the stand-in server on the port of the app's api_base_url setting, once, and signs users in. */
object TestServer {
    /** The server this test run started. */
    var server: CloserServer? = null
        /**
         * Only start() assigns the server.
         */
        private set

    fun start() {
        if (server != null) return
        val app = RuntimeEnvironment.getApplication()
        // The port comes from the app's own api_base_url, so the app's requests reach this server.
        val port = URI(app.getString(R.string.api_base_url)).port
        try {
            server = CloserServer(port).also { it.start() }
        } catch (e: BindException) {
            // already started by another test sandbox of this JVM
        }
        startBroker(URI(app.getString(R.string.mqtt_broker_url)))
    }

    /** The MQTT broker (moquette) on the host and port of the app's mqtt_broker_url setting, once a JVM. */
    private fun startBroker(uri: URI) {
        // A system property is shared by every sandbox in the JVM, while this object's fields are
        // not, so it guards the single broker.
        if (System.getProperty("closer.broker") != null) return
        System.setProperty("closer.broker", "started")
        Server().startServer(MemoryConfig(Properties().apply {
            setProperty(BrokerConstants.HOST_PROPERTY_NAME, uri.host)
            setProperty(BrokerConstants.PORT_PROPERTY_NAME, uri.port.toString())
            // No web socket port, no persistence, and anonymous clients are allowed, so the app
            // connects without credentials.
            setProperty(BrokerConstants.WEB_SOCKET_PORT_PROPERTY_NAME, BrokerConstants.DISABLED_PORT_BIND)
            setProperty(BrokerConstants.PERSISTENCE_ENABLED_PROPERTY_NAME, "false")
            setProperty(BrokerConstants.ALLOW_ANONYMOUS_PROPERTY_NAME, "true")
        }))
    }

    /** Signs the device in through the app's own Repository.login and keeps the session. */
    fun signIn(deviceId: String): MainBean {
        start()
        // Login is keyed on the device id; each test passes its own, so users stay apart.
        UserSession.AccountStore.deviceId = deviceId
        val bean = runBlocking { Repository.login(ArrayMap()) }!!
        UserSession.saveMainBean(bean)
        return bean
    }

    /** Runs the main thread's posted work until done() holds, while background requests finish. */
    fun awaitMain(done: () -> Boolean) {
        // Gives up after 5 s with an IllegalStateException saying "timed out".
        val end = System.currentTimeMillis() + 5000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            check(System.currentTimeMillis() < end) { "timed out" }
            // The pause lets background threads finish requests whose results then post to the
            // main looper.
            Thread.sleep(20)
        }
    }
}
