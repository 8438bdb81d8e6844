package app.router

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.content.Intent
import android.net.Uri
import app.common.ToastUtil
import com.alibaba.fastjson.JSONObject
import com.solnevik.icloser.bean.DressBean

class ActionRouter private constructor() {

    /** The items of the home scene, as the home last showed them. */
    private var dressList: List<DressBean>? = null

    fun getDressList(): List<DressBean>? = dressList

    fun setDressList(list: List<DressBean>?) {
        dressList = list
    }

    /** Asks for the location permission where it is not granted yet. */
    fun requestLocation(context: Context) {
        if (context is Activity && context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            context.requestPermissions(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION), REQUEST_LOCATION)
        }
    }

    /** Goods the home scene can place: those with a known goods type. */
    fun isSupported(item: JSONObject): Boolean = item.containsKey("type")

    /** Opens QQ's member privilege page for the account; without QQ, says so. */
    fun joinQqPrivilege(activity: Activity?, uin: String?) {
        activity ?: return
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("mqqapi://privilege/open?uin=${uin ?: ""}"))
        if (intent.resolveActivity(activity.packageManager) == null) ToastUtil.show("未安装QQ") else activity.startActivity(intent)
    }

    companion object {
        const val REQUEST_LOCATION = 20010

        @JvmField
        val instance = ActionRouter()

        fun getInstance() = instance
    }
}
