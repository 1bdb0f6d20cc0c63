/*
 * Runs the app's startup gate, moving from a network check to a remote config fetch, ads setup and
 * an optional update prompt, then to ad consent and finally MainActivity. onCreate must run first,
 * because it creates the analytics and remote config instances that the later steps dereference
 * with !!. The initAdsOrViews and removeAdsOrViews overrides both enter init(), and
 * isViewAlreadyInit and isFetchPending together decide whether that chain runs again. Control
 * passes from the fetch callback to invalidVersionDialog or consentOrStartMainActivity, then to
 * checkForConsent and showConsentDialogs, and every path that continues ends in startMainActivity.
 */
package app.jaltevel.football.activities

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.TextView
import app.jaltevel.football.MyApp
import app.jaltevel.football.R
import app.jaltevel.football.data.helper.AdHelper
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.customview.customView
import com.afollestad.materialdialogs.customview.getCustomView
import com.google.ads.consent.ConsentInfoUpdateListener
import com.google.ads.consent.ConsentInformation
import com.google.ads.consent.ConsentStatus
import com.google.android.gms.ads.MobileAds
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings

class SplashActivity : BaseActivity() {
    private var firebaseAnalytics: FirebaseAnalytics? = null
    private var firebaseRemoteConfig: FirebaseRemoteConfig? = null
    /**
     * Guards init() so the chain starts once; only onStop clears it, and only while a fetch is
     * still outstanding.
     */
    private var isViewAlreadyInit: Boolean = false
    /**
     * True from the moment fetch is issued until its completion listener runs; onStop reads it to
     * decide whether init may run again.
     */
    private var isFetchPending: Boolean = false

    override fun beforeInitOrRemove() {}

    override fun getLayoutResId(): Int {
        return -1
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Init Firebase Analytics
        firebaseAnalytics = FirebaseAnalytics.getInstance(this)
        // Passing null as the class override records this activity's own class name under the
        // screen name "Splash".
        firebaseAnalytics!!.setCurrentScreen(this, "Splash", null /* class override */)

        // Init Remote Config
        firebaseRemoteConfig = FirebaseRemoteConfig.getInstance()
    }

    override fun initAdsOrViews() {
        Log.d(LOG_CAT, "initAdsOrViews")
        init()
    }

    override fun removeAdsOrViews() {
        Log.d(LOG_CAT, "removeAdsOrViews")
        init()
    }

    /**
     * Called from both initAdsOrViews and removeAdsOrViews, so the flag lets only the first call
     * run. The network check, remote config fetch and dialogs happen at most once per activity
     * instance, unless it stops while the fetch is pending: then the next resume runs them again.
     */
    private fun init() {
        if (isViewAlreadyInit) {
            return
        }

        isViewAlreadyInit = true

        // isNetworkAvailable comes from the base class; when it is false, only the dialog is
        // shown, so no fetch, ads setup or navigation happens on this path.
        if (!isNetworkAvailable) {
            networkUnavailableDialog()
        } else {
            initRemoteConfiguration()
        }
    }

    private fun initRemoteConfiguration() {
        val firebaseRemoteConfigSettings = FirebaseRemoteConfigSettings.Builder()
            .setDeveloperModeEnabled(false)
            .build()

        // Settings and defaults are applied before the fetch, so getLong, getString and getBoolean
        // fall back to the XML defaults when nothing has been activated.
        firebaseRemoteConfig!!.setConfigSettings(firebaseRemoteConfigSettings)
        firebaseRemoteConfig!!.setDefaults(R.xml.remote_config_defaults)

        var cacheExpiration: Long = 3600 // to use already fetched config values, 1 hour in seconds

        // If developer mode is enabled will not use cache
        if (firebaseRemoteConfig!!.info.configSettings.isDeveloperModeEnabled) {
            cacheExpiration = 0
        }

        // The listener is tied to this activity, so it is dropped if the activity stops before the
        // fetch completes; onStop then clears the init flag.
        isFetchPending = true
        firebaseRemoteConfig!!.fetch(cacheExpiration)
            .addOnCompleteListener(this) { task ->
                isFetchPending = false
                if (task.isSuccessful) {
                    Log.d(LOG_CAT, "Remote Config Fetch Succeeded")
                    // Activation makes the fetched values visible to the getters below; on
                    // failure, earlier activated values or the defaults remain in effect.
                    firebaseRemoteConfig!!.activateFetched()
                } else {
                    Log.d(LOG_CAT, "Remote Config Fetch Failed")
                }

                // init ads
                MobileAds.initialize(this@SplashActivity, resources.getString(R.string.admob_app_id))

                // set ad flags
                val adHelper = AdHelper.getInstance()
                // Copies the remote value into the shared AdHelper; for example, a remote value of
                // 3 sets checkAdCounter to 3.
                adHelper.checkAdCounter = firebaseRemoteConfig!!.getLong(ADMOB_INTERSTITIAL_AD_SHOW_AFTER)

                if (!isValidVersion) {
                    // update version needed
                    invalidVersionDialog()
                } else {
                    consentOrStartMainActivity()
                }
            }
    }

