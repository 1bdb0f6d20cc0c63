/*
 * Robolectric tests of the main screen against queued prediction replies. They cover how live and
 * upcoming matches are drawn, and the empty state on an HTTP error, a dropped connection or an
 * empty list, together with pull to refresh. They also cover the prediction dialog with its chart,
 * the banner for non-subscribers, and the shift of rows under an inserted banner. Each test queues
 * replies before launching, waits with loaded, then reads rows, dialogs and started activities
 * through Robolectric shadows.
 */
package app.jaltevel.football

import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import app.jaltevel.football.TestApp.app
import app.jaltevel.football.TestApp.idle
import app.jaltevel.football.TestApp.launchMain
import app.jaltevel.football.TestApp.loaded
import app.jaltevel.football.TestApp.match
import app.jaltevel.football.TestApp.rows
import app.jaltevel.football.TestApp.texts
import app.jaltevel.football.activities.HistoryActivity
import app.jaltevel.football.activities.MainActivity
import app.jaltevel.football.activities.SettingsActivity
import app.jaltevel.football.data.helper.AdHelper
import app.jaltevel.football.fragments.MatchesFragment

import com.android.billingclient.api.BillingClient
import com.github.mikephil.charting.charts.BarChart
import com.google.android.gms.ads.AdView

import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.SocketPolicy

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast

