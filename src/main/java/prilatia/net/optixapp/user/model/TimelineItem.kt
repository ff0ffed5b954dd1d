package prilatia.net.optixapp.user.model

import com.google.gson.annotations.Expose

/**
 * Base timeline item
 */

open class TimelineItem(@field:Expose
                        val title: String, @field:Expose
                        val timestamp: Int)
