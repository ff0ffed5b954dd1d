/*
 * Adds the current access token from AuthManager as an access_token header to each request before
 * it continues down the OkHttp chain.
 */
package prilatia.net.optixapp.api

import okhttp3.Interceptor
import okhttp3.Response

import prilatia.net.optixapp.user.AuthManager

class ApolloAccessTokenInterceptor(private val authManager: AuthManager) : Interceptor {
  override fun intercept(chain: Interceptor.Chain): Response {
    val apolloRequest = chain.request().newBuilder()
        .addHeader("access_token", authManager.accessToken())
        .build()
    return chain.proceed(apolloRequest)
  }
}
