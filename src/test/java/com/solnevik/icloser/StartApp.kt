package com.solnevik.icloser

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import closer.server.TestServer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The app's start (README): starts the stand-in server, signs a device in (-Ddevice), then starts the launcher Activity, or the one named by -Dactivity
 * (with string extras -Dextras=key=value,key=value), the way the system does from the manifest;
 * brings it to RESUMED, draws its window to target/screens/<Name>.png and prints the texts on screen.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {

    @Test
    fun start() {
        // An unset or empty -Ddevice falls back to one fixed id, so repeated runs sign in the same
        // device.
        TestServer.signIn(System.getProperty("device").orEmpty().ifEmpty { "start-device" })
        val context = RuntimeEnvironment.getApplication()
        val name = System.getProperty("activity").orEmpty()
        val intent = if (name.isEmpty()) {
            context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        } else {
            // A name without a dot is taken as a simple class name in the app's activity package.
            // A dotted name is used as given.
            Intent().setClassName(context, if (name.contains('.')) name else "com.solnevik.icloser.activity.$name")
        }
        // Pairs without '=' are dropped. Only the first '=' splits, so "a=b=c" gives key "a" and
        // value "b=c". Every extra is a string.
        System.getProperty("extras").orEmpty().split(',').filter { it.contains('=') }.forEach {
            intent.putExtra(it.substringBefore('='), it.substringAfter('='))
        }
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(intent.component!!.className) as Class<Activity>
        val activity = Robolectric.buildActivity(cls, intent).setup().get()
        // About one second in all (50 × 20 ms), idling the main looper each round, so results
        // posted from background threads run before the window is drawn.
        repeat(50) {
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        val root = activity.window.decorView
        // createBitmap throws on a zero width or height, so the decor view must have been laid out
        // by now.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val file = File("target/screens/${cls.simpleName}.png")
        file.parentFile.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screen: ${file.path}")
        texts(root).forEach { println("text: $it") }
    }

    /**
     * Views that are not VISIBLE are skipped with their whole subtree. Blank texts are dropped,
     * and only TextViews add text.
     */
    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
