/*
 * Process-wide ad throttle: one AdHelper, kept in a file-level variable and created lazily under a
 * lock, counts showAd calls and allows one ad per checkAdCounter+1 calls until ads are disabled.
 */
package app.jaltevel.football.data.helper

import android.util.Log

private var instance: AdHelper? = null
class AdHelper private constructor(){
    private var disableAds = false

    private var interstitialAdCounter: Long = 0

    var checkAdCounter: Long = 0

    fun showAd():Boolean {
        var showAd = false

        Log.d(LOG_CAT, "interstitialAdCounter : $interstitialAdCounter")
        Log.d(LOG_CAT, "checkAdCounter : $checkAdCounter")
        if (!disableAds) {
            // With checkAdCounter 2, calls return false (counter 0→1), false (1→2), then true and
            // reset to 0; with 0, every call returns true.
            if (interstitialAdCounter == checkAdCounter) {
                showAd = true
                interstitialAdCounter = 0
            } else {
                interstitialAdCounter++
                Log.d(LOG_CAT, "interstitialAdCounter : $interstitialAdCounter")
                Log.d(LOG_CAT, "checkAdCounter : $checkAdCounter")
            }
        }

        return showAd
    }

    fun disableAds(){
        // Lasts for the process: showAd then always returns false and the counter stops moving.
        disableAds = true
    }


    companion object {
        var LOG_CAT = "AdHelper"

        @Synchronized
        fun getInstance(): AdHelper {
            if (instance == null) {
                instance =
                    AdHelper()
            }
            return instance!!
        }
    }

}
