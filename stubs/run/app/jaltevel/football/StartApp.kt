// Starts the app the way a user does, under Robolectric (its host here): the launcher activity with
// the predictions API stand-in serving stubs/api, the activity starts the app asks for carried out,
// and the first launch's consent dialog answered with agree. Once MainActivity has loaded it prints
// the texts on its screen and writes a PNG of it to target/main-activity.png.
// Run: mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
package app.jaltevel.football

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import app.jaltevel.football.activities.MainActivity
import app.jaltevel.football.activities.SplashActivity

import com.google.firebase.remoteconfig.FirebaseRemoteConfig

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog

import java.io.File

/**
 * NATIVE graphics mode makes the drawing calls render real pixels, so the PNG shows the laid-out
 * screen.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class StartApp {

    @Test
    fun start() {
        // Port 0 lets the system pick a free port, and url reads the port that was bound.
        val api = PredictionsApiServer(File("stubs/api")).start()
        // The property must be set before SplashActivity starts, because fetch() reads the file
        // that the property names when it runs.
        val config = File("target/remote-config.properties")
        config.writeText("api_url_new=${api.url}\n")
        System.setProperty(FirebaseRemoteConfig.SOURCE_PROPERTY, config.absolutePath)

        println("Starting SplashActivity")
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        idle()
        // Each pass taps a button on the latest dialog, so the second lookup finds its button only
        // if the first tap and idle() have shown the next dialog.
        for (button in listOf(R.id.ad_consent_agree_btn, R.id.ad_consent_agree_close_btn)) {
            val dialog = ShadowDialog.getLatestDialog()
            val view = dialog.findViewById<Button>(button)
            println("Dialog: ${texts(view.rootView)}; tapping \"${view.text}\"")
            view.performClick()
            idle()
        }
        // The cast holds only if the splash, after consent, asked for MainActivity.
        val main = startNext(splash) as MainActivity
        val list = main.findViewById<RecyclerView>(R.id.recyclerView)
        // The loop ends after 15 seconds even with no rows; the screen is then printed and drawn
        // as it stands.
        val deadline = System.currentTimeMillis() + 15000
        while ((list.adapter?.itemCount ?: 0) == 0 && System.currentTimeMillis() < deadline) idle()

        // Measuring and laying out again at the window's own size places the rows bound since
        // setup before the texts are read and the screen is drawn.
        val screen = main.window.decorView
        screen.measure(View.MeasureSpec.makeMeasureSpec(screen.width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(screen.height, View.MeasureSpec.EXACTLY))
        screen.layout(0, 0, screen.width, screen.height)
        println("MainActivity shows: ${texts(screen).joinToString(" | ")}")
        val bitmap = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
        screen.draw(Canvas(bitmap))
        // PNG is lossless, so compress ignores the quality of 100.
        File("target/main-activity.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screen written to target/main-activity.png")
        api.stop()
    }

    /**
     * The sleep gives replies on background threads time to post their callbacks, which idle()
     * then runs on the main looper.
     */
    private fun idle() {
        Thread.sleep(50)
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun startNext(from: Activity): Activity {
        // nextStartedActivity removes the intent it returns, and the new activity is built with
        // that intent so that its extras reach it.
        val intent = shadowOf(from).nextStartedActivity
        println("Starting ${intent.component?.shortClassName}")
        val activity = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<out Activity>, intent).setup().get()
        idle()
        return activity
    }

    /**
     * The walk is depth first in child order and skips invisible or gone subtrees; buttons count
     * as TextViews, so their labels are included.
     */
    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotEmpty() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
