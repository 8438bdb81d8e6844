package app.common

import android.annotation.SuppressLint
import android.content.Context
import android.provider.Settings
import com.google.gson.Gson
import com.hyphenate.chat.EMClient
import com.solnevik.icloser.CloserApp
import com.solnevik.icloser.bean.LiveDataBean
import com.solnevik.icloser.bean.MainBean
import com.solnevik.icloser.bean.MoodBean
import com.solnevik.icloser.bean.ReasonBean
import com.solnevik.icloser.bean.StickyTemplateInfo
import com.solnevik.icloser.bean.UploadErrorMessageReqBean
import com.solnevik.icloser.bean.VipInfoBean
import com.solnevik.icloser.bean.VipRetainPacketBean
import java.util.UUID

/**
 * The signed-in user's session: the main data from the server and the token, kept in
 * SharedPreferences.
 */
object UserSession {
    private const val KEY_MAIN_BEAN = "main_bean"
    private const val KEY_TOKEN = "token"
    private const val KEY_DEVICE_ID = "device_id"
    private const val KEY_RETAIN_PACKET = "vip_retain_packet"
    private const val KEY_NUM_POOL = "num_pool"
    private const val KEY_MOODS = "moods"
    private const val KEY_REASONS = "reasons"
    private const val KEY_TEMPLATES = "sticky_templates"

    /**
     * Read each time through CloserApp.context; this throws if that is not set yet.
     */
    private val prefs get() = CloserApp.context!!.getSharedPreferences("user_session", Context.MODE_PRIVATE)

    /**
     * Each call parses a new copy. Edit the copy, then saveMainBean it, as setGold does.
     */
    fun getMainBean(): MainBean? =
        prefs.getString(KEY_MAIN_BEAN, null)?.let { Gson().fromJson(it, MainBean::class.java) }

    /** Saves the main data; a bean that carries a token also replaces the session token. */
    fun saveMainBean(bean: MainBean?) {
        val editor = prefs.edit()
        if (bean == null) {
            // Clearing the session also drops the token.
            editor.remove(KEY_MAIN_BEAN).remove(KEY_TOKEN)
        } else {
            editor.putString(KEY_MAIN_BEAN, Gson().toJson(bean))
            // A bean with no token keeps the token already stored.
            bean.token?.let { editor.putString(KEY_TOKEN, it) }
            // signed in to the IM under the id the partner's messages are sent to, once
            bean.userId?.takeIf { it != EMClient.getInstance().currentUser }?.let { EMClient.getInstance().login(it, "", null) }
        }
        // apply writes in the background; getMainBean after this already sees the new data.
        editor.apply()
        // postValue, so this may be called off the main thread. A null bean tells observers
        // nothing.
        bean?.let { LiveDataBean.mainData.postValue(it) }
    }

    /** The moods and the reasons of the diary as last fetched; empty until then. */
    fun getMoodList(): ArrayList<MoodBean> = list(KEY_MOODS, MoodBean::class.java)

    fun getReasonList(): ArrayList<ReasonBean> = list(KEY_REASONS, ReasonBean::class.java)

    fun saveMoodList(list: List<MoodBean>) = prefs.edit().putString(KEY_MOODS, Gson().toJson(list)).apply()

    fun saveReasonList(list: List<ReasonBean>) = prefs.edit().putString(KEY_REASONS, Gson().toJson(list)).apply()

    /**
     * Parsing as List::class gives map elements. Each one is written back to JSON and read as
     * type, so the elements have the right class.
     */
    private fun <T> list(key: String, type: Class<T>): ArrayList<T> =
        prefs.getString(key, null)?.let { text -> Gson().fromJson<List<Any>>(text, List::class.java).mapTo(ArrayList()) { Gson().fromJson(Gson().toJson(it), type) } } ?: ArrayList()

    /** The diary editor's first-use guide shows until it was gone through once. */
    fun needShowDiaryGuide(): Boolean = !prefs.getBoolean("diary_guide_done", false)

    fun finishDiaryGuide() = prefs.edit().putBoolean("diary_guide_done", true).apply()

    /** The words the user sends with a pairing request (a setting), none unless set. */
    fun getInviteMsg(): String? = prefs.getString("invite_msg", null)

    fun setMemoRedDot(show: Boolean) = setRedDot("memo", show)

    fun setDiaryRedDot(show: Boolean) = setRedDot("diary", show)

    fun setAnniversaryRedDot(show: Boolean) = setRedDot("anniversary", show)

