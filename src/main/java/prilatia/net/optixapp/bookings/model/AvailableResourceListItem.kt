/*
 * Holds one resource's availability along with whether it is selected and whether it is marked as
 * a favorite.
 */
package prilatia.net.optixapp.bookings.model

data class AvailableResourceListItem(val availability: ResourceAvailability,
                                     var selected: Boolean = false,
                                     var isFavorite: Boolean = false)
