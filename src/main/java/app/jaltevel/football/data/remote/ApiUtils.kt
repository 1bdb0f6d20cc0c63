/*
 * Builds the prediction service anew on each read of krakenoidService, with its base URL taken
 * from remote config.
 */
package app.jaltevel.football.data.remote

import com.google.firebase.remoteconfig.FirebaseRemoteConfig

object ApiUtils {
    private const val API_URL = "api_url_new"

    val krakenoidService: KrakenoidService
        get() = RetrofitClient
                .getClient(FirebaseRemoteConfig.getInstance().getString(API_URL))
                .create(KrakenoidService::class.java)
}
