package prilatia.net.optixapp.utilities.rx

import io.reactivex.Single
import okhttp3.ResponseBody
import org.json.JSONObject

/*
 * RxExtensions.kt converters in the form where the Single is passed as the first argument; in
 * their own file because each compiles to the same JVM method as its extension twin.
 */

fun convertToJson(single: Single<ResponseBody>): Single<JSONObject> = single.convertToJson()

fun convertToBoolean(single: Single<ResponseBody>): Single<Boolean> = single.convertToBoolean()
