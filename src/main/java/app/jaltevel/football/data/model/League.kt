/*
 * Gson maps the JSON keys id and name onto a league.
 */
package app.jaltevel.football.data.model

import com.google.gson.annotations.SerializedName

data class League(
    @SerializedName("id") val id: Int,
    @SerializedName("name") val name: String
)
