/*
 * Robolectric tests of the splash screen's gates before the main screen: ad consent, the
 * remove-ads offer, the network check, the version check, and a remote config load interrupted by
 * leaving. Each test sets the remote config and consent status, launches the splash and answers
 * its latest dialog through click. It then checks which activity the splash starts, if any, and
 * whether the splash finishes.
 */
package app.jaltevel.football

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.widget.Button

import app.jaltevel.football.TestApp.app
import app.jaltevel.football.TestApp.idle
import app.jaltevel.football.TestApp.launchSplash
import app.jaltevel.football.activities.MainActivity
import app.jaltevel.football.activities.SplashActivity
import app.jaltevel.football.data.helper.AdHelper

import com.android.billingclient.api.BillingClient
import com.google.ads.consent.ConsentInformation
import com.google.ads.consent.ConsentStatus

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class LaunchTest {

    @Before
    fun api() = TestApp.remoteConfig()

    private fun click(id: Int): Button {
        // Acts on the most recently shown dialog, so each click targets the dialog the previous
        // step left open.
        val button = ShadowDialog.getLatestDialog().findViewById<Button>(id)
        button.performClick()
        idle()
        return button
    }

    /**
     * Robolectric removes the intent it returns, so a later call only sees activities started
     * after the earlier one.
     */
    private fun started(splash: SplashActivity): Intent? = shadowOf(splash).nextStartedActivity

    @Test
    fun firstLaunchAsksConsentThenOpensMainWithTheLaunchExtras() {
        // Unknown consent makes the splash show the consent dialog. The extras given to the splash
        // are expected on Main's intent.
        val splash = launchSplash(ConsentStatus.UNKNOWN, Intent().putExtra("action", "open_link"))
        assertNull(started(splash))
        // RulesTest shows that a counter of 2 gives an interstitial on every third showAd call.
        assertEquals(2L, AdHelper.getInstance().checkAdCounter)
        click(R.id.ad_consent_agree_btn)
        assertEquals(ConsentStatus.PERSONALIZED, ConsentInformation.getInstance(app).consentStatus)
        click(R.id.ad_consent_agree_close_btn)
        val main = started(splash)!!
        assertEquals(MainActivity::class.java.name, main.component!!.className)
        assertEquals("open_link", main.getStringExtra("action"))
        assertTrue(splash.isFinishing)
    }

    @Test
    fun consentDisagreeAndRemoveAds() {
        val splash = launchSplash(ConsentStatus.UNKNOWN)
        // Removing ads starts the billing flow for the monthly SKU but leaves the consent dialog
        // open, so nothing is started yet.
        click(R.id.ad_consent_remove_ads_btn)
        assertEquals("ads_free_monthly", BillingClient.store(app).getString(BillingClient.LAUNCHED_FLOW, null))
        assertNull(started(splash))
        click(R.id.ad_consent_disagree_btn)
        assertEquals(ConsentStatus.NON_PERSONALIZED, ConsentInformation.getInstance(app).consentStatus)
        click(R.id.ad_consent_disagree_close_btn)
        assertEquals(MainActivity::class.java.name, started(splash)!!.component!!.className)
    }

    @Test
    fun subscribersSkipTheConsentAndTheRemoveAdsOffer() {
        BillingClient.givePurchaseForTest(app, "ads_free_monthly")
        val splash = launchSplash(ConsentStatus.UNKNOWN)
        // A prior monthly purchase takes the splash straight to Main without any click.
        assertTrue(splash.isMonthlySubscribed)
        assertEquals(MainActivity::class.java.name, started(splash)!!.component!!.className)
    }

    @Test
    fun withoutNetworkTheOnlyButtonClosesTheApp() {
        val connectivity = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        shadowOf(connectivity).setActiveNetworkInfo(null)
        val splash = launchSplash()
        assertNull(started(splash))
        click(com.afollestad.materialdialogs.R.id.md_button_positive)
        assertTrue(splash.isFinishing)
        // The dialog's positive button finishes the splash without opening Main.
        assertNull(started(splash))
    }

    @Test
    fun versionGateOffersTheUpdateAndMaySkipIt() {
        // Only the remote minimum version code changes; the gate dialog holds Main back until it
        // is answered.
        TestApp.remoteConfig("minimum_version_code" to 13)
        val splash = launchSplash()
        assertNull(started(splash))
        click(R.id.ad_version_disagree_btn)
        assertEquals(MainActivity::class.java.name, started(splash)!!.component!!.className)
    }

    @Test
    fun forcedUpdateHidesSkipAndOpensTheStore() {
        TestApp.remoteConfig("minimum_version_code" to 13, "force_update" to true)
        val splash = launchSplash()
        // With force_update set, the skip button is GONE, leaving the store as the only way on.
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById<View>(R.id.ad_version_disagree_btn).visibility)
        click(R.id.ad_version_agree_btn)
        val store = started(splash)!!
        assertEquals(Intent.ACTION_VIEW, store.action)
        assertEquals(app.getString(R.string.update_version_url), store.dataString)
        assertTrue(splash.isFinishing)
    }

    @Test
    fun leavingWhileTheRemoteConfigLoadsFetchesAgainOnReturn() {
        ConsentInformation.getInstance(app).consentStatus = ConsentStatus.PERSONALIZED
        val controller = Robolectric.buildActivity(SplashActivity::class.java).create().start().resume()
        // Consent is already given, so no dialog interrupts. Running only the first posted task
        // stops the splash while its remote config load is still pending, and idling afterwards
        // shows that the stopped screen starts nothing.
        shadowOf(Looper.getMainLooper()).runOneTask()
        controller.pause().stop()
        idle()
        assertNull(started(controller.get()))
        // After coming back, the load runs again and reaches Main.
        controller.restart().start().resume()
        idle()
        assertEquals(MainActivity::class.java.name, started(controller.get())!!.component!!.className)
    }
}
