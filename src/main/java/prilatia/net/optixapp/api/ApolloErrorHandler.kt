/*
 * Turns the errors in an Apollo GraphQL response into a single IOException with a localized
 * message, or null when there are no errors.
 */
package prilatia.net.optixapp.api

import android.content.Context

import com.apollographql.apollo.api.Response

import java.io.IOException

import prilatia.net.optixapp.R

fun Response<*>.errorOrNull(context: Context): Exception? =
    errors()
        .firstOrNull()
        ?.let {
          // Only the first error is used. A missing or non-String category falls to the
          // unexpected-error message, and validation, internal and schema share one message.
          when (it.customAttributes()["category"] as? String) {
            "authentication" -> IOException(context.getString(R.string.session_expired_error_message))
            "user" -> IOException(context.getString(R.string.processing_problem_error_message))
            "authorization" -> IOException(context.getString(R.string.not_available_error_message))
            "validation", "internal", "schema" -> IOException(context.getString(R.string.request_problems_error_message))
            "graphql" -> IOException(context.getString(R.string.send_request_error_message))
            else -> IOException(context.getString(R.string.unexpected_error_message))
          }
        }
