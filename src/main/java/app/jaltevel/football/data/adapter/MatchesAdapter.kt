/*
 * Turns a mixed list of matches and other entries into RecyclerView rows, handling match rows
 * itself and passing every other row to the parent adapter. onCreateViewHolder inflates the match
 * layout and wraps it in a MyViewHolder whose clicks go to the context, cast to MatchListener.
 * onBindViewHolder fills that holder with names, logos loaded by Glide from Remote Config base
 * URLs, kick-off time, score/status text and colours and red-card icons, mostly worked out by
 * MatchHelper. The items list is held by reference, so addItem changes the caller's list too.
 */
package app.jaltevel.football.data.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import app.jaltevel.football.R
import app.jaltevel.football.data.helper.MatchHelper
import app.jaltevel.football.data.helper.TimeZoneHelper
import app.jaltevel.football.data.model.Match
import app.jaltevel.football.monetize.adapter.NativeAdAdapter

import com.bumptech.glide.Glide
import com.google.firebase.remoteconfig.FirebaseRemoteConfig

/**
 * Rows mix Match items with other entries; VIEW_TYPE_CONTENT_FEED is a match row and every other
 * type goes to NativeAdAdapter.
 */
class MatchesAdapter(private val items: ArrayList<Any>, private val context: Context?) :
        NativeAdAdapter() {

    override fun getItemCount(): Int {
        return items.size
    }

    override fun getItem(position: Int): Any {
        return items[position]
    }

    /**
     * Inserts into the backing list and then notifies, so the list and RecyclerView agree on
     * positions; position must lie in 0..size or ArrayList.add throws.
     */
    override fun addItem(position: Int, item: Any) {
        items.add(position, item)
        notifyItemInserted(position)
    }

    override fun getContext(): Context? {
        return context
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return when (viewType) {
            VIEW_TYPE_CONTENT_FEED -> {
                val view = inflater.inflate(R.layout.list_item_event_match, parent, false)
                // The context must be non-null and implement MatchListener, otherwise this cast
                // throws while the row is being created.
                MyViewHolder(
                    view,
                    getContext() as MyViewHolder.MatchListener
                )
            }
            else -> super.onCreateViewHolder(parent, viewType)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        when (holder) {
            is MyViewHolder -> {
                // A MyViewHolder is only created for VIEW_TYPE_CONTENT_FEED, so the item here must be
                // a Match or the cast throws.
                val item = item as Match
                // For example, country "Spain" and league "La Liga" give "Spain: La Liga".
                val leagueName = "${item.country.name}: ${item.league.name}"
                // Holders are recycled, so match must be reassigned on every bind or a click would
                // report the match last bound to this holder.
                holder.match = item
                holder.id = item.matchId.toString()
                holder.league_name.text = leagueName
                holder.hometeam.text = item.hometeam.name
                holder.awayteam.text = item.awayteam.name

                // Both base URLs are read from Remote Config on each bind, so a fetched change
                // applies to rows bound after it.
                val countryAssetsBaseUrl = FirebaseRemoteConfig.getInstance()
                    .getString(ASSETS_COUNTRY_IMAGES_URL)
                val teamAssetsBaseUrl = FirebaseRemoteConfig.getInstance()
                    .getString(ASSETS_TEAM_IMAGES_URL)
                // The URL is the base and the logo joined with no separator, so base "teams/" and
                // logo "12.png" give "teams/12.png"; the base must carry any separator the logo
                // needs.
                Glide
                    .with(holder.hometeam_logo.context)
                    .load("$teamAssetsBaseUrl${item.hometeam.logo}").into(holder.hometeam_logo)
                Glide
                    .with(holder.awayteam_logo.context)
                    .load("$teamAssetsBaseUrl${item.awayteam.logo}").into(holder.awayteam_logo)
                // Unlike the team logos, the country logo is asserted non-null and throws if it is
                // missing.
                Glide
                    .with(holder.league_flag.context)
                    .load("$countryAssetsBaseUrl${item.country.logo!!}").into(holder.league_flag)

                // Finished matches show date and time, while all other matches show the date only;
                // startingAt must be non-null in both branches.
                if (item.isFinished) {
                    holder.event_time.text =
                        TimeZoneHelper.fromUTCtoLocalWithFormat(item.livescore.startingAt!!, "yyyy-MM-dd HH:mm")
                } else {
                    holder.event_time.text =
                        TimeZoneHelper.fromUTCtoLocalWithFormat(item.livescore.startingAt!!, "yyyy-MM-dd")
                }

                // MatchHelper returns a colour resource id, which ContextCompat resolves against
                // the view's context before it is applied.
                val scoreTextColor = ContextCompat
                    .getColor(holder.game_timestamp.context, MatchHelper.getTimeOrScoreTextColor(item))
                holder.game_timestamp.setTextColor(scoreTextColor)
                holder.game_timestamp.text = MatchHelper.getTimeOrScore(item)

                val liveScoreTextColor = ContextCompat
                    .getColor(holder.game_livescore.context, MatchHelper.getStatusTextColor(item))
                holder.game_livescore.setTextColor(liveScoreTextColor)
                holder.game_livescore.text = MatchHelper.getStatus(item)

                // Each of the four icons gets its visibility from MatchHelper using its slot
                // number and the team's red-card count, so no more than four icons per team can
                // show.
                val homeTeamRedCards = item.hometeam.redCards
                holder.hometeam_red_card_1.visibility = MatchHelper.getRedCardVisibility(1, homeTeamRedCards)
                holder.hometeam_red_card_2.visibility = MatchHelper.getRedCardVisibility(2, homeTeamRedCards)
                holder.hometeam_red_card_3.visibility = MatchHelper.getRedCardVisibility(3, homeTeamRedCards)
                holder.hometeam_red_card_4.visibility = MatchHelper.getRedCardVisibility(4, homeTeamRedCards)

                val awayTeamRedCards = item.awayteam.redCards
                holder.awayteam_red_card_1.visibility = MatchHelper.getRedCardVisibility(1, awayTeamRedCards)
                holder.awayteam_red_card_2.visibility = MatchHelper.getRedCardVisibility(2, awayTeamRedCards)
                holder.awayteam_red_card_3.visibility = MatchHelper.getRedCardVisibility(3, awayTeamRedCards)
                holder.awayteam_red_card_4.visibility = MatchHelper.getRedCardVisibility(4, awayTeamRedCards)
            }
            else -> super.onBindViewHolder(holder, position)
        }
    }

    class MyViewHolder(itemView: View, private val matchListener: MatchListener) :
            RecyclerView.ViewHolder(itemView), View.OnClickListener {

        /**
         * Stays null until the first bind, and onClick passes it as it is.
         */
        internal var match: Match? = null
        internal var id: String? = null
        internal var cardView: CardView
        internal var league_name: TextView
        internal var league_flag: ImageView
        internal var event_time: TextView
        internal var game_timestamp: TextView
        internal var hometeam: TextView
        internal var awayteam: TextView
        internal var game_livescore: TextView
        internal var hometeam_red_card_1: ImageView
        internal var hometeam_red_card_2: ImageView
        internal var hometeam_red_card_3: ImageView
        internal var hometeam_red_card_4: ImageView
        internal var awayteam_red_card_1: ImageView
        internal var awayteam_red_card_2: ImageView
        internal var awayteam_red_card_3: ImageView
        internal var awayteam_red_card_4: ImageView
        internal var hometeam_logo: ImageView
        internal var awayteam_logo: ImageView


        /**
         * Forwards the clicked view and the currently bound match to the listener given at
         * construction.
         */
        override fun onClick(v: View) {
            matchListener.onMatchResultClick(v, match)
        }


        /**
         * Every id must exist in list_item_event_match, the layout inflated for
         * VIEW_TYPE_CONTENT_FEED.
         */
        init {
            // The whole row is the click target, not just the card view.
            itemView.setOnClickListener(this)
            cardView = itemView.findViewById(R.id.game_card_view)
            league_name = itemView.findViewById(R.id.league_name)
            league_flag = itemView.findViewById(R.id.league_flag)
            event_time = itemView.findViewById(R.id.event_time)
            game_timestamp = itemView.findViewById(R.id.game_timestamp)
            hometeam = itemView.findViewById(R.id.hometeam)
            awayteam = itemView.findViewById(R.id.awayteam)
            game_livescore = itemView.findViewById(R.id.game_livescore)
            hometeam_red_card_1 = itemView.findViewById(R.id.hometeam_red_card_1)
            hometeam_red_card_2 = itemView.findViewById(R.id.hometeam_red_card_2)
            hometeam_red_card_3 = itemView.findViewById(R.id.hometeam_red_card_3)
            hometeam_red_card_4 = itemView.findViewById(R.id.hometeam_red_card_4)
            awayteam_red_card_1 = itemView.findViewById(R.id.awayteam_red_card_1)
            awayteam_red_card_2 = itemView.findViewById(R.id.awayteam_red_card_2)
            awayteam_red_card_3 = itemView.findViewById(R.id.awayteam_red_card_3)
            awayteam_red_card_4 = itemView.findViewById(R.id.awayteam_red_card_4)
            hometeam_logo = itemView.findViewById(R.id.hometeam_logo)
            awayteam_logo = itemView.findViewById(R.id.awayteam_logo)
        }

        /**
         * Implemented by the context handed to MatchesAdapter, because onCreateViewHolder casts
         * the context to this type.
         */
        interface MatchListener {
            fun onMatchResultClick(view: View, match: Match?)
        }

    }


    companion object {
        private const val LOG_CAT = "MatchesAdapter"
        /**
         * Remote Config keys whose string values are the base URLs for country flags and team
         * logos.
         */
        private const val ASSETS_COUNTRY_IMAGES_URL = "assets_country_images_url_v2"
        private const val ASSETS_TEAM_IMAGES_URL = "assets_team_images_url_v2"
    }
}
