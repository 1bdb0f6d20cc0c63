/*
 * Holds the live score of a match as Gson reads it, each field filled from the JSON key named in
 * its annotation.
 */
package app.jaltevel.football.data.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Livescore {
    @SerializedName("minute")
    @Expose
    var minute: Int? = null

    @SerializedName("status")
    @Expose
    var status: String? = null

    @SerializedName("ht_score")
    @Expose
    var htScore: String? = null

    @SerializedName("ft_score")
    @Expose
    var ftScore: String? = null

    @SerializedName("et_score")
    @Expose
    var etScore: String? = null

    @SerializedName("value")
    @Expose
    var value: String? = null

    @SerializedName("starting_at")
    @Expose
    var startingAt: String? = null

    /**
     * Gson builds this class through its no-arg constructor, so a missing key leaves this at 0 and
     * every string field at null.
     */
    @SerializedName("starting_at_timestamp")
    @Expose
    var startingAtTimestamp: Int = 0
}
