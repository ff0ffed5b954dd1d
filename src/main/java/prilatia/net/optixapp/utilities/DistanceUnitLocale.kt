/*
 * Chooses imperial or metric distance units from a locale's country and converts between miles,
 * kilometres, feet and meters. Only US, MM and LR map to imperial, and every other country code is
 * metric.
 */
package prilatia.net.optixapp.utilities

import java.util.Locale

class DistanceUnitLocale (private val systemLocale: Locale) {

    companion object {
        const val LOCALE_IMPERIAL : Byte = 1
        const val LOCALE_METRIC : Byte = 0
        const val MILE_IN_KM : Float = 0.621f
        const val FEET_IN_MILE : Float = 5280.0f
        const val FEET_IN_METER : Float = 3.28f
        const val KM_IN_MILE : Float = 1.609f

        fun getDefault()  =  DistanceUnitLocale(Locale.getDefault())

    }

    val unitLocale: Byte
        get() {
            return when (systemLocale.country) {
                "US",
                "MM",
                "LR"-> LOCALE_IMPERIAL
                else -> LOCALE_METRIC
            }
        }

    fun metersToFeet(meters: Float) = meters * FEET_IN_METER

    /**
     * Multiplies by MILE_IN_KM, so 10 km gives 6.21.
     */
    fun kmToMile(km: Float) = km * MILE_IN_KM

    fun feetToMiles(feet: Float) = feet / FEET_IN_MILE

    fun mileToKm(mile: Float) = mile * KM_IN_MILE

}
