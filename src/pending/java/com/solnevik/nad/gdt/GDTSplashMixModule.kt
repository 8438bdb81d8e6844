/*
 * Turns a GDT SplashAD into an ad source: createFetcher builds the SplashAD with a listener that
 * sends load results to the AdLoadListener, and fetch only calls fetchAdOnly on it. The listener
 * keeps exposed, noAd and dismissed flags so exposure and dismissal are each reported at most
 * once. Exposure and a no-ad failure, in either order, force a dismissal.
 */
package com.solnevik.nad.gdt

import android.app.Activity
import com.qq.e.ads.splash.SplashAD
import com.qq.e.ads.splash.SplashADListener
import com.qq.e.comm.util.AdError
import ad.mix.AdLoadListener
import ad.base.common.ApiError

class GDTSplashMixModule : ad.mix.AdSource<SplashAD>("GDTSP") {

    override fun fetch(fetcher: SplashAD?, count: Int, extraArgs: ApiError?) {
        fetcher?.fetchAdOnly()
    }

    override fun createFetcher(
        activity: Activity?, mid: String?, posid: String?, count: Int, qtag: String?,
        cb: AdLoadListener?
    ): SplashAD? {
        // With no listener, results would have nowhere to go, so no SplashAD is built.
        if (cb == null) {
            return null
        }
        // Declared before the listener so onADLoaded can read it; it is only assigned after the
        // constructor returns.
        var splashAD: SplashAD? = null
        val listener = object : SplashADListener {
            var model: GDTSplashModel? = null
            override fun onADDismissed() {
                if (!dismissed) {
                    model?.reportEvent(-3)
                    dismissed = true
                }

            }

            var noAd = false
            var exposed = false
            override fun onADTick(millisUntilFinished: Long) {

            }

            override fun onADExposure() {
                handleExposure()

            }

            override fun onADPresent() {
                handleExposure()
            }

            override fun onADLoaded(expireTimestamp: Long) {
                // Until this runs, model is null and every reportEvent call is skipped; a null
                // posid becomes an empty string.
                model = splashAD?.let { GDTSplashModel(posid ?: "", it) }
                cb.notifyLoaded(tag, listOf(model), null)
            }

            // Reports the exposure once; if loading already failed, the splash is dismissed.
            private fun handleExposure() {
                if (!exposed) {
                    model?.reportEvent(2)
                    exposed = true
                }
                if (noAd) {
                    onADDismissed()
                }

            }

            override fun onADClicked() {
                model?.reportEvent(3)
            }

            override fun onNoAD(adError: AdError?) {
                noAd = true
                if (exposed) {
                    onADDismissed()
                }
                // Failure always reports a count of 1, with an empty message when adError is null.
                cb.notifyFail(tag, 1, RuntimeException(adError?.errorMsg ?: ""))
            }

            var dismissed = false
        }
        splashAD = SplashAD(activity, mid, posid, listener, 3000)
        return splashAD
    }
}
