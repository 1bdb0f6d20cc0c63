/*
 * Robolectric tests of how notification extras are acted on: the action extra picks an in-app
 * message dialog, a remove-ads offer, a link, or a new-version link. Main is launched with an
 * empty predictions reply, and handle builds a NotificationHandler on it. Building one is enough
 * for the action to take effect, as each test checks right after.
 */
package app.jaltevel.football

import android.content.Intent
import android.widget.Button
import android.widget.TextView

import app.jaltevel.football.TestApp.app
import app.jaltevel.football.TestApp.launchMain
import app.jaltevel.football.activities.MainActivity
import app.jaltevel.football.data.handler.NotificationHandler

import com.android.billingclient.api.BillingClient

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class NotificationHandlerTest {

    @Before
    fun api() {
        TestApp.remoteConfig()
        TestApp.reply("/api/v2/football/predictions")
    }

    /**
     * Puts the action first, then each pair as a string extra.
     */
    private fun extras(action: String, vararg more: Pair<String, String>) =
            Intent().putExtra("action", action).apply { more.forEach { putExtra(it.first, it.second) } }

    /**
     * The subscribed flag is passed in, apart from the activity's own billing state.
     */
    private fun handle(main: MainActivity, intent: Intent, subscribed: Boolean = false) =
            NotificationHandler(main, intent, main.billingManager, subscribed)

    private fun dialogText(id: Int) = ShadowDialog.getLatestDialog().findViewById<TextView>(id).text.toString()

    @Test
    fun inAppNotificationFromTheLaunchExtrasOpensItsLink() {
        // Extras on Main's launch intent are handled without building a handler here.
        val main = launchMain(extras("in_app", "title" to "Derby day", "text" to "Tips inside", "button" to "Open", "link" to "https://example.org/derby"))
        assertEquals(listOf("Derby day", "Tips inside", "Open"), listOf(R.id.fcm_title, R.id.fcm_text, R.id.fcm_button).map { dialogText(it) })
        ShadowDialog.getLatestDialog().findViewById<Button>(R.id.fcm_button).performClick()
        val link = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, link.action)
        assertEquals("https://example.org/derby", link.dataString)
    }

    @Test
    fun removeAdsOfferIsForNonSubscribersOnly() {
        val main = launchMain()
        handle(main, extras("remove_ads", "title" to "No ads", "button" to "Remove"))
        val offer = ShadowDialog.getLatestDialog()
        assertEquals("No ads", dialogText(R.id.fcm_title))
        offer.findViewById<Button>(R.id.fcm_button).performClick()
        assertEquals("ads_free_monthly", BillingClient.store(app).getString(BillingClient.LAUNCHED_FLOW, null))
        // Pressing the offer's button starts the monthly billing flow and dismisses the offer.
        assertFalse(offer.isShowing)

        handle(main, extras("remove_ads", "title" to "Again"), subscribed = true)
        // A subscriber gets no new dialog, so the latest is still the first offer.
        assertSame(offer, ShadowDialog.getLatestDialog())
    }

    @Test
    fun linksOpenAndNewVersionsAboveTwelveOnly() {
        val main = launchMain()
        handle(main, extras("open_link", "link" to "https://example.org/a"))
        assertEquals("https://example.org/a", shadowOf(main).nextStartedActivity.dataString)
        handle(main, extras("new_version", "version" to "12", "link" to "https://example.org/old"))
        // Version 12 opens nothing, and 13 opens its link.
        assertNull(shadowOf(main).nextStartedActivity)
        handle(main, extras("new_version", "version" to "13", "link" to "https://example.org/new"))
        assertEquals("https://example.org/new", shadowOf(main).nextStartedActivity.dataString)
        handle(main, Intent())
        // An intent without an action does nothing.
        assertNull(shadowOf(main).nextStartedActivity)
        // No action in this test showed any dialog.
        assertNull(ShadowDialog.getLatestDialog())
    }
}