    fun setQuestionRedDot(show: Boolean) = setRedDot("question", show)

    private fun setRedDot(name: String, show: Boolean) = prefs.edit().putBoolean("red_$name", show).apply()

    /** Unread messages counted for the launcher badge. */
    fun numPool(): Int = prefs.getInt(KEY_NUM_POOL, 0)

    /** The badge was cleared: the count starts again. */
    fun onNumPoolChanged() = prefs.edit().putInt(KEY_NUM_POOL, 0).apply()

    /** The tap-effect switch of the settings, on unless turned off. */
    fun isClickEffectOn(): Boolean = CloserApp.getBooleanSetting("click_effect", true)

    /** Whether the user shares the location with the partner, as last saved on the server. */
    fun isLocationOpen(): Boolean = prefs.getBoolean("location_open", false)

    fun setLocationOpen(open: Boolean) = prefs.edit().putBoolean("location_open", open).apply()

    /** Whether the location is shared in real time, from the background too. */
    fun isBackLocationOpen(): Boolean = prefs.getBoolean("back_location_open", false)

    fun setBackLocationOpen(open: Boolean) = prefs.edit().putBoolean("back_location_open", open).apply()

    /** Error reports that could not be sent yet. */
    fun uploadError(): MutableList<UploadErrorMessageReqBean?> = list("upload_errors", UploadErrorMessageReqBean::class.java).toMutableList()

    fun saveUploadError(list: List<UploadErrorMessageReqBean?>) = prefs.edit().putString("upload_errors", Gson().toJson(list)).apply()

    /** The home's background music switch (a setting). */
    fun isBgMusicOpen(): Boolean = CloserApp.getBooleanSetting("bg_music_open", false)

    /** Whether the couple is watching a movie together now. */
    fun setWatchingMovie(watching: Boolean) = prefs.edit().putBoolean("watching_movie", watching).apply()

    /** A member while the membership's end (seconds) is ahead. */
    fun isVip(): Boolean = (getMainBean()?.vipExpireTime ?: 0L) * 1000 > System.currentTimeMillis()

    /**
     * Without a session, the gold is not kept.
     */
    fun setGold(gold: Int) {
        getMainBean()?.let {
            it.gold = gold
            saveMainBean(it)
        }
    }

    /** Today's record of the VIP retain offer. */
    var vipRetainPacket: VipRetainPacketBean?
        get() = prefs.getString(KEY_RETAIN_PACKET, null)?.let { Gson().fromJson(it, VipRetainPacketBean::class.java) }
        set(value) = prefs.edit().putString(KEY_RETAIN_PACKET, value?.let { Gson().toJson(it) }).apply()

    fun getVipRetainPacketBean(): VipRetainPacketBean? = vipRetainPacket

    fun saveVipRetainPacketBean(bean: VipRetainPacketBean?) {
        vipRetainPacket = bean
    }

    object AccountStore {
        const val platform = "android"

        val userId: String get() = getMainBean()?.userId ?: ""

        /** This device's id: set by the sign-in, or Android's id, or one made once and kept. */
        var deviceId: String
            /**
             * An id found or made here is saved at once, so later reads give the same one.
             */
            @SuppressLint("HardwareIds")
            get() = prefs.getString(KEY_DEVICE_ID, null)
                ?: (Settings.Secure.getString(CloserApp.context!!.contentResolver, Settings.Secure.ANDROID_ID)
                    ?: UUID.randomUUID().toString()).also { deviceId = it }
            set(value) = prefs.edit().putString(KEY_DEVICE_ID, value).apply()

        /** Keeps the membership's end (seconds) that the server reported. */
        fun saveVipInfo(info: VipInfoBean) {
            // Without a session, the end time is not kept.
            getMainBean()?.let {
                it.vipExpireTime = info.expire_time
                saveMainBean(it)
            }
        }

        /** The privacy dialog may be left with back only once the user agreed (a setting). */
        fun canGoBack(): Boolean = CloserApp.getBooleanSetting("privacy_agreed", false)

        /**
         * Null after sign-out or before the first bean with a token.
         */
        fun getUserToken(): String? = prefs.getString(KEY_TOKEN, null)

        /** The note templates as last fetched. */
        fun stickyTemplates(): List<StickyTemplateInfo>? = list(KEY_TEMPLATES, StickyTemplateInfo::class.java)

        fun saveStickyTemplates(list: List<StickyTemplateInfo>) = prefs.edit().putString(KEY_TEMPLATES, Gson().toJson(list)).apply()
    }
}
