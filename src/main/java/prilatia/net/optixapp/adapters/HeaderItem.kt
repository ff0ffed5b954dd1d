package prilatia.net.optixapp.adapters

/**
 * A section header row of a profile options list.
 */
class HeaderItem(val title: String)
