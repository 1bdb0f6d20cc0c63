/*
 * Groups the type of a prediction with its odds and stats; a nested object whose key is missing
 * stays null.
 */
package app.jaltevel.football.data.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Prediction {
    @SerializedName("type")
    @Expose
    var type: String? = null

    @SerializedName("odds")
    @Expose
    var odds: PredictionOdds? = null

    @SerializedName("stats")
    @Expose
    var stats: PredictionStats? = null
}