    override fun onStop() {
        // The flag is cleared before super.onStop, and only while the fetch is pending; if the
        // callback has already run, the flag stays set and init stays a no-op.
        if (isFetchPending) isViewAlreadyInit = false
        super.onStop()
    }

    private fun checkForConsent() {
        val consentInformation = ConsentInformation.getInstance(MyApp.context)
        // The publisher id is read from remote config, so it reflects the activated or default
        // value at this point.
        val publisherIds = arrayOf(firebaseRemoteConfig?.getString(ADMOB_PUBLISHER_ID))

        consentInformation.requestConsentInfoUpdate(publisherIds, object : ConsentInfoUpdateListener {
            override fun onConsentInfoUpdated(consentStatus: ConsentStatus) {
                // Both known statuses go straight on, UNKNOWN shows the dialogs only when the
                // request location is in the EEA or unknown, and any other status also continues
                // to MainActivity.
                when (consentStatus) {
                    ConsentStatus.PERSONALIZED -> {
                        Log.d(LOG_CAT, "Consent: Showing Personalized ads")
                        startMainActivity()
                    }
                    ConsentStatus.NON_PERSONALIZED -> {
                        Log.d(LOG_CAT, "Consent: Showing Non-Personalized ads")
                        startMainActivity()
                    }
                    ConsentStatus.UNKNOWN -> {
                        Log.d(LOG_CAT, "Consent: Requesting Consent")
                        if (ConsentInformation.getInstance(baseContext).isRequestLocationInEeaOrUnknown) {
                            Log.d(LOG_CAT, "Consent: isRequestLocationInEeaOrUnknown : TRUE")
                            showConsentDialogs()
                        } else {
                            Log.d(LOG_CAT, "Consent: isRequestLocationInEeaOrUnknown : FALSE")
                            startMainActivity()
                        }
                    }
                    else -> startMainActivity()
                }
            }

            // A failed consent lookup does not block startup; the app proceeds without asking.
            override fun onFailedToUpdateConsentInfo(errorDescription: String) {
                startMainActivity()
            }
        })
    }

