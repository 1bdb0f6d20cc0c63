/*
 * Robolectric tests of the history screen, reached from the main screen's history button against
 * queued prediction replies. Each test sets the history reply, opens the screen and checks the
 * rows: teams, final score, odds and whole-number percentages for either market, the empty state
 * when nothing comes back, and the shift caused by a banner row.
 */
package app.jaltevel.football

import android.view.View
import android.widget.TextView

import app.jaltevel.football.TestApp.launchMain
import app.jaltevel.football.TestApp.loaded
import app.jaltevel.football.TestApp.match
import app.jaltevel.football.TestApp.next
import app.jaltevel.football.TestApp.rows
import app.jaltevel.football.TestApp.texts
import app.jaltevel.football.activities.HistoryActivity
import app.jaltevel.football.activities.SettingsActivity

import com.daimajia.numberprogressbar.NumberProgressBar

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
class HistoryActivityTest {

    @Before
    fun api() {
        TestApp.remoteConfig()
        TestApp.reply("/api/v2/football/predictions", match(1, "1X2"))
        // The zone is fixed because kickoff text is converted into the device zone; Madrid is
        // UTC+1 in December.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Madrid"))
    }

    private fun openHistory(): HistoryActivity {
        val main = launchMain()
        // Waits for each screen to load, so the rows read afterwards exist.
        loaded(main)
        main.findViewById<View>(R.id.fab_history).performClick()
        val history = next(main, HistoryActivity::class.java)
        loaded(history)
        return history
    }

    private fun text(row: View, id: Int) = row.findViewById<TextView>(id).text.toString()

    @Test
    fun pastPredictionsShowScoresAndRoundedPercentages() {
        TestApp.reply("/api/v2/football/predictions/history",
                match(7, "1X2", "FT", started = true, finished = true, score = "2-1"),
                match(8, "O/U 2.5", "FT", started = true, finished = true, score = "0-3"))
        val history = openHistory()
        assertEquals("History", history.title)
        val list = rows(history)
        val oneXTwo = list.getChildAt(0)
        // A finished match shows the score between the teams, the date with its time, and
        // percentages as whole numbers with a percent sign.
        assertEquals(listOf("Spain: La Liga", "2026-12-16 19:30", "Home 7", "2-1", "Away 7", "1.85", "3.40", "4.20", "48%", "30%", "22%"), texts(oneXTwo))
        // The progress bar takes the same whole number as its label.
        assertEquals(48, oneXTwo.findViewById<NumberProgressBar>(R.id.progressbar_1).progress)
        val overUnder = list.getChildAt(1)
        // An over/under row hides the 1X2 panel and fills the O and U odds and percentages
        // instead.
        assertEquals(View.GONE, overUnder.findViewById<View>(R.id.panel_1X2).visibility)
        assertEquals(listOf("1.70", "2.10", "61%", "39%"), listOf(R.id.odd_O, R.id.odd_U, R.id.stat_O, R.id.stat_U).map { text(overUnder, it) })
        assertEquals(39, overUnder.findViewById<NumberProgressBar>(R.id.progressbar_U).progress)

        shadowOf(history).clickMenuItem(R.id.action_settings)
        assertEquals(SettingsActivity::class.java.name, shadowOf(history).nextStartedActivity.component!!.className)
        shadowOf(history).clickMenuItem(android.R.id.home)
        // The up button finishes the screen rather than starting another.
        assertTrue(history.isFinishing)
    }

    @Test
    fun emptyHistoryShowsTheEmptyState() {
        // A reply with no matches.
        TestApp.reply("/api/v2/football/predictions/history")
        val history = openHistory()
        assertEquals(View.VISIBLE, history.findViewById<View>(R.id.empty_state_text).visibility)
        assertEquals(0, rows(history).adapter!!.itemCount)
    }

    @Test
    fun aBannerRowInsertedInTheHistoryMovesTheLaterMatchesDown() {
        TestApp.reply("/api/v2/football/predictions/history",
                match(7, "1X2", "FT", started = true, finished = true), match(8, "1X2", "FT", started = true, finished = true))
        // The banner goes in at position 0 and reads as null, with both matches after it.
        assertEquals(listOf(null, "Home 7", "Home 8"), TestApp.insertBanner(openHistory(), 0))
    }
}
