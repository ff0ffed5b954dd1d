/*
 * Timeline entry for a reported issue, built by the deserializer when an item's type is issue.
 */
package prilatia.net.optixapp.user.model

import com.google.gson.annotations.Expose

import prilatia.net.optixapp.dataModels.Image

/**
 * image and wsTitle are nullable and may be absent, while wsId is a plain Int.
 */
class ReportedIssueTimelineItem(title: String, timestamp: Int,
                                @field:Expose
                                val image: Image?,

                                @field:Expose
                                val wsId: Int,
                                @field:Expose
                                val wsTitle: String?) : TimelineItem(title, timestamp)
