/*
 * Hosts the main screen: a toolbar, a view pager holding a single matches fragment, and a history
 * button. When a match result is tapped, it shows an interstitial and then a prediction dialog
 * with a bar chart. The chart's style depends on whether the prediction is 1X2 or over/under 2.5.
 * The fields are lateinit and assigned in onCreate, so anything that reads them must run
 * afterwards. Team logos load with Glide from a base URL read from Remote Config.
 */
package app.jaltevel.football.activities

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager

import app.jaltevel.football.R
import app.jaltevel.football.data.adapter.MatchesAdapter
import app.jaltevel.football.data.adapter.ViewPagerAdapter
import app.jaltevel.football.data.handler.NotificationHandler
import app.jaltevel.football.data.helper.AdHelper
import app.jaltevel.football.data.model.Match
import app.jaltevel.football.fragments.MatchesFragment
import app.jaltevel.football.views.PercentValueFormatter

import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.customview.customView
import com.afollestad.materialdialogs.customview.getCustomView
import com.bumptech.glide.Glide
import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.components.AxisBase
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.formatter.IAxisValueFormatter
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.remoteconfig.FirebaseRemoteConfig

/**
 * Registers itself as the pager's page listener in onCreate and as the click listener for match
 * rows.
 */
class MainActivity : BaseActivity(), ViewPager.OnPageChangeListener, MatchesAdapter.MyViewHolder.MatchListener {

    companion object {
        /**
         * Tag for the debug logs written by the page-change callbacks.
         */
        private const val LOG_CAT = "MainActivity"

        /**
         * Remote Config key; its string value is used as a prefix, and each team's logo name is
         * appended to it to build the image URL.
         */
        private const val ASSETS_TEAM_IMAGES_URL = "assets_team_images_url"
    }

    /**
     * Obtained in onCreate and not read again in this class.
     */
    private lateinit var firebaseAnalytics: FirebaseAnalytics
    private lateinit var firebaseRemoteConfig: FirebaseRemoteConfig

    private lateinit var myToolbar: Toolbar
    private lateinit var viewPager: ViewPager

    /**
     * Assigned in onCreate; initFabIcons attaches its click handlers, so it must run after
     * onCreate.
     */
    private lateinit var fabHistory: FloatingActionButton
    
    /**
     * Created in setupViewPager; removeAdsOrViews reads it, and reading a lateinit before it is
     * assigned throws UninitializedPropertyAccessException.
     */
    private lateinit var adapter: ViewPagerAdapter


