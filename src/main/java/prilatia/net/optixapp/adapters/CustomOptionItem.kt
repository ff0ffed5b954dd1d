/*
 * Adds a mutable Property and a highlight flag, off by default, to an OptionItem built with fixed
 * -1 and true.
 */
package prilatia.net.optixapp.adapters

import prilatia.net.optixapp.dataModels.Property

class CustomOptionItem(title: String,
                       subtitle: String,
                       var property: Property,
                       var highlight: Boolean = false)
  : OptionItem(title, subtitle, -1, true)
