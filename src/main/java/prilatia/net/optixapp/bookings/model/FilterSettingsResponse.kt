/*
 * Gson wrapper that holds the filter settings returned under the filters key.
 */
package prilatia.net.optixapp.bookings.model

import com.google.gson.annotations.Expose

data class FilterSettingsResponse(@Expose val filters: FilterSettings)