    /**
     * The view lookups below only find views if the activity's layout is already set when they
     * run, because this method never sets a layout itself.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        firebaseAnalytics = FirebaseAnalytics.getInstance(this)
        firebaseRemoteConfig = FirebaseRemoteConfig.getInstance()

        viewPager = findViewById(R.id.viewpager)
        viewPager.addOnPageChangeListener(this)
        myToolbar = findViewById(R.id.tool_bar)

        fabHistory = findViewById(R.id.fab_history)

        title = resources.getString(R.string.nav_matches)

        // The toolbar becomes the action bar before the pager is set up, so menu inflation and
        // item clicks go through it.
        setSupportActionBar(myToolbar)
        setupViewPager(viewPager)

        subscribeToNotifications()

        ratingDialog()

        getFirebaseCloudMessagingToken()
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_main
    }

    override fun beforeInitOrRemove() {
        // Builds a NotificationHandler from the launching intent, the billing manager and the
        // subscription flag; the instance is not kept.
        NotificationHandler(this, this.intent, billingManager, isMonthlySubscribed)
    }

    override fun initAdsOrViews() {
        initBannerAddMob()
        initAddMobInterstitialAd()
    }

    /**
     * Refreshes the pager's fragment, turns ads off globally through AdHelper and hides the banner
     * container, all in that order.
     */
    override fun removeAdsOrViews() {
        adapter.refreshFragment()
        AdHelper.getInstance().disableAds()
        findViewById<View>(R.id.adMob_view).visibility = View.GONE
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.menu_main, menu)
        return true
    }

    /**
     * The match is asserted non-null with !!, so a null match throws before any dialog appears.
     * The interstitial is requested before the prediction dialog is built.
     */
    override fun onMatchResultClick(view: View, match: Match?) {

        showInterstitial()

        showPredictionDialog(match!!)
    }

    /**
     * The settings screen is started, but the item is still passed to super, and super's result is
     * returned even for the settings item.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        val id = item.itemId


        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            startActivity(Intent(this, SettingsActivity::class.java))
        }

        return super.onOptionsItemSelected(item)
    }

    /**
     * This and the two page callbacks below only log; the pager's behaviour does not depend on
     * them.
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

    /**
     * Only one fragment is added, so the pager has one page and the page callbacks only fire for
     * position 0.
     */
    private fun setupViewPager(viewPager: ViewPager) {
        adapter = ViewPagerAdapter(supportFragmentManager)
        adapter.addFragment(MatchesFragment())
        viewPager.adapter = adapter
    }

    /**
     * Chooses the dialog by prediction type. The type must equal "1X2" exactly, or contain "O/U"
     * anywhere, as in "O/U 2.5". Any other type shows nothing. A null prediction throws at the
     * first !!. A null type fails the equality test and then throws at type!!.
     */
    private fun showPredictionDialog(match: Match) {

        if (match.prediction!!.type == "1X2") {
            show1X2Dialog(match)
        } else if (match.prediction!!.type!!.contains("O/U")) {
            showOverUnderDialog(match)
        }
    }

    /**
     * The dialog is built and shown before its custom view is filled in, so the views below are
     * looked up in the inflated layout of a dialog already on screen. Both dialogs share one
     * layout, and each makes only its own odds panel visible.
     */
    private fun showOverUnderDialog(match: Match) {
        val materialDialog = MaterialDialog(this).title(R.string.prediction_title).customView(R.layout.view_prediction_details)
        materialDialog.positiveButton(text = "Close").show()

        val oU25Panel = materialDialog.getCustomView().findViewById<RelativeLayout>(R.id.panel_OU_25)
        val chart = materialDialog.getCustomView().findViewById<BarChart>(R.id.odd_chart)
        val odd_U = materialDialog.getCustomView().findViewById<TextView>(R.id.odd_U)
        val odd_O = materialDialog.getCustomView().findViewById<TextView>(R.id.odd_O)
        val textViewHomeTeam = materialDialog.getCustomView().findViewById<TextView>(R.id.hometeam)
        val imageViewHomeTeamLogo = materialDialog.getCustomView().findViewById<ImageView>(R.id.hometeam_logo)
        val textViewAwayTeam = materialDialog.getCustomView().findViewById<TextView>(R.id.awayteam)
        val imageViewAwayTeamLogo = materialDialog.getCustomView().findViewById<ImageView>(R.id.awayteam_logo)

        oU25Panel.visibility = View.VISIBLE

        // Odds are shown as-is, with no formatting or parsing.
        odd_U.text = match.prediction?.odds?.odd_under
        odd_O.text = match.prediction?.odds?.odd_over

        textViewHomeTeam.text = match.hometeam?.name
        textViewAwayTeam.text = match.awayteam?.name
        val assets_team_images_url = firebaseRemoteConfig.getString(ASSETS_TEAM_IMAGES_URL)
        Glide.with(imageViewHomeTeamLogo.context).load(assets_team_images_url + match.hometeam?.logo).into(imageViewHomeTeamLogo)
        Glide.with(imageViewAwayTeamLogo.context).load(assets_team_images_url + match.awayteam?.logo).into(imageViewAwayTeamLogo)

        // Bar x positions are 0 for over and 1 for under; the axis formatter below labels those
        // same positions. Both stats must be non-null, or !! throws.
        val yVals1 = ArrayList<BarEntry>()
        yVals1.add(BarEntry(0f, match.prediction?.stats?.stat_over!!))
        yVals1.add(BarEntry(1f, match.prediction?.stats?.stat_under!!))

        val set1 = BarDataSet(yVals1, "Odds Rate")
        set1.valueFormatter = PercentValueFormatter()
        // One colour per bar, giving two equal colours for the two bars.
        set1.setColors(ContextCompat.getColor(applicationContext, R.color.chart_column), ContextCompat.getColor(applicationContext, R.color.chart_column))
        val dataSets = ArrayList<BarDataSet>()
        dataSets.add(set1)
        val data = BarData(dataSets)
        // With bars one unit apart, a width of 0.9 leaves a 0.1 gap between neighbouring bars.
        data.barWidth = 0.9f
        data.setValueTextSize(10f)
        data.setValueTextColor(Color.WHITE)
        chart.data = data

        val xAxis = chart.xAxis
        // Asks for three labels even though there are only two bars; any position other than 0 or
        // 1 is labelled with an empty string.
        xAxis.labelCount = 3
        xAxis.position = XAxis.XAxisPosition.BOTTOM
        xAxis.textSize = 10f
        xAxis.textColor = Color.WHITE
        xAxis.setDrawAxisLine(false)
        xAxis.setDrawGridLines(false)
        xAxis.setDrawLabels(true)

        xAxis.valueFormatter = object : IAxisValueFormatter {

            // Only exact float matches get a label. 0f becomes "O 2.5", 1f becomes "U 2.5", and
            // something like 0.5f returns "".
            override fun getFormattedValue(value: Float, axis: AxisBase?): String {
                return if (value == 0f) {
                    "O 2.5"
                } else if (value == 1f) {
                    "U 2.5"
                } else {
                    ""
                }
            }
        }

        val yAxis = chart.axisLeft
        yAxis.isEnabled = true
        yAxis.position = YAxis.YAxisLabelPosition.OUTSIDE_CHART
        yAxis.textColor = ContextCompat.getColor(applicationContext, R.color.chart_percent_text)
        // Pinning the minimum at 0 makes bars grow from zero. spaceTop adds 15 percent of the
        // range as headroom above the tallest bar, which leaves room for the value labels drawn
        // above it.
        yAxis.spaceTop = 15f
        yAxis.axisMinimum = 0f

        val yAxisr = chart.axisRight
        yAxisr.setDrawGridLines(false)
        yAxisr.isEnabled = false

        chart.setDrawBarShadow(false)
        chart.setDrawValueAboveBar(true)
        val description = chart.description
        description.isEnabled = false
        chart.setPinchZoom(false)
        chart.setDrawGridBackground(false)

        chart.setFitBars(true)
        val l = chart.legend
        l.isEnabled = false
        // Touch, scaling and pinch zoom are all off, so the chart is static.
        chart.setTouchEnabled(false)
        chart.setScaleEnabled(false)

        chart.setDrawValueAboveBar(true)

        // Animates the bars upward over 1000 ms; invalidate then requests a redraw with the new
        // data.
        chart.animateY(1000)
        chart.invalidate()

        materialDialog.show()
    }

    /**
     * Same flow as the over/under dialog, but with three bars: x=0 for home win, 1 for draw and 2
     * for away win. It fills panel_1X2 instead of panel_OU_25.
     */
    private fun show1X2Dialog(match: Match) {

        val materialDialog = MaterialDialog(this)
                .title(R.string.prediction_title)
                .customView(R.layout.view_prediction_details)

        materialDialog.positiveButton(text = "Close")
        materialDialog.show()

        val panel1X2 = materialDialog.getCustomView().findViewById<RelativeLayout>(R.id.panel_1X2)
        val chart = materialDialog.getCustomView().findViewById<BarChart>(R.id.odd_chart)
        val odd_1 = materialDialog.getCustomView().findViewById<TextView>(R.id.odd_1)
        val odd_X = materialDialog.getCustomView().findViewById<TextView>(R.id.odd_X)
        val odd_2 = materialDialog.getCustomView().findViewById<TextView>(R.id.odd_2)
        val textViewHomeTeam = materialDialog.getCustomView().findViewById<TextView>(R.id.hometeam)
        val imageViewHomeTeamLogo = materialDialog.getCustomView().findViewById<ImageView>(R.id.hometeam_logo)
        val textViewAwayTeam = materialDialog.getCustomView().findViewById<TextView>(R.id.awayteam)
        val imageViewAwayTeamLogo = materialDialog.getCustomView().findViewById<ImageView>(R.id.awayteam_logo)

        panel1X2.visibility = View.VISIBLE

        odd_1.text = match.prediction?.odds?.odd_1
        odd_X.text = match.prediction?.odds?.odd_X
        odd_2.text = match.prediction?.odds?.odd_2

        textViewHomeTeam.text = match.hometeam?.name
        textViewAwayTeam.text = match.awayteam?.name
        val assets_team_images_url = firebaseRemoteConfig.getString(ASSETS_TEAM_IMAGES_URL)
        Glide.with(imageViewHomeTeamLogo.context).load(assets_team_images_url + match.hometeam?.logo).into(imageViewHomeTeamLogo)
        Glide.with(imageViewAwayTeamLogo.context).load(assets_team_images_url + match.awayteam?.logo).into(imageViewAwayTeamLogo)

        val yVals1 = ArrayList<BarEntry>()

        // stat_1, stat_X and stat_2 must all be non-null, or !! throws.
        yVals1.add(BarEntry(0f, match.prediction?.stats?.stat_1!!))
        yVals1.add(BarEntry(1f, match.prediction?.stats?.stat_X!!))
        yVals1.add(BarEntry(2f, match.prediction?.stats?.stat_2!!))

        val set1 = BarDataSet(yVals1, "Odds Rate")
        set1.valueFormatter = PercentValueFormatter()
        // One colour is given for each of the three bars.
        set1.setColors(ContextCompat.getColor(applicationContext, R.color.chart_column),
                ContextCompat.getColor(applicationContext, R.color.chart_column),
                ContextCompat.getColor(applicationContext, R.color.chart_column))
        val dataSets = ArrayList<BarDataSet>()
        dataSets.add(set1)
        val data = BarData(dataSets)
        data.barWidth = 0.9f
        data.setValueTextSize(10f)
        data.setValueTextColor(Color.WHITE)
        chart.data = data

        val xAxis = chart.xAxis
        // Here three labels match three bars exactly.
        xAxis.labelCount = 3
        xAxis.position = XAxis.XAxisPosition.BOTTOM
        xAxis.textSize = 10f
        xAxis.textColor = Color.WHITE
        xAxis.setDrawAxisLine(false)
        xAxis.setDrawGridLines(false)
        xAxis.setDrawLabels(true)
        xAxis.valueFormatter = object : IAxisValueFormatter {
            // Maps bar positions to 1X2 symbols: 0f gives "1", 1f gives "X", 2f gives "2", and any
            // other value gives "".
            override fun getFormattedValue(value: Float, axis: AxisBase?): String {
                return if (value == 0f) {
                    "1"
                } else if (value == 1f) {
                    "X"
                } else if (value == 2f) {
                    "2"
                } else {
                    ""
                }
            }
        }

        val yAxis = chart.axisLeft
        yAxis.isEnabled = true
        yAxis.position = YAxis.YAxisLabelPosition.OUTSIDE_CHART
        yAxis.textColor = ContextCompat.getColor(applicationContext, R.color.chart_percent_text)
        yAxis.spaceTop = 15f
        yAxis.axisMinimum = 0f

        val yAxisr = chart.axisRight
        yAxisr.setDrawGridLines(false)
        yAxisr.isEnabled = false

        chart.setDrawBarShadow(false)
        chart.setDrawValueAboveBar(true)
        chart.description.isEnabled = false
        chart.setPinchZoom(false)
        chart.setDrawGridBackground(false)

        chart.setFitBars(true)
        val l = chart.legend
        l.isEnabled = false
        chart.setTouchEnabled(false)
        chart.setScaleEnabled(false)

        chart.setDrawValueAboveBar(true)

        chart.animateY(1000)
        chart.invalidate()

        materialDialog.show()
    }

    /**
     * Public, so it can be called from outside this class. It shows the history button and
     * attaches its handlers, and it relies on fabHistory having been assigned in onCreate.
     */
    fun initFabIcons() {
        findViewById<View>(R.id.fab_history).visibility = View.VISIBLE
        fabHistory.setOnClickListener {
            // Uses the application context as the intent's source, so the history screen starts
            // from this activity's startActivity call.
            val intent = Intent(applicationContext, HistoryActivity::class.java)
            startActivity(intent)
        }

        // A long press shows a hint toast instead of navigating.
        fabHistory.setOnLongClickListener {
            Toast.makeText(it.context, resources.getString(R.string.toast_msg_fab_history), Toast.LENGTH_SHORT).show()

            // Returning true consumes the long press, so the click handler does not also run.
            true
        }
    }
}
