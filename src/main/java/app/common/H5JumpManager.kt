package app.common

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import androidx.core.graphics.drawable.toBitmap
import app.router.ActionRouter
import app.main.menu.ShopDataHelper
import app.errorlog.ChannelManager
import app.errorlog.LocationHelper
import app.errorlog.PuzzleOtherStatusStore
import app.errorlog.WebHttpHelper
import app.web.handler.ChatDialogLauncher
import base.util.NetworkUtil
import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.solnevik.icloser.CloserApp
import com.solnevik.icloser.R
import com.solnevik.icloser.activity.AnniversaryActivity
import com.solnevik.icloser.activity.BackgroundMusicActivity
import com.solnevik.icloser.activity.CustomizeTailActivity
import com.solnevik.icloser.activity.GoldChargeActivity
import com.solnevik.icloser.activity.MainActivity
import com.solnevik.icloser.activity.PersonCenterActivity
import com.solnevik.icloser.activity.PhotoWallActivity
import com.solnevik.icloser.activity.TaskActivity
import com.solnevik.icloser.activity.movie.MovieActivity
import com.solnevik.icloser.base.BaseActivity
import com.solnevik.icloser.cat.PetInfoActivity
import com.solnevik.icloser.cat.PlayWithPetActivity
import com.solnevik.icloser.diary.DiaryHomeActivity
import com.solnevik.icloser.diary.DiaryListActivity
import com.solnevik.icloser.stickynote.main.StickyNoteActivity
import com.solnevik.icloser.view.HeartView
import com.solnevik.icloser.view.MainDressView
import com.solnevik.icloser.web.WebActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.withContext

/**
 * A single shared object. Its only state is the two avatar load flags below, so every caller of
 * the camera path reads and writes the same flags.
 */
object H5JumpManager {

