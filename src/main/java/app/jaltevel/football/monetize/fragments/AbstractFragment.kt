/*
 * Base fragment that shows matches and banner ads in a RecyclerView, with a progress indicator, an
 * empty state and pull-to-refresh. Subclasses supply the layout, the loading and the adapter
 * through MainFragment. onCreateView binds the views, shows the loading state and then calls
 * setupAdapter. A refresh gesture calls loadMatches after a short delay. recyclerViewItems is the
 * list shared with the adapter, and the lifecycle callbacks forward resume, pause and destroy to
 * every banner in it.
 */
package app.jaltevel.football.monetize.fragments

import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import app.jaltevel.football.R
import app.jaltevel.football.data.helper.LanguageHelper
import app.jaltevel.football.data.helper.TimeZoneHelper
import app.jaltevel.football.data.model.Match
import app.jaltevel.football.data.remote.ApiUtils
import app.jaltevel.football.data.remote.KrakenoidService
import app.jaltevel.football.monetize.model.AdMobBannerAd

import com.google.firebase.remoteconfig.FirebaseRemoteConfig

abstract class AbstractFragment : Fragment(),
        MainFragment,
        SwipeRefreshLayout.OnRefreshListener {

    var firebaseRemoteConfig: FirebaseRemoteConfig = FirebaseRemoteConfig.getInstance()

    private var linearLayoutManager: LinearLayoutManager? = null
    var krakenoidService: KrakenoidService? = null


    var recyclerView: RecyclerView? = null


    var emptyStateImage: ImageView? = null
    var emptyStateText: TextView? = null

    private var swipeRefreshLayout: SwipeRefreshLayout? = null
    var progressBar: ProgressBar? = null
    var progressBarText: TextView? = null

    /**
     * Holds Match objects and AdMobBannerAd entries side by side. The lifecycle callbacks below
     * scan this list for banners.
     */
    var recyclerViewItems = ArrayList<Any>()
    var recyclerViewAdapter: RecyclerView.Adapter<RecyclerView.ViewHolder>? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // layoutResId comes from the subclass. It must contain every view id looked up below,
        // because several of those views are dereferenced with !! and throw if missing.
        val view = inflater.inflate(layoutResId, container, false)

        // Initialize firebase remote config
        firebaseRemoteConfig = FirebaseRemoteConfig.getInstance()

        linearLayoutManager = LinearLayoutManager(context)

        progressBar = view.findViewById(R.id.progress_bar)
        progressBarText = view.findViewById(R.id.progress_bar_text)
        recyclerView = view.findViewById(R.id.recyclerView)
        recyclerView?.layoutManager = linearLayoutManager
        recyclerView?.setHasFixedSize(true)

        swipeRefreshLayout = view.findViewById(R.id.activity_main_swipe_refresh_layout)
        swipeRefreshLayout!!.setOnRefreshListener(this)
        swipeRefreshLayout!!.setColorSchemeResources(R.color.colorPrimaryDark)

        emptyStateImage = view.findViewById(R.id.empty_state_image)
        emptyStateText = view.findViewById(R.id.empty_state_text)

        krakenoidService = ApiUtils.krakenoidService
        // Starts in the loading state: progress is shown and the empty-state views stay hidden
        // until showEmptyStates is called.
        progressBar!!.visibility = View.VISIBLE
        progressBarText!!.visibility = View.VISIBLE
        emptyStateImage!!.visibility = View.GONE
        emptyStateText!!.visibility = View.GONE

        setHasOptionsMenu(true) // Show menu options

        // Called last so that the subclass adapter can rely on recyclerView and the other views
        // already being bound.
        setupAdapter()

        Log.d(LOG_CAT, TimeZoneHelper.getTimeZoneToString())
        Log.d(LOG_CAT, LanguageHelper.getLanguage())

        return view
    }

    override fun onRefresh() {
        // The no-argument Handler posts to the calling thread's looper, here the main thread.
        // After 1000 ms loadMatches runs, and the spinner is hidden as soon as loadMatches
        // returns.
        Handler().postDelayed(Runnable {
            loadMatches()
            swipeRefreshLayout!!.isRefreshing = false
        }, 1000)
    }

    fun showEmptyStates() {
        // The empty state shows only when the list has zero items. A list holding only banners
        // counts as non-empty.
        emptyStateImage?.visibility = if (recyclerViewItems.size == 0) View.VISIBLE else View.GONE
        emptyStateText?.visibility = if (recyclerViewItems.size == 0) View.VISIBLE else View.GONE
    }


    fun setRecycleViewItems(items: ArrayList<Match>) {
        // Replaces the whole list with the given matches in their original order, so any banner
        // entries previously in it are removed.
        recyclerViewItems.clear()
        var i = 0
        while (i <= items.size - 1) {
            recyclerViewItems.add(i, items[i])
            i++
        }
    }

    override fun onResume() {
        // Each banner resumes before super.onResume, and the onPause loop below pauses each banner
        // the same way.
        for (item in recyclerViewItems) {
            if (item is AdMobBannerAd) {
                Log.d(LOG_CAT, "onResume")
                item.bannerAd.resume()
            }
        }
        super.onResume()
    }

    override fun onPause() {
        for (item in recyclerViewItems) {
            if (item is AdMobBannerAd) {
                Log.d(LOG_CAT, "onPause")
                item.bannerAd.pause()
            }
        }
        super.onPause()
    }

    override fun onDestroy() {
        // Only banners still in recyclerViewItems at this point are destroyed.
        for (item in recyclerViewItems) {
            if (item is AdMobBannerAd) {
                Log.d(LOG_CAT, "onDestroy")
                item.bannerAd.destroy()
            }
        }
        super.onDestroy()
    }

    companion object {

        const val LOG_CAT = "AbstractFragment"

        private const val NATIVE_ADS_PROVIDER = "native_ads_provider"
    }
}