    private fun showConsentDialogs() {
        // Both cancel options are disabled, so the dialog closes only through one of its buttons.
        val consentDialog = MaterialDialog(this)
            .cancelable(false)
            .cancelOnTouchOutside(false)
        consentDialog.customView(R.layout.ad_consent_view, scrollable = true)
        consentDialog.show()

        val adsPersonalized = consentDialog.getCustomView().findViewById<TextView>(R.id.ad_consent_p3)
        val agreeBtn = consentDialog.getCustomView().findViewById<Button>(R.id.ad_consent_agree_btn)
        val disAgreeBtn = consentDialog.getCustomView().findViewById<Button>(R.id.ad_consent_disagree_btn)
        val removeAdsBtn = consentDialog.getCustomView().findViewById<Button>(R.id.ad_consent_remove_ads_btn)

        // LinkMovementMethod makes the links in this text respond to taps.
        adsPersonalized.movementMethod = LinkMovementMethod.getInstance()

        agreeBtn.setOnClickListener {
            val consentInformation = ConsentInformation.getInstance(MyApp.context)
            // The choice is stored through ConsentInformation before the confirmation dialog
            // appears; MainActivity starts only after the user presses its close button.
            consentInformation.consentStatus = ConsentStatus.PERSONALIZED
            consentDialog.cancel()

            val dialog = MaterialDialog(this)
                .cancelable(false)
                .cancelOnTouchOutside(false)
            dialog.customView(R.layout.ad_consent_agree, scrollable = true)
            dialog.show()

            val okToContinueBtn = dialog.getCustomView().findViewById<Button>(R.id.ad_consent_agree_close_btn)
            okToContinueBtn.setOnClickListener {
                dialog.cancel()
                startMainActivity()
            }
        }

        disAgreeBtn.setOnClickListener {
            val consentInformation = ConsentInformation.getInstance(MyApp.context)
            // Mirrors the agree path but stores NON_PERSONALIZED and uses the disagree layout and
            // button.
            consentInformation.consentStatus = ConsentStatus.NON_PERSONALIZED
            consentDialog.cancel()

            val dialog = MaterialDialog(this)
                .cancelable(false)
                .cancelOnTouchOutside(false)
            dialog.customView(R.layout.ad_consent_disagree, scrollable = true)
            dialog.show()

            val okToContinueBtn = dialog.getCustomView().findViewById<Button>(R.id.ad_consent_disagree_close_btn)
            okToContinueBtn.setOnClickListener {
                dialog.cancel()
                startMainActivity()
            }
        }

        // The remove-ads button is hidden when subscriptions are unsupported or the user already
        // subscribes; otherwise it starts the billing flow for the "ads_free_monthly" product of
        // type "subs".
        if (areSubscriptionsSupported()) {
            if (isMonthlySubscribed) {
                removeAdsBtn.visibility = View.GONE
            } else {
                removeAdsBtn.setOnClickListener {
                    // launch the in-app billing flow
                    billingManager.initiatePurchaseFlow("ads_free_monthly", "subs")
                }
            }
        } else {
            removeAdsBtn.visibility = View.GONE
        }
    }

    /**
     * Forwards the extras this activity was launched with to MainActivity, then finishes so the
     * splash screen is not left on the back stack.
     */
    internal fun startMainActivity() {
        val intent = Intent(this, MainActivity::class.java)
        val bundle = this.intent.extras

        if (bundle != null) {
            intent.putExtras(bundle)
        }

        startActivity(intent)
        finish()
    }

    private fun invalidVersionDialog() {
        val dialog = MaterialDialog(this)
            .cancelable(false)
            .cancelOnTouchOutside(false)
        dialog.customView(R.layout.update_version_view, scrollable = true)
        dialog.show()

        val agreeBtn = dialog.getCustomView().findViewById<Button>(R.id.ad_version_agree_btn)
        val disAgreeBtn = dialog.getCustomView().findViewById<Button>(R.id.ad_version_disagree_btn)

        // When force_update is true, the skip button is hidden, leaving opening the update link as
        // the only way forward.
        if (firebaseRemoteConfig!!.getBoolean(FORCE_UPDATE)) {
            disAgreeBtn.visibility = View.GONE
        }

        agreeBtn.setOnClickListener {
            val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.update_version_url)))
            startActivity(browserIntent)
            // Opening the update link finishes this activity without starting MainActivity.
            finish()
        }

        disAgreeBtn.setOnClickListener {
            // skip the update and continue
            dialog.cancel()
            consentOrStartMainActivity()
        }
    }

    private fun consentOrStartMainActivity() {
        // Subscribers skip the consent check entirely; everyone else goes through checkForConsent.
        if (isMonthlySubscribed) {
            startMainActivity()
        } else {
            checkForConsent()
        }
    }

    /**
     * Apart from LOG_CAT, these are remote config keys read by getLong, getString and getBoolean
     * in the methods above.
     */
    companion object {
        private val LOG_CAT = "SplashActivity"
        private val ADMOB_INTERSTITIAL_AD_SHOW_AFTER = "admob_interstitial_ad_show_after"
        private val ADMOB_PUBLISHER_ID = "admob_publisher_id"
        private val FORCE_UPDATE = "force_update"
    }
}
