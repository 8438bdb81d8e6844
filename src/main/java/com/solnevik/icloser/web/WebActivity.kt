package com.solnevik.icloser.web

import ad.mix.AdManager
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.chat.dialog.ChatRelationAlertDialog
import androidx.lifecycle.lifecycleScope
import app.common.CoroutineLauncher
import app.common.H5JumpManager
import app.common.ToastUtil
import app.common.UserSession
import app.bulletin.LoadingDialog
import app.chat.helper.ChatHelper
import app.chat.helper.UserInfoManager
import app.errorlog.ChannelManager
import app.errorlog.PayHelper
import app.errorlog.PuzzleResultShare
import app.errorlog.PuzzleStatusStore
import app.errorlog.WebHttpHelper
import app.http.api.ServiceManager
import app.http.repository.Repository
import app.web.handler.ChatDialogLauncher
import app.web.handler.WebClientHandler
import app.web.handler.WebHost
import base.web.BridgeWebView
import com.alibaba.fastjson.JSONObject
import com.solnevik.icloser.CloserApp
import com.solnevik.icloser.R
import com.solnevik.icloser.activity.LoginActivity
import com.solnevik.icloser.activity.MainActivity
import com.solnevik.icloser.base.BaseActivity
import com.solnevik.icloser.bean.ChatInitDataBean
import com.solnevik.webview.WebComponent
import com.umeng.socialize.media.UMWeb
import java.io.File
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import lib.app.core.storage.BackupStorage

/** A web page of the app, with its title bar; the page's calls go through WebClientHandler to this host. */
class WebActivity : BaseActivity(), WebHost {
    /**
     * Set in initView. onActivityResult, onBackPressed and onDestroy all use it.
     */
    lateinit var handler: WebClientHandler
    private lateinit var component: WebComponent
    private var imageCallback: String? = null

    override val getLayoutResId: Int get() = R.layout.activity_web

    override fun initView() {
        val webView = findViewById<BridgeWebView>(R.id.web_view)
        component = WebComponent(webView)
        handler = WebClientHandler(this, findViewById(R.id.web_title_bar), component)
        handler.bindViews()
        handler.setupWebView(webView)
        handler.setPageTitle(intent.getStringExtra("title"))
        findViewById<TextView>(R.id.tv_title).text = intent.getStringExtra("title")
    }

    override fun initData() {
        // Without a "url" extra the page stays empty.
        intent.getStringExtra("url")?.let { component.loadUrl(it) }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results with this code stay here and never reach the handler. A cancelled pick, or one
        // with no data, does nothing.
        if (requestCode == REQUEST_CODE_IMAGE) {
            data?.data?.takeIf { resultCode == Activity.RESULT_OK }?.let { uploadPicked(it) }
            return
        }
        handler.onActivityResult(this, requestCode, resultCode, data)
    }

    /** Uploads the picture the user picked and hands its link to the page's callback. */
    private fun uploadPicked(uri: Uri) {
        // The callback is taken now, so a new uploadImage during the upload cannot redirect this
        // result.
        val callback = imageCallback
        showLoading()
        CoroutineLauncher.launch(lifecycleScope, {
            // The file name is made unique per pick with the current time.
            val file = File(cacheDir, "upload_${System.currentTimeMillis()}.jpg")
            contentResolver.openInputStream(uri)!!.use { input -> file.outputStream().use { input.copyTo(it) } }
            Repository.uploadImg(file)
        }, { url ->
            hideLoading()
            // A null link reaches the page as an empty string.
            if (!callback.isNullOrEmpty()) component.callJs("$callback('${url ?: ""}')", null)
        }, {
            hideLoading()
            ToastUtil.show(it.message)
        })
    }

    private fun openApp(packageName: String, missing: Int) {
        val intent = packageManager.getLaunchIntentForPackage(packageName)
        if (intent == null) ToastUtil.show(getString(missing)) else startActivity(intent)
    }

    override fun onBackPressed() {
        // Back opens the handler's retain dialog and never finishes the activity here.
        handler.showRetainDialog()
    }

    override fun onDestroy() {
        handler.unregisterWx()
        super.onDestroy()
    }

    override fun getActivity(): Activity = this

