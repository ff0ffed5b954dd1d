/*
 * Homepage group of BookingItem entries. It passes the fixed key "bookings" as Group's first
 * argument, and the title, description, link and pinned values unchanged.
 */
package prilatia.net.optixapp.homepage.model.sections

import prilatia.net.optixapp.homepage.model.BookingItem
import prilatia.net.optixapp.homepage.model.Group

class BookingSection(title: String?,
                     description: String?,
                     linkTarget: String?,
                     linkText: String?,
                     pinned: Boolean?,
                     val items: List<BookingItem>) : Group("bookings", title, description, linkTarget, linkText, pinned)
