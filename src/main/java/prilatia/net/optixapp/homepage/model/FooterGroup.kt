package prilatia.net.optixapp.homepage.model

/**
 * Last row of a group list: a fixed footer with no header texts and no items.
 */
class FooterGroup : Group(
    type = "",
    title = "",
    description = "",
    linkTarget = "",
    linkText = "",
    pinned = false
)
