package app.jaltevel.football

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import app.jaltevel.football.activities.MainActivity
import app.jaltevel.football.activities.SplashActivity
import app.jaltevel.football.monetize.model.AdMobBannerAd

import com.google.ads.consent.ConsentInformation
import com.google.ads.consent.ConsentStatus
import com.google.android.gms.ads.AdView
import com.google.firebase.remoteconfig.FirebaseRemoteConfig

import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest

import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

import java.io.File

/**
 * The predictions API on this machine, the remote config source pointing at it, and the app's
 * start from its launcher activity.
 */
object TestApp {
    /** Replies by path; a path without one answers 404. */
    val replies = HashMap<String, MockResponse>()
    val requests = ArrayList<RecordedRequest>()

    private val server: MockWebServer by lazy {
        MockWebServer().apply {
            dispatcher = object : Dispatcher() {
                override fun dispatch(request: RecordedRequest): MockResponse {
                    requests.add(request)
                    return replies[request.path]?.clone() ?: MockResponse().setResponseCode(404)
                }
            }
            start()
        }
    }

    val app: MyApp get() = RuntimeEnvironment.getApplication() as MyApp

    fun match(id: Int, type: String, status: String = "NS", started: Boolean = false, finished: Boolean = false,
              minute: Int = 0, score: String = "0-0", redCards: Int = 0) = """
        {"match_id":$id,"is_started":$started,"is_finished":$finished,"in_play":${started && !finished},
         "country":{"id":1,"name":"Spain","logo":"es.png"},"league":{"id":2,"name":"La Liga"},
         "hometeam":{"id":3,"name":"Home $id","logo":"h.png","red_cards":$redCards,"goals_for_avg_last_games":1.5,"goals_against_avg_last_games":1.0,"history_games_desc":[]},
         "awayteam":{"id":4,"name":"Away $id","logo":"a.png","red_cards":0,"goals_for_avg_last_games":1.2,"goals_against_avg_last_games":0.8,"history_games_desc":[]},
         "livescore":{"minute":$minute,"status":"$status","value":"$score","starting_at":"2026-12-16 18:30","starting_at_timestamp":0},
         "prediction":{"type":"$type","odds":{"odd_1":"1.85","odd_X":"3.40","odd_2":"4.20","odd_over":"1.70","odd_under":"2.10"},
         "stats":{"stat_1":47.5,"stat_X":30.25,"stat_2":22.25,"stat_over":61.0,"stat_under":39.0}}}"""

    fun reply(path: String, vararg matches: String) {
        replies[path] = MockResponse().setBody("""{"items":[${matches.joinToString(",")}]}""")
    }

    /** Points the remote config source at the local API, with the other values given. */
    fun remoteConfig(vararg values: Pair<String, Any>) {
        val file = File.createTempFile("remote-config", ".properties")
        file.deleteOnExit()
        val lines = listOf("api_url_new" to server.url("/")) + values
        file.writeText(lines.joinToString("\n") { "${it.first}=${it.second}" })
        System.setProperty(FirebaseRemoteConfig.SOURCE_PROPERTY, file.path)
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Runs the main looper until the condition holds, for replies that arrive from the network. */
    fun await(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10000
        while (!condition()) {
            check(System.currentTimeMillis() < deadline) { "timed out" }
            Thread.sleep(20)
            idle()
        }
    }

    /** Starts the launcher activity and lets billing, the remote config fetch and consent run. */
    fun launchSplash(consent: ConsentStatus = ConsentStatus.PERSONALIZED, extras: Intent = Intent()): SplashActivity {
        ConsentInformation.getInstance(app).consentStatus = consent
        val splash = Robolectric.buildActivity(SplashActivity::class.java, extras).setup().get()
        idle()
        return splash
    }

    /** Starts the activity that the given one asked for. */
    fun <T : Activity> next(from: Activity, type: Class<T>): T {
        val intent = shadowOf(from).nextStartedActivity
        check(intent.component?.className == type.name) { "started $intent" }
        val activity = Robolectric.buildActivity(type, intent).setup().get()
        idle()
        return activity
    }

    fun launchMain(extras: Intent = Intent()): MainActivity = next(launchSplash(extras = extras), MainActivity::class.java)

    /** Waits for the list's reply: the progress views hide on an HTTP reply, the empty state shows on a failure. */
    fun loaded(screen: Activity) = await {
        screen.findViewById<View>(R.id.progress_bar).visibility == View.GONE ||
                screen.findViewById<View>(R.id.empty_state_text).visibility == View.VISIBLE
    }

    /** Lays out the list so that its rows are bound. */
    fun rows(screen: Activity): RecyclerView {
        val list = screen.findViewById<RecyclerView>(R.id.recyclerView)
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 4000)
        return list
    }

    /** Inserts a banner row as the ad adapter does, lays the list out again and gives each row's home team. */
    fun insertBanner(screen: Activity, position: Int): List<String?> {
        val list = rows(screen)
        val adapter = list.adapter!!
        adapter.javaClass.getDeclaredMethod("addItem", Int::class.java, Any::class.java).apply { isAccessible = true }
                .invoke(adapter, position, AdMobBannerAd(AdView(screen)))
        rows(screen)
        return (0 until adapter.itemCount).map {
            list.findViewHolderForAdapterPosition(it)?.itemView?.findViewById<TextView>(R.id.hometeam)?.text?.toString()
        }
    }

    /** The texts shown under a view, in order. */
    fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotEmpty() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
