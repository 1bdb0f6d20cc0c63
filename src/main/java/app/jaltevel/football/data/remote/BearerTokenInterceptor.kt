/*
 * Adds an Authorization header holding the given token with a Bearer prefix to every outgoing
 * request, then passes the rebuilt request on down the chain.
 */
package app.jaltevel.football.data.remote

import java.io.IOException

import okhttp3.Interceptor
import okhttp3.Response

class BearerTokenInterceptor(private val auth_token: String) : Interceptor {

    private val authorizationValue: String
        get() = "Bearer $auth_token"

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        var request = chain.request()
        request = request.newBuilder().addHeader("Authorization", authorizationValue).build()
        return chain.proceed(request)
    }
}
