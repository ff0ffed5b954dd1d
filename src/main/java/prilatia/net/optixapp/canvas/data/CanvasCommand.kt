/*
 * One parsed command with its name, target client id, identifier and JSON context.
 */
package prilatia.net.optixapp.canvas.data

import org.json.JSONObject

data class CanvasCommand(
        val command: String,
        val clientId: String,
        val identifier: String,
        val context: JSONObject
)
