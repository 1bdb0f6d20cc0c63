/*
 * Describes one side of a match as Gson reads it, with its red cards, recent goal averages and
 * past game descriptions.
 */
package app.jaltevel.football.data.model

import com.google.gson.annotations.SerializedName

data class Team(
    @SerializedName("id") val id: Int,
    @SerializedName("name") val name: String,
    @SerializedName("logo") val logo: String,
    @SerializedName("red_cards") val redCards: Int,
    @SerializedName("goals_for_avg_last_games") val goalsForAvgLastGames: Float,
    @SerializedName("goals_against_avg_last_games") val goalsAgainstAvgLastGames: Float,
    @SerializedName("history_games_desc") val historyGamesDesc: List<String>
)
