/*
 * Describes one match, which Gson fills by reading the nested country, league, team, live score
 * and prediction objects under their keys.
 */
package app.jaltevel.football.data.model

import com.google.gson.annotations.SerializedName

data class Match(
    @SerializedName("match_id") val matchId: Int,
    @SerializedName("is_started") val isStarted: Boolean,
    @SerializedName("is_finished") val isFinished: Boolean,
    @SerializedName("in_play") val inPlay: Boolean,
    @SerializedName("country") val country: Country,
    @SerializedName("league") val league: League,
    @SerializedName("hometeam") val hometeam: Team,
    @SerializedName("awayteam") val awayteam: Team,
    @SerializedName("livescore") val livescore: Livescore,
    @SerializedName("prediction") val prediction: Prediction?,
)
