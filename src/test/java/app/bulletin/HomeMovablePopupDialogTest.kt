package app.bulletin

import android.graphics.Bitmap
import android.view.View
import android.widget.TextView
import app.http.repository.Repository
import closer.server.TestServer
import com.solnevik.icloser.R
import com.solnevik.icloser.activity.TaskActivity
import com.solnevik.icloser.bean.HomePopBean
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class HomeMovablePopupDialogTest {

    @Test
    fun thePopupsPictureAndButtonOpenItsLink() {
        TestServer.signIn("home-popup")
        val screen = Robolectric.buildActivity(TaskActivity::class.java).setup().get()
        // A real PNG is written so the upload has image bytes. Bitmap.compress ignores the quality
        // value for PNG.
        val picture = File(screen.cacheDir, "pop.png").apply { Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, outputStream()) }
        // The popup must name an image the test server actually serves.
        val image = runBlocking { Repository.uploadImg(picture) }
        val popup = HomeMovablePopupDialog(screen, HomePopBean("周年庆", image, "去看看", "closer://mission")).also { it.show() }
        val join = popup.findViewById<TextView>(R.id.tv_join)
        // The join button turns visible asynchronously, so poll for it before reading or clicking
        // it.
        TestServer.awaitMain { join.visibility == View.VISIBLE }
        assertEquals("去看看", join.text.toString())
        join.performClick()
        assertEquals("com.solnevik.icloser.activity.TaskActivity", shadowOf(screen).nextStartedActivity.component!!.className)
    }
}
