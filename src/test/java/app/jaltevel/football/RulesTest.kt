/*
 * Robolectric tests of display rules that need no screen: match status text and colours from
 * parsed JSON, conversion of UTC times into the device zone, and interstitial pacing. Matches are
 * parsed with Gson from the same JSON builder the screen tests use.
 */
package app.jaltevel.football

import android.view.View

import app.jaltevel.football.TestApp.match
import app.jaltevel.football.data.helper.AdHelper
import app.jaltevel.football.data.helper.MatchHelper
import app.jaltevel.football.data.helper.TimeZoneHelper
import app.jaltevel.football.data.model.Match

import com.google.gson.Gson

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
class RulesTest {

    private fun parse(json: String) = Gson().fromJson(json, Match::class.java)

    /**
     * Collects the centre text, the status text and both colour resources, so one assertion covers
     * all four.
     */
    private fun status(match: Match) = listOf(MatchHelper.getTimeOrScore(match), MatchHelper.getStatus(match),
            MatchHelper.getTimeOrScoreTextColor(match), MatchHelper.getStatusTextColor(match))

    @Test
    fun matchStatusTextAndColours() {
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"))
        assertEquals(listOf("18:30", "Not started", R.color.match_status_white, R.color.match_status_white), status(parse(match(1, "1X2"))))
        assertEquals(listOf("18:30", "Postponed", R.color.match_status_red, R.color.match_status_red), status(parse(match(1, "1X2", "POSTP"))))
        assertEquals(listOf("2-1", "63'", R.color.match_status_yellow, R.color.match_status_yellow),
                status(parse(match(1, "1X2", "LIVE", started = true, minute = 63, score = "2-1"))))
        // A finished match keeps the score yellow but turns the status white.
        assertEquals(listOf("3-0", "Finished", R.color.match_status_yellow, R.color.match_status_white),
                status(parse(match(1, "1X2", "FT", started = true, finished = true, minute = 90, score = "3-0"))))
        // CANC is shown as the raw code, in white.
        assertEquals(listOf("18:30", "CANC", R.color.match_status_white, R.color.match_status_white), status(parse(match(1, "1X2", "CANC"))))
        assertEquals(listOf(View.VISIBLE, View.VISIBLE, View.INVISIBLE), (1..3).map { MatchHelper.getRedCardVisibility(it, 2) })
    }

    @Test
    fun utcTimesAreShownInTheDeviceZone() {
        // Etc/GMT-2 is UTC+2, as the sign in these zone names is inverted. So 18:30 becomes 20:30,
        // and 23:15 moves to 01:15 on the next day.
        TimeZone.setDefault(TimeZone.getTimeZone("Etc/GMT-2"))
        assertEquals("20:30", TimeZoneHelper.fromUTCtoLocalWithFormat("2026-12-16 18:30", "HH:mm"))
        assertEquals("2026-12-17 01:15", TimeZoneHelper.fromUTCtoLocalWithFormat("2026-12-16 23:15", "yyyy-MM-dd HH:mm"))
    }

    @Test
    fun interstitialPacingAndDisabling() {
        // Reflection calls the no-argument constructor, so each case gets a fresh AdHelper instead
        // of the one getInstance returns.
        val constructor = AdHelper::class.java.getDeclaredConstructor().apply { isAccessible = true }
        val everyThird = constructor.newInstance().apply { checkAdCounter = 2 }
        // With the counter at 2, an interstitial is allowed on every third call.
        assertEquals(listOf(false, false, true, false, false, true), (1..6).map { everyThird.showAd() })
        val always = constructor.newInstance()
        assertEquals(listOf(true, true), (1..2).map { always.showAd() })
        always.disableAds()
        assertEquals(listOf(false, false), (1..2).map { always.showAd() })
    }
}
