/*
 * Base activity that sets up billing, AdMob ads, a rating dialog, messaging topics and
 * connectivity and version checks for the screens that extend it. onCreate sets the subclass
 * layout, then builds a BaseViewController and passes its update listener to a new BillingManager.
 * onBillingPurchasesUpdated reads the subscription flag from that view controller and calls the
 * subclass hooks in a fixed order. Ad unit IDs, the minimum version code and the rating dialog
 * settings are read from Firebase Remote Config. The banner follows the activity's pause, resume
 * and destroy, and the interstitial reloads after each close.
 */
package app.jaltevel.football.activities

import android.net.ConnectivityManager
import android.os.Build
import android.os.Bundle
import android.preference.PreferenceManager
import android.util.Log
import android.view.View
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import app.jaltevel.football.R
import app.jaltevel.football.billing.BillingManager
import app.jaltevel.football.billing.BillingProvider
import app.jaltevel.football.data.helper.AdHelper
import app.jaltevel.football.views.BaseViewController
import com.afollestad.materialdialogs.MaterialDialog
import com.android.billingclient.api.BillingClient.BillingResponse
import com.codemybrainsout.ratingdialog.RatingDialog
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.InterstitialAd
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.remoteconfig.FirebaseRemoteConfig

abstract class BaseActivity : AppCompatActivity(), BillingProvider {

    /**
     * Null until initBannerAddMob runs, so the lifecycle methods check it first and screens
     * without a banner skip those calls.
     */
    private var bannerAd: AdView? = null
    /**
     * Null until initAddMobInterstitialAd runs; showInterstitial checks it before showing.
     */
    private var interstitialAd: InterstitialAd? = null
    /**
     * Last rating picked in the rating dialog, sent with the feedback form; stays 0 if the rating
     * never changed.
     */
    private var userRatingStars: Float = 0f
    private var mBillingManager: BillingManager? = null
    /**
     * Assigned in onCreate, so initBannerAddMob and initAddMobInterstitialAd, which read ad unit
     * IDs from it, must run after onCreate.
     */
    private lateinit var firebaseRemoteConfig: FirebaseRemoteConfig
    private var mViewController: BaseViewController? = null

    /**
     * A value of zero or below skips setContentView, which leaves the content view to the
     * subclass.
     */
    protected abstract fun getLayoutResId(): Int

    override val billingManager: BillingManager
        get() = this.mBillingManager!!

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (getLayoutResId() > 0) setContentView(getLayoutResId())

