/*
 * Gson-exposed model pairing a skill name with a count.
 */
package prilatia.net.optixapp.teams.model

import com.google.gson.annotations.Expose

data class Skill (
    @Expose
    val skill: String,
    @Expose
    val count: Int
)
