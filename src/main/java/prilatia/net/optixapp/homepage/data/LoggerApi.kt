/*
 * Retrofit endpoint that POSTs a map as form-encoded fields to logger/ and returns the raw HTTP
 * response.
 */
package prilatia.net.optixapp.homepage.data

import io.reactivex.Single

import okhttp3.ResponseBody

import retrofit2.Response
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

internal interface LoggerApi {
    @FormUrlEncoded
    @POST("logger/")
    fun log(@FieldMap params: Map<String, Any>): Single<Response<ResponseBody>>
}
