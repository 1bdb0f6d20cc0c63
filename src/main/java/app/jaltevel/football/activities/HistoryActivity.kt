/*
 * Shows the match history screen: a toolbar used as the action bar with an up arrow, and a
 * ViewPager whose adapter holds one HistoryFragment. onCreate finds the views, sets the title,
 * installs the toolbar and builds the pager adapter. The BaseActivity hooks below show a banner ad
 * or hide ads and refresh the fragment. Menu handling opens SettingsActivity or closes this
 * screen.
 */
package app.jaltevel.football.activities

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View

import androidx.appcompat.widget.Toolbar
import androidx.viewpager.widget.ViewPager

import app.jaltevel.football.R
import app.jaltevel.football.data.adapter.HistoryAdapter
import app.jaltevel.football.data.adapter.ViewPagerAdapter
import app.jaltevel.football.data.helper.AdHelper
import app.jaltevel.football.data.model.Match
import app.jaltevel.football.fragments.HistoryFragment

import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.remoteconfig.FirebaseRemoteConfig

class HistoryActivity : BaseActivity(), ViewPager.OnPageChangeListener,
        HistoryAdapter.MyViewHolder.MatchListener {


    /**
     * Set in onCreate. Reading any of these lateinit fields before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var firebaseAnalytics: FirebaseAnalytics
    private lateinit var firebaseRemoteConfig: FirebaseRemoteConfig
    private lateinit var viewPager: ViewPager
    private lateinit var adapter: ViewPagerAdapter
    private lateinit var myToolbar: Toolbar


    override fun beforeInitOrRemove() {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        firebaseAnalytics = FirebaseAnalytics.getInstance(this)
        firebaseRemoteConfig = FirebaseRemoteConfig.getInstance()

        viewPager = findViewById(R.id.viewpager)
        viewPager.addOnPageChangeListener(this)

        myToolbar = findViewById(R.id.tool_bar)
        // The title is set before the toolbar becomes the action bar at the next line, so the
        // toolbar shows this string.
        title = resources.getString(R.string.nav_history)
        setSupportActionBar(myToolbar)
        setupViewPager(viewPager)

        // supportActionBar is only non-null once setSupportActionBar has run above. If it were
        // still null, the safe call would do nothing and no up arrow would appear.
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.menu_main, menu)

        return true
    }

    /**
     * The settings item starts SettingsActivity but still falls through to super and returns its
     * result. The up/home item finishes this activity and returns true, so super is skipped.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        if (id == R.id.action_settings) {
            val intent = Intent(this, SettingsActivity::class.java)
            startActivity(intent)
        } else if (id == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * The three pager callbacks only log. With a single page, onPageSelected can only report
     * position 0.
     */
    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        Log.d(LOG_CAT, "onPageScrolled")
    }

    override fun onPageSelected(position: Int) {
        Log.d(LOG_CAT, "onPageSelected: $position")
    }

    override fun onPageScrollStateChanged(state: Int) {
        Log.d(LOG_CAT, "onPageScrollStateChanged")
    }

    override fun getLayoutResId() = R.layout.activity_history

    override fun initAdsOrViews() {

        initBannerAddMob()
    }

    /**
     * Uses the adapter from setupViewPager, so it must not run before onCreate has reached that
     * call. It then turns ads off in the shared AdHelper instance and removes the banner view from
     * the layout with GONE.
     */
    override fun removeAdsOrViews() {
        adapter.refreshFragment()
        AdHelper.getInstance().disableAds()
        val adMobView = findViewById<View>(R.id.adMob_view)
        adMobView.visibility = View.GONE
    }

    override fun onMatchResultClick(view: View, match: Match?) {

    }

    /**
     * Creates a new ViewPagerAdapter on each call. It registers exactly one HistoryFragment before
     * the adapter is attached to the pager.
     */
    private fun setupViewPager(viewPager: ViewPager) {
        adapter = ViewPagerAdapter(supportFragmentManager)
        val historyFragment = HistoryFragment()
        adapter.addFragment(historyFragment)
        viewPager.adapter = adapter
    }

    companion object {
        const val LOG_CAT = "HistoryActivity"
    }
}
