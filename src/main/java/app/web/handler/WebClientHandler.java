/*
 * Connects an app-hosted bridge WebView to native screens and services by extending BaseWebClient.
 * setupWebView applies cookie, storage, zoom and file-access settings. JS bridge calls arrive
 * through callHandler and are routed by key in dispatchAction to small helpers, most of which
 * forward the JSON payload to the WebHost. Page callbacks update shared fields: lastUrl from
 * onLoadResource is read by onPageFinishedUi, and the titleHidden, navigationEnabled and
 * showPageTitle flags gate every title change. bindViews has to run before a page finishes,
 * because onPageFinishedUi writes to the titleText view that bindViews looks up.
 */
package app.web.handler;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.google.gson.JsonObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.solnevik.icloser.CloserApp;
import com.solnevik.icloser.R;
import com.solnevik.icloser.activity.GoldChargeActivity;
import com.solnevik.icloser.activity.LoginActivity;
import com.solnevik.icloser.activity.bindphone.BindPhoneActivity;
import com.solnevik.icloser.bean.MainBean;
import com.solnevik.icloser.bean.VipRetainPacketBean;
import com.solnevik.icloser.web.WebActivity;
import com.solnevik.webview.WebComponent;

import app.common.ActivityHolder;
import app.common.DateUtils;
import app.common.ErrorReporter;
import app.common.EventTracker;
import app.common.SettingsUtils;
import app.common.ToastUtil;
import app.common.UserSession;
import app.bulletin.VipRetainPacketDialog;
import app.errorlog.ChannelManager;
import app.main.menu.ShopCartManager;
import app.main.menu.ShopDataHelper;
import app.router.ActionRouter;
import base.util.NetworkUtil;
import base.web.BaseWebClient;
import base.web.BridgeState;
import base.web.BridgeWebView;
import base.web.JsCallback;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public class WebClientHandler extends BaseWebClient {

    /**
     * onActivityResult answers a result with this code by calling ycinfoCallback() in the page.
     */
    private static final int REQUEST_CODE_YCINFO = 9010;
    public static final int REQUEST_CODE_PAY = 10030;

    public int pageStyle = 0;
    public String pageTitle = null;
    /**
     * Created in the constructor with a null app id; getLocalSdkSupport reads it to report pay
     * support, and unregisterWx releases it.
     */
    private IWXAPI wxApi = null;
    /**
     * The no-argument Handler binds to the looper of the thread that builds this client, so posted
     * work runs on that thread.
     */
    public Handler mainHandler = new Handler();

    /**
     * When true, shouldOverrideUrlLoading opens http and https links in a dialog instead of
     * loading them in this WebView.
     */
    public boolean openInNewWindow = false;
    /**
     * Mirrors the value passed to setTabEnabled; setupWebView reads it, so it only has an effect
     * if set before the WebView is configured.
     */
    private boolean tabEnabled = false;
    /**
     * Holds the last URL passed to shouldOverrideUrlLoading, recorded before any routing decision
     * is made.
     */
    public String currentUrl = null;
    // 是否忽略SSL证书错误
    private static boolean ignoreSslErrors = false;
    /**
     * Holds the last resource URL seen. It starts as "" so that onPageFinishedUi clears the title
     * when no resource was recorded before the page finished.
     */
    private String lastUrl = "";
    /**
     * Set by setTitleHidden and reset by the show_web_title bridge call; while it is true,
     * setTitle ignores incoming titles.
     */
    private boolean titleHidden = false;
    /**
     * When false, setTitleText and setTitle do nothing, and setTitleHidden stores its flag without
     * changing the title bar's visibility.
     */
    private boolean navigationEnabled = true;
    /**
     * 是否显示加载页面的title
     */
    private boolean showPageTitle = true;

    // web view宿主代理
    public WebHost host;

    /**
     * host must not be null, because the constructor immediately asks it for the activity that the
     * API handle is created against.
     */
    public WebClientHandler(WebHost host, View rootView, WebComponent webComponent) {
        super(webComponent);
        this.host = host;
        this.rootView = rootView;
        wxApi = WXAPIFactory.createWXAPI(host.getActivity(), null);
    }

    /**
     * Asks the host on every call, so the result follows whatever activity the host holds at that
     * moment.
     */
    @Override
    public Activity getActivity() {
        return host.getActivity();
    }

    /**
     * Does nothing when the handle is null; otherwise releases the registration made in the
     * constructor.
     */
    public void unregisterWx() {
        if (wxApi != null) {
            wxApi.unregisterApp();
        }
    }

    public void checkActivityIsWeb() {
        if (!(host.getActivity() instanceof WebActivity)) {
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
    }


    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
    }


    /**
     * Passes the bridge payload to the host unchanged; when no host is bound the call is dropped.
     */
    private void jumpToPage(JSONObject params) {
        if (host != null)
            host.jumpPage(params);
    }

    private void joinQqPrivilege() {
        // The call is skipped when no user info is loaded; otherwise the user's "uin" field is
        // passed with the activity that is currently on top.
        JSONObject userInfo = CloserApp.Companion.getUserInfo();
        if (userInfo != null) {
            ActionRouter.instance.joinQqPrivilege(ActivityHolder.INSTANCE.currentActivity(), userInfo.getString("uin"));
        }
    }

    /**
     * The phone string is placed unquoted inside a javascript: URL, so "123" becomes
     * javascript:bindTelephone(123). Null is returned as the Unit result the Kotlin callback
     * expects.
     */
    private Unit bindTelephone(String phone) {
        webComponent.loadUrl(String.format("javascript:bindTelephone(%s)", phone));
        return null;
    }




    /**
     * These overrides give no cookie, an empty base URL and URLs passed through unchanged, so the
     * base client gets no extra cookie, prefix or rewrite from this subclass.
     */
    @Override
    public String getCookie(String url) {
        return "";
    }

    @Override
    public String getBaseUrl() {
        return "";
    }

    @Override
    public String filterUrl(String url) {
        return url;
    }

    /**
     * Treats both null and "" as absent, returning null for either one.
     */
    private String nullIfEmpty(String s) {
        return TextUtils.isEmpty(s) ? null : s;
    }

    @Override
    public void setupWebView(BridgeWebView view) {
        // In a layout-editor preview the WebView is left untouched, so none of the settings or
        // cookie changes below are applied there.
        if (view.isInEditMode())
            return;
        // Colour 0 is fully transparent, so the host layout shows through wherever the page has no
        // background.
        view.setBackgroundColor(0);
        view.setVerticalScrollBarEnabled(false);

        // 4.4及以上使用硬件加速，否则使用软件绘制
        int sdkVersion = Build.VERSION.SDK_INT;
        // KITKAT and newer use a hardware layer; older releases fall back to software rendering.
        if (sdkVersion >= Build.VERSION_CODES.KITKAT) {
            view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        // CookieManager is process-wide, so accepting cookies here affects every WebView in the
        // app and not just this one.
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);

        if (sdkVersion >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.setAcceptThirdPartyCookies(view, true);
        }
        // The base setup runs after the cookie setup but before the settings below, so for any
        // setting both touch, the value written here is the one that stays.
        super.setupWebView(view);
        WebSettings webSettings = view.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setNeedInitialFocus(false);
        webSettings.setAllowFileAccess(true);

        // getDir creates the app-private "web-cache" directory if it does not exist (mode 0 is
        // private). The same path is used for the database and geolocation storage.
        final String dataDir = CloserApp.Companion.getContext()
                .getDir("web-cache", 0).getAbsolutePath();

        // 数据库配置
        try {
            // Each settings group has its own empty catch, so a failure in one group does not stop
            // the later settings from being applied.
            webSettings.setDomStorageEnabled(true);
            webSettings.setDatabaseEnabled(true);
            webSettings.setDatabasePath(dataDir);
        } catch (Exception e) {

        }

        // 地理位置访问
        try {
            webSettings.setGeolocationEnabled(true);
            webSettings.setGeolocationDatabasePath(dataDir);
        } catch (Exception e) {

        }
        // 自适应屏幕
        webSettings.setUseWideViewPort(true);
        // Multiple windows are switched off before WebViewSetup.configure runs, and switched off
        // again afterwards when tabs are enabled.
        webSettings.setSupportMultipleWindows(false);
        webSettings.setLoadWithOverviewMode(true);
        // 关闭内置缩放控件
        webSettings.setBuiltInZoomControls(false);
        // 文字缩放固定为100%
        webSettings.setTextZoom(100);
        webSettings.setSupportZoom(false);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            webSettings.setMediaPlaybackRequiresUserGesture(false);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
             // On LOLLIPOP and newer, an https page may not load http sub-resources.
             webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // Together with the next check, this stops file: pages from reading other file: URLs
            // or other origins, while setAllowFileAccess above still lets file: pages load.
            webSettings.setAllowFileAccessFromFileURLs(false);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            webSettings.setAllowUniversalAccessFromFileURLs(false);
        }

        // Runs after all local settings, so anything it sets overrides the values above, apart
        // from the multiple-window setting re-applied below.
        WebViewSetup.configure(view);

        // 不支持多窗口
        if (tabEnabled) {
            webSettings.setSupportMultipleWindows(false);
        }
    }


    /**
     * 当浏览器加载URL资源的时候
     */
    @Override
    public void onLoadResource(WebView view, String url) {
        // lastUrl is recorded for every resource, even when showPageTitle stops the call from
        // reaching the base class.
        lastUrl = url;

        if (showPageTitle && !TextUtils.isEmpty(url)) {
            super.onLoadResource(view, url);
        }
    }

    /**
     * 页面加载完成
     */
    @Override
    public void onPageFinished(WebView view, String url) {
        // The base class handles completion first, then the title UI is updated, and only after
        // that is the host told the page has finished.
        super.onPageFinished(view, url);

        onUrlChanged(url);
        onPageFinishedUi(view);

        host.pageFinished(url);
    }

    public void onUrlChanged(String url) {
        if (closeButton == null)
            return;
        nullIfEmpty(url);
    }

    /**
     * The switch keys on the "operating" string, and an unknown value does nothing. Exceptions are
     * caught and printed here, so dispatchAction still reaches super.callHandler after this method
     * returns.
     */
    public void handleChallenge(final BridgeWebView weview, JSONObject params) {
        try {
            if (params == null || !params.containsKey("operating"))
                return;

            String operating = params.getString("operating");
            switch (operating) {
                case "toquestion":// 生成题目
                    host.openQuestion();
                    break;
                case "share":
                    host.shareChallenge();// 分享挑战
                    break;
                case "quesitonComplete":// 题目准备完毕
                {
                    // The activity is finished before sharing. The share text comes from the
                    // nested "challenge" object of the stored challenge, and each of
                    // question_title, image and url replaces its default only when that key is
                    // present. For example {"challenge":{"image":"a.png"}} shares the default
                    // title, "a.png" and an empty url.
                    ToastUtil.INSTANCE.show("您的题目已经准备好啦,我们会通知您的另一半呢");
                    getActivity().finish();
                    String title = "亲爱的，我发起了默契挑战，快点击回答吧。";
                    String image = "";
                    String url = "";
                    JSONObject chanllege = CloserApp.Companion.getChallenge();
                    if (chanllege != null && chanllege.containsKey("challenge")) {
                        chanllege = chanllege.getJSONObject("challenge");
                        if (chanllege.containsKey("question_title"))
                            title = chanllege.getString("question_title");
                        if (chanllege.containsKey("image")) {
                            image = chanllege.getString("image");
                        }
                        if (chanllege.containsKey("url")) {
                            url = chanllege.getString("url");
                        }
                    }
                    ChannelManager.instance.share("challenge", title, image, url, "");
                }
                break;
                case "removeRed":// 移除红点
                    host.removeRed();
                    break;
                case "quesitonQuit":// 退出答题
                    getActivity().finish();
                    break;
                // The payload is ignored; the current activity is simply handed to the settings
                // opener.
                case "commitSuccess":
                    SettingsUtils.INSTANCE.openSettings(getActivity());
                    break;
                case "answerComplete":// 提交答题并分享
                {
                    // Built like the question share but with answer_title as the title, and the
                    // payload's id is passed as the last argument, where the question share passes
                    // "".
                    String id = params.getString("id");
                    String title = "我完成了默契挑战，点击查看结果。";
                    String image = "";
                    String url = "";
                    JSONObject chanllege = CloserApp.Companion.getChallenge();
                    if (chanllege != null && chanllege.containsKey("challenge")) {
                        chanllege = chanllege.getJSONObject("challenge");
                        if (chanllege.containsKey("answer_title"))
                            title = chanllege.getString("answer_title");
                        if (chanllege.containsKey("image")) {
                            image = chanllege.getString("image");
                        }
                        if (chanllege.containsKey("url")) {
                            url = chanllege.getString("url");
                        }
                    }
                    ChannelManager.instance.share("challenge", title, image, url, id);
                }
                break;
                case "logoutSuccess":// 注销登录
                    // The logged-out flag is set before logout runs, so the reporter already reads
                    // the new state during the logout call.
                    ErrorReporter.INSTANCE.setLoggedOut(true);
                    ErrorReporter.INSTANCE.logout(getActivity(), false);
                    break;
                case "sendChallengeMsg": {
                    // Shares the same challenge text as quesitonComplete, but shows no toast and
                    // keeps the activity open.
                    String title = "亲爱的，我发起了默契挑战，快点击回答吧。";
                    String image = "";
                    String url = "";
                    JSONObject chanllege = CloserApp.Companion.getChallenge();
                    if (chanllege != null && chanllege.containsKey("challenge")) {
                        chanllege = chanllege.getJSONObject("challenge");
                        if (chanllege.containsKey("question_title"))
                            title = chanllege.getString("question_title");
                        if (chanllege.containsKey("image")) {
                            image = chanllege.getString("image");
                        }
                        if (chanllege.containsKey("url")) {
                            url = chanllege.getString("url");
                        }
                    }
                    ChannelManager.instance.share("challenge", title, image, url, "");
                }
                break;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void closeNetworkPop() {
        if (host != null) {
            host.closeNetworkPop();
        }
    }

    /**
     * 请求文件码
     */
    public void getFileCode(JSONObject params) {
        // Offline, nothing happens. containsValue looks at values rather than keys, so
        // {"cb":"filecodecallback"} passes, while a payload with only a key named filecodecallback
        // does not.
        if (NetworkUtil.isNetworkError()) {
            return;
        }
        if (params == null || !params
                .containsValue("filecodecallback")) {
            return;
        }
        host.getFileCode();
    }

    private void uploadRecordFile(JSONObject params) {
        if (NetworkUtil.isNetworkError()) {
            return;
        }
        // Needs network, a bound host and some value equal to "recordfilecallback"; when any of
        // these is missing the upload is skipped without notice.
        if (host != null && params != null && params.containsValue("recordfilecallback")) {
            host.uploadRecordFile();
        }
    }

    private void rewardModel(JSONObject params) {
        if (host != null) {
            host.rewardModel(params);
        }
    }

    private void sharePuzzleResult(JSONObject params) {
        if (host != null) {
            host.sharePuzzleResult(params);
        }
    }

    /**
     * getIntValue turns the gold value into an int for the session. The shop data and the cart are
     * reloaded whether or not gold was sent.
     */
    private void giftInfo(JSONObject params) {
        if (params == null) {
            return;
        }
        if (params.containsKey("gold")) {
            int gold = params.getIntValue("gold");
            UserSession.INSTANCE.setGold(gold);
        }
        ShopDataHelper.Companion.getInstance().loadData();
        ShopCartManager.Companion.getInstance().refresh();
    }

    private void sendMessage(JSONObject params) {
        if (params == null) {
            return;
        }
        if (host != null) {
            host.sendMessage(params);
        }
    }

    private void showPopup(JSONObject params) {
        if (params == null) {
            return;
        }
        if (host != null) {
            host.showPopup(params);
        }
    }

    /**
     * callback defaults to "" and a missing or empty type is treated as "image". Any type other
     * than urlLink or image does nothing.
     */
    public void shareWeb(JSONObject params) {
        if (params == null) {
            return;
        }
        String callback = "";
        if (params.containsKey("callback")) {
            callback = params.getString("callback");
        }

        String type = params.getString("type");
        if (type == null || type.isEmpty())// 未传type时默认分享图片
            type = "image";
        switch (type) {
            case "urlLink": {
                // Each field may come back null if absent. The icon string becomes the thumbnail
                // of a UMWeb, and the host receives "" as the operation.
                String giftUrl = params.getString("url");
                String title = params.getString("title");
                String desc = params.getString("desc");
                String icon = params.getString("icon");
                String trackPoint = params.getString("trackPoint");
                UMImage thumb;
                UMWeb web = new UMWeb(giftUrl);
                thumb = new UMImage(getActivity(), icon);
                web.setTitle(title);
                web.setDescription(desc);
                web.setThumb(thumb);

                host.shareWeb("", web, trackPoint, callback);
            }
            break;
            case "image": {
                // Shares only when an operating value is present, passing a null web object so the
                // host builds the share from the operation name.
                if (params.containsKey("operating")) {
                    String operating = params.getString("operating");
                    String trackPoint = params.getString("trackPoint");
                    host.shareWeb(operating, null, trackPoint, callback);
                }
                break;
            }
        }
    }

    public void shareDiaryReport(JSONObject params) {
        if (params == null) {
            return;
        }
        if (params.containsKey("operating")) {
            String operating = params.getString("operating");
            host.shareDiaryReport(operating);
        }
    }

    /**
     * getBooleanValue gives false when isRepeat is missing, so such events go to trackOnce. For
     * example {"event":"x","parms":{"a":1}} becomes trackOnce("x", "{\"a\":1}"), and a missing or
     * empty parms map becomes "". Exceptions are caught and printed.
     */
    public void trackEvent(JSONObject params) {
        if (params == null) {
            return;
        }
        try {
            String event = params.getString("event");
            boolean isRepeat = params.getBooleanValue("isRepeat");
            String parms = "";
            JSONObject jsonMap = params.getJSONObject("parms");
            if (jsonMap != null && !jsonMap.isEmpty()) {
                parms = jsonMap.toString();
            }
            if (isRepeat) {
                EventTracker.INSTANCE.trackRepeat(event, parms);
            } else {
                EventTracker.INSTANCE.trackOnce(event, parms);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void sharePlan(JSONObject params) {
        if (params == null) {
            return;
        }
        if (params.containsKey("operating")) {
            String operating = params.getString("operating");
            host.sharePlan(operating);
        }
    }

    public void shareAction(JSONObject params) {
        if (params == null) {
            return;
        }
        if (params.containsKey("operating")) {
            String operating = params.getString("operating");
            host.shareAction(operating);
        }
    }

    private void openH5Activity(JSONObject params) {
        if (params == null) {
            return;
        }
        if (host != null) {
            host.openH5Activity(params);
        }
    }

    private void jumpOpenScreen(JSONObject params) {
        if (host != null) {
            host.jumpOpenScreen(params);
        }
    }

    private void purchase(JSONObject params) {
        if (host != null) {
            host.purchase(params);
        }
    }


    private void openVip(JSONObject params) {
        if (host != null) {
            host.openVip(params);
        }
    }

    /**
     * operating must be a nested object whose type, posId, adCode and platform are passed on
     * unchecked, so any of them may reach the host as null.
     */
    public void watchAdvertising(JSONObject params) {
        if (params == null || !params.containsKey("operating")) {
            return;
        }
        JSONObject jsonMap = params.getJSONObject("operating");
        String type = jsonMap.getString("type");
        String posId = jsonMap.getString("posId");
        String adCode = jsonMap.getString("adCode");
        String platform = jsonMap.getString("platform");
        host.watchAdvertising(type, posId, adCode, platform);
    }

    /**
     * 装扮背景
     */
    private void dressUpBackground(JSONObject params) {
        if (params == null) {
            return;
        }
        if (host != null) {
            host.dressUpBackground(params);
        }
    }

    /**
     * Calls the host without a null check, so host must still be set when the page sends
     * unmatchAction.
     */
    public void unbindHost() {
        host.onUnbind();
    }


    /**
     * Any Throwable from dispatchAction is caught and the same call is handed to the base handler,
     * so a failing native action still gets the base class's response.
     */
    @Override
    public Object callHandler(BridgeWebView weview, String key,
                              JSONObject data, JSONObject request) {
        try {
            return dispatchAction(weview, key, data, request);
        } catch (Throwable e) {
            return super.callHandler(weview, key, data, request);
        }
    }

    /**
     * 分发JS调用
     */
    private Object dispatchAction(final BridgeWebView weview, String key,
                                  JSONObject data, JSONObject request) {
        // Cases that return null end here and never reach the base handler. Cases that break, and
        // any unknown key, fall through to super.callHandler at the end, so the base class sees
        // those calls as well.
        switch (key) {
            case "userinfo":
                handleUserInfo(weview, data);
                return null;
            case "share":
                shareWeb(data);
                break;
            case "userlogin":
                startLogin(weview, data);
            case "challengeAction":
                handleChallenge(weview, data);
                break;
            case "giftInfo":
                giftInfo(data);
                break;
            case "sendMessage":
                sendMessage(data);
                break;
            case "rewardModel":
                rewardModel(data);
                break;
            case "sharePuzzleResult":
                sharePuzzleResult(data);
                break;
            case "JumpToCoinFromGashapon":
                // Opens the gold charge screen from the current activity; the payload is ignored.
                Activity activity = this.getActivity();
                activity.startActivity(new Intent(getActivity(), GoldChargeActivity.class));
                break;
            case "networkError":
                showNetworkError(data);
                break;
            case "closeNetworkPop":
                closeNetworkPop();
                break;
            case "GYLQSuccessPay":
                // Reloads the page and skips the base handler.
                webComponent.refreshPage();
                return null;
            case "openVip":
                openVip(data);
                break;
            case "WatchAdvertisingAction":
                watchAdvertising(data);
                break;
            case "purchase":
                purchase(data);
                break;
            case "popup":
                showPopup(data);
                break;
            case "unmatchAction":
                unbindHost();
                break;
            case "dressUpBackground":
                dressUpBackground(data);
                break;
            case "sharePlan":
                sharePlan(data);
                break;
            case "shareDiaryReport":
                shareDiaryReport(data);
                break;
            case "shareAction":
                shareAction(data);
                 break;
            case "show_web_title":
                // Clears titleHidden so later setTitle calls apply again, and shows the title root
                // when it exists.
                titleHidden = false;
                if (rootView != null) {
                    rootView.setVisibility(View.VISIBLE);
                }
                return null;
            case "hide_web_title":
                return null;
            case "getlocalsdksupport":
                // data must not be null; its "0" entry is the name of the page function that
                // receives the SDK support report.
                getLocalSdkSupport(weview, data.getString("0"));
                break;
            case "h5Activity":
                openH5Activity(data);
                break;
            case "trackEvent":
                trackEvent(data);
                break;
            case "chatRelationChange":
                chatRelationChange(data);
                break;
            case "getfilecode":
                getFileCode(data);
                break;
            case "uploadImage":
                uploadImage(data);
                break;
            case "playvideo":
                return null;
            case "hoistPhone":
                // The bind-phone screen is opened with mode 4, and the phone it returns is passed
                // to the page through bindTelephone.
                BindPhoneActivity.Companion.start(getActivity(), 4, (s) -> {
                    return bindTelephone(s);
                });
                break;
            case "taebaichuan":
                return null;
            case "uploadrecordfile":
                uploadRecordFile(data);
                break;
            case "back":
                getActivity().finish();
                break;
            case "jumpPage":
                jumpToPage(data);
                break;
            case "jumpOpenScreen":
                jumpOpenScreen(data);
                break;
            case "wechatQqCall":
                wechatQqCall();
                break;
            case "joinQQGroup":
                joinQqGroup();
                break;
            case "joinQQPrivilege":
                joinQqPrivilege();
                break;
            case "waitToPuzzle":
                waitToPuzzle();
                break;
            default:
                break;
        }
        return super.callHandler(weview, key, data, request);
    }

    /**
     * Every flag is a fixed 1 except wechatpay, which is 1 only when the app is installed and
     * reports at least the required API level. The JSON is wrapped in single quotes as the
     * function's one argument, so a jsname of f gives a call like f('{"wechat":1,…}').
     */
    private void getLocalSdkSupport(BridgeWebView weview, String jsname) {
        JsonObject json = new JsonObject();
        json.addProperty("wechat", 1);
        json.addProperty("qq", 1);
        json.addProperty("weibo", 1);
        boolean supportPay = wxApi.isWXAppInstalled() && wxApi.getWXAppSupportAPI() >= 0x22000001;
        json.addProperty("wechatpay", supportPay ? 1 : 0);
        json.addProperty("alipay", 1);
        String script = String.format(jsname + "('%s')", json.toString());
        weview.getJsBridge().callJs(script, null);
    }

    private void showNetworkError(JSONObject data) {
        if (host != null) {
            host.showNetworkError(data);
        }
    }

    public void showRetainDialog() {
        // The page's identity and source come from the intent that started the activity. The
        // retain dialog is considered only when identify is 1, reporting is disabled, a main bean
        // exists and it has a non-zero member discount. In every other case the code goes straight
        // to checkPageAvailability.
        final int identify = getActivity().getIntent().getIntExtra("pageIdentify", 0);
        final String source = getActivity().getIntent().getStringExtra("source");
        UserSession userSession = UserSession.INSTANCE;
        MainBean mainBean = userSession.getMainBean();
        if (mainBean != null) {
            int showCount = 1;
            if (identify == 1 && !ErrorReporter.INSTANCE.isReportEnabled() && mainBean.getMemberDiscount() != 0) {
                // Once the retain purchase has been clicked, the dialog is skipped and the page
                // check runs instead.
                if (WebActivity.retainBuyClicked) {
                    checkPageAvailability();
                    return;
                }
                VipRetainPacketBean vipRetainPacket = userSession.getVipRetainPacket();
                // 不是当天的记录清空
                if (vipRetainPacket != null && !DateUtils.INSTANCE.isSameDay(vipRetainPacket.getShowTime(), System.currentTimeMillis())) {
                    // Removes a stored record from an earlier day; the local variable still refers
                    // to that record for the checks below.
                    userSession.setVipRetainPacket(null);
                }
                JSONObject popupParams = CloserApp.Companion.getPopupParams();
                if (popupParams != null) {
                    // showCount starts at 1; when popup params exist, getIntValue replaces it and
                    // gives 0 if the key is missing.
                    showCount = popupParams.getIntValue("showCount");
                }
                if (vipRetainPacket != null) {
                    // Only a record from today can end the flow here, and only when its show count
                    // is above showCount. With showCount 1, a record shown twice today skips the
                    // dialog, while a record shown once still opens it.
                    if ((!DateUtils.INSTANCE.isSameDay(vipRetainPacket.getShowTime(), System.currentTimeMillis()) || vipRetainPacket.getShowTimes() > showCount)
                            && DateUtils.INSTANCE.isSameDay(vipRetainPacket.getShowTime(), System.currentTimeMillis())) {
                        checkPageAvailability();
                        return;
                    }
                }
                // The first callback runs the availability check, so closing the dialog continues
                // as if there were no dialog. The second callback calls stayCallback() in the
                // page.
                VipRetainPacketDialog packetDialog = new VipRetainPacketDialog(this.getActivity(), source, new Function0<Unit>() {
                    @Override
                    public Unit invoke() {
                        checkPageAvailability();
                        return null;
                    }
                }, new Function0<Unit>() {
                    @Override
                    public Unit invoke() {
                        webComponent.callJs("stayCallback()", null);
                        return null;
                    }
                });
                packetDialog.show();
                return;
            }
        }
        checkPageAvailability();
    }
    /**
     * 是否允许在新窗口打开网页
     */
    public boolean isUrlOpenAllowed() {
        // Always true, so whether links open in a new window depends only on openInNewWindow.
        return true;
    }

    /**
     * 调用页面是否有效的检查，顺便处理登录
     */
    private void checkPageAvailability() {
        // 1. 检查当前页面是否可用
        webComponent.evaluate(new JsCallback<String>() {
            @Override
            public void onReceiveValue(String available) {
                if (!"1".equalsIgnoreCase(available)) {
                    // 2. 需要登录时跳转登录
                    if (needsLogin()) {
                        goLogin();
                    } else {
                        // 3. 网页可以后退时不关闭
                        if (webComponent != null) {
                            if (webComponent.canGoBack())
                                return;
                        }
                        host.showLoginPage();
                        finishActivity();
                    }
                }
            }
        });
    }


    @Override
    public void finishActivity() {
        Activity activity = getActivity();
        if (activity != null)
            activity.finish();
    }

    @Override
    public void onWebViewReady(BridgeWebView view) {
        super.onWebViewReady(view);
    }

    @Override
    public void setTitleText(String text) {
        // Without navigation, title text from the page is dropped.
        if (!navigationEnabled)
            return;
        super.setTitleText(text);
    }

    public void setTitleHidden(boolean hidden) {
        // The flag is stored before the checks, so it keeps blocking setTitle even when navigation
        // is off or there is no root view.
        titleHidden = hidden;
        if (rootView != null) {
            if (!navigationEnabled) {
                return;
            }
            rootView.setVisibility(hidden ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void setTitle(String title) {
        if (titleHidden)
            return;
        if (!navigationEnabled)
            return;
        // A title reaches the base class only while the title is visible and navigation is
        // enabled.
        super.setTitle(title);
    }

    public void setNavigationEnabled(boolean enabled) {
        navigationEnabled = enabled;
    }

    public void setShowPageTitle(boolean show) {
        showPageTitle = show;
    }

    public void setTabEnabled(boolean enabled) {
        // The component gets the value at once, but setupWebView only reads the field when it
        // configures the WebView.
        webComponent.setTabEnabled(enabled);
        tabEnabled = enabled;
    }

    public void setOpenInNewWindow(boolean open) {
        openInNewWindow = open;
    }

    public void setPageStyle(int style) {
        pageStyle = style;
    }

    /**
     * 当标题更改的时候回调
     */
    @Override
    public void onTitleChanged(String title, boolean urlGuessed) {
    }

    /**
     * 返回用户Token
     */
    @Override
    public String getCurrentTitle() {
        return UserSession.AccountStore.INSTANCE.getUserToken();
    }

    /**
     * 关闭按钮点击
     */
    public void onCloseClicked() {

    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        currentUrl = url;
        if (isUrlOpenAllowed() && openInNewWindow) {
            // 打开网址
            if (url.startsWith("http://") || url.startsWith("https://")) {
                ChatDialogLauncher.with(getActivity()).open(url, "", true, false, "HISTORY_OPERATE", true).setCancelable(false).show();
                return true; // 打开新的网页
            }
        }
        return super.shouldOverrideUrlLoading(view, url);
    }

    @Override
    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE_YCINFO) {
            if (requestCode != REQUEST_CODE_LOGIN) {
                return false;
            }
            webComponent.refreshPage();
            return true;
        }
        webComponent.callJs("ycinfoCallback()", null);
        return true;
    }

    /**
     * 绑定标题栏等视图
     */
    public void bindViews() {
        // The notch and custom layers are looked up in the activity even when there is no title
        // root view.
        notchLayer = host.getActivity().findViewById(R.id.notch_compat_layer);
        customLayer = host.getActivity().findViewById(R.id.web_custom_layer);

        View webRoot = this.rootView;
        if (webRoot == null) {
            return;
        }
        titleText = (TextView) webRoot
                .findViewById(R.id.tv_title);
        backButton = rootView.findViewById(R.id.rl_back);
        if (backButton != null) {
            // Back goes through showRetainDialog, so leaving the page may first show the retain
            // dialog and then runs the page-availability check.
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showRetainDialog();
                }
            });
        }
        closeButton =  null;
        // 关闭按钮
        if (closeButton != null) {
            closeButton.setVisibility(View.GONE);
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onCloseClicked();
                }
            });
        }
    }

    @Override
    public void onPageFinishedUi(WebView view) {
        super.onPageFinishedUi(view);
        if (!showPageTitle || TextUtils.isEmpty(lastUrl))
            titleText.setText("");
    }

    /**
     * 设置页面的标题
     *
     * @param title
     */
    public void setPageTitle(String title) {
        this.pageTitle = title;
    }

    @Override
    public void onReceivedError(WebView view, int errorcode,
                                String description, String faileUrl) {
        // The host is told about the error before the base class handles it.
        host.onReceivedError();
        super.onReceivedError(view, errorcode, description, faileUrl);
    }

    /**
     * 返回当前是否显示了Banner
     */
    public boolean isBannerShown() {
        return this.bannerView.isShown();
    }

    /**
     * 关闭当前的Banner
     */
    public void closeBanner() {

    }

    @Override
    public void onRequestStateChanged(BridgeState state) {

    }

    @Override
    public boolean onReceivedSslError(WebView view, SslErrorHandler handler,
                                      SslError error) {
        // With the static flag set, the load continues past any certificate error and true is
        // returned. Otherwise false is returned without touching the handler.
        if (ignoreSslErrors) {
            handler.proceed();
            return true;
        }
        if (getActivity() == null) {
        }
        return false;
    }

    @Override
    public void onDownloadStart(Context context, String url, String mimetype,
                                String contentDisposition) {
    }

    @Override
    public void onOpenFile(Context context, String path, boolean asEditText) {
    }

    @Override
    public void onPageCommitVisible(WebView view, String url) {
    }


    private void uploadImage(JSONObject data) {
        // Offline, the upload is skipped. host is called without a null check.
        if (NetworkUtil.isNetworkError()) {
            return;
        }
        host.uploadImage(data);
    }

    private void wechatQqCall() {
        // Both a network error and a missing host drop the call.
        if (NetworkUtil.isNetworkError()) {
            return;
        }
        if (host != null) {
            host.wechatQqCall();
        }
    }

    private void joinQqGroup() {
        // host must be set, since it is called without a null check.
        host.joinQqGroup();
    }

    private void waitToPuzzle() {
        if (host != null) {
            host.waitToPuzzle();
        }
    }

    private void chatRelationChange(JSONObject params) {
        if (host != null) {
            host.chatRelationChange(params);
        }
    }

    public void startLogin(BridgeWebView webView,
                           JSONObject data) {
        getActivity().startActivityForResult(new Intent(getActivity(),
                        com.solnevik.icloser.activity.LoginActivity.class),
                REQUEST_CODE_LOGIN);
    }

    public void handleUserInfo(final BridgeWebView webView,
                               JSONObject data) {
    }

}
