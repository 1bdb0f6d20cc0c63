/*
 * Shows a list that mixes finished football matches with other entries, such as ads, and inherits
 * every non-match row from NativeAdAdapter. Match rows get a MyViewHolder whose text, logos and
 * prediction panel are filled in by onBindViewHolder from a Match. Image base URLs come from
 * Firebase Remote Config on each bind and are joined with the logo paths from the match. Each
 * MyViewHolder keeps the Match it last showed, so a tap sends that match to the MatchListener,
 * which is the adapter's context.
 */
package app.jaltevel.football.data.adapter

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import app.jaltevel.football.R
import app.jaltevel.football.data.helper.TimeZoneHelper
import app.jaltevel.football.data.model.Match
import app.jaltevel.football.monetize.adapter.NativeAdAdapter

import com.bumptech.glide.Glide
import com.daimajia.numberprogressbar.NumberProgressBar
import com.google.firebase.remoteconfig.FirebaseRemoteConfig

import java.util.ArrayList

/**
 * The adapter keeps the caller's list itself, not a copy, so inserts made through addItem also
 * show up in the caller's list.
 */
class HistoryAdapter(
        private val items: ArrayList<Any>,
        private val context: Context?) : NativeAdAdapter() {

    /**
     * Counts every entry, ad or match, so positions here line up with the positions passed to
     * onBindViewHolder.
     */
    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * Returns the raw entry with no cast; callers must check its type before treating it as a
     * Match.
     */
    override fun getItem(position: Int): Any {
        return items[position]
    }

    /**
     * The insert and the notify must go together: without notifyItemInserted the RecyclerView
     * keeps stale positions and binds the wrong entries to the shifted rows.
     */
    override fun addItem(position: Int, item: Any) {
        items.add(position, item)
        notifyItemInserted(position)
    }

    /**
     * May return null, because the constructor accepts a nullable context.
     */
    override fun getContext(): Context? {
        return context
    }

    /**
     * The row is inflated with the parent for layout params but not attached (false), because
     * RecyclerView attaches it itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val mInflater = LayoutInflater.from(parent.context)

        // VIEW_TYPE_CONTENT_FEED builds a match row. The context must implement
        // MyViewHolder.MatchListener, or this cast throws on the first match row. All other types
        // come from NativeAdAdapter.
        return when (viewType) {
            // regular match item
            VIEW_TYPE_CONTENT_FEED ->
                MyViewHolder(mInflater.inflate(R.layout.list_item_event_history_match, parent, false), context as MyViewHolder.MatchListener)
            else ->
                super.onCreateViewHolder(parent, viewType)
        }
    }

    /**
     * Only a MyViewHolder reads the entry as a Match, so the view type chosen for a position must
     * match what is stored there, or the cast below throws ClassCastException.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val _item = items[position]
        if (holder is MyViewHolder) {

            Log.d(LOG_CAT, "MyViewHolder : " + position.toString())

            // Match UI model
            val _match_item = _item as Match
            // Country and league must both be present, or the !! throws. For example, "England"
            // and "Premier League" give "England: Premier League".
            val _league_name = _match_item.country!!.name + ": " + _match_item.league!!.name

            // Each key is read on every bind, so a newly activated Remote Config value affects the
            // next rows bound without rebuilding the adapter.
            val server_url_country = FirebaseRemoteConfig
                    .getInstance()
                    .getString(ASSETS_COUNTRY_IMAGES_URL)
            val server_url_team = FirebaseRemoteConfig
                    .getInstance()
                    .getString(ASSETS_TEAM_IMAGES_URL)

            // Storing the match on the holder is what lets onClick report the match shown in the
            // row that was tapped.
            holder.match = _match_item
            holder.id = _match_item.matchId.toString()
            holder.league_name.text = _league_name

            holder.hometeam.text = _match_item.hometeam!!.name
            holder.awayteam.text = _match_item.awayteam!!.name
            holder.match_score.text = _match_item.livescore!!.value
            // The starting time is converted from UTC to local time by TimeZoneHelper and
            // formatted with the given pattern; a null startingAt throws.
            holder.event_time.text = TimeZoneHelper.fromUTCtoLocalWithFormat(_match_item.livescore!!.startingAt!!, "yyyy-MM-dd HH:mm")
            // Both panels are hidden first because holders are recycled. Otherwise a row that once
            // showed 1X2 could still show that panel for an O/U match. The type "1X2" must match
            // exactly, while any type containing "O/U" (for example "O/U 2.5") uses the second
            // panel. Any other type leaves both panels hidden.
            holder.panel_1X2.visibility = View.GONE
            holder.panel_OU_25.visibility = View.GONE

            // Team Logo
            Glide.with(holder.hometeam_logo.context)
                    .load(server_url_team + _match_item.hometeam!!.logo).into(holder.hometeam_logo)
            // The team image URL is the Remote Config base string followed directly by the logo
            // path, with no separator added here.
            Glide.with(holder.awayteam_logo.context)
                    .load(server_url_team + _match_item.awayteam!!.logo).into(holder.awayteam_logo)

            // League Logo
            Glide.with(holder.league_flag.context)
                    .load(server_url_country + _match_item.country!!.logo!!).into(holder.league_flag)

            // determine type: 1X2 or O/U
            if (_match_item.prediction!!.type == "1X2") {
                holder.panel_1X2.visibility = View.VISIBLE

                // odds
                holder.odd_1.text = _match_item.prediction!!.odds!!.odd_1
                holder.odd_X.text = _match_item.prediction!!.odds!!.odd_X
                holder.odd_2.text = _match_item.prediction!!.odds!!.odd_2

                // stats
                val stat_1 = Math.round(_match_item.prediction!!.stats!!.stat_1!!).toString() + "%"
                // Each stat is rounded to the nearest whole number before the percent sign is
                // added. For example, 63.5 becomes 64 and is shown as "64%". The same rounded
                // value drives the progress bar, so text and bar agree.
                val stat_X = Math.round(_match_item.prediction!!.stats!!.stat_X!!).toString() + "%"
                val stat_2 = Math.round(_match_item.prediction!!.stats!!.stat_2!!).toString() + "%"
                holder.stat_1.text = stat_1
                holder.stat_X.text = stat_X
                holder.stat_2.text = stat_2

                // progress bar style
                val progress_color = ContextCompat
                        .getColor(holder.progressbar_1.context, R.color.prediction_progress)

                // progressbar 1
                holder.progressbar_1.progress = Math.round(_match_item.prediction!!.stats!!.stat_1!!)
                // Each bar hides its own number text and draws only the filled part at height 50
                // with no unfilled track, so the row shows a single colored bar whose length
                // follows the stat.
                holder.progressbar_1.setProgressTextVisibility(NumberProgressBar.ProgressTextVisibility.Invisible)
                holder.progressbar_1.reachedBarHeight = 50f
                holder.progressbar_1.reachedBarColor = progress_color
                holder.progressbar_1.unreachedBarHeight = 0f
                holder.progressbar_1.setProgressTextColor(progress_color)

                // progressbar X
                holder.progressbar_X.progress = Math.round(_match_item.prediction!!.stats!!.stat_X!!)
                holder.progressbar_X.setProgressTextVisibility(NumberProgressBar.ProgressTextVisibility.Invisible)
                holder.progressbar_X.reachedBarHeight = 50f
                holder.progressbar_X.reachedBarColor = progress_color
                holder.progressbar_X.unreachedBarHeight = 0f
                holder.progressbar_X.setProgressTextColor(progress_color)

                // progressbar 2
                holder.progressbar_2.progress = Math.round(_match_item.prediction!!.stats!!.stat_2!!)
                holder.progressbar_2.setProgressTextVisibility(NumberProgressBar.ProgressTextVisibility.Invisible)
                holder.progressbar_2.reachedBarHeight = 50f
                holder.progressbar_2.reachedBarColor = progress_color
                holder.progressbar_2.unreachedBarHeight = 0f
                holder.progressbar_2.setProgressTextColor(progress_color)

            } else if (_match_item.prediction!!.type!!.contains("O/U")) {
                // The null type was already ruled out, because the !! in the condition throws
                // before this branch can be reached.
                holder.panel_OU_25.visibility = View.VISIBLE

                // odds
                holder.odd_O.text = _match_item.prediction!!.odds!!.odd_over
                holder.odd_U.text = _match_item.prediction!!.odds!!.odd_under

                // stats
                val stat_O = Math.round(_match_item.prediction!!.stats!!.stat_over!!).toString() + "%"
                // Over and under are rounded the same way as the 1X2 stats. For example, 41.2
                // becomes "41%".
                val stat_U = Math.round(_match_item.prediction!!.stats!!.stat_under!!).toString() + "%"
                holder.stat_O.text = stat_O
                holder.stat_U.text = stat_U

                // progress bar style
                val progress_color = ContextCompat
                        .getColor(holder.progressbar_O.context, R.color.prediction_progress)

                // progressbar O
                holder.progressbar_O.progress = Math.round(_match_item.prediction!!.stats!!.stat_over!!)
                // These bars use the same style as the 1X2 bars, with the color taken from this
                // bar's own context.
                holder.progressbar_O.setProgressTextVisibility(NumberProgressBar.ProgressTextVisibility.Invisible)
                holder.progressbar_O.reachedBarHeight = 50f
                holder.progressbar_O.reachedBarColor = progress_color
                holder.progressbar_O.unreachedBarHeight = 0f
                holder.progressbar_O.setProgressTextColor(progress_color)

                // progressbar U
                holder.progressbar_U.progress = Math.round(_match_item.prediction!!.stats!!.stat_under!!)
                holder.progressbar_U.setProgressTextVisibility(NumberProgressBar.ProgressTextVisibility.Invisible)
                holder.progressbar_U.reachedBarHeight = 50f
                holder.progressbar_U.reachedBarColor = progress_color
                holder.progressbar_U.unreachedBarHeight = 0f
                holder.progressbar_U.setProgressTextColor(progress_color)

            }

        } else {
            // Rows that are not MyViewHolder, such as ad rows, are bound by NativeAdAdapter.
            super.onBindViewHolder(holder, position)
        }
    }

    /**
     * Looks up every view once when the holder is created, so binding only sets values. The whole
     * row is the click target.
     */
    class MyViewHolder(itemView: View, private val matchListener: MatchListener) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
        /**
         * Not read or written anywhere in this adapter.
         */
        internal var code: String? = null
        internal var id: String? = null
        /**
         * Null until the first bind, which is what onClick passes on if the row is tapped before
         * binding.
         */
        internal var match: Match? = null

        /**
         * Each view found here must exist in list_item_event_history_match. A missing id makes the
         * non-null property receive null, and the holder fails when it is built.
         */
        internal var cardView: CardView
        internal var league_name: TextView
        internal var league_flag: ImageView
        internal var event_time: TextView

        internal var hometeam: TextView
        internal var awayteam: TextView
        internal var match_score: TextView
        internal var hometeam_logo: ImageView
        internal var awayteam_logo: ImageView

        /**
         * Holds the three outcome odds, their stats and bars, and is shown only for type "1X2".
         */
        internal var panel_1X2: RelativeLayout
        internal var odd_1: TextView
        internal var odd_X: TextView
        internal var odd_2: TextView
        internal var stat_1: TextView
        internal var stat_X: TextView
        internal var stat_2: TextView
        internal var progressbar_1: NumberProgressBar
        internal var progressbar_X: NumberProgressBar
        internal var progressbar_2: NumberProgressBar

        /**
         * Holds the over/under odds, stats and bars, and is shown only for types containing "O/U".
         */
        internal var panel_OU_25: RelativeLayout
        internal var odd_O: TextView
        internal var odd_U: TextView
        internal var stat_O: TextView
        internal var stat_U: TextView
        internal var progressbar_O: NumberProgressBar
        internal var progressbar_U: NumberProgressBar

        /**
         * The click listener is set on the whole item view, so taps on any child that does not
         * handle clicks itself reach onClick.
         */
        init {
            itemView.setOnClickListener(this)

            // card view
            cardView = itemView.findViewById(R.id.game_card_view)
            // league
            league_name = itemView.findViewById(R.id.league_name)
            league_flag = itemView.findViewById(R.id.league_flag)
            // time
            event_time = itemView.findViewById(R.id.event_time)
            // teams
            hometeam = itemView.findViewById(R.id.hometeam)
            awayteam = itemView.findViewById(R.id.awayteam)
            match_score = itemView.findViewById(R.id.match_score)
            hometeam_logo = itemView.findViewById(R.id.hometeam_logo)
            awayteam_logo = itemView.findViewById(R.id.awayteam_logo)

            // prediction 1X2
            panel_1X2 = itemView.findViewById(R.id.panel_1X2)
            odd_1 = itemView.findViewById(R.id.odd_1)
            odd_X = itemView.findViewById(R.id.odd_X)
            odd_2 = itemView.findViewById(R.id.odd_2)
            stat_1 = itemView.findViewById(R.id.stat_1)
            stat_X = itemView.findViewById(R.id.stat_X)
            stat_2 = itemView.findViewById(R.id.stat_2)
            progressbar_1 = itemView.findViewById(R.id.progressbar_1)
            progressbar_X = itemView.findViewById(R.id.progressbar_X)
            progressbar_2 = itemView.findViewById(R.id.progressbar_2)

            // Prediction O/U 2.5
            panel_OU_25 = itemView.findViewById(R.id.panel_OU_25)
            odd_O = itemView.findViewById(R.id.odd_O)
            odd_U = itemView.findViewById(R.id.odd_U)
            stat_O = itemView.findViewById(R.id.stat_O)
            stat_U = itemView.findViewById(R.id.stat_U)
            progressbar_O = itemView.findViewById(R.id.progressbar_O)
            progressbar_U = itemView.findViewById(R.id.progressbar_U)
        }

        /**
         * Passes the tapped item view and the stored match to the listener given to the
         * constructor.
         */
        override fun onClick(v: View) {
            this.matchListener.onMatchResultClick(v, match)
        }

        /**
         * Must be implemented by the adapter's context, since onCreateViewHolder casts that
         * context to this type.
         */
        interface MatchListener {
            fun onMatchResultClick(view: View, match: Match?)
        }
    }

    /**
     * The log tag and the Remote Config keys are shared by all instances.
     */
    companion object {
        private val LOG_CAT = "HistoryAdapter"
        /**
         * Remote Config key for the base URL that country flag paths are appended to. The team key
         * below works the same way for team logos.
         */
        private val ASSETS_COUNTRY_IMAGES_URL = "assets_country_images_url_v2"
        private val ASSETS_TEAM_IMAGES_URL = "assets_team_images_url_v2"
    }
}