    /**
     * 解析本地新增点击事件
     *
     */
    fun openH5Url(context: Context, action: String?, pageIdentify: Int? = 0, source: String? = "") {
        if (NetworkUtil.isNetworkError()) {
            return
        }
        if (action.isNullOrEmpty()) return
        when {
            //外跳
            action.startsWith("http://") || action.startsWith("https://") -> {
                // Both targets receive the parsed URL, not the raw action.
                val parsedUrl = ActionParser.parse(action)

                // Links containing record/gacha open in a dialog over the current screen with an
                // empty title; all other http(s) links start a new WebActivity.
                if (action.contains("record/gacha")) {
                    ChatDialogLauncher.with(context)
                        .loadUrl(parsedUrl, "")
                        .show()
                } else {
                    WebActivity.start(context, parsedUrl, "", pageIdentify, source)
                }
            }

            //closer打头跳转
            action.contains("closer://") -> {
                val uri: Uri = Uri.parse(action)
                when (uri.host) {
                    "home" -> {
                        val mainIntent = Intent(context, MainActivity::class.java)
                        context.startActivity(mainIntent)
                    }
                    "puzzle" -> {
                        // Uses the remote "puzzling" config when it is present, otherwise the
                        // fixed URL below, and both pass through ActionParser.parse before
                        // opening.
                        var puzzling = CloserApp.getConfig("puzzling")
                        if (puzzling.isNullOrEmpty())
                            puzzling =
                                "https://h5.example/h5Game/puzzle?userid=[UID]&pairid=[PID]&token=[TOKEN]&av=[AV]&ov=[OV]&client=[CLIENT]&fullscreen=true&naviViewHidden=true&isBounces=false"
                        WebActivity.start(context, ActionParser.parse(puzzling))

                        // After the page is started, marks this user's puzzle stage as started and
                        // sends report 6 through ChannelManager.
                        PuzzleOtherStatusStore.instance
                            .setSelfStatus(PuzzleOtherStatusStore.PuzzleOtherStage.PUZZLE_START)
                        ChannelManager.instance
                            .report(6)
                    }
                    "memo" -> {
                        // Clears the memo red dot in two places, the session flag and the cached
                        // main bean (saved back only when it exists), so both agree before the
                        // screen opens.
                        UserSession.setMemoRedDot(false)
                        UserSession.getMainBean()?.let {
                            it.memoRed = false
                            UserSession.saveMainBean(it)
                        }
                        StickyNoteActivity.start(context)

                    }
                    "diary" -> {
                        UserSession.setDiaryRedDot(false)
                        UserSession.getMainBean()?.let {
                            it.diaryRed = false
                            UserSession.saveMainBean(it)
                        }
                        val intent =
                            Intent(context, DiaryHomeActivity::class.java)
                        context.startActivity(intent)
                    }
                    "cd" -> {
                        val intent =
                            Intent(context, BackgroundMusicActivity::class.java)
                        context.startActivity(intent)
                    }
                    "location" -> {
                        // Starts location updates and asks the router for a location, then saves
                        // the current main bean again without changing it.
                        LocationHelper.getInstanceLazy().start()
                        ActionRouter.instance
                            .requestLocation(context)
                        UserSession.saveMainBean(UserSession.getMainBean())
                    }
                    "watchMovie" -> {
                        // Needs an Activity context, or the cast throws. The partner's user id
                        // comes from the cached main bean and is null when no bean is cached.
                        MovieActivity.start(
                            context as Activity,
                            UserSession.getMainBean()?.userIdOther,
                            userType = 1
                        )
                    }
                    "person" -> {
                        val intent = Intent(context, PersonCenterActivity::class.java)
                        context.startActivity(intent)
                    }
                    "sharefriend" -> {
                        // Does not open a screen. It returns OPERATION_SHARE as an OK result to
                        // whatever started the current BaseActivity and then finishes it. The same
                        // pattern is used by weicat, dressupshop and furnitureshop with their own
                        // OPERATION values.
                        var intent = Intent()
                        intent.putExtra("OPERATION", "OPERATION_SHARE")
                        (context as BaseActivity).run {
                            setResult(Activity.RESULT_OK, intent)
                            finish()
                        }

                    }
                    "weicat" -> {
                        var intent = Intent()
                        intent.putExtra("OPERATION", "OPERATION_OPEN_FEED_FOOD")
                        (context as BaseActivity).run {
                            setResult(Activity.RESULT_OK, intent)
                            finish()
                        }
                    }
                    "camera" -> {
                        // Only runs from MainActivity, because the capture reads MainActivity's
                        // bg_view; from any other context this action does nothing. The loading
                        // indicator is hidden inside the callback, so it stays visible until the
                        // share picture is ready.
                        if (context is MainActivity) {
                            context.showLoading()
                            // The callback gets two images: the captured screen, used as the
                            // cached preview, and the composed share image with its QR code, which
                            // is both shared and saved to the album.
                            prepareSharePreview(context) { previewBitmap, shareResultBitmap ->
                                context.hideLoading()
                                ShareHelper.showShare(
                                    context,
                                    shareBitmap = shareResultBitmap,
                                    fromMain = true,
                                    event = {
                                        //调用本地保存
                                        DrawableLoader.saveToAlbum(
                                            shareResultBitmap
                                        )
                                        ToastUtil.show("图片已下载到相册")
                                    },
                                    isMainPage = true,
                                    cachePreviewBitmap = previewBitmap
                                )
                            }

                        }
                    }

                    "photowall" -> {
                        openPhotoWall(context)

                    }
                    "dressupshop" -> {
                        var intent = Intent()
                        intent.putExtra("OPERATION", "OPERATION_OPEN_PERSON_SHOP")
                        (context as BaseActivity).run {
                            setResult(Activity.RESULT_OK, intent)
                            finish()
                        }
                    }
                    "furnitureshop" -> {

                        var intent = Intent()
                        intent.putExtra("OPERATION", "OPERATION_OPEN_DRESS_SHOP")
                        (context as BaseActivity).run {
                            setResult(Activity.RESULT_OK, intent)
                            finish()
                        }
                    }

                    "anniversary" -> {
                        UserSession.setAnniversaryRedDot(false)
                        UserSession.getMainBean()?.let {
                            it.anniversaryRed = false
                            UserSession.saveMainBean(it)
                        }
                        val intent =
                            Intent(context, AnniversaryActivity::class.java)
                        context.startActivity(intent)
                    }

                    "diarylist" -> {
                        // Opens the diary list with a DATE extra set to today's date as formatted
                        // by DateUtils.
                        context.startActivity<DiaryListActivity>(
                            *arrayOf(
                                "DATE" to
                                        DateUtils.formatDate(System.currentTimeMillis())
                            ))
                    }
                    "goldHistory" -> {
                        // The gold history page opens in a dialog titled with the config value as
                        // its URL. Unlike most web routes here, it has no fallback URL and is not
                        // passed through ActionParser.parse.
                        val goldHistoryUrl = CloserApp.getConfig("goldHistory")
                        ChatDialogLauncher.with(context)
                            .loadUrl(goldHistoryUrl, "金币流水", true, false)
                            .show()
                    }
                    "vipPurchase" -> {
                        // Config key "vipPurchase231" takes priority; the fixed URL is used only
                        // when that config is null or empty.
                        var configKey = "vipPurchase231"
                        var defaultUrl =
                            "https://h5.example/business/member/#/newAndroidPay?userid=[UID]&pairid=[PID]&av=[AV]&token=[TOKEN]&isBounces=false&client=[CLIENT]&fullscreen=false&isHaveBG=true"
                        var configUrl = CloserApp.getConfig(configKey)
                        if (configUrl.isNullOrEmpty()) configUrl = defaultUrl

                        val parts = action.split("?")
                        if (parts.size > 1) {
                            configUrl = UrlQueryUtil.appendQuery(configUrl, parts[1])
                        }
                        configUrl = ActionParser.parse(configUrl)

                        WebActivity.start(context, configUrl, "", 1)
                    }
                    "vipCenter" -> {
                        var configKey = "vipCenter231"
                        var defaultUrl =
                            "https://h5.example/business/member/#/newCenter?userid=[UID]&pairid=[PID]&av=[AV]&token=[TOKEN]&isBounces=false&client=[CLIENT]&fullscreen=false&isHaveBG=true"
                        var configUrl = CloserApp.getConfig(configKey)
                        if (configUrl.isNullOrEmpty()) configUrl = defaultUrl
                        configUrl = ActionParser.parse(configUrl)

                        WebActivity.start(context, configUrl, "")
                    }
                    "vipLevelPrivilege" -> {
                        // Same config-or-default pattern as vipCenter, but the action's own query
                        // is not forwarded.
                        var configKey = "vipLevelPrivilege"
                        var defaultUrl =
                            "https://h5.example/business/member/#/grade?userid=[UID]&pairid=[PID]&av=[AV]&token=[TOKEN]&isBounces=false&client=[CLIENT]&fullscreen=false&isHaveBG=true"
                        var configUrl = CloserApp.getConfig(configKey)
                        if (configUrl.isNullOrEmpty()) configUrl = defaultUrl
                        configUrl = ActionParser.parse(configUrl)

                        WebActivity.start(context, configUrl, "")
                    }

                    "vipPrivilegeDetail" -> {
                        var configKey = "vipPrivilegeDetail"
                        var defaultUrl =
                            "https://h5.example/business/member/#/privilegeDetail?userid=[UID]&pairid=[PID]&av=[AV]&token=[TOKEN]&isBounces=false&client=[CLIENT]&fullscreen=false&isHaveBG=true"
                        var configUrl = CloserApp.getConfig(configKey)
                        if (configUrl.isNullOrEmpty()) configUrl = defaultUrl
                        // Forwards the action's query just as vipPurchase does, here with no
                        // pageIdentify.
                        val parts = action.split("?")
                        if (parts.size > 1) {
                            configUrl = UrlQueryUtil.appendQuery(configUrl, parts[1])
                        }
                        configUrl = ActionParser.parse(configUrl)

                        WebActivity.start(context, configUrl, "")
                    }
                    "vipHelp" -> {
                        var configKey = "vipHelp"
                        var defaultUrl =
                            "https://h5.example/business/member/#/help?isBounces=false&fullscreen=false&isHaveBG=true"
                        var configUrl = CloserApp.getConfig(configKey)
                        if (configUrl.isNullOrEmpty()) configUrl = defaultUrl
                        configUrl = ActionParser.parse(configUrl)

                        WebActivity.start(context, configUrl, "")
                    }
                    "vipCustomerService" -> {
                        var configKey = "vipCustomerService"
                        var defaultUrl =
                            "https://h5.example/business/member/#/exclusive?userid=[UID]&pairid=[PID]&av=[AV]&token=[TOKEN]&isBounces=false&client=[CLIENT]&fullscreen=false&isHaveBG=true"
                        var configUrl = CloserApp.getConfig(configKey)
                        if (configUrl.isNullOrEmpty()) configUrl = defaultUrl
                        configUrl = ActionParser.parse(configUrl)

                        WebActivity.start(context, configUrl, "")
                    }
                    "challenge" -> {
                        // A missing or empty type returns with nothing opened; otherwise the type
                        // goes to openChallenge, where only 0, 1 and 2 open a screen.
                        var challengeType = uri.getQueryParameter("type")
                        if (challengeType.isNullOrEmpty()) return
                        openChallenge(context, challengeType.toInt())
                    }
                    "mission" -> {
                        val intent = Intent(context, TaskActivity::class.java)
                        context.startActivity(intent)
                    }

                    "customizeSplashScreen" -> {
                        val intent =
                            Intent(context, CustomizeTailActivity::class.java)
                        context.startActivity(intent)
                    }
                    "catinfo" -> {
                        // Needs the context to be a BaseActivity, as do photowall, lucat and the
                        // result-returning routes, or the cast throws.
                        PetInfoActivity.start(
                            context as BaseActivity
                        )
                    }
                    "lucat" -> {
                        // May open nothing; see openPetPlay.
                        openPetPlay(context)
                    }
                    "feedback" -> {
                        ChatDialogLauncher.with(context)
                            .loadUrl(UrlConfig.getFeedbackUrl(), "意见反馈", false, false)
                            .show()
                    }
                    "recharge" -> {
                        val intent = Intent(context, GoldChargeActivity::class.java)
                        context.startActivity(intent)
                    }
                    "umMatch" -> {
                        // Calls unBind with no screen change or confirmation here.
                        WebHttpHelper.instance.unBind()
                    }
                    "ylweb" -> {
                        // Opens the page given in the url query parameter after
                        // ActionParser.parse; without that parameter the call returns.
                        val webUrl = uri.getQueryParameter("url")
                        if (!webUrl.isNullOrEmpty()) {
                            webUrl.let {
                                WebActivity.start(context, ActionParser.parse(it), "")
                            }
                        } else return
                    }
                    "chat" -> {
                        // Like watchMovie, but passes 1 and 0 by position instead of naming
                        // userType.
                        MovieActivity.start(
                            context as Activity,
                            UserSession.getMainBean()?.userIdOther,
                            1,
                            0
                        )
                    }
                }
            }
        }
    }

