package com.solnevik.icloser.stickynote

import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.http.api.ServiceManager
import closer.server.TestServer
import com.alibaba.fastjson.JSONObject
import com.solnevik.icloser.R
import com.solnevik.icloser.bean.StickyInfo
import com.solnevik.icloser.stickynote.main.StickyNoteActivity
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class StickyNoteTest {

    /** Pairs the device with a partner, so the couple's notes are theirs alone, and returns the pair id. */
    private fun pair(device: String): Int {
        // The partner signs in first so that her userId exists to pair with.
        val her = TestServer.signIn("$device-her")
        TestServer.signIn(device)
        runBlocking { ServiceManager.api.makeCp(her.userId) }
        // A fresh sign-in after makeCp returns the pair id set by the pairing.
        return TestServer.signIn(device).pairId
    }

    /**
     * Counts the notes made in this test, giving ids like pairId 7, third note → 703. They stay
     * unique while made stays under 100.
     */
    private var made = 0

    /** A note of the pair on the server, with an id of its own among all pairs' notes. */
    private fun note(pairId: Int, content: String, top: Int = 0, template: Int = 1) {
        TestServer.server!!.notes(pairId).add(JSONObject().fluentPut("id", pairId * 100 + ++made).fluentPut("pairId", pairId)
            .fluentPut("templateId", template).fluentPut("content", content).fluentPut("top", top).fluentPut("updateAt", "2026-12-01T10:00:00+08:00"))
    }

    private fun screen(rows: Int): StickyNoteActivity {
        val page = Robolectric.buildActivity(StickyNoteActivity::class.java).setup().get()
        // Also waits for the templates, since writing a note needs one to be picked.
        TestServer.awaitMain { shown(page).size == rows && page.templates().adapter!!.itemCount > 0 }
        return page
    }

    private fun StickyNoteActivity.notes() = findViewById<RecyclerView>(R.id.rv_sticky_notes).laidOut()
    private fun StickyNoteActivity.templates() = findViewById<RecyclerView>(R.id.rv_sticky_templates).laidOut()

    /**
     * 480×2000 leaves room for every row, so getChildAt(i) is item i.
     */
    private fun RecyclerView.laidOut(): RecyclerView = apply {
        measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
        layout(0, 0, 480, 2000)
    }

    private fun shown(page: StickyNoteActivity): List<String> = page.notes().let { list ->
        (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.show_item_text).text.toString() }
    }

    private fun row(page: StickyNoteActivity, i: Int): View = page.notes().getChildAt(i)

    private fun contents(pairId: Int) = TestServer.server!!.notes(pairId).map { it.getString("content") }

    @Test
    fun aNoteIsWrittenOnThePickedTemplate() {
        val pairId = pair("note-write")
        val page = screen(0)
        val templates = page.templates()
        page.templates().getChildAt(1).performClick()
        // Lays the templates out again so the selection marks reflect the click. Exactly two
        // templates are expected.
        page.templates()
        val marks = (0 until templates.childCount).map { templates.getChildAt(it).findViewById<View>(R.id.sticky_note_select).visibility }
        assertEquals(listOf(View.GONE, View.VISIBLE), marks)
        page.findViewById<EditText>(R.id.et_sticky_note).setText("记得买牛奶")
        page.findViewById<View>(R.id.tv_sticky_save).performClick()
        TestServer.awaitMain { shown(page) == listOf("记得买牛奶") }
        val saved = TestServer.server!!.notes(pairId).single()
        // Template position 1 is expected to be templateId 2.
        assertEquals(2, saved.getIntValue("templateId"))
        // The row shows the author's name that the server recorded as updateBy.
        assertEquals(saved.getString("updateBy"), row(page, 0).findViewById<TextView>(R.id.tv_name).text.toString())
        // The editor is cleared after a save.
        assertEquals("", page.findViewById<EditText>(R.id.et_sticky_note).text.toString())
    }

    @Test
    fun aTappedNoteIsEdited() {
        val pairId = pair("note-edit")
        note(pairId, "周末看电影")
        val page = screen(1)
        // Tapping a row loads it into the editor, and saving replaces that note rather than adding
        // one.
        row(page, 0).performClick()
        val words = page.findViewById<EditText>(R.id.et_sticky_note)
        assertEquals("周末看电影", words.text.toString())
        words.setText("周六看电影")
        page.findViewById<View>(R.id.tv_sticky_save).performClick()
        TestServer.awaitMain { shown(page) == listOf("周六看电影") }
        assertEquals(listOf("周六看电影"), contents(pairId))
    }

    @Test
    fun deletingAsksFirstAndTheNextNoteBecomesTheTopOne() {
        val pairId = pair("note-delete")
        note(pairId, "第一张", top = 1)
        note(pairId, "第二张")
        val page = screen(2)
        row(page, 0).findViewById<View>(R.id.show_item_delete).performClick()
        val ask = ShadowAlertDialog.getLatestAlertDialog()
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        // Runs anything still pending, so a delete sent after the negative button would show up in
        // the count.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(2, contents(pairId).size)

        row(page, 0).findViewById<View>(R.id.show_item_delete).performClick()
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        TestServer.awaitMain { shown(page) == listOf("第二张") }
        assertEquals(listOf("第二张"), contents(pairId))
        // The remaining note becomes the top one, so its stick button is hidden.
        assertEquals(View.INVISIBLE, row(page, 0).findViewById<View>(R.id.show_item_stick).visibility)
    }

    @Test
    fun aNoteTheOtherSideDeletedLeavesTheListAndTheEmptyListIsLoadedAgain() {
        val pairId = pair("note-gone")
        note(pairId, "已删除")
        val page = screen(1)
        // The note is removed behind the page's back. Deleting the stale row must toast and then
        // reload the list from the server.
        TestServer.server!!.notes(pairId).clear()
        note(pairId, "新的一张")
        row(page, 0).findViewById<View>(R.id.show_item_delete).performClick()
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        TestServer.awaitMain { shown(page) == listOf("新的一张") }
        assertEquals("该便利贴已被对方删除!", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun stickingANoteMovesItToTheTop() {
        val pairId = pair("note-top")
        note(pairId, "老大", top = 1)
        note(pairId, "老二", template = 999) // a template no longer offered
        val page = screen(2)
        row(page, 1).findViewById<View>(R.id.show_item_stick).performClick()
        TestServer.awaitMain { shown(page) == listOf("老二", "老大") }
        assertEquals(listOf("老二", "老大"), contents(pairId))
        // The server moves the stuck note to the front with top = 1.
        assertEquals(1, TestServer.server!!.notes(pairId)[0].getIntValue("top"))
        // Only the top row hides its stick button.
        assertEquals(listOf(View.INVISIBLE, View.VISIBLE), (0..1).map { row(page, it).findViewById<View>(R.id.show_item_stick).visibility })
        @Suppress("UNCHECKED_CAST")
        assertEquals(1, ((page.notes().adapter as app.ui.dialog.adapter.CommonAdapter).listData[0] as StickyInfo).top)
    }
}
