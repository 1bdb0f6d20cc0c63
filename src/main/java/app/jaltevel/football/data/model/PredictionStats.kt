/*
 * Holds five float statistics with the same key suffixes as PredictionOdds, each null when its key
 * is missing.
 */
package app.jaltevel.football.data.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class PredictionStats {
    @SerializedName("stat_1")
    @Expose
    var stat_1: Float? = null

    @SerializedName("stat_X")
    @Expose
    var stat_X: Float? = null

    @SerializedName("stat_2")
    @Expose
    var stat_2: Float? = null

    @SerializedName("stat_over")
    @Expose
    var stat_over: Float? = null

    @SerializedName("stat_under")
    @Expose
    var stat_under: Float? = null
}
