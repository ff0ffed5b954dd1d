package prilatia.net.optixapp.user.model

/**
 * Placeholder for a timeline entry that could not be decoded; it has no title and a zero
 * timestamp, and the timeline drops it.
 */
class EmptyTimelineKotlin : TimelineItem("", 0)
