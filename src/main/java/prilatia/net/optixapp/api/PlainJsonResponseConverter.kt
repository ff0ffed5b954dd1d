/*
 * Parses a JSON envelope that has a status object and a response field. It throws
 * VolleyNetworkException when the status code is outside 200..299. Each method reads the body with
 * ResponseBody.string(), which consumes it, so only one convert method can be called on an
 * instance.
 */
package prilatia.net.optixapp.api

import okhttp3.ResponseBody

import org.json.JSONArray
import org.json.JSONObject

import prilatia.net.optixapp.dataModels.exceptions.VolleyNetworkException

class PlainJsonResponseConverter(val response: ResponseBody) {

  fun convert(): JSONObject {
    val responseJsonObject = JSONObject(response.string())

    val statusObject = responseJsonObject.getJSONObject("status")
    // This is read before the status check and may be missing, so an error reply without a
    // response object still throws VolleyNetworkException.
    val responseObject = responseJsonObject.optJSONObject("response")

    val statusCode = statusObject.getInt("code")

    // For example, code 404 throws with the status message and the response's message, or an empty
    // string when either is missing.
    if (statusCode !in 200..299) {
      throw VolleyNetworkException(
          statusCode,
          statusObject.getString("message"),
          responseObject?.optString("message", "") ?: "")
    }

    // A 2xx reply whose response is missing or is not an object throws JSONException here.
    return responseJsonObject.getJSONObject("response")
  }

  fun convertAsArray(): JSONArray {
    val responseJsonObject = JSONObject(response.string())

    val statusObject = responseJsonObject.getJSONObject("status")

    val statusCode = statusObject.getInt("code")

    if (statusCode !in 200..299) {
      val responseObject = responseJsonObject.optJSONObject("response")
      throw VolleyNetworkException(
          statusCode,
          statusObject.getString("message"),
          responseObject?.optString("message", "") ?: "")
    }

    return responseJsonObject.getJSONArray("response")
  }

  /**
   * Returns true on any 2xx status and otherwise throws, so it never returns false.
   */
  fun convertAsBoolean(): Boolean {
    val responseJsonObject = JSONObject(response.string())

    val statusObject = responseJsonObject.getJSONObject("status")

    val statusCode = statusObject.getInt("code")

    if (statusCode !in 200..299) {
      val responseObject = responseJsonObject.optJSONObject("response")
      throw VolleyNetworkException(
          statusCode,
          statusObject.getString("message"),
          responseObject?.optString("message", "") ?: "")
    }

    return true
  }
}