    /** A link from the page: a web page or one of the app's closer:// links. */
    private fun open(url: String?) = H5JumpManager.openH5Url(this, url)

    private fun share(text: String?, callback: String? = null) {
        if (text.isNullOrEmpty()) return
        // The callback runs as soon as the chooser opens, not when sharing ends.
        startActivity(Intent.createChooser(Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text), null))
        if (!callback.isNullOrEmpty()) component.callJs("$callback()", null)
    }

    override fun jumpPage(params: JSONObject?) = open(params?.getString("url"))

    override fun openH5Activity(params: JSONObject?) = open(params?.getString("url"))

    override fun showPopup(params: JSONObject?) {
        val url = params?.getString("url") ?: return
        ChatDialogLauncher.with(this).open(url, params.getString("title") ?: "", true, false, "POPUP", true).show()
    }

    override fun jumpOpenScreen(params: JSONObject?) {
        // CLEAR_TOP returns to a running MainActivity and closes the activities above it.
        startActivity(Intent(this, MainActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
        finish()
    }

    override fun shareWeb(operating: String?, web: UMWeb?, trackPoint: String?, callback: String?) {
        // The title, description and link go on separate lines, with missing ones skipped. Without
        // a web item the operating text is shared.
        share(if (web != null) listOfNotNull(web.title, web.description, web.toUrl()).joinToString("\n") else operating, callback)
    }

    override fun shareDiaryReport(operating: String?) = share(operating)

    override fun sharePlan(operating: String?) = share(operating)

    override fun shareAction(operating: String?) = share(operating)

    /** The puzzle result as a picture, shared once both its pictures are loaded. */
    override fun sharePuzzleResult(params: JSONObject?) {
        params?.let { PuzzleResultShare.instance.showShareResult(this, it) }
    }

    override fun shareChallenge() {
        val challenge = CloserApp.getChallenge()?.getJSONObject("challenge")
        // With no challenge the text is empty, and share does nothing.
        share(listOfNotNull(challenge?.getString("question_title"), challenge?.getString("url")).joinToString("\n"))
    }

    override fun openQuestion() = open(CloserApp.getChallenge()?.getJSONObject("challenge")?.getString("url"))

    /** A page's purchase: the server makes the order, paid with WeChat (paywayId 1) or Alipay (2). */
    override fun purchase(params: JSONObject?) {
        params ?: return
        // The dialog is held in a Ref, so the order and the failure callback close the same
        // dialog.
        val loading = Ref.ObjectRef<LoadingDialog?>().apply { element = LoadingDialog(this@WebActivity).also { it.show() } }
        CoroutineLauncher.launch(lifecycleScope, PayHelper.PayFailureCallback(loading)) {
            // A missing paywayId or payType reads as 0, and a missing productCode as "".
            PayHelper().launchOrder(params.getIntValue("paywayId"), params.getString("productCode") ?: "", params.getIntValue("payType"), loading, this@WebActivity)
        }
    }

    override fun openVip(params: JSONObject?) = purchase(params)

    override fun onUnbind() {
        showLoading()
        WebHttpHelper.instance.unBind()
    }

    override fun showLoginPage() {
        // The login page opens only when no token is stored.
        if (UserSession.AccountStore.getUserToken().isNullOrEmpty()) startActivity(Intent(this, LoginActivity::class.java))
    }

    override fun showNetworkError(params: JSONObject?) {
        val layer = findViewById<ViewGroup>(R.id.web_custom_layer)
        layer.visibility = View.VISIBLE
    }

    override fun closeNetworkPop() {
        findViewById<ViewGroup>(R.id.web_custom_layer).visibility = View.GONE
    }

    override fun onReceivedError() = showNetworkError(null)

    override fun pageFinished(url: String?) {
        Log.d("WebActivity", "page finished: $url")
    }

    /** The question's red dot is read. */
    override fun removeRed() {
        UserSession.setQuestionRedDot(false)
        UserSession.getMainBean()?.let {
            it.questionRed = false
            UserSession.saveMainBean(it)
        }
    }

    /** The page asks for the chat backup's file code: the link of the last backup the server holds. */
    override fun getFileCode() {
        lifecycleScope.launch {
            // On failure or with no link the page still gets its callback, with an empty code.
            val code = runCatching { ServiceManager.api.getBackupInfo().data?.getString("backupUrl") }.getOrNull() ?: ""
            component.callJs("filecodecallback('$code')", null)
        }
    }

    /** The page asks to upload the chat's record file: backed up as ChatRecoverActivity does it, its link to the page. */
    override fun uploadRecordFile() {
        // The export runs off the main thread, and the upload's answer goes back to
        // lifecycleScope.
        lifecycleScope.launch(Dispatchers.IO) {
            val num = BackupStorage.getInstance().export()
            BackupStorage.getInstance().upload { url ->
                lifecycleScope.launch {
                    val mainBean = UserSession.getMainBean()
                    // A failed backup record is ignored, and the page gets the link either way.
                    if (url != null) runCatching {
                        ServiceManager.api.uploadBackup(mapOf("userid" to (mainBean?.userId ?: ""), "pairid" to (mainBean?.pairId ?: ""), "backupurl" to url, "num" to num))
                    }
                    component.callJs("recordfilecallback('${url ?: ""}')", null)
                }
            }
        }
    }

    /** The page's rewarded video: the ad layer's answer goes to the page's callback as callback(complete, reward). */
    override fun rewardModel(params: JSONObject?) {
        params ?: return
        val callback = params.getString("callback")
        AdManager.getInstance().loadRewardAd(this, params.getString("platform"), params.getString("appId"), params.getString("posId"), params) { complete, reward, _ ->
            component.callJs("$callback($complete,$reward)", null)
        }
    }

    /** A rewarded video of the page's platform and position; the "no ad" toast when none rewards. */
    override fun watchAdvertising(type: String?, posId: String?, adCode: String?, platform: String?) =
        AdManager.getInstance().loadRewardAd(this, platform, null, posId, null) { _, reward, _ ->
            if (!reward) ToastUtil.show(getString(R.string.no_ad))
        }

    /** Sends the partner the page's message. */
    override fun sendMessage(params: JSONObject?) {
        params ?: return
        ChannelManager.instance.share(params.getString("type"), params.getString("title"), params.getString("image"),
            params.getString("url"), params.getString("id"))
    }

    /** The page chose the chat's background ({cover_image}): the chat loads it. */
    override fun dressUpBackground(params: JSONObject?) {
        val chat = UserInfoManager.instance.getInitData() ?: ChatInitDataBean()
        chat.back_ground = ChatInitDataBean.BackGroundBean(params?.getString("cover_image"))
        UserInfoManager.instance.setInitData(chat)
        ChatHelper.instance.loadChatBackground()
    }

    /** The page wants a picture: the user picks one, and its uploaded link goes to the page's callback. */
    override fun uploadImage(params: JSONObject?) {
        imageCallback = params?.getString("callback")
        startActivityForResult(Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_CODE_IMAGE)
    }

    override fun wechatQqCall() = openApp("com.tencent.mm", R.string.no_wechat)

    override fun joinQqGroup() = openApp("com.tencent.mobileqq", R.string.no_qq)

    /** The user waits in the puzzle game for the partner. */
    override fun waitToPuzzle() = PuzzleStatusStore.instance.setPuzzleStage(PuzzleStatusStore.PuzzleStage.PUZZLE_WAIT)

    /** The couple's chat relation changed: the alert with the relation's name and picture (type 1 gone, 2 back). */
    override fun chatRelationChange(params: JSONObject?) {
        params ?: return
        val relation = ChatInitDataBean.RelationBean(params.getString("name") ?: "", params.getString("image") ?: "", params.getString("describle") ?: "")
        // A missing type or 0 counts as 1.
        ChatRelationAlertDialog(this, relation, params.getIntValue("type").takeIf { it != 0 } ?: 1).show()
    }

    companion object {
        const val REQUEST_CODE_IMAGE = 10040

        @JvmField
        var retainBuyClicked = false

        fun start(context: Context, url: String, title: String = "", pageIdentify: Int? = 0, source: String? = "") {
            val intent = Intent(context, WebActivity::class.java).putExtra("url", url).putExtra("title", title)
                .putExtra("pageIdentify", pageIdentify ?: 0).putExtra("source", source ?: "")
            // A context that is not an activity must start an activity with NEW_TASK.
            if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }
}
