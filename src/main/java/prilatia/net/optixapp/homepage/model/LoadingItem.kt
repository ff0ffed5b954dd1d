package prilatia.net.optixapp.homepage.model

/**
 * Placeholder item of a LoadingGroup; it carries no data, the loading row only pulses.
 */
class LoadingItem : GroupItem()
