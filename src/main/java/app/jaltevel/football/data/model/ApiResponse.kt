package app.jaltevel.football.data.model

import com.google.gson.annotations.SerializedName

/**
 * Body of both predictions calls; a missing items key leaves null.
 */
class ApiResponse<T> {
    @SerializedName("items")
    var items: ArrayList<T>? = null
}
