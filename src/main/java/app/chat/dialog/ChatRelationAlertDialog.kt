/*
 * Shows a warning dialog about a chat relation, filling in the relation's name and image, in a
 * mode chosen by type. With type 1 (the default), each start logs an event and reports the
 * disappearance to the server, and the main button opens the relation guide page. With type 2, the
 * background, button image and texts are swapped to a "resume" look, a different event is logged,
 * and the main button only dismisses. With any other type, the default look is kept and the main
 * button only dismisses.
 */
package app.chat.dialog

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.WindowManager
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import app.common.EventTracker
import app.log.Logger
import app.common.ToastUtil
import app.common.UrlConfig
import app.common.launchSafely
import app.common.loadImage
import app.http.api.ServiceManager
import app.ui.dialog.TransparentStatusDialog
import app.web.handler.ChatDialogLauncher
import com.solnevik.icloser.R
import com.solnevik.icloser.bean.ChatInitDataBean
import kotlinx.coroutines.GlobalScope

/**
 * 关系警告弹窗
 */
class ChatRelationAlertDialog(val ctx: Context,
                              val data: ChatInitDataBean.RelationBean,
                              val type: Int = 1
) :TransparentStatusDialog(ctx){
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_relation_alert_layout)
        setCanceledOnTouchOutside(false)
        // Both binders look up views with !!, so they must run after setContentView.
        bindButtons()
        bindRelationData()
    }


    override fun onStart() {
        super.onStart()
        window?.let { window->
            val layoutParam =window.attributes
            layoutParam.width = WindowManager.LayoutParams.WRAP_CONTENT
            layoutParam.height = WindowManager.LayoutParams.WRAP_CONTENT
            layoutParam.gravity = Gravity.CENTER
            layoutParam.dimAmount = 0.6f
            // onStart runs on every show, so with type 1 the event and the server report repeat
            // each time the dialog is shown again; other type values log nothing here.
            if (type == 1){
                EventTracker.onEvent("Chat.Identification.Disappear.Popup.IM")
                reportTalkDisappear()
            } else if (type == 2) {
                EventTracker.onEvent("Chat.RelationshipGuide.Recovery.IM")
            }
        }
    }


    private fun bindRelationData(){
        findViewById<TextView>(R.id.tv_relation_alert_name)!!.text = data.name
        findViewById<ImageView>(R.id.img_relation_alert)!!.loadImage(data.image)
    }

    private fun bindButtons(){
        // Only type 2 restyles the views; the click handler below treats every type other than 1
        // like type 2.
        if (type == 2) {
            findViewById<RelativeLayout>(R.id.rl_relation_alert_content)!!.setBackgroundResource(R.drawable.bg_relation_resumr)
            findViewById<ImageView>(R.id.btn_relation_resume)!!.setImageResource(R.drawable.btn_relation_resume2)
            findViewById<TextView>(R.id.tv_relation_alert_title)!!.text = context.getString(R.string.relation_resume_title)
            findViewById<TextView>(R.id.tv_relation_state)!!.text = context.getString(R.string.relation_state_resume)
        }
        findViewById<ImageView>(R.id.btn_relation_resume)!!.setOnClickListener {
            if (type == 1){
                EventTracker.onEvent("Chat.NewRelationshipGuide.IM", "source", "聊天标识消失弹窗")
                // The alert is closed before the guide dialog is built and shown.
                dismiss()
                ChatDialogLauncher.with(ctx).loadUrl(UrlConfig.getRelationGuideUrl(),"关系指南", false, false)
                    .show()
            } else {
                dismiss()
            }
        }
        findViewById<ImageView>(R.id.btn_relation_close)!!.setOnClickListener {
            dismiss()
        }

    }

    private fun reportTalkDisappear() {
        // Runs in GlobalScope, so the request is not tied to the dialog and continues after
        // dismiss; the first lambda turns its argument into toast text.
        GlobalScope
            .launchSafely({ ToastUtil.show(it.toString()) }) {
                val response = ServiceManager.api.reportTalkDisappear()
                // Success needs both status 200 and data equal to true; false or null data is
                // logged as a failure and also recorded as an error.
                if (response.status == 200 && response.data == true){
                    Logger.log("ChatRelationAlertDialog", "reportTalkDisappear :success")
                }else{
                    Logger.log("ChatRelationAlertDialog", "reportTalkDisappear :fail")
                    Logger.error("reportTalkDisappear :fail")
                }
            }
    }


}
