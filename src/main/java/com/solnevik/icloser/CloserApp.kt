package com.solnevik.icloser

import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.core.content.ContextCompat
import com.solnevik.icloser.dlna.center.DeviceController
import com.solnevik.im.common.receiver.HeadsetReceiver
import app.chat.helper.ChatHelper
import app.common.ActivityHolder
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject
import com.hyphenate.easeui.EaseIM
import com.orhanobut.hawk.Hawk

/**
 * The application sets up storage, activity tracking, chat and the headset receiver, once per
 * process.
 */
class CloserApp : Application() {

    override fun onCreate() {
        super.onCreate()
        // Set before anything else: config and getBooleanSetting read context!! and throw while it
        // is still null.
        context = this
        instance = this
        Hawk.init(this).build()
        ActivityHolder.register(this)
        EaseIM.getInstance().init(this)
        ChatHelper.instance.registerMessageListener()
        ContextCompat.registerReceiver(this, HeadsetReceiver(), IntentFilter(Intent.ACTION_HEADSET_PLUG), ContextCompat.RECEIVER_NOT_EXPORTED)
    }

    /**
     * Built on first request, then the same controller is kept for the app's life.
     */
    private val controller by lazy { DeviceController() }

    fun getDeviceController(): DeviceController = controller

    /** The store the app was installed from (a setting). */
    fun channel(): String? = getConfig("channel")

    companion object {
        // Reading this before onCreate throws UninitializedPropertyAccessException.
        lateinit var instance: CloserApp

        // @JvmStatic lets Java read it as a static getContext(); it is null until onCreate runs.
        @JvmStatic
        var context: Context? = null

        /** The app's settings that pages and offers read (assets/app_config.json). */
        private val config: JSONObject by lazy {
            // Read and parsed once, on the first getter call; a missing file or bad JSON throws
            // then, not at start.
            JSON.parseObject(context!!.assets.open("app_config.json").bufferedReader().use { it.readText() })
        }

        fun getUserInfo(): JSONObject? = config.getJSONObject("userInfo")

        fun getChallenge(): JSONObject? = config.getJSONObject("challenge")

        fun getPopupParams(): JSONObject? = config.getJSONObject("popupParams")

        /** A page link of the app's settings, e.g. "vipCenter231", "puzzling". */
        fun getConfig(key: String): String? = config.getJSONObject("config")?.getString(key)

        /** The banners pages open with, each {key, id}. */
        fun getBannerList(): JSONArray? = config.getJSONArray("bannerList")

        /** The app's own settings: the VIP retain offer's numbers, the location guide's videos. */
        fun getAppConfig(): JSONObject? = config.getJSONObject("appConfig")

        /** A code the user brought in (an invite link) for the pairing screen to fill in once. */
        var pendingCode: String? = null

        /** Whether a feature of the app's settings is open, e.g. "cpdd". */
        fun isFeatureOpen(name: String): Boolean = config.getJSONObject("features")?.getBooleanValue(name) == true

        /** The movies the search page recommends: {data: [{title, url}]}. */
        fun getRecommendMovieJson(): JSONObject? = config.getJSONObject("recommendMovie")

        /** A switch from the app's settings, or the default when it was never set. */
        fun getBooleanSetting(key: String, default: Boolean): Boolean =
            context!!.getSharedPreferences("settings", Context.MODE_PRIVATE).getBoolean(key, default)
    }
}
