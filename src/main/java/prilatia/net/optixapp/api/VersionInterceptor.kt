/*
 * Adds an X-App-Version header with the platform and the app version name to every request.
 */
package prilatia.net.optixapp.api

import java.util.regex.Pattern

import okhttp3.Interceptor
import okhttp3.Response

class VersionInterceptor : Interceptor {

  private val version = "Android ${getVersionName()}"

  override fun intercept(chain: Interceptor.Chain): Response {
    val apolloRequest = chain.request().newBuilder()
        .addHeader("X-App-Version", version)
        .build()
    return chain.proceed(apolloRequest)
  }

  private fun getVersionName(): String {
    // Keeps everything before the first "(" and then trims it, so "5.8.5 (94)" gives "5.8.5" and
    // the header reads "Android 5.8.5".
    val regexp = Pattern.compile("^[^(]*")
    val versionNameFull = "5.8.5 (94)"
    val matcher = regexp.matcher(versionNameFull)
    if (matcher.find())
      return matcher.group().trim { it <= ' ' }

    return ""
  }
}