    /**
     * Set before the avatar loads start and flipped to true as each load finishes. Capture only
     * runs once both are true. They are fields, not locals, because both Glide callbacks and
     * captureShareView must see them.
     */
    private var loadSelfSuccess = false
    private var loadOtherSuccess = false

    /**
     * Loads both avatars into the preview layout and calls result once, after the second avatar is
     * ready or straight away when neither user has an avatar. With both avatars present, the first
     * finished load finds the other flag still false, so its capture attempt does nothing, and the
     * second one performs the capture.
     */
    private fun prepareSharePreview(
        activity: MainActivity,
        result: (previewBitmap: Bitmap, shareResultBitmap: Bitmap) -> Unit
    ) {
        val userEntity = UserSession.getMainBean()
        // 没有头像的一方不用等
        loadSelfSuccess = userEntity?.avatarSelf.isNullOrEmpty()
        loadOtherSuccess = userEntity?.avatarOther.isNullOrEmpty()

        val shareView: View
        shareView =
            View.inflate(activity, R.layout.layout_share_main_page_camera_preview, null)
        // Each avatar is circle-cropped. On error, Glide shows the boy default for sex 1 and the
        // girl default for any other value.
        if (!userEntity?.avatarSelf.isNullOrEmpty()) {
            Glide.with(activity)
                .asBitmap()
                .load(userEntity?.avatarSelf)
                .error(if (userEntity?.sexSelf == 1) R.drawable.default_boy else R.drawable.default_girl)
                .apply(RequestOptions.bitmapTransform(CircleCrop()))
                .into(object : SimpleTarget<Bitmap>() {
                    override fun onResourceReady(
                        resource: Bitmap,
                        transition: Transition<in Bitmap>?
                    ) {
                        // The flag is set before the capture attempt, because captureShareView
                        // checks it first.
                        loadSelfSuccess = true
                        shareView.findViewById<ImageView>(R.id.main_head_self)
                            .setImageBitmap(resource)
                        captureShareView(shareView, activity.findViewById(R.id.bg_view)) { bitmap ->
                            val shareBitmap = buildShareImage(activity, bitmap)
                            result(bitmap, shareBitmap)
                        }

                    }
                    // 加载失败时用默认头像
                    override fun onLoadFailed(errorDrawable: Drawable?) {
                        // Passes the error drawable on as if the load had succeeded, so the
                        // capture still runs. If the drawable is null, the flag stays false and no
                        // capture happens for this side.
                        errorDrawable?.let { onResourceReady(it.toBitmap(), null) }
                    }
                })
        }
        // Mirrors the self avatar load, writing to main_head_other and loadOtherSuccess.
        if (!userEntity?.avatarOther.isNullOrEmpty()) {
            Glide.with(activity)
                .asBitmap()
                .load(userEntity?.avatarOther)
                .error(if (userEntity?.sexOther == 1) R.drawable.default_boy else R.drawable.default_girl)
                .apply(RequestOptions.bitmapTransform(CircleCrop()))
                .into(object : SimpleTarget<Bitmap>() {
                    override fun onResourceReady(
                        resource: Bitmap,
                        transition: Transition<in Bitmap>?
                    ) {
                        loadOtherSuccess = true
                        shareView.findViewById<ImageView>(R.id.main_head_other)
                            .setImageBitmap(resource)
                        captureShareView(shareView, activity.findViewById(R.id.bg_view)) { bitmap ->
                            val shareBitmap = buildShareImage(activity, bitmap)
                            result(bitmap, shareBitmap)
                        }

                    }
                    // 加载失败时用默认头像
                    override fun onLoadFailed(errorDrawable: Drawable?) {
                        errorDrawable?.let { onResourceReady(it.toBitmap(), null) }
                    }
                })
        }

        //分享页数据
        val heartView = shareView.findViewById<HeartView>(R.id.heart_view)
        // The heart view shows heatPercent, or 0 when no main bean is cached.
        heartView.setLeaveValue(userEntity?.heatPercent ?: 0f)
        // 两人都没有头像时直接截图
        if (userEntity?.avatarSelf.isNullOrEmpty() && userEntity?.avatarOther.isNullOrEmpty())
            // Both flags are already true here, so the capture runs at once, with no Glide
            // callback involved.
            captureShareView(shareView, activity.findViewById(R.id.bg_view)) { bitmap -> result(bitmap, buildShareImage(activity, bitmap)) }
    }

