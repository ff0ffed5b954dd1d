/*
 * Holds one plan as read from JSON through Gson's exposed and renamed fields, and can be passed
 * between Android components as a Parcelable. Raw private fields such as credit, unit, status and
 * visibility are turned into typed values by computed getters each time they are read. Usage
 * figures come from the nested usage object, falling back to zero when it is absent. The nested
 * Builder, reached only through create or its lambda constructor, builds a plan with the given
 * fields and zero or empty values for the rest.
 */
package prilatia.net.optixapp.plans.model

import android.annotation.SuppressLint
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

@SuppressLint("ParcelCreator")
@Parcelize
data class PlanKotlin(
    @Expose val planId: Int,
    @Expose val name: String,
    @Expose val description: String,
    @Expose val locationId: Int,
    @Expose @SerializedName("credit") private val _credit: String?,
    @Expose @SerializedName("unit") private val _unit: String?,
    @Expose val parentId: Int,
    @Expose val workspaceType: String?,
    @Expose val wsId: Int,
    @Expose val wsTypeId: Int,
    @Expose val mpId: Int,
    @Expose val opId: Int,
    @Expose val orgId: Int,
    @Expose @SerializedName("start_timestamp") val effectiveDate: Int,
    @Expose @SerializedName("end_timestamp") val expiryDate: Int,
    @Expose val period: String,
    @Expose val discount: Int,
    @Expose val memberDiscount: Int,
    @Expose val planPrice: Double,
    @Expose val price: Double,
    @Expose val total: Double,
    @Expose @SerializedName("status") private val _status: Int,
    @Expose @SerializedName("private") private val _visibility: Int,
    @Expose val individualUsage: Int,
    @Expose val usage: UsageKotlin? = null,
    @Expose val access: List<AccessKotlin> = listOf(),
    @Expose val subscribers: List<SubscriberKotlin> = listOf(),
    @Expose val setupFee: String? = null,
    @Expose val deposit: String? = null,
    @Expose val terms: String? = null,
    @Expose val restrictions: String? = null
) : Parcelable {
    /**
     * An unlimited credit gives NO_VALUE; otherwise the text is parsed, so "12.5" gives 12.5f,
     * while null or a non-numeric string such as "abc" gives 0.0f instead of throwing.
     */
    val credit: Float
        get() = if (hasUnlimitedCredit())
            NO_VALUE
        else
            try {
                _credit?.toFloat() ?: 0.0f
            } catch (e: NumberFormatException) {
                0.0f
            }

    /**
     * Only the exact lowercase strings map to HOUR or DAY; null, empty or any other text is
     * treated as MONEY.
     */
    val unit: CreditUnit
        get() = when (_unit) {
            "hours" -> CreditUnit.HOUR
            "days" -> CreditUnit.DAY
            else -> CreditUnit.MONEY
        }

    /**
     * Codes 1 to 3 map to known states; zero, negative or any other code becomes UNKNOWN.
     */
    val status: Status
        get() = when (_status) {
            1 -> Status.ACCEPTED
            2 -> Status.PENDING
            3 -> Status.DECLINED
            else -> Status.UNKNOWN
        }

    /**
     * Only the value 1 marks a plan private; every other value, including 0, is public.
     */
    val visibility: Visibility
        get() = if (_visibility == 1)
            Visibility.PRIVATE
        else
            Visibility.PUBLIC

    /**
     * opId is tested first, so a plan with both opId and mpId positive is ORGANIZATION; both zero
     * or negative gives NO_PLAN.
     */
    val type
        get() = if (opId > 0)
            Type.ORGANIZATION
        else if (mpId > 0)
            Type.MEMBER
        else
            Type.NO_PLAN

    val creditUsed: Double
        get() = usage?.used ?: 0.0

    val creditRemaining: Double
        get() = usage?.remaining ?: 0.0

    /**
     * True, if credit is unlimited
     * @return True, if credit is unlimited, otherwise False.
     */
    fun hasUnlimitedCredit() = _credit?.lowercase() == "unlimited"

    /**
     * True, if plan applies to all workspaces
     * @return True, if plan applies to all workspaces, otherwise False.
     */
    fun isForAllSpaces() = wsId < 0 && wsTypeId < 0

    enum class CreditUnit { DAY, HOUR, MONEY }

    enum class Status { ACCEPTED, PENDING, DECLINED, UNKNOWN }

    /**
     * Each constant carries a lowercase string that differs from its name.
     */
    enum class Type(val type: String) {
        NO_PLAN(""), ORGANIZATION("organization"), MEMBER("member");

        companion object {
            /**
             * Matches the enum constant's name, so "MEMBER" gives MEMBER, and null or any
             * unmatched text gives NO_PLAN.
             */
            fun from(value: String?) =
                Type.values().firstOrNull { it.name == value } ?: NO_PLAN

            /**
             * Returns the constant's name, so a null argument yields "NO_PLAN".
             */
            fun to(value: Type?): String =
                Type.values().firstOrNull { it == value }?.name ?: NO_PLAN.name
        }
    }

    enum class Visibility { PRIVATE, PUBLIC }

    /**
     * Creates new Plan
     */
    class Builder private constructor() {
        var locationId = 0
        var planId = 0
        var status = 0
        var visibility = 0
        var name = ""
        var description = ""
        var credit: String? = ""
        var unit: String? = ""

        constructor(init: Builder.() -> Unit) : this() {
            init()
        }

        /**
         * Each of these setters stores the lambda's result and returns the same Builder, so calls
         * can be chained.
         */
        fun credit(init: Builder.() -> String?) = apply { credit = init() }

        fun unit(init: Builder.() -> String?) = apply { unit = init() }

        fun status(init: Builder.() -> Int) = apply { status = init() }

        fun visibility(init: Builder.() -> Int) = apply { visibility = init() }

        /**
         * Fields without a Builder property are filled with 0, 0.0 or empty strings, and usage,
         * access, subscribers and the optional strings keep their declared defaults.
         */
        fun build() =
            PlanKotlin(planId = planId, name = name, description = description, locationId = locationId,
                _credit = credit, _unit = unit, parentId = 0, workspaceType = "", wsId = 0, wsTypeId = 0, mpId = 0, opId = 0,
                orgId = 0, effectiveDate = 0, expiryDate = 0, period = "", discount = 0, memberDiscount = 0, planPrice = 0.0,
                price = 0.0, total = 0.0, _status = status, _visibility = visibility, individualUsage = 0
            )
    }

    companion object {
        fun create(init: Builder.() -> Unit) = Builder(init).build()

        /**
         * Sentinel returned by the credit getter when credit is unlimited.
         */
        const val NO_VALUE = -1.0f
    }
}
