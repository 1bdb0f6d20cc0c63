// Plain stand-in for the Google Mobile Ads SDK, which no registry serves: a banner is a labelled
// placeholder that reports itself loaded; an interstitial loads at once, and when shown reports
// itself closed.
package com.google.android.gms.ads

import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView

object MobileAds {
    fun initialize(context: Context, applicationCode: String) {
        Log.d("MobileAds", "initialize $applicationCode")
    }
}

open class AdListener {
    open fun onAdLoaded() {}
    open fun onAdClosed() {}
}

class AdRequest private constructor(val testDevices: List<String>) {
    class Builder {
        private val testDevices = ArrayList<String>()

        fun addTestDevice(deviceId: String): Builder {
            testDevices.add(deviceId)
            return this
        }

        fun build() = AdRequest(testDevices)
    }
}

class AdSize private constructor(val heightDp: Int) {
    companion object {
        val SMART_BANNER = AdSize(50)
    }
}

class AdView(context: Context) : TextView(context) {
    var adUnitId: String? = null
    var adSize: AdSize? = null
    var adListener: AdListener? = null

    fun loadAd(request: AdRequest) {
        text = "Ad"
        gravity = Gravity.CENTER
        setTextColor(Color.BLACK)
        setBackgroundColor(Color.LTGRAY)
        minHeight = ((adSize?.heightDp ?: 50) * resources.displayMetrics.density).toInt()
        layoutParams?.width = ViewGroup.LayoutParams.MATCH_PARENT
        Handler(Looper.getMainLooper()).post { adListener?.onAdLoaded() }
    }

    /**
     * These do nothing here. In the SDK they pause, resume and release the banner's loading and
     * refreshing.
     */
    fun pause() {}
    fun resume() {}
    fun destroy() {}
}

class InterstitialAd(private val context: Context) {
    var adUnitId: String? = null
    var adListener: AdListener? = null
    var isLoaded = false
        private set

    /**
     * This calls onAdLoaded before loadAd returns. The SDK loads over the network and calls back
     * later, or calls onAdFailedToLoad.
     */
    fun loadAd(request: AdRequest) {
        isLoaded = true
        adListener?.onAdLoaded()
    }

    fun show() {
        Log.d("InterstitialAd", "show $adUnitId")
        isLoaded = false
        Handler(Looper.getMainLooper()).post { adListener?.onAdClosed() }
    }
}
