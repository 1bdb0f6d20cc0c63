/*
 * Declares two GET endpoints, for active and for past predictions; each returns a Call whose body
 * Gson decodes into an ApiResponse of Match.
 */
package app.jaltevel.football.data.remote

import app.jaltevel.football.data.model.ApiResponse
import app.jaltevel.football.data.model.Match

import retrofit2.Call
import retrofit2.http.GET

interface KrakenoidService {

    @GET("api/v2/football/predictions")
    fun getActivePredictions(): Call<ApiResponse<Match>>

    @GET("api/v2/football/predictions/history")
    fun getHistoryPredictions(): Call<ApiResponse<Match>>
}
