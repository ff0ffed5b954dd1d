package prilatia.net.optixapp.homepage.model

/**
 * Base of every item shown inside a homepage or connect group; click listeners receive items as
 * this type.
 */
abstract class GroupItem
