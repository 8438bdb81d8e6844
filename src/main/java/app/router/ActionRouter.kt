package app.router

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.content.Intent
import android.net.Uri
import androidx.lifecycle.MutableLiveData
import app.common.CoroutineLauncher
import app.common.H5JumpManager
import app.common.ToastUtil
import app.http.repository.Repository
import app.main.menu.ShopCartManager
import app.main.menu.ShopDataHelper
import app.common.UserSession
import app.http.api.ServiceManager
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONArray
import com.solnevik.icloser.bean.BaseBean
import com.alibaba.fastjson.JSONObject
import com.solnevik.icloser.CloserApp
import com.solnevik.icloser.bean.DressBean
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job

/**
 * The app's single instance, reached through instance. It holds the home scene and orders reloads
 * after saves.
 */
class ActionRouter private constructor() {

    /** The items of the home scene, as the home last showed them. */
    private var dressList: List<DressBean>? = null

    /** Each new list of the home scene, for the home to draw. */
    val dressLiveData = MutableLiveData<List<DressBean>>()

    fun getDressList(): List<DressBean>? = dressList

    fun setDressList(list: List<DressBean>?) {
        dressList = list
        // A null list clears dressList but is not published, so the LiveData keeps the last list.
        // Setting value must happen on the main thread.
        list?.let { dressLiveData.value = it }
    }

    /** The scene's size in background units: its wallpaper's. */
    fun backgroundWidth(): Int = wallpaper()?.width?.toInt() ?: 1486

    /**
     * Without a wallpaper of positive height, the scene is 1486 wide by 926 high.
     */
    fun backgroundHeight(): Int = wallpaper()?.height?.toInt() ?: 926

    /**
     * Only a wallpaper with height above 0 counts, so a wallpaper without a size gives the
     * defaults.
     */
    private fun wallpaper() = dressList?.firstOrNull { it.categoryId == ShopDataHelper.GOODS_TYPE_WALLPAPER && it.height > 0 }

    /** How many reloads were asked for: only the newest one's answer is shown. */
    private var refreshes = 0

    /** The scene's last save: a reload waits for it, so that it shows the saved scene. */
    private var saving: Job? = null

    /** Reloads the home scene from the server; an answer that lands after a newer reload began is dropped. */
    fun refresh() {
        // For example, reloads 1 and 2 start; if reload 1 answers after 2 began, mine is 1 while
        // refreshes is 2, and its list is dropped.
        val mine = ++refreshes
        // Taken before launching, so this reload waits only for a save begun earlier.
        val saved = saving
        CoroutineLauncher.launch(GlobalScope, { saved?.join(); Repository.getDressList() }, { if (mine == refreshes) setDressList(it) }, { ToastUtil.show(it.message) })
    }

    /** Keeps the home scene on the server as it is now. */
    fun update() {
        val list = dressList ?: return
        // The job is kept so that the next refresh joins it before loading.
        saving = CoroutineLauncher.launch(GlobalScope, { Repository.updateDress(list) }, { }, { ToastUtil.show(it.message) })
    }

    /** The own figure rests (0) or works (1); the scene then shows it. */
    fun sendStatus(status: Int) {
        // Reloads once the status is accepted, so the scene shows the figure's new state.
        CoroutineLauncher.launch(GlobalScope, { Repository.sendStatus(status) }, { refresh() }, { ToastUtil.show(it.message) })
    }

    /** When the partner's "miss you" menu last showed by itself. */
    var lastTime: Long
        get() = prefs.getLong("miss_menu_time", 0L)
        set(value) = prefs.edit().putLong("miss_menu_time", value).apply()

    /**
     * Read on each use, so CloserApp.context must be set before lastTime is touched.
     */
    private val prefs get() = CloserApp.context!!.getSharedPreferences("home", Context.MODE_PRIVATE)

    /** Buys the goods for the home with coins; the room then holds them. */
    fun buyFurniture(goods: JSONArray, addressId: Int, result: (Boolean, String) -> Unit) =
        buy(result) { ServiceManager.api.buyFurniture(JSON.toJSONString(goods.map { (it as JSONObject).getIntValue("id") }), addressId) }

    /** Buys the dress-up goods (their ids) with coins. */
    fun buyDressup(ids: JSONArray, addressId: Int, result: (Boolean, String) -> Unit) =
        buy(result) { ServiceManager.api.buyDressup(ids.toJSONString(), addressId) }

    private fun buy(result: (Boolean, String) -> Unit, request: suspend () -> BaseBean<Int>) {
        CoroutineLauncher.launch(GlobalScope, { request() }, {
            // Status 200 means bought, and data is the new gold balance, taken as 0 when absent.
            if (it.status == 200) UserSession.setGold(it.data ?: 0)
            // A request that throws reaches result as false with its message, or "" when it has
            // none.
            result(it.status == 200, it.msg)
        }, { result(false, it.message ?: "") })
    }

    /** Goods taken out of the checkout: the cart's views recount it. */
    fun removeFurniture(goods: JSONObject) = ShopCartManager.getInstance().refresh()

    /**
     * Like removeFurniture, this only republishes the cart.
     */
    fun removeDressup(goods: JSONObject, isSelf: Boolean) = ShopCartManager.getInstance().refresh()

    /** Opens an item's or a page's link. */
    fun handleAction(context: Context, action: String?) = H5JumpManager.openH5Url(context, action)

    /** Asks for the location permission where it is not granted yet. */
    fun requestLocation(context: Context) {
        // Only an Activity can ask. Other contexts, or a granted permission, do nothing. The
        // answer comes back with REQUEST_LOCATION.
        if (context is Activity && context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            context.requestPermissions(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION), REQUEST_LOCATION)
        }
    }

    /** Goods the home scene can place: those with a known goods type. */
    fun isSupported(item: JSONObject): Boolean = item.containsKey("type")

    /** Opens QQ's member privilege page for the account; without QQ, says so. */
    fun joinQqPrivilege(activity: Activity?, uin: String?) {
        activity ?: return
        // A null uin gives an empty uin parameter.
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("mqqapi://privilege/open?uin=${uin ?: ""}"))
        // resolveActivity is null when no installed app handles the mqqapi scheme.
        if (intent.resolveActivity(activity.packageManager) == null) ToastUtil.show("未安装QQ") else activity.startActivity(intent)
    }

    companion object {
        /**
         * The request code that onRequestPermissionsResult receives for requestLocation.
         */
        const val REQUEST_LOCATION = 20010

        @JvmField
        val instance = ActionRouter()
    }
}
