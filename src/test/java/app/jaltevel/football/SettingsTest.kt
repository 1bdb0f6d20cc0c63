/*
 * Robolectric tests of the settings screen opened from Main's menu. The first test clicks each
 * preference in turn and checks its effect: the feedback email, the rating dialog, the
 * notification topic switch, the version summary and the remove-ads billing flow. The second
 * checks that remove-ads is dropped for subscribers and when subscriptions are unsupported.
 */
package app.jaltevel.football

import android.content.Intent
import android.os.Bundle

import androidx.preference.Preference
import androidx.preference.SwitchPreferenceCompat

import app.jaltevel.football.TestApp.app
import app.jaltevel.football.TestApp.idle
import app.jaltevel.football.TestApp.launchMain
import app.jaltevel.football.TestApp.next
import app.jaltevel.football.activities.SettingsActivity
import app.jaltevel.football.fragments.SettingsFragment

import com.android.billingclient.api.BillingClient
import com.codemybrainsout.ratingdialog.RatingDialog
import com.google.firebase.messaging.FirebaseMessaging

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SettingsTest {

    @Before
    fun api() {
        TestApp.remoteConfig()
        TestApp.reply("/api/v2/football/predictions")
    }

    private fun openSettings(): SettingsActivity {
        val main = launchMain()
        shadowOf(main).clickMenuItem(R.id.action_settings)
        return next(main, SettingsActivity::class.java)
    }

    private fun SettingsActivity.preference(key: Int): Preference? =
            (supportFragmentManager.findFragmentById(R.id.settings) as SettingsFragment).findPreference(getString(key))

    @Test
    fun settingsSendFeedbackRateNotificationsVersionAndRemoveAds() {
        val settings = openSettings()
        settings.preference(R.string.key_send_feedback)!!.performClick()
        val chooser = shadowOf(settings).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // Feedback goes through a chooser wrapping an email intent whose body names the app
        // version.
        val email = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("message/rfc822", email.type)
        assertTrue(email.getStringExtra(Intent.EXTRA_TEXT)!!.contains("App Version: 1.2.0"))

        settings.preference(R.string.key_rating)!!.performClick()
        assertTrue(ShadowDialog.getLatestDialog() is RatingDialog)
        assertTrue(ShadowDialog.getLatestDialog().isShowing)

        val topic = app.getString(R.string.default_notification_default_topic)
        val notifications = settings.preference(R.string.notifications_new_message) as SwitchPreferenceCompat
        // The switch starts checked. Each click toggles the default topic subscription and shows a
        // matching toast.
        assertTrue(notifications.isChecked)
        notifications.performClick()
        assertFalse(FirebaseMessaging.getInstance().topics.contains(topic))
        assertEquals(app.getString(R.string.msg_unsubscribed), ShadowToast.getTextOfLatestToast())
        notifications.performClick()
        assertTrue(FirebaseMessaging.getInstance().topics.contains(topic))
        assertEquals(app.getString(R.string.msg_subscribed), ShadowToast.getTextOfLatestToast())

        // The version preference shows the version name as its summary.
        assertEquals("1.2.0", settings.preference(R.string.key_app_version)!!.summary)

        settings.preference(R.string.key_remove_ads)!!.performClick()
        // The remove-ads preference launches the monthly subscription flow.
        assertEquals("ads_free_monthly", BillingClient.store(app).getString(BillingClient.LAUNCHED_FLOW, null))
    }

    @Test
    fun removeAdsIsRemovedForSubscribersAndWithoutSubscriptions() {
        BillingClient.givePurchaseForTest(app, "ads_free_monthly")
        val settings = openSettings()
        // A subscriber gets no remove-ads preference.
        assertNull(settings.preference(R.string.key_remove_ads))

        val unsupported = SettingsFragment()
        // A fragment given areSubscriptionsSupported false must also drop it. commitNow swaps the
        // fragment synchronously, so the lookups below see the new one.
        unsupported.arguments = Bundle().apply { putBoolean("areSubscriptionsSupported", false) }
        settings.supportFragmentManager.beginTransaction().replace(R.id.settings, unsupported).commitNow()
        assertNull(settings.preference(R.string.key_remove_ads))
        // The rating preference stays, so the fragment still builds its other entries.
        assertNotNull(settings.preference(R.string.key_rating))
    }
}
