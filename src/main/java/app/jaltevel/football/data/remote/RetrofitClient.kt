/*
 * Keeps one Retrofit instance that uses an OkHttp client with a 10 s connect timeout, a 30 s read
 * timeout and the bearer interceptor, whose token comes from remote config.
 */
package app.jaltevel.football.data.remote

import com.google.firebase.remoteconfig.FirebaseRemoteConfig

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object RetrofitClient {

    private val AUTH_TOKEN = "auth_token"

    private var retrofit: Retrofit? = null

    internal fun getClient(baseUrl: String): Retrofit {

        val okClient = OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .addInterceptor(BearerTokenInterceptor(FirebaseRemoteConfig.getInstance().getString(AUTH_TOKEN)))
                .build()

        // Only the first call builds the instance. Later calls return it unchanged, so their
        // baseUrl and the client built above go unused.
        if (retrofit == null) {
            retrofit = Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .client(okClient)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()
        }

        return retrofit!!
    }
}
