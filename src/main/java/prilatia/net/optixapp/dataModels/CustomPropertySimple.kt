/*
 * A plain Gson model of a labeled list of simple properties, with no Parcelable support.
 */
package prilatia.net.optixapp.dataModels

import com.google.gson.annotations.Expose

class CustomPropertySimple(
        @Expose val label: String,
        @Expose val properties: List<PropertySimple>
)
