package app.mqtt

import android.os.Handler
import android.os.Looper
import app.common.UserSession
import app.im.handler.ImHandleHelper
import com.solnevik.icloser.CloserApp
import com.solnevik.icloser.R
import org.eclipse.paho.client.mqttv3.IMqttActionListener
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken
import org.eclipse.paho.client.mqttv3.IMqttToken
import org.eclipse.paho.client.mqttv3.MqttAsyncClient
import org.eclipse.paho.client.mqttv3.MqttCallback
import org.eclipse.paho.client.mqttv3.MqttConnectOptions
import org.eclipse.paho.client.mqttv3.MqttMessage
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence

/**
 * The couple's peer-to-peer channel over the MQTT broker of the mqtt_broker_url setting: this device
 * subscribes to MQTT_HEADER + its client id and publishes to MQTT_HEADER + the partner's. Received
 * messages and publish results are handed on on the main thread.
 */
class MqttClient private constructor() {

    companion object {
        /**
         * getInstance is a property, so callers write MqttClient.getInstance without parentheses.
         */
        val getInstance by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { MqttClient() }
    }

    private val main = Handler(Looper.getMainLooper())
    private var client: MqttAsyncClient? = null
    /** Who waits for the connection under way. */
    private val waiting = mutableListOf<Pair<(MqttAsyncClient) -> Unit, (Throwable?) -> Unit>>()

    /** Publishes msg to the topic of the client id, connecting (and subscribing) first when needed. */
    fun publish(topic: String, msg: String, callBack: (IMqttToken?) -> Unit, faillCallBack: (IMqttToken?, Throwable?) -> Unit) {
        // A failed connect reaches faillCallBack with a null token.
        connect({ c ->
            c.publish(ImHandleHelper.MQTT_HEADER + topic, MqttMessage(msg.toByteArray()).apply { qos = 1 }, null, object : IMqttActionListener {
                override fun onSuccess(token: IMqttToken?) { main.post { callBack(token) } }
                override fun onFailure(token: IMqttToken?, e: Throwable?) { main.post { faillCallBack(token, e) } }
            })
        }, { e -> main.post { faillCallBack(null, e) } })
    }

    /** Connects as the signed-in user's client id (again after a change of user) and subscribes to its topic. */
    @Synchronized
    fun connect(onReady: (MqttAsyncClient) -> Unit = {}, onError: (Throwable?) -> Unit = {}) {
        // With no signed-in client id, onError(null) runs and nothing is started.
        val clientId = UserSession.getMainBean()?.mqtt?.clientId ?: return onError(null)
        client?.let {
            // Already connected as this user, so no new connect or subscribe is made.
            if (it.clientId == clientId && it.isConnected) return onReady(it)
            // A client of another user is closed and dropped, which also clears its waiters.
            if (it.clientId != clientId) disconnect()
        }
        waiting += onReady to onError
        // A connect is already under way, and its done() will serve this caller as well.
        if (waiting.size > 1) return
        try {
            // A client with the same id that is not connected is reused.
            val c = client ?: MqttAsyncClient(CloserApp.context!!.getString(R.string.mqtt_broker_url), clientId, MemoryPersistence()).also { client = it }
            c.setCallback(object : MqttCallback {
                override fun connectionLost(cause: Throwable?) {}
                override fun messageArrived(topic: String?, message: MqttMessage) {
                    val text = String(message.payload)
                    // Paho calls back on its own thread, so the text is handed to ImHandleHelper
                    // on the main thread.
                    main.post { ImHandleHelper.getInstance.onMessageReceived(text) }
                }
                override fun deliveryComplete(token: IMqttDeliveryToken?) {}
            })
            c.connect(MqttConnectOptions().apply { isCleanSession = true }, null, object : IMqttActionListener {
                override fun onSuccess(token: IMqttToken?) {
                    // The session is clean, so the QoS 1 subscription lasts only for this
                    // connection and is renewed after each connect.
                    c.subscribe(ImHandleHelper.MQTT_HEADER + clientId, 1, null, object : IMqttActionListener {
                        override fun onSuccess(token: IMqttToken?) = done { it.first(c) }
                        override fun onFailure(token: IMqttToken?, e: Throwable?) = done { it.second(e) }
                    })
                }
                override fun onFailure(token: IMqttToken?, e: Throwable?) = done { it.second(e) }
            })
        } catch (e: Exception) {
            done { it.second(e) }
        }
    }

    private fun done(each: (Pair<(MqttAsyncClient) -> Unit, (Throwable?) -> Unit>) -> Unit) {
        // The waiters are taken and cleared under the lock, but their callbacks run after it is
        // released.
        val all = synchronized(this) { waiting.toList().also { waiting.clear() } }
        all.forEach(each)
    }

    @Synchronized
    fun disconnect() {
        // Waits up to 2000 ms for the disconnect and ignores its errors; the client is closed
        // either way.
        client?.let { runCatching { if (it.isConnected) it.disconnect().waitForCompletion(2000) }; it.close() }
        client = null
        // Waiters of a dropped connection are discarded without any callback.
        waiting.clear()
    }
}
