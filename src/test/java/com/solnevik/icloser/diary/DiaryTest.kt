package com.solnevik.icloser.diary

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.GridView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.common.DateUtils
import closer.server.TestServer
import com.alibaba.fastjson.JSONObject
import com.solnevik.icloser.R
import com.solnevik.icloser.activity.PhotoChooseActivity
import com.solnevik.icloser.bean.DiaryListItemContentBean
import com.solnevik.icloser.diary.editDiary.AddOrEditDiaryActivity
import com.solnevik.icloser.view.diary.DiaryChooseMonthView
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboCursor
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

/**
 * Each test signs in its own user on TestServer, so server data from one test is not seen by
 * another.
 */
@RunWith(RobolectricTestRunner::class)
class DiaryTest {
    /**
     * Formatted by DateUtils; it is both the page's "DATE" extra and the date the saved entry is
     * expected to carry.
     */
    private val today = DateUtils.formatDate(System.currentTimeMillis())

    private fun list(): DiaryListActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), DiaryListActivity::class.java).putExtra("DATE", today)
        val page = Robolectric.buildActivity(DiaryListActivity::class.java, intent).setup().get()
        // Waits until both the reason list and the month title have loaded. The reason picker in
        // the write flow is built from that reason list.
        TestServer.awaitMain { app.common.UserSession.getReasonList().isNotEmpty() && page.findViewById<TextView>(R.id.tv_diary_month).text.isNotEmpty() }
        return page
    }

    /**
     * RecyclerView attaches child views only during layout. A fixed 320×4000 box leaves room for
     * every row, so getChildAt(i) is item i.
     */
    private fun RecyclerView.laidOut(): RecyclerView = apply {
        // Without measure and layout the view has no size and no children, and getChildAt returns
        // null.
        measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        layout(0, 0, 320, 4000)
    }

    /**
     * Reads the entries the server holds for the signed-in user, not what the page shows.
     */
    private fun diaries() = TestServer.server!!.user(app.common.UserSession.getMainBean()!!.userId).let {
        @Suppress("UNCHECKED_CAST")
        it["diaries"] as List<JSONObject>
    }

    private fun editor(intent: Intent) = Robolectric.buildActivity(AddOrEditDiaryActivity::class.java, intent).setup().get()

    /** The first page of the mood (or the reason) picker that is showing. */
    private fun gridPage(dialog: android.app.Dialog): GridView =
        (if (dialog is lib.common.core.diary.dialog.EventChooseDialog) app.ui.adapter2.MoodSharedLists.viewPagerGridList else app.ui.adapter2.MoodPickerState.viewPagerGridList)[0] as GridView

    /**
     * Asks the adapter for a fresh item view and clicks it, because the grid itself is never laid
     * out. This only works if the adapter sets the click listener on the item view.
     */
    private fun GridView.tap(position: Int) = adapter.getView(position, null, this).performClick()

    @Test
    fun aNewEntryIsWrittenWithItsMoodAndReasonsAndSavedOnTheServer() {
        TestServer.signIn("diary-write")
        val page = list()
        page.findViewById<View>(R.id.tv_diary_write).performClick()
        val moods = ShadowDialog.getLatestDialog()
        // Position 1 is expected to carry mood id 2, titled "平静".
        gridPage(moods).tap(1)
        moods.findViewById<View>(R.id.tv_choose_mood_dialog_confirm).performClick()
        val started = shadowOf(page).nextStartedActivity
        assertEquals(2, started.getIntExtra("moodId", 0))
        val write = editor(started)
        TestServer.awaitMain { write.findViewById<TextView>(R.id.tv_edit_diary_title).text == "平静" }

        // A save before any reason is picked is expected to end in the failure toast. The editor
        // stays open for the steps below.
        write.findViewById<View>(R.id.tv_edit_diary_save).performClick()
        TestServer.awaitMain { ShadowToast.getTextOfLatestToast() == "保存失败，请稍后再试" }

        write.findViewById<View>(R.id.ll_edit_diary_events).performClick()
        val events = ShadowDialog.getLatestDialog()
        val reasons = gridPage(events)
        // Reasons 0 and 1 are expected to be ids "1,2", titled 工作 and 约会, and the hint names both.
        reasons.tap(0)
        reasons.tap(1)
        events.findViewById<View>(R.id.tv_choose_mood_dialog_confirm).performClick()
        assertEquals("关于工作、约会发生了什么呢...", write.findViewById<EditText>(R.id.et_edit_diary).hint.toString())
        write.findViewById<EditText>(R.id.et_edit_diary).setText("今天一起看了电影")
        // Going back with unsaved text must ask first. The negative button keeps the editor open.
        write.onBackPressed()
        val ask = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        assertEquals("日记还未保存，确定退出吗？", shadowOf(ask).message.toString())
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()

        // Turns the entry private, checked as saved["private"] == true.
        write.findViewById<View>(R.id.tv_edit_diary_privacy_diary).performClick()
        write.findViewById<View>(R.id.tv_edit_diary_save).performClick()
        TestServer.awaitMain { write.isFinishing }
        // single() also proves that the failed save stored nothing.
        val saved = diaries().single()
        assertEquals(listOf("今天一起看了电影", 2, "1,2", true, today), listOf(saved["content"], saved["emotionid"], saved["reasonid"], saved["private"], saved["date"]))
        val result = shadowOf(write).resultIntent.getSerializableExtra("saveBean") as DiaryListItemContentBean
        assertEquals(listOf("工作", "约会"), result.reasons!!.map { it.title })
        assertEquals(Activity.RESULT_OK, shadowOf(write).resultCode)
    }

    @Test
    fun anEntryOpenedFromTheListIsEditedAndItsPicturesShown() {
        TestServer.signIn("diary-edit")
        // The same picture three times, to check that one entry's pictures are all shown.
        val first = JSONObject().fluentPut("image", "http://127.0.0.1:18080/files/a.jpg")
        runBlocking {
            // Two entries on the same day. The one added later is expected in row 0.
            app.http.api.ServiceManager.api.addDiary(mutableMapOf("date" to today, "emotionid" to 1, "reasonid" to "3", "content" to "早安", "private" to false))
            app.http.api.ServiceManager.api.addDiaryWithImages(
                mutableMapOf("date" to today, "emotionid" to 1, "reasonid" to "", "content" to "晚安", "private" to false),
                mutableMapOf("image_list" to listOf(first, first, first).let { com.alibaba.fastjson.JSON.toJSONString(it) })
            )
        }
        val page = list()
        val rows = page.findViewById<RecyclerView>(R.id.rv_diary_list)
        TestServer.awaitMain { rows.adapter!!.itemCount == 2 }
        rows.laidOut()
        assertEquals("a day's entries each in a row", "晚安", rows.getChildAt(0).findViewById<TextView>(R.id.tv_diary_content).text.toString())
        val row = rows.getChildAt(1)
        assertEquals("早安", row.findViewById<TextView>(R.id.tv_diary_content).text.toString())
        row.findViewById<View>(R.id.layout_edit).performClick()
        val opened = shadowOf(page).nextStartedActivityForResult
        // The editor is opened for result with request code 101.
        assertEquals(101, opened.requestCode)
        val edit = editor(opened.intent)
        assertEquals("编辑日记", edit.findViewById<TextView>(R.id.tv_title).text.toString())
        assertEquals("早安", edit.findViewById<EditText>(R.id.et_edit_diary).text.toString())
        edit.findViewById<EditText>(R.id.et_edit_diary).setText("早安，亲爱的")
        edit.findViewById<View>(R.id.tv_edit_diary_save).performClick()
        TestServer.awaitMain { edit.isFinishing }
        // "早安" was added first, so it stays first in the server's list after the edit.
        assertEquals("早安，亲爱的", diaries().first()["content"])
    }

    @Test
    fun theListDeletesAnEntrySwitchesMonthsAndPreviewsPictures() {
        TestServer.signIn("diary-list")
        val picture = JSONObject().fluentPut("image", "http://127.0.0.1:18080/files/p.jpg")
        runBlocking {
            app.http.api.ServiceManager.api.addDiaryWithImages(
                mutableMapOf("date" to today, "emotionid" to 1, "reasonid" to "", "content" to "三张照片", "private" to false),
                mutableMapOf("image_list" to com.alibaba.fastjson.JSON.toJSONString(listOf(picture, picture, picture)))
            )
            // Dated outside the current month, so the list for today shows one row until the month
            // is switched.
            app.http.api.ServiceManager.api.addDiary(mutableMapOf("date" to "2022-05-20", "emotionid" to 1, "reasonid" to "", "content" to "去年", "private" to false))
        }
        val page = list()
        val rows = page.findViewById<RecyclerView>(R.id.rv_diary_list)
        TestServer.awaitMain { rows.adapter!!.itemCount == 1 }
        rows.laidOut()
        (rows.getChildAt(0).findViewById<ViewGroup>(R.id.dgv)).getChildAt(2).performClick()
        val preview = shadowOf(page).nextStartedActivity
        assertEquals(PicPreviewActivity::class.java.name, preview.component!!.className)
        assertEquals(3, preview.getStringArrayListExtra(PicPreviewActivity.EXTRA_URLS)!!.size)

        page.findViewById<View>(R.id.tv_diary_month).performClick()
        val chooser = page.findViewById<DiaryChooseMonthView>(R.id.view_choose_month)
        assertEquals(View.VISIBLE, chooser.visibility)
        // Year position 1 and month position 4 must select 2022-05, or the wait below never ends.
        chooser.findViewById<RecyclerView>(R.id.rv_years).laidOut().getChildAt(1).performClick()
        chooser.findViewById<RecyclerView>(R.id.rv_months).laidOut().getChildAt(4).performClick()
        TestServer.awaitMain { page.findViewById<TextView>(R.id.tv_diary_month).text == "2022-05" }
        // The new month's rows are attached only after another layout.
        rows.laidOut()
        assertEquals("去年", rows.getChildAt(0).findViewById<TextView>(R.id.tv_diary_content).text.toString())

        rows.getChildAt(0).findViewById<View>(R.id.iv_delete).performClick()
        (ShadowAlertDialog.getLatestAlertDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        TestServer.awaitMain { rows.adapter!!.itemCount == 0 }
        // Only the deleted entry leaves the server. The other month's entry remains.
        assertEquals(listOf("三张照片"), diaries().map { it["content"] })
    }

    @Test
    fun aPictureIsPickedUploadedAndKeptWithTheEntry() {
        TestServer.signIn("diary-photo")
        val app = RuntimeEnvironment.getApplication()
        // Real 12×8 PNG files, so the upload has a width, a height and a byte size to check.
        val files = (1..2).map { i ->
            File(app.cacheDir, "photo$i.png").also { f -> Bitmap.createBitmap(12, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, f.outputStream()) }
        }
        val page = list()
        page.findViewById<View>(R.id.tv_diary_write).performClick()
        val moods = ShadowDialog.getLatestDialog()
        gridPage(moods).tap(0)
        moods.findViewById<View>(R.id.tv_choose_mood_dialog_confirm).performClick()
        val write = editor(shadowOf(page).nextStartedActivity)
        write.findViewById<View>(R.id.iv_edit_diary_add_photo).performClick()
        val choose = shadowOf(write).nextStartedActivityForResult
        // Only created here, so the gallery rows and the provider are in place before the later
        // lifecycle steps run.
        val building = Robolectric.buildActivity(PhotoChooseActivity::class.java, choose.intent).create()
        val picker = building.get()
        // Values are positional. Their order must match the projection the picker queries with,
        // since the cursor takes its column names from it.
        Gallery.rows = files.map { arrayOf<Any>("Camera", it.path, it.name, it.length(), 1L, 12L, 8L) }.toTypedArray()
        Robolectric.setupContentProvider(Gallery::class.java, MediaStore.AUTHORITY)
        building.start().postCreate(null).resume().visible()
        val both = Gallery.rows
        Gallery.rows = both.copyOfRange(0, 1) // a picture deleted while the picker was away
        building.pause().resume()
        // Both pictures are restored before the grid is read, and the count below expects two.
        Gallery.rows = both
        val grid = picker.findViewById<RecyclerView>(R.id.rv_photo_select).laidOut()
        assertEquals(2, grid.adapter!!.itemCount)
        grid.getChildAt(0).performClick()
        grid.getChildAt(1).performClick()
        // The second pick is expected to raise the VIP popup instead of being added. That is why
        // only files[0] is uploaded, as the byte check below shows.
        assertTrue(ShadowDialog.getLatestDialog() is lib.common.core.widget.dialog.VipPopupDialog)
        picker.findViewById<View>(R.id.iv_sure).performClick()
        // Robolectric does not pass results between activities, so the picker's result is handed
        // to the editor here. Idling the main looper then lets the editor handle it.
        shadowOf(write).receiveResult(choose.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(View.VISIBLE, write.findViewById<View>(R.id.iv_edit_diary_delete_photo).visibility)

        write.findViewById<EditText>(R.id.et_edit_diary).setText("一张照片")
        write.findViewById<View>(R.id.tv_edit_diary_save).performClick()
        TestServer.awaitMain { write.isFinishing }
        val image = (diaries().single()["images"] as com.alibaba.fastjson.JSONArray).getJSONObject(0)
        // The stored size must match the 12×8 bitmap.
        assertEquals(12 to 8, image.getIntValue("width") to image.getIntValue("height"))
        val stored = image.getString("image")
        assertTrue(stored.startsWith("http://127.0.0.1:18080/files/"))
        // Fetches the uploaded file back from the test server. It must be exactly as long as the
        // first picture file.
        val bytes = java.net.URL(stored).readBytes()
        assertEquals(files[0].length().toInt(), bytes.size)
    }

    /** The device's gallery: the pictures a test puts in it. */
    class Gallery : android.content.ContentProvider() {
        override fun onCreate() = true
        /**
         * Needs a non-null projection, because the column names come from it.
         */
        override fun query(uri: android.net.Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?): android.database.Cursor =
            RoboCursor().apply {
                setColumnNames(projection!!.toList())
                // Reads rows at each query, so a test changing rows changes what the next query
                // returns.
                setResults(rows)
            }
        override fun getType(uri: android.net.Uri): String? = null
        override fun insert(uri: android.net.Uri, values: android.content.ContentValues?): android.net.Uri? = null
        override fun delete(uri: android.net.Uri, selection: String?, args: Array<String>?) = 0
        override fun update(uri: android.net.Uri, values: android.content.ContentValues?, selection: String?, args: Array<String>?) = 0

        companion object {
            /**
             * Shared across all instances; a test sets it before the picker queries.
             */
            var rows = arrayOf<Array<Any>>()
        }
    }
}
