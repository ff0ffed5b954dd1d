package prilatia.net.optixapp.homepage.model

/**
 * Stands for a group that could not be read (unknown type or bad JSON); it is filtered out before
 * anything is shown.
 */
class InvalidGroup : Group(
    type = Group.TYPE_UNKNOWN,
    title = null,
    description = null,
    linkTarget = null,
    linkText = null,
    pinned = false
)