        firebaseRemoteConfig = FirebaseRemoteConfig.getInstance()
        // Built before the billing manager because the billing manager takes this controller's
        // updateListener.
        this.mViewController = BaseViewController(this)
        // billingManager and isMonthlySubscribed use !! and fail if read before onCreate.
        this.mBillingManager = BillingManager(this, this.mViewController!!.updateListener)
    }

    /**
     * Only logs; nothing else depends on billing setup finishing here.
     */
    fun onBillingManagerSetupFinished() {
        Log.d(LOG_CAT, "onBillingManagerSetupFinished")
    }

    /**
     * beforeInitOrRemove always runs first, then exactly one of removeAdsOrViews or
     * initAdsOrViews, chosen by the current subscription flag.
     */
    fun onBillingPurchasesUpdated() {
        beforeInitOrRemove()
        if (isMonthlySubscribed) {
            removeAdsOrViews()
        } else {
            initAdsOrViews()
        }
    }

    /**
     * Subscription state comes from the view controller, not from the billing manager.
     */
    override val isMonthlySubscribed: Boolean
        get() = this.mViewController!!.isMonthlySubscribed

    override fun areSubscriptionsSupported(): Boolean {
        return this.mBillingManager!!.areSubscriptionsSupported()
    }

    protected abstract fun beforeInitOrRemove()

    protected abstract fun initAdsOrViews()

    protected abstract fun removeAdsOrViews()

    public override fun onPause() {
        // The banner is paused before super.onPause and resumed before super.onResume.
        if (bannerAd != null) bannerAd!!.pause()
        super.onPause()
    }

    public override fun onResume() {
        // Purchases are queried again on each resume only once the billing client has reported OK.
        if (this.mBillingManager != null && this.mBillingManager?.billingClientResponseCode == BillingResponse.OK) {
            this.mBillingManager?.queryPurchases()
        }
        if (bannerAd != null) bannerAd!!.resume()
        super.onResume()
    }

    public override fun onDestroy() {
        // Destroys the banner before the activity itself is torn down.
        if (bannerAd != null) bannerAd!!.destroy()
        super.onDestroy()
    }

    val isNetworkAvailable: Boolean
        get() {
            // False when there is no active network, and also when one exists but is not
            // connected.
            val connectivityManager = getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager
            val activeNetworkInfo = connectivityManager.activeNetworkInfo
            return activeNetworkInfo != null && activeNetworkInfo.isConnected
        }

    // Remote config holds the lowest version code that may still run
    val isValidVersion: Boolean
        get() {
            val minimumVersionCode = FirebaseRemoteConfig.getInstance().getLong(MINIMUM_VERSION_CODE)
            // Passes only when the remote minimum is 12 or lower, e.g. a minimum of 10 gives true
            // and 13 gives false.
            return 12 >= minimumVersionCode
        }

    /**
     * Neither back nor an outside touch closes this dialog, so its one button, which finishes the
     * activity, is the only way out.
     */
    fun networkUnavailableDialog() {
        MaterialDialog(this)
                .title(R.string.connection_title)
                .message(R.string.connection_content)
                .cancelable(false)
                .cancelOnTouchOutside(false)
                .positiveButton(R.string.connection_positive_text) {
                    this.finish()
                }.show()
    }

    fun initBannerAddMob() {
        Log.d(LOG_CAT, "initBannerAddMob")
        // Built the same way as the interstitial request in requestNewInterstitial.
        val adRequest = AdRequest.Builder()
                .addTestDevice("YOUR_TEST_DEVICE_ID")
                .addTestDevice(getString(R.string.test_device_xiaomi))
                .build()

        // The unit ID comes from Remote Config, so it depends on config values already being
        // available when this runs.
        bannerAd = AdView(baseContext)
        bannerAd!!.adUnitId = firebaseRemoteConfig.getString(ADMOB_BANNER_ID_MAIN_ACTIVITY)
        bannerAd!!.adSize = AdSize.SMART_BANNER
        // Reveals the container only once an ad has loaded, so the layout can start with it GONE
        // and show no empty space.
        bannerAd!!.adListener = object : AdListener() {
            override fun onAdLoaded() {
                if (findViewById<View>(R.id.adMob_view).visibility == View.GONE) findViewById<View>(R.id.adMob_view).visibility = View.VISIBLE
            }
        }
        // Requires the current layout to contain a RelativeLayout with id adMob_view.
        val adContainer = findViewById<View>(R.id.adMob_view) as RelativeLayout
        adContainer.addView(bannerAd)
        bannerAd!!.loadAd(adRequest)
    }

    fun initAddMobInterstitialAd() {
        Log.d(LOG_CAT, "initAddMobInterstitialAd")
        interstitialAd = InterstitialAd(this)
        interstitialAd!!.adUnitId = firebaseRemoteConfig.getString(ADMOB_INTERSTITIAL_ID)
        // Loads a fresh ad after each close, so another one can be ready for the next
        // showInterstitial.
        interstitialAd!!.adListener = object : AdListener() {
            override fun onAdClosed() {
                requestNewInterstitial()
            }
        }
        requestNewInterstitial()
    }

    private fun requestNewInterstitial() {
        Log.d(LOG_CAT, "requestNewInterstitial")
        val adRequest = AdRequest.Builder()
                .addTestDevice("YOUR_TEST_DEVICE_ID")
                .addTestDevice(getString(R.string.test_device_xiaomi))
                .build()
        // Callers must have assigned interstitialAd first; it is only called from
        // initAddMobInterstitialAd and its close listener.
        interstitialAd!!.loadAd(adRequest)
    }

    fun showInterstitial() {
        // Two gates apply: AdHelper's showAd must return true and an ad must already be loaded;
        // otherwise nothing is shown.
        if (AdHelper.getInstance().showAd()) {
            if (interstitialAd != null && interstitialAd!!.isLoaded) {
                interstitialAd!!.show()
            }
        }
    }

    fun subscribeToNotifications() {
        val prefs = PreferenceManager.getDefaultSharedPreferences(applicationContext)
        val editor = prefs.edit()
        // Defaults to true when the key is missing, so only the first call does the setup below
        // and later calls do nothing.
        val firstStart = prefs.getBoolean(getString(R.string.my_first_time), true)
        if (firstStart) {
            editor.putBoolean(getString(R.string.my_first_time), false)
            editor.putBoolean(getString(R.string.notifications_new_message), true)
            editor.apply()
            // Moves the install from the previous default topic to the current one.
            FirebaseMessaging.getInstance().subscribeToTopic(getString(R.string.default_notification_default_topic))
            FirebaseMessaging.getInstance().unsubscribeFromTopic(getString(R.string.default_notification_previous_topic))
        }
    }

    fun getFirebaseCloudMessagingToken() {
        // The listener is scoped to this activity, and the token is only logged.
        FirebaseInstanceId.getInstance().instanceId.addOnSuccessListener(this) { instanceIdResult ->
            val newToken = instanceIdResult.token
            Log.e(LOG_CAT, "newToken : $newToken")
        }
    }

    fun ratingDialog() {
        // Sign-in runs alongside the dialog, which does not wait for it; the result is only
        // logged.
        FirebaseAuth.getInstance().signInAnonymously().addOnCompleteListener(this) { task ->
            if (task.isSuccessful) {
                Log.d("MPAndroidChart", "signInAnonymously:success")
            } else {
                Log.w("MPAndroidChart", "signInAnonymously:failure", task.exception)
            }
        }
        val ratingDialog = RatingDialog.Builder(this)
                .session(FirebaseRemoteConfig.getInstance().getLong(RATING_SESSION).toInt())
                .threshold(FirebaseRemoteConfig.getInstance().getLong(RATING_THRESHOLD).toFloat())
                .title("How was your experience with us?")
                .formTitle("Feedback")
                .formHint("Suggest us what went wrong and we will work on it!")
                .formSubmitText("Submit")
                .formCancelText("Cancel")
                .positiveButtonText("Maybe later")
                .icon(ContextCompat.getDrawable(this, R.drawable.splash))
                .feedbackTextColor(R.color.rating_feedback)
                .titleTextColor(R.color.rating_title)
                .positiveButtonTextColor(R.color.rating_positive_text)
                .ratingBarBackgroundColor(R.color.rating_bar_bg)
                .ratingBarColor(R.color.rating_bar_color)
                .playstoreUrl(resources.getString(R.string.preference_rating_url))
                .onRatingChanged { rating, thresholdCleared -> userRatingStars = rating }
                .onRatingBarFormSumbit { feedback ->
                    val db = FirebaseFirestore.getInstance()
                    // One record per submission, holding device details, the stored star rating
                    // and the feedback text.
                    val feedbackData = HashMap<String, Any>()
                    feedbackData["device_os"] = "Android"
                    feedbackData["device_os_version"] = Build.VERSION.RELEASE
                    feedbackData["app_version"] = "1.2.0"
                    feedbackData["device_brand"] = Build.BRAND
                    feedbackData["device_model"] = Build.MODEL
                    feedbackData["device_manufacturer"] = Build.MANUFACTURER
                    // Read when the form is submitted, so it holds the last rating chosen before
                    // submitting.
                    feedbackData["user_rating_stars"] = userRatingStars
                    feedbackData["user_feedback"] = feedback

                    // Add a new document with a generated ID
                    db.collection("feedback")
                            .add(feedbackData)
                            .addOnSuccessListener { documentReference -> Log.d("MPAndroidChart", "DocumentSnapshot added with ID: " + documentReference.id) }
                            .addOnFailureListener { e -> Log.w("MPAndroidChart", "Error adding document", e) }
                }
                .build()

        ratingDialog.show()
    }

    companion object {

        /**
         * The keys below name Remote Config entries read by this class, apart from the log tag.
         */
        private const val LOG_CAT = "BaseActivity"
        private const val ADMOB_BANNER_ID_MAIN_ACTIVITY = "admob_banner_id_main_activity"
        private const val ADMOB_INTERSTITIAL_ID = "admob_interstitial_id_main_activity"
        private const val RATING_SESSION = "rating_session"
        private const val RATING_THRESHOLD = "rating_threshold"
        private const val MINIMUM_VERSION_CODE = "minimum_version_code"
    }

}
