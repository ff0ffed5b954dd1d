/*
 * Wraps a single ResourceAvailability as a GroupItem, marking it for Gson serialization with
 * @Expose.
 */
package prilatia.net.optixapp.homepage.model

import com.google.gson.annotations.Expose
import prilatia.net.optixapp.bookings.model.ResourceAvailability

class WorkspaceItem(@Expose val workspace: ResourceAvailability) : GroupItem()
