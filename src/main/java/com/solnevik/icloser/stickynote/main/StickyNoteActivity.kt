package com.solnevik.icloser.stickynote.main

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.widget.EditText
import androidx.collection.ArrayMap
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.common.CoroutineLauncher
import app.common.ToastUtil
import app.common.UserSession
import app.http.repository.Repository
import app.sticky.StickyTemplateAdapter
import app.stickynote.item.StickyNoteItemAdapter
import app.ui.dialog.adapter.CommonAdapter
import com.solnevik.icloser.R
import com.solnevik.icloser.base.BaseActivity
import com.solnevik.icloser.bean.StickyInfo
import com.solnevik.icloser.bean.StickyTemplateInfo

/** The 便利贴 screen: the couple's notes, the top one first; a note is written on a chosen template, or one tapped is edited. */
class StickyNoteActivity : BaseActivity() {
    private val notes = CommonAdapter().register(StickyNoteItemAdapter())
    private val templates = CommonAdapter().register(StickyTemplateAdapter())
    private var editing: StickyInfo? = null

    /** The notes' "NOTE_INTENT": "update" loads them again, "scroll" goes back to the top one. */
    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            when (intent.getStringExtra("action")) {
                "update" -> loadNotes()
                "scroll" -> findViewById<RecyclerView>(R.id.rv_sticky_notes).scrollToPosition(0)
            }
        }
    }

    override val getLayoutResId: Int get() = R.layout.activity_sticky_note

    override fun initView() {
        findViewById<RecyclerView>(R.id.rv_sticky_notes).let {
            it.layoutManager = LinearLayoutManager(this)
            it.adapter = notes
        }
        findViewById<RecyclerView>(R.id.rv_sticky_templates).let {
            it.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
            it.adapter = templates
        }
        notes.setOnItemClickListener { item, _ ->
            editing = item as StickyInfo
            findViewById<EditText>(R.id.et_sticky_note).setText(item.content)
        }
        templates.setOnItemClickListener { item, _ ->
            templates.listData.forEach { (it as StickyTemplateInfo).isSelect = it === item }
            templates.notifyDataSetChanged()
        }
        findViewById<android.view.View>(R.id.tv_sticky_save).setOnClickListener { save() }
        // Not exported, so only broadcasts from this app reach it.
        ContextCompat.registerReceiver(this, receiver, IntentFilter("NOTE_INTENT"), ContextCompat.RECEIVER_NOT_EXPORTED)
    }

    override fun initData() {
        CoroutineLauncher.launch(lifecycleScope, { Repository.getMemoTemplates() }, {
            // The first template is preselected so a new note has one. Notes load only after the
            // templates succeed.
            it?.firstOrNull()?.isSelect = true
            templates.setData(it)
            loadNotes()
        }, { ToastUtil.show(it.message) })
    }

    private fun loadNotes() {
        // Without a pair id, 0 is sent.
        CoroutineLauncher.launch(lifecycleScope, { Repository.getNoteList(UserSession.getMainBean()?.pairId ?: 0) }, { notes.setData(it) }, { ToastUtil.show(it.message) })
    }

    /** A new note on the chosen template, or the note being edited, with the words written. */
    private fun save() {
        val map = ArrayMap<String, Any?>()
        // The id is 0 when no note is being edited.
        map["id"] = editing?.id ?: 0
        map["pairid"] = UserSession.getMainBean()?.pairId ?: 0
        // Editing keeps the note's own template. Otherwise the selected template is used, or 0 if
        // none is selected.
        map["templateid"] = editing?.templateId ?: templates.listData.map { it as StickyTemplateInfo }.firstOrNull { it.isSelect }?.id ?: 0
        map["content"] = findViewById<EditText>(R.id.et_sticky_note).text.toString()
        map["operatorflag"] = 1
        CoroutineLauncher.launch(lifecycleScope, { Repository.operatorMemo(map) }, {
            // The editing state and text are cleared only on success, so a failed save keeps what
            // was written.
            editing = null
            findViewById<EditText>(R.id.et_sticky_note).setText("")
            loadNotes()
        }, { ToastUtil.show(it.message) })
    }

    override fun onDestroy() {
        // Unregistered before super.onDestroy.
        unregisterReceiver(receiver)
        super.onDestroy()
    }

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, StickyNoteActivity::class.java))
        }
    }
}
