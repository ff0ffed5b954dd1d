/*
 * Gson-exposed model pairing a specialty name with a count.
 */
package prilatia.net.optixapp.teams.model

import com.google.gson.annotations.Expose

data class Specialty(
    @Expose
    val specialty: String,
    @Expose
    val count: Int
) {
}
