/*
 * Gson model of the same status-plus-response envelope, with the payload type given by T.
 */
package prilatia.net.optixapp.api

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class RetrofitResponse<T : Any>(
    @SerializedName("status")
    @Expose
    val status: ResponseStatus,

    @SerializedName("response")
    @Expose
    val response: T) {
  data class ResponseStatus(
      @Expose
      val code: Int,
      @Expose
      val message: String) {

    /**
     * Stricter than the 200..299 range in PlainJsonResponseConverter: code 201 with message "OK"
     * returns false.
     */
    fun isSuccess(): Boolean = code == 200 && "OK" == message
  }
}
