/*
 * Holds the single URL a canvas home page row loads.
 */
package prilatia.net.optixapp.homepage.ui.adapters.canvas

class CanvasSectionItem(val url: String)
