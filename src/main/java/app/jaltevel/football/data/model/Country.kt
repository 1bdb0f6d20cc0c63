package app.jaltevel.football.data.model

import com.google.gson.annotations.SerializedName

/**
 * The logo is a path joined onto the country images base URL, and may be missing.
 */
data class Country(
    @SerializedName("id") val id: Int,
    @SerializedName("name") val name: String,
    @SerializedName("logo") val logo: String?
)
