package app.router

import android.app.Activity
import android.content.Intent
import android.net.Uri
import app.common.ToastUtil
import com.alibaba.fastjson.JSONObject

class ActionRouter private constructor() {

    /** Goods the home scene can place: those with a known goods type. */
    fun isSupported(item: JSONObject): Boolean = item.containsKey("type")

    /** Opens QQ's member privilege page for the account; without QQ, says so. */
    fun joinQqPrivilege(activity: Activity?, uin: String?) {
        activity ?: return
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("mqqapi://privilege/open?uin=${uin ?: ""}"))
        if (intent.resolveActivity(activity.packageManager) == null) ToastUtil.show("未安装QQ") else activity.startActivity(intent)
    }

    companion object {
        @JvmField
        val instance = ActionRouter()

        fun getInstance() = instance
    }
}