import java.time.Duration
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val predictions = "/api/v2/football/predictions"

    @Before
    fun api() {
        TestApp.remoteConfig()
        // UTC keeps kickoff times as served, for example 18:30.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"))
    }

    private fun visible(screen: MainActivity, id: Int) = screen.findViewById<View>(id).visibility == View.VISIBLE

    /**
     * Compares the resolved colour value, not the resource id, with the text's current colour.
     */
    private fun color(view: TextView, id: Int) = assertEquals(ContextCompat.getColor(app, id), view.currentTextColor)

    @Test
    fun todaysPredictionsAreListed() {
        TestApp.reply(predictions, match(1, "1X2"), match(2, "O/U 2.5", "LIVE", started = true, minute = 55, score = "1-0", redCards = 2))
        val main = launchMain()
        loaded(main)
        // The predictions request carries the bearer token header.
        assertTrue(TestApp.requests.last().getHeader("Authorization") == "Bearer local-token")
        val list = rows(main)
        val live = list.getChildAt(1)
        // A live row shows the date without a time, the score between the teams, and the minute
        // with an apostrophe.
        assertEquals(listOf("Spain: La Liga", "2026-12-16", "Home 2", "1-0", "Away 2", "55'"), texts(live))
        // Rows keep the reply's order. A match not yet started shows its kickoff time in the
        // middle and the status text.
        assertEquals(listOf("Spain: La Liga", "2026-12-16", "Home 1", "18:30", "Away 1", "Not started"), texts(list.getChildAt(0)))
        color(live.findViewById(R.id.game_livescore), R.color.match_status_yellow)
        color(list.getChildAt(0).findViewById(R.id.game_timestamp), R.color.match_status_white)
        // With two red cards the second card slot is VISIBLE and the third is INVISIBLE, which
        // keeps its space in the layout.
        assertEquals(View.VISIBLE, live.findViewById<View>(R.id.hometeam_red_card_2).visibility)
        assertEquals(View.INVISIBLE, live.findViewById<View>(R.id.hometeam_red_card_3).visibility)
        assertFalse(visible(main, R.id.progress_bar) || visible(main, R.id.progress_bar_text) || visible(main, R.id.empty_state_text))

        val history = main.findViewById<View>(R.id.fab_history)
        assertTrue(history.isShown)
        // A long press explains the button with a toast; a normal click opens the history screen.
        history.performLongClick()
        assertEquals(app.getString(R.string.toast_msg_fab_history), ShadowToast.getTextOfLatestToast())
        history.performClick()
        assertEquals(HistoryActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        shadowOf(main).clickMenuItem(R.id.action_settings)
        assertEquals(SettingsActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }

    @Test
    fun emptyStateOnHttpErrorFailureAndEmptyListAndPullToRefreshReloads() {
        // A 500 reply must end in the empty state, with both its image and its text.
        TestApp.replies[predictions] = MockResponse().setResponseCode(500)
        val main = launchMain()
        loaded(main)
        assertTrue(visible(main, R.id.empty_state_image) && visible(main, R.id.empty_state_text))
        val fragment = main.supportFragmentManager.fragments.filterIsInstance<MatchesFragment>().single()
        // Counts the requests first, so the wait only ends on a new request. Advancing the main
        // looper one second runs tasks posted with a delay, and done checks the screen that the
        // reply should produce.
        fun refresh(reply: MockResponse, done: () -> Boolean) {
            val before = TestApp.requests.size
            TestApp.replies[predictions] = reply
            fragment.onRefresh()
            shadowOf(main.mainLooper).idleFor(Duration.ofSeconds(1))
            TestApp.await { TestApp.requests.size > before && done() }
        }
        // A dropped connection is reported under the Crashlytics log tag, and the empty state
        // stays.
        refresh(MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START)) { ShadowLog.getLogsForTag("Crashlytics").isNotEmpty() }
        assertTrue(visible(main, R.id.empty_state_text))
        refresh(MockResponse().setBody("""{"items":[${match(1, "1X2")}]}""")) { !visible(main, R.id.empty_state_text) }
        assertEquals(1, rows(main).adapter!!.itemCount)
        // An empty items array brings the empty state back.
        refresh(MockResponse().setBody("""{"items":[]}""")) { visible(main, R.id.empty_state_text) }
    }

    @Test
    fun tappingAMatchOpensItsPrediction() {
        TestApp.reply(predictions, match(1, "1X2"), match(2, "O/U 2.5"))
        val main = launchMain()
        loaded(main)
        val list = rows(main)
        list.getChildAt(0).performClick()
        idle()
        var dialog = ShadowDialog.getLatestDialog()
        // A 1X2 match fills only the 1X2 panel of the dialog, with its three odds.
        assertEquals(View.VISIBLE, dialog.findViewById<RelativeLayout>(R.id.panel_1X2).visibility)
        assertEquals(View.GONE, dialog.findViewById<RelativeLayout>(R.id.panel_OU_25).visibility)
        assertEquals(listOf("1.85", "3.40", "4.20"), listOf(R.id.odd_1, R.id.odd_X, R.id.odd_2).map { dialog.findViewById<TextView>(it).text.toString() })
        assertEquals("Home 1", dialog.findViewById<TextView>(R.id.hometeam).text.toString())
        var chart = dialog.findViewById<BarChart>(R.id.odd_chart)
        var set = chart.data!!.dataSets.single()
        // The chart has one data set whose values print with one decimal and a percent sign, and
        // whose bars are labelled 1, X and 2.
        assertEquals(listOf("47.5 %", "30.2 %", "22.2 %"), set.entries.map { set.valueFormatter!!.getFormattedValue(it.y, it, 0) })
        assertEquals(listOf("1", "X", "2"), set.entries.map { chart.xAxis.valueFormatter!!.getFormattedValue(it.x, chart.xAxis) })
        dialog.dismiss()

        list.getChildAt(1).performClick()
        idle()
        dialog = ShadowDialog.getLatestDialog()
        assertEquals(View.VISIBLE, dialog.findViewById<RelativeLayout>(R.id.panel_OU_25).visibility)
        assertEquals(listOf("1.70", "2.10"), listOf(R.id.odd_O, R.id.odd_U).map { dialog.findViewById<TextView>(it).text.toString() })
        chart = dialog.findViewById(R.id.odd_chart)
        set = chart.data!!.dataSets.single()
        // Over/under uses two bars, each labelled with the 2.5 line.
        assertEquals(listOf("61.0 %", "39.0 %"), set.entries.map { set.valueFormatter!!.getFormattedValue(it.y, it, 0) })
        assertEquals(listOf("O 2.5", "U 2.5"), set.entries.map { chart.xAxis.valueFormatter!!.getFormattedValue(it.x, chart.xAxis) })
    }

    @Test
    fun bannerShowsForNonSubscribersAndGoesWithTheSubscription() {
        TestApp.reply(predictions, match(1, "1X2"))
        var main = launchMain()
        assertTrue(visible(main, R.id.adMob_view))
        // The banner slot is checked without waiting for the list and holds an AdView as its first
        // child.
        assertTrue(main.findViewById<RelativeLayout>(R.id.adMob_view).getChildAt(0) is AdView)

        // Relaunching after the purchase is granted gives a subscriber's screen: no banner and no
        // interstitials.
        BillingClient.givePurchaseForTest(app, "ads_free_monthly")
        main = launchMain()
        loaded(main)
        assertTrue(main.isMonthlySubscribed)
        assertFalse(visible(main, R.id.adMob_view))
        assertFalse(AdHelper.getInstance().showAd())
    }

    @Test
    fun aBannerRowInsertedInTheListMovesTheLaterMatchesDown() {
        TestApp.reply(predictions, match(1, "1X2"), match(2, "1X2"), match(3, "1X2"))
        val main = launchMain()
        loaded(main)
        // The banner goes in at position 1 and reads as null between the first and second match.
        assertEquals(listOf("Home 1", null, "Home 2", "Home 3"), TestApp.insertBanner(main, 1))
    }
}
