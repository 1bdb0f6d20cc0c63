/*
 * Holds five odds as the strings sent in the JSON, under property names that copy their keys; any
 * absent key stays null.
 */
package app.jaltevel.football.data.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class PredictionOdds {
    @SerializedName("odd_1")
    @Expose
    var odd_1: String? = null

    @SerializedName("odd_X")
    @Expose
    var odd_X: String? = null

    @SerializedName("odd_2")
    @Expose
    var odd_2: String? = null

    @SerializedName("odd_over")
    @Expose
    var odd_over: String? = null

    @SerializedName("odd_under")
    @Expose
    var odd_under: String? = null
}
