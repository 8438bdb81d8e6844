/*
 * Loads Bytedance express ads through TTAdSdk by overriding load, so createFetcher and fetch do
 * nothing and the fetcher type is Void. Results go to the AdLoadListener. Each loaded
 * TTNativeExpressAd is wrapped in a TTNavitveExpressModel carrying qtag and passed through
 * TagCodec.encodeAll. Errors and empty results go to notifyFail with the requested count.
 */
package com.solnevik.nad.tt

import android.app.Activity
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.bytedance.sdk.openadsdk.TTNativeExpressAd
import ad.mix.AdLoadError
import ad.mix.AdLoadListener
import ad.mix.TagCodec
import ad.base.common.ApiError

class TTExpressModule : ad.mix.AdSource<Void>("JRTTTP") {
    /**
     * load below requests ads itself without a fetcher, so this returns null.
     */
    override fun createFetcher(activity: Activity?, mid: String?, posid: String?, count: Int, qtag: String?, cb: AdLoadListener?): Void? {
        return null
    }

    override fun fetch(fetcher: Void?, count: Int, extraArgs: ApiError?) {

    }

    override fun load(
        activity: Activity?, mid: String?, posid: String, qtag: String?, count: Int,
        cb: AdLoadListener?, extraArgs: ApiError?
    ) {
        // A new TTAdNative is created from the activity on every load call.
        val mTTAdNative: TTAdNative = TTAdSdk.getAdManager().createAdNative(activity)
        val expressW = 640f
        val expressH = 0f
        val adSlot: AdSlot = AdSlot.Builder()
            .setCodeId(posid)
            .setSupportDeepLink(true)
            .setAdCount(count)
            .setExpressViewAcceptedSize(expressW, expressH)
            .setImageAcceptedSize(640, 320)
            .setSplashButtonType(2)
            .setDownloadType(1)
            .build()
        mTTAdNative.loadNativeExpressAd(adSlot, object : TTAdNative.NativeExpressAdListener {
            override fun onError(code: Int, message: String?) {
                // When cb is null, failures are silently dropped.
                cb?.notifyFail(
                    tag, count,
                    AdLoadError(message)
                )
            }

            override fun onNativeExpressAdLoad(ads: List<TTNativeExpressAd>?) {
                // A null or empty list goes through onError with code -1, so callers see it as an
                // ordinary failure.
                if (ads.isNullOrEmpty()) {
                    onError(-1, "加载数据为空")
                    return
                }
                cb?.notifyLoaded(tag, TagCodec.encodeAll(ads) { data ->
                    TTNavitveExpressModel(posid, data).setAdTag(qtag)
                }, null)
            }
        })
    }
}
