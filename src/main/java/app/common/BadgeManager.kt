package app.common

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.core.app.NotificationCompat
import me.leolin.shortcutbadger.ShortcutBadger

class BadgeManager private constructor() {
    companion object {
        val instance by lazy { BadgeManager() }
    }

    /**
     * @param num 更新的数量
     */
    fun setBadge(context: Context, num: Int = UserSession.numPool() + 1) {
        when {
            RomUtils.isVivo() -> {
                setLauncherBadge(context, num)
            }
            RomUtils.isXiaomi() -> {
                setExtraNotificationBadge(context, num)
            }
            RomUtils.isHuawei() -> {
                setHuaweiBadge(context, num)
            }
            else -> {
                // Launchers that match none of the checks get the badge through ShortcutBadger.
                ShortcutBadger.applyCount(context, num)
            }
        }
    }

    fun clearBadge(context: Context) {
        if (RomUtils.isVivo()) {
            clearLauncherBadge(context)
        } else if (RomUtils.isXiaomi()) {
            clearExtraNotificationBadge(context)
        } else if (RomUtils.isHuawei()) {
            clearHuaweiBadge(context)
        } else {
            ShortcutBadger.applyCount(context, 0)
            // Every clear path calls UserSession.onNumPoolChanged, so callers need not reset the
            // pool themselves.
            UserSession.onNumPoolChanged()
        }
    }

    /**
     * 通过反射 extraNotification 设置未读数量
     */
    private fun setExtraNotificationBadge(context: Context, num: Int) {
        try {
            val notification: Notification = NotificationCompat.Builder(
                context,
                "hyphenate_chatuidemo_notification"
            )
                .build()
            // getDeclaredField throws NoSuchFieldException when the platform Notification lacks
            // this field, which routes to the fallback.
            val extraNotificationField = notification.javaClass.getDeclaredField("extraNotification")
            val extraNotification = extraNotificationField.get(notification)
            val setMessageCount = extraNotification.javaClass.getDeclaredMethod("setMessageCount", Int::class.java)
            setMessageCount.invoke(extraNotification, num)
        } catch (e: Exception) {
            e.printStackTrace()
            ShortcutBadger.applyCount(context, num)
        }
    }

    private fun setLauncherBadge(context: Context, num: Int) {
        val intent = Intent()
        intent.action = "launcher.action.CHANGE_APPLICATION_NOTIFICATION_NUM"
        intent.putExtra("packageName", "com.example.app")
        intent.putExtra("className", "com.android.xxxx.Mainxxxx")
        intent.putExtra("notificationNum", num)
        /* 添加 flag，防止 Android 8.0 因后台限制应用启动广播接收器不能正常收到广播 */
        intent.addFlags(16777216)
        context.sendBroadcast(intent)
    }

    /**
     * 华为
     */
    private fun setHuaweiBadge(context: Context, num: Int) {
        try {
            val bundle = Bundle()
            bundle.putString("package", "com.example.app") // 应用的包名
            bundle.putString("class", "com.example.app.activity.SplashActivity") // 需要显示角标的 Activity
            bundle.putInt("badgenumber", num) // 要显示的数字
            context.contentResolver
                .call(
                    Uri.parse("content://com.huawei.android.launcher.settings/badge/"),
                    "change_badge",
                    null,
                    bundle
                )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun clearLauncherBadge(context: Context) {
        val intent = Intent()
        intent.action = "launcher.action.CHANGE_APPLICATION_NOTIFICATION_NUM"
        intent.putExtra("packageName", "com.example.app")
        intent.putExtra("className", "com.example.app.activity.SplashActivity") // AndroidManifest.xml 中声明的 className
        intent.putExtra("notificationNum", 0)
        /* 添加 flag，防止 Android 8.0 因后台限制应用启动广播接收器不能正常收到广播 */
        intent.addFlags(16777216)
        context.sendBroadcast(intent)
        UserSession.onNumPoolChanged()
    }

    private fun clearExtraNotificationBadge(context: Context) {
        // The pool is reset before the reflection attempt, so it is cleared even when the
        // reflective call throws.
        UserSession.onNumPoolChanged()
        try {
            val notificationManager: NotificationManager =
                context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            val extraNotificationField = notificationManager
                .javaClass
                .getDeclaredField("extraNotification")
            val extraNotification: Any = extraNotificationField.get(notificationManager)
            // Unlike the set path, this reads extraNotification from the NotificationManager
            // instance, and a failure has no ShortcutBadger fallback.
            val setMessageCount = extraNotification::class.java.getDeclaredMethod("setMessageCount", Int::class.java)
            setMessageCount.invoke(extraNotification, 0)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 华为
     */
    private fun clearHuaweiBadge(context: Context) {
        // The pool is reset first, so a failing provider call still leaves it cleared.
        UserSession.onNumPoolChanged()
        try {
            val bundle = Bundle()
            bundle.putString("package", "com.example.app") // 应用的包名
            bundle.putString("class", "com.example.app.activity.SplashActivity") // 需要显示角标的 Activity
            bundle.putInt("badgenumber", 0) // 要显示的数字
            context.contentResolver
                .call(
                    Uri.parse("content://com.huawei.android.launcher.settings/badge/"),
                    "change_badge",
                    null,
                    bundle
                )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