    /**
     * Does nothing unless both load flags are true. Otherwise it draws the dress view and then the
     * share overlay onto one bitmap and returns it on the main dispatcher.
     */
    private fun captureShareView(shareView: View, mainDressView: MainDressView, result: (bitmap: Bitmap) -> Unit) {
        if (loadOtherSuccess && loadSelfSuccess) {
            GlobalScope.launchTask {
                // Switches the dress view to draw everything only for this capture, then switches
                // it back and asks for a redraw.
                mainDressView.setIsDrawAll(true)
                mainDressView.postInvalidate()
                // The bitmap is the dress view's width and its height minus 10, in RGB_565, which
                // has no alpha channel. For a 1080 by 1920 view, it is 1080 by 1910.
                val bitmap = Bitmap.createBitmap(mainDressView.width, mainDressView.height - 10, Bitmap.Config.RGB_565)
                val canvas = Canvas(bitmap)
                mainDressView.draw(canvas)
                mainDressView.setIsDrawAll(false)
                mainDressView.postInvalidate()

                // The overlay is measured to the same size as the bitmap and drawn onto the same
                // canvas after the dress view, so it sits on top of the captured scene.
                shareView.measure(
                    View.MeasureSpec.makeMeasureSpec(mainDressView.width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(mainDressView.height - 10, View.MeasureSpec.EXACTLY)
                )
                shareView.layout(0, 0, mainDressView.measuredWidth, mainDressView.measuredHeight - 10)
                shareView.draw(canvas)
                // The callback runs on the main dispatcher, where buildShareImage inflates views
                // and the caller hides loading and shows the share UI.
                withContext(Dispatchers.Main) {
                    result(bitmap)
                }
            }
        }
    }

    /**
     * Inflates the final share layout, puts the captured picture in it, adds a 65dp square QR code
     * for the share URL, and renders the whole layout at a fixed 1648 by 1080 dp onto a white
     * background.
     */
    private fun buildShareImage(activity: MainActivity, bitmap: Bitmap): Bitmap {
        val shareResultView = LayoutInflater.from(activity).inflate(R.layout.layout_share_main_page_camera, null, false)
        shareResultView.findViewById<ImageView>(R.id.iv_share_result)
            .setImageBitmap(bitmap)
        // The "share" config URL, or the fixed home URL when it is empty, is what the QR code
        // encodes.
        var shareUrl = CloserApp.getConfig("share")
        if (shareUrl.isNullOrEmpty()) shareUrl =
            "https://h5.example/index/#/"
        val qrCodeBitmap = QrCodeUtil
            .createQrCode(shareUrl, DensityUtils.dp2px(65), DensityUtils.dp2px(65))

        shareResultView.findViewById<ImageView>(R.id.iv_qrcode).setImageBitmap(qrCodeBitmap)
        // The layout is never attached to a window, so it is measured and laid out by hand;
        // otherwise its width and height would be 0 and the bitmap could not be created.
        shareResultView.measure(
            View.MeasureSpec.makeMeasureSpec(
                DensityUtils.dp2px(1648),
                View.MeasureSpec.EXACTLY
            ),
            View.MeasureSpec.makeMeasureSpec(
                DensityUtils.dp2px(1080),
                View.MeasureSpec.EXACTLY
            )
        )
        shareResultView.layout(
            0,
            0,
            shareResultView.measuredWidth,
            shareResultView.measuredHeight
        )
        val opts = BitmapFactory.Options()
        opts.inSampleSize = 2
        val shareBitmap = Bitmap.createBitmap(
            shareResultView.width,
            shareResultView.height,
            Bitmap.Config.RGB_565
        )
        if (null != shareBitmap) {
            val shareCanvas = Canvas(shareBitmap)
            // White is painted first so that any area the layout does not cover is white in the
            // RGB_565 image.
            shareCanvas.drawColor(Color.WHITE)
            shareResultView.draw(shareCanvas)
        }
        return shareBitmap
    }

    /**
     * Opens the member purchase page for a popup source. It adds source and bannerId to the URL
     * and then goes through openH5Url with pageIdentify 1, so the network check and http(s)
     * handling there apply.
     */
    fun openH5Event(ctx: Context, h5Event: PopSource) {
        var configKey = "vipPurchase231"
        var defaultUrl =
            "https://h5.example/business/member/#/newAndroidPay?userid=[UID]&pairid=[PID]&av=[AV]&token=[TOKEN]&isBounces=false&client=[CLIENT]&fullscreen=false&isHaveBG=true"
        var configUrl = CloserApp.getConfig(configKey)
        // Only the fallback is parsed here. A config URL is parsed once, in the openH5Url call
        // below.
        if (configUrl.isNullOrEmpty()) configUrl = ActionParser.parse(defaultUrl)


        var bannerId = findBannerId(h5Event.name)
        // The extra fields are appended with "&", so they assume the URL already has a query. For
        // example, source "diary" with name DIARY_LEAD_POP adds "&source=diary&bannerId=37".
        configUrl += "&source=${h5Event.source}&bannerId=$bannerId"
        openH5Url(ctx, ActionParser.parse(configUrl), 1, h5Event.source)
    }

    /**
     * Three popup names map to fixed ids. Any other name is looked up by "key" in the banner list
     * from CloserApp, and 7 is returned when the list is null, empty or has no match.
     */
    private fun findBannerId(key: String): Int {
        if (key == "DIARY_LEAD_POP") return 37
        if (key == "CHAT_RETROACTIVE_POP") return 36
        if (key == "CHALLENGES_LEAD_POP") return 38
        val bannerList: JSONArray? = CloserApp.getBannerList()
        if (bannerList.isNullOrEmpty()) return 7
        else {
            var newBannerId = 7
            // When several items share the key, the last one's id wins, because the loop never
            // breaks.
            for (item in bannerList) {
                item as JSONObject
                if (item["key"] == key) {
                    newBannerId = item.getIntValue("id")
                }
            }
            return newBannerId
        }
    }

    /**
     * Picks the vipCenter231 config URL or its fallback and sends it through openH5Url. Because
     * the URL starts with https, it opens in WebActivity after ActionParser.parse there.
     */
    fun openVipCenter(ctx: Context) {
        var configKey = "vipCenter231"
        var defaultUrl =
            "https://h5.example/business/member/#/newCenter?userid=[UID]&pairid=[PID]&av=[AV]&token=[TOKEN]&isBounces=false&client=[CLIENT]&fullscreen=false&isHaveBG=true"
        var configUrl = CloserApp.getConfig(configKey)
        if (configUrl.isNullOrEmpty()) configUrl = defaultUrl
        ActionParser.parse(configUrl)

        openH5Url(ctx, configUrl)
    }

    /**
     * Opens the photo wall with the cartoon cut of the first dressed item in the photo category.
     * It returns with nothing opened when the dress list is null or empty.
     */
    private fun openPhotoWall(context: Context) {

        val homeBean = ActionRouter.instance.getDressList()
        if (homeBean.isNullOrEmpty()) return

        for (dressExtraItem in homeBean) {
            if (dressExtraItem.categoryId == ShopDataHelper.GOODS_TYPE_PHOTO) {
                var imgCut = ""

                // imgCut stays empty when the item has no extra or no cartoon cut.
                dressExtraItem.extra?.imgCartoonCut?.let {
                    imgCut = it
                }


                PhotoWallActivity.start(
                    context as BaseActivity,
                    imgCut
                )

                return
            }
        }
        // Reached only when the list has items but none is in the photo category; the wall opens
        // with an empty image.
        PhotoWallActivity.start(
            context as BaseActivity,
            ""
        )
    }

    /**
     * Opens pet play for the first dressed item in the cat category, passing its status. Nothing
     * opens when the list is empty, has no cat item, or that item has no status.
     */
    private fun openPetPlay(context: Context) {
        val homeBean = ActionRouter.instance.getDressList()
        if (!homeBean.isNullOrEmpty()) {
            for (dressExtraItem in homeBean) {
                if (dressExtraItem.categoryId == ShopDataHelper.GOODS_TYPE_CAT) {
                    dressExtraItem.extra?.status?.let {
                        PlayWithPetActivity.start(
                            context as BaseActivity,
                            it
                        )
                    }
                    // Stops at the first cat item even when it had no status, so later cat items
                    // are never checked.
                    break
                }
            }
        }
    }

    /**
     * Clears the question red dot in the session flag and the cached bean, and plays the click
     * effect when it is enabled. It then starts the challenge screen for type 0, 1 or 2; any other
     * type only clears the dot.
     */
    fun openChallenge(context: Context, type: Int) {
        UserSession.setQuestionRedDot(false)
        val bean = UserSession.getMainBean()
        bean?.questionRed = false
        UserSession.saveMainBean(bean)
        if (UserSession.isClickEffectOn()) {
            ClickEffect.play(context)
        }

        //跳转
        if (type == 0) {
            ErrorReporter.ReporterHolder.startFirstChallenge(context)
        } else if (type == 1) {
            ErrorReporter.ReporterHolder.startSecondChallenge(context)
        } else if (type == 2) {
            ErrorReporter.ReporterHolder.startThirdChallenge(context)
        }
    }


    /**
     * Compile-time string keys; each value is the constant's name in lower case.
     */
    const val LEVEL_TO_SIX = "level_to_six"
    const val LEVEL_TO_FIVE = "level_to_five"
    const val SHOP_CARD = "shop_card"
    const val DRESS_CARD = "dress_card"
    const val DEDICATED_CUSTOMER = "dedicated_customer"
    const val CUSTOMIZE_TAIL = "customize_tail"
    const val MAP_TRACK = "map_track"
    const val CHECK_LOGIN = "check_login"
    const val BACK_UP_CHAT_RECORD = "back_up_chat_record"
    const val BUY_ONE_GET_ONE = "buy_one_get_one"
    const val WITHOUT_AD = "without_ad"
    const val REGRET_MEDICINE = "regret_medicine"
    const val NOBLE_SIGN = "noble_sign"
    const val SIGN_IN_WELFARE = "sign_in_welfare"
    const val ACTIVITY_PRIVILEGE = "activity_privilege"
    const val EXCLUSIVE_GOOD = "exclusive_good"



}
