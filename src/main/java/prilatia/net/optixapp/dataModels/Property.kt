/*
 * Models one configurable property that Gson fills from its @Expose fields, with the JSON key
 * "validation" mapped to validations, and that Android passes between components as a Parcelable.
 * Its options, stored values, validations and permissions drive the form helpers. Option values
 * map to ids, stored values map to option indexes or a parsed date, the type string picks an input
 * type and line mode, and permissions decide whether the property is shown. createCustomOptionItem
 * merges the label, a required marker, stored or pending values and the placeholder into one row.
 * The Parcel constructor must read fields in exactly the order writeToParcel writes them.
 */
package prilatia.net.optixapp.dataModels

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import android.text.InputType

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

import prilatia.net.optixapp.adapters.CustomOptionItem
import prilatia.net.optixapp.onboarding.onBoardingUserDetails.UserDetailsOnboardingViewModel
import prilatia.net.optixapp.utilities.AppUtil

class Property (

        @Expose
        val propertyId: Int,

        @Expose
        val propertyGroupId: Int,

        @Expose
        val reference_type: String,

        @Expose
        val label: String,

        @Expose
        val description: String,

        @Expose
        val placeholder: String,

        @Expose
        val type: String,

        @Expose
        val isPublic: Boolean,

        @Expose
        val displayOnboarding: Int,

        @Expose
        val order: Int,

        @Expose
        val optionCount: Int,

        @Expose
        val options: List<Option> = emptyList(),

        @Expose
        val rules: List<Rule> = emptyList(),

        @Expose
        val values: List<Value> = emptyList(),

        @Expose
        @SerializedName("validation")
        val validations: List<Validation>,

        @Expose
        val permissions: List<Permission>

) : Parcelable {

    companion object {

        /**
         * Expected values of type. Only tel, textarea, number and email get their own branch in
         * getTextInputType, so select, multiple, date and text fall to the default capitalized
         * text input.
         */
        const val PROPERTY_TYPE_SELECT = "select"
        const val PROPERTY_TYPE_MULTIPLE = "multiple"
        const val PROPERTY_TYPE_NUMBER = "number"
        const val PROPERTY_TYPE_DATE = "date"
        const val PROPERTY_TYPE_EMAIL = "email"
        const val PROPERTY_TYPE_TEL = "tel"
        const val PROPERTY_TYPE_TEXT_AREA = "textarea"
        const val PROPERTY_TYPE_TEXT = "text"

        @JvmField
        val CREATOR: Parcelable.Creator<Property> = object : Parcelable.Creator<Property> {
            override fun createFromParcel(source: Parcel): Property = Property(source)
            override fun newArray(size: Int): Array<Property?> = arrayOfNulls(size)
        }
    }

    /**
     * Reads fields in the same order writeToParcel writes them, so reordering either side shifts
     * every later field. isPublic comes back from a byte, where any nonzero value means true.
     */
    constructor(source: Parcel) : this(
            source.readInt(),
            source.readInt(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString(),
            0 != source.readByte().toInt(),
            source.readInt(),
            source.readInt(),
            source.readInt(),
            source.createTypedArrayList(Option.CREATOR),
            source.createTypedArrayList(Rule.CREATOR),
            source.createTypedArrayList(Value.CREATOR),
            source.createTypedArrayList(Validation.CREATOR),
            source.createTypedArrayList(Permission.CREATOR)
    )

    override fun describeContents() = 0

    /**
     * Returns the propertyOptionId of each option whose value equals some selected string, ordered
     * by options and not by selectedValues. For example, options (a→1, b→2) with selected [b, a]
     * give [1, 2]. A duplicated selected string adds its id twice, and unmatched strings are
     * ignored.
     */
    fun getOptionIds (selectedValues: ArrayList<String>): ArrayList<Int> {
        var selectedIds = ArrayList<Int>()
        for (option in options) {
            for (selectedvalue in selectedValues) {
                if (selectedvalue == option.value) {
                    selectedIds.add(option.propertyOptionId)
                }
            }
        }
        return selectedIds
    }

    /**
     * Collects option values in list order, so index i here lines up with the indexes returned by
     * getSelectedValueIndex(es).
     */
    fun getOptionList () : ArrayList<String> {
        var list: ArrayList<String> = ArrayList()
        for (option in options) {
            list.add(option.value)
        }
        return list
    }

    /**
     * True only when at least one value exists and none of them holds an empty string.
     */
    fun isValueSet() : Boolean {
        if (values.isEmpty()) {
            return false
        } else {
            return values.all { value -> value.value.isNotEmpty()}
        }
    }


    /**
     * Looks only at the first value and returns the position in options of the option it
     * references. With option ids [5, 7, 9] and a first value id of 7, it returns 1. It returns -1
     * when there are no values or no option matches.
     */
    fun getSelectedValueIndex() : Int {
        if (values.isEmpty()) {
            return -1
        } else {
            for ((index, option) in options.withIndex()){
                if (option.propertyOptionId == values[0].propertyOptionId){
                    return index
                }
            }
            return -1
        }
    }

    /**
     * Collects the indexes of options referenced by any value, ordered by option position. An
     * option referenced by two values appears twice. The list is empty when values is empty.
     */
    fun getSelectedValueIndexes() : ArrayList<Int> {
        var indexes : ArrayList<Int> = ArrayList()
        if (values.isEmpty()) {
            return indexes
        } else {
            for ((index, option) in options.withIndex()){
                for (value in values) {
                    if (option.propertyOptionId == value.propertyOptionId){
                        indexes.add(index)
                    }
                }
            }
            return indexes
        }
    }

    /**
     * Parses the first value with the pattern yyyy-MM-dd into the calendar obtained from AppUtil.
     * If values is empty or parsing throws, that calendar is returned unmodified. A fixed locale
     * keeps the parse from depending on the device locale.
     */
    fun getSelectedDate(context: Context): Calendar {
        val calendar = AppUtil.getCalendarInstance(context)
        if (values.isEmpty()) {
            return calendar
        } else {
            try {
               val format: SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH)
                // Since values is non-empty here, the empty-string fallback should not trigger;
                // any unparsable text makes parse throw, and the catch returns the untouched
                // calendar.
                val date = values.firstOrNull()?.value ?: ""
                calendar.time = format.parse(date)
                return  calendar
            } catch (ex: Exception){
                return calendar
            }
        }
    }

    /**
     * Required only when some validation has key "required" and the exact string value "true", so
     * "TRUE" or "1" count as not required.
     */
    fun isRequired(): Boolean {
        for (validation in validations) {
            if (validation.key == Validation.VALIDATION_PROPERTY_REQUIRED &&
                    validation.value == "true") {
                return true
            }
        }
        return false
    }

    /**
     * Builds the display row for this property. Stored values are joined with ", ", and " *" is
     * appended to the label when the property is required.
     */
    fun createCustomOptionItem(tempValueArray : ArrayList<UserDetailsOnboardingViewModel.ModifiedCustomProperty> = ArrayList(),
                               highlightRequiredField : Boolean = false): CustomOptionItem {
        var itemLabel = label
        if (isRequired()) {
            itemLabel += " *"
        }
        var itemValue = ""
        for (value in values) {
            if (itemValue.isNotEmpty()) {
                itemValue += ", "
            }
            itemValue += value.value
        }

        // A pending entry for the same propertyId replaces the stored text entirely. If several
        // entries match, the last one wins.
        for (tempValue in tempValueArray) {
            if (tempValue.property.propertyId == propertyId) {
                itemValue = ""
                for (value in tempValue.values) {
                    if (itemValue.isNotEmpty()){
                        itemValue += ", "
                    }
                    itemValue += value
                }
            }
        }

        // When there is nothing to show and highlightRequiredField is set, a required property
        // gets the placeholder plus the extra true flag. Otherwise the placeholder simply becomes
        // the shown value.
        if (itemValue.isEmpty()) {
            if (highlightRequiredField && isRequired()) {
                return CustomOptionItem(itemLabel, placeholder, this, true)
            }
            itemValue = placeholder
        }

        return CustomOptionItem(itemLabel, itemValue, this)
    }

    /**
     * Maps type to Android InputType flags. Email combines the text class with the email
     * variation. Anything unmatched gets a text class with sentence capitalization.
     */
    fun getTextInputType() : Int {
        return when (type) {
            PROPERTY_TYPE_TEL -> InputType.TYPE_CLASS_PHONE
            PROPERTY_TYPE_TEXT_AREA -> InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_MULTI_LINE or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
            PROPERTY_TYPE_NUMBER -> InputType.TYPE_CLASS_NUMBER
            PROPERTY_TYPE_EMAIL -> InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
            else -> InputType.TYPE_TEXT_FLAG_CAP_SENTENCES or InputType.TYPE_CLASS_TEXT
        }
    }

    /**
     * Only textarea disables single-line mode, consistent with the multi-line flag it gets in
     * getTextInputType.
     */
    fun getSingleLineMode() : Boolean {
        return when (type) {
            PROPERTY_TYPE_TEXT_AREA -> false
            else -> true
        }
    }

    /**
     * The first permission with referenceType "venues_members" and isAllowed 1 decides the result.
     * During onboarding it also requires displayOnboarding to equal 1. With no such permission, or
     * with no permissions at all, the property is hidden.
     */
    fun showMemberProperty(isOnboarding : Boolean) : Boolean {
        if (permissions.isNotEmpty()) {
            for (permission in permissions) {
                if (permission.referenceType == "venues_members") {
                    if (permission.isAllowed == 1) {
                        return if (isOnboarding) {
                            displayOnboarding()
                        } else {
                            true
                        }
                    }
                }
            }
        }
        return false
    }

    /**
     * Treats only the value 1 as true; any other integer hides the property during onboarding.
     */
    fun displayOnboarding() : Boolean{
        return displayOnboarding == 1
    }

    /**
     * The write order must match the Parcel constructor. The Boolean is encoded as the byte 1 or
     * 0.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeInt(propertyId)
        writeInt(propertyGroupId)
        writeString(reference_type)
        writeString(label)
        writeString(description)
        writeString(placeholder)
        writeString(type)
        writeByte((if (isPublic) 1 else 0).toByte())
        writeInt(displayOnboarding)
        writeInt(order)
        writeInt(optionCount)
        writeTypedList(options)
        writeTypedList(rules)
        writeTypedList(values)
        writeTypedList(validations)
        writeTypedList(permissions)
    }
}
