/*
 * Pairs a screen's chosen title with a fallback name, which is used when the title is empty.
 */
package prilatia.net.optixapp.utilities.analytics

data class Screen constructor(val title: String, val fallback: String = "")
