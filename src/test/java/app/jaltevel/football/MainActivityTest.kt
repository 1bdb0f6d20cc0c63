package app.jaltevel.football

import android.view.View
import androidx.recyclerview.widget.RecyclerView

import app.jaltevel.football.TestApp.launchMain
import app.jaltevel.football.TestApp.match
import app.jaltevel.football.TestApp.texts

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @Test
    fun todaysPredictionsAreListed() {
        TestApp.remoteConfig()
        TestApp.reply("/api/v2/football/predictions", match(1, "1X2"), match(2, "O/U 2.5", "LIVE", started = true, minute = 55, score = "1-0", redCards = 1))
        val main = launchMain()
        val list = main.findViewById<RecyclerView>(R.id.recyclerView)
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        println(texts(list))
        assertEquals(2, list.adapter!!.itemCount)
    }
}
