/*
 * Finds canvases by client id and identification, turns JSON text into a CanvasCommand inside a
 * Single, and fills URL templates with a token, a location id and context values.
 */
package prilatia.net.optixapp.canvas.data

import android.net.Uri
import io.reactivex.Single
import java.net.URLEncoder
import org.json.JSONObject
import prilatia.net.optixapp.CanvasInfoQuery
import prilatia.net.optixapp.utilities.Optional

fun List<CanvasInfoQuery.AppCanvase>.findAppCanvas(linkUrl: String, linkParser: (String) -> Pair<String, String>?): CanvasInfoQuery.AppCanvase? {
    // Returns null when the parser gives no pair; otherwise the canvas must match both parts.
    val (androidClientId, identification) = linkParser(linkUrl) ?: return null
    return findAppCanvas(androidClientId, identification)
}

fun List<CanvasInfoQuery.AppCanvase>.findAppCanvas(clientId: String, identification: String): CanvasInfoQuery.AppCanvase? {
    return find {
        (it.app().client_id() == clientId)
                && (it.identification() == identification)
    }
}

/**
 * Reads the client_id and identification query parameters from the string parsed as a URI.
 */
fun String.androidClientIdAndIdentificationParser(): Pair<String, String>? {
    val uri = Uri.parse(this)
    return uri?.let {
        Pair(
                it.getQueryParameter("client_id"),
                it.getQueryParameter("identification")
        )
    }
}

fun JSONObject.toCanvasCommand(): CanvasCommand {
    val payload = optJSONObject("payload")
    // optString returns an empty string for a missing key instead of throwing.
    val commandName = optString("command")
    val clientId = payload.optString("client_id")
    val identifier = payload.optString("identifier")
    // A missing context becomes an empty object, so the command's context is never null.
    val context = payload.optJSONObject("context") ?: JSONObject()
    return CanvasCommand(commandName, clientId, identifier, context)
}

/**
 * Exceptions thrown in the map steps, such as JSONException from malformed text, reach subscribers
 * as error signals.
 */
fun parseCommand(json: String?): Single<CanvasCommand>? {
    return Single.just(Optional.of(json))
            .map { it.getOrThrow() }
            .map { JSONObject(it) }
            .map { it.toCanvasCommand() }
}

/**
 * Fills `{key}` placeholders in the URL with the URL-encoded context values;
 * values without a placeholder are appended to the query string.
 */
fun String.appendUri(token: String, locationId: Int, contextJson: JSONObject = JSONObject()): String {
    var base = this
    var query = ""
    var fragment = ""
    // Everything after the first '?' becomes the query, and any later '?' characters are rejoined
    // into it.
    base.split("?")
            .toMutableList()
            .apply {
                if (size > 1) {
                    base = this[0]
                    removeAt(0)
                    query = joinToString("?")
                }
            }
    base.split("#")
            .toMutableList()
            .apply {
                if (size > 1) {
                    base = this[0]
                    removeAt(0)
                    fragment = joinToString("#")
                }
            }
    // When '#' follows '?', the fragment is split off the query instead of the base.
    if (fragment.isEmpty()) {
        query.split("#")
                .toMutableList()
                .apply {
                    if (size > 1) {
                        query = this[0]
                        removeAt(0)
                        fragment = joinToString("#")
                    }
                }
    }
    // accumulate changes the caller's object, and a token or location_id key that already exists
    // becomes an array of both values.
    contextJson.accumulate("token", token)
    contextJson.accumulate("location_id", locationId)
    // URLEncoder uses form encoding, so a space becomes '+' in every replacement.
    contextJson.keys().forEach { key ->
        val value = contextJson.getString(key)
        val enc = URLEncoder.encode(value, "UTF-8")
        var working = false
        if (base.contains("{$key}")) {
            base = base.replace("{$key}", enc)
            working = true
        }
        if (query.contains("{$key}")) {
            query = query.replace("{$key}", enc)
            working = true
        }
        if (fragment.contains("{$key}")) {
            fragment = fragment.replace("{$key}", enc)
            working = true
        }
        // Only keys with no placeholder anywhere are appended as key=value pairs.
        if (!working) {
            query = if (query.isEmpty()) "$key=$enc"
            else "$query&$key=$enc"
        }
    }
    // The URL is rebuilt as base?query#fragment, leaving out any empty part.
    if (query.isNotEmpty()) {
        base = "$base?$query"
    }
    if (fragment.isNotEmpty()) {
        base = "$base#$fragment"
    }
    return base
}
