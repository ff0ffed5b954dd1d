/*
 * Builds the rows of a profile list screen from a user's details and parses a JSON "fields" array
 * into ProfileField objects. addUserPropertyItems asks displayField about each profile key, and
 * displayField combines flag checks that add a suffix to the key and look it up in Specialities.
 * Rows are added in a fixed order (headers, phone, city, company, title, skills, bio, LinkedIn) to
 * an untyped list of HeaderItem, OptionItem and MultiOptionItem objects. The companion methods
 * need only a Context, so callers use them without an instance; the constructor only fills
 * profileFields.
 */
package prilatia.net.optixapp.dataModels

import android.content.Context
import org.json.JSONObject
import prilatia.net.optixapp.R
import prilatia.net.optixapp.Specialities
import prilatia.net.optixapp.adapters.HeaderItem
import prilatia.net.optixapp.adapters.MultiOptionItem
import prilatia.net.optixapp.adapters.OptionItem
import prilatia.net.optixapp.utilities.AppUtil

/**
 * The JSON object is read once, in init, and not kept as a property.
 */
class ProfileOptions(jsonObject: JSONObject) {

    // Display Criteria
    companion object {
        const val DISPLAY_PROFILE = "profile."
        /**
         * Each key is a prefix that the flag checks below extend with a suffix, so "profile.phone"
         * is looked up as "profile.phone.is_editable", "profile.phone.is_required" and so on.
         */
        const val DISPLAY_PROFILE_PHONE = "profile.phone"
        const val DISPLAY_PROFILE_CITY = "profile.city"
        const val DISPLAY_PROFILE_COMPANY = "profile.company"
        const val DISPLAY_PROFILE_TITLE = "profile.title"
        const val DISPLAY_PROFILE_SKILLS = "profile.skills"
        const val DISPLAY_PROFILE_BIO = "profile.bio"
        const val DISPLAY_PROFILE_LINKEDIN = "profile.linkedin"
        const val DISPLAY_PROFILE_IMAGE = "profile.image"

        @JvmStatic
        fun isFieldEditable(context: Context, fieldType: String): Boolean {
            // The string template ends the variable name at the dot, so the lookup name is the
            // field key followed by ".is_editable".
            return Specialities.with(context).hasSpeciality("$fieldType.is_editable")
        }

        @JvmStatic
        fun isFieldRequired(context: Context, fieldType: String): Boolean {
            // Only passed on to the row items as a flag; it does not decide whether a row is
            // shown.
            return Specialities.with(context).hasSpeciality("$fieldType.is_required")
        }

        @JvmStatic
        fun displayOnOnboarding(context: Context, fieldType: String): Boolean {
            return Specialities.with(context).hasSpeciality("$fieldType.display_onboarding")
        }

        @JvmStatic
        fun isFieldPublic(context: Context, fieldType: String): Boolean {
            // The display_profile flag is what sorts a field into the public or the non-public
            // list in displayField.
            return Specialities.with(context).hasSpeciality("$fieldType.display_profile")
        }

        /**
         * The isPublic argument chooses whether the display_profile flag must be set or unset, so
         * for a given onboarding mode a field appears in only one of the two lists. Onboarding
         * also requires display_onboarding, and every branch requires is_editable. Example: phone
         * with display_profile and is_editable but not display_onboarding is shown for (true,
         * false), hidden for (true, true) and hidden for both non-public calls.
         */
        @JvmStatic
        fun displayField(context: Context, fieldType: String, isPublic: Boolean, isOnBoarding: Boolean): Boolean {
            // If the field is public
            if (isPublic) {
                // Display if the field is public, shown on onboarding and editable
                return if (isOnBoarding) {
                    isFieldPublic(context, fieldType) && displayOnOnboarding(context,fieldType) && isFieldEditable(context, fieldType)
                } else {
                    // Display if the field is public and editable
                    isFieldPublic(context, fieldType) && isFieldEditable(context, fieldType)
                }
            } else {
                // Same as the public branch, with the display_profile check negated.
                return if (isOnBoarding) {
                    // Display if the field is not public, shown on onboarding and editable
                    !isFieldPublic(context, fieldType) && displayOnOnboarding(context,fieldType) && isFieldEditable(context, fieldType)
                } else {
                    // Display if the field is not public and editable
                    !isFieldPublic(context, fieldType) && isFieldEditable(context, fieldType)
                }
            }
        }

        /**
         * Returns an empty list when userDetail is null; otherwise each row is added only when
         * displayField passes for its key.
         */
        fun addUserPropertyItems(context: Context, userDetail: UserDetail?, highlightRequiredField: Boolean, isPublic: Boolean, isOnBoarding: Boolean): ArrayList<Any> {
            val items = ArrayList<Any>()

            if (userDetail == null) {
                return items
            }



            // Profile Information
            if (displayField(context, DISPLAY_PROFILE_PHONE, isPublic, isOnBoarding) || displayField(context, DISPLAY_PROFILE_CITY, isPublic, isOnBoarding) || displayField(context, DISPLAY_PROFILE_COMPANY, isPublic, isOnBoarding)
                    || displayField(context, DISPLAY_PROFILE_TITLE, isPublic, isOnBoarding) || displayField(context, DISPLAY_PROFILE_SKILLS, isPublic, isOnBoarding)) {
                // One header covers the five fields above; bio and LinkedIn are left out because
                // each adds its own header below.
                items.add(HeaderItem(context.getString(R.string.profile_section_title)))
            }

            // Phone
            if (displayField(context, DISPLAY_PROFILE_PHONE, isPublic, isOnBoarding)) {

                // This is always true here, because displayField only returns true when the field
                // is editable.
                val editable = isFieldEditable(context, DISPLAY_PROFILE_PHONE)
                val required = isFieldRequired(context, DISPLAY_PROFILE_PHONE)

                // When AppUtil.isNull reports the value missing, the row shows a placeholder
                // string, and the last argument is true; rows with a real value pass false.
                if (AppUtil.isNull(userDetail.phone)) {
                    items.add(OptionItem(context.getString(R.string.profileOptionPhone), context.getString(R.string.profileOptionNoPhone), R.drawable.ic_phone, editable, required, highlightRequiredField, true))
                } else {
                    items.add(OptionItem(context.getString(R.string.profileOptionPhone), userDetail.phone, R.drawable.ic_phone, editable, required, highlightRequiredField, false))
                }
            }

            // City
            if (displayField(context, DISPLAY_PROFILE_CITY, isPublic, isOnBoarding)) {

                // Same pattern as phone: flags are read again for the item after displayField has
                // passed.
                val editable = isFieldEditable(context, DISPLAY_PROFILE_CITY)
                val required = isFieldRequired(context, DISPLAY_PROFILE_CITY)

                if (AppUtil.isNull(userDetail.city)) {
                    items.add(OptionItem(context.getString(R.string.profileOptionCity), context.getString(R.string.profileOptionNoCity), R.drawable.ic_city, editable, required, highlightRequiredField, true))
                } else {
                    items.add(OptionItem(context.getString(R.string.profileOptionCity), userDetail.city, R.drawable.ic_city, editable, required, highlightRequiredField, false))
                }
            }

            // Company
            if (displayField(context, DISPLAY_PROFILE_COMPANY, isPublic, isOnBoarding)) {

                // Same pattern as phone, using the company key and resources.
                val editable = isFieldEditable(context, DISPLAY_PROFILE_COMPANY)
                val required = isFieldRequired(context, DISPLAY_PROFILE_COMPANY)

                if (AppUtil.isNull(userDetail.company)) {
                    items.add(OptionItem(context.getString(R.string.profileOptionCompany), context.getString(R.string.profileOptionNoCompany), R.drawable.ic_company, editable, required, highlightRequiredField, true))
                } else {
                    items.add(OptionItem(context.getString(R.string.profileOptionCompany), userDetail.company, R.drawable.ic_company, editable, required, highlightRequiredField, false))
                }
            }

            // Position or Title
            if (displayField(context, DISPLAY_PROFILE_TITLE, isPublic, isOnBoarding)) {

                // The title key is shown under the "position" label and resources.
                val editable = isFieldEditable(context, DISPLAY_PROFILE_TITLE)
                val required = isFieldRequired(context, DISPLAY_PROFILE_TITLE)

                if (AppUtil.isNull(userDetail.title)) {
                    items.add(OptionItem(context.getString(R.string.profileOptionPosition), context.getString(R.string.profileOptionNoPosition), R.drawable.ic_position, editable, required, highlightRequiredField, true))
                } else {
                    items.add(OptionItem(context.getString(R.string.profileOptionPosition), userDetail.title, R.drawable.ic_position, editable, required, highlightRequiredField, false))
                }
            }

            // Skills
            if (displayField(context, DISPLAY_PROFILE_SKILLS, isPublic, isOnBoarding)) {

                val editable = isFieldEditable(context, DISPLAY_PROFILE_SKILLS)
                val required = isFieldRequired(context, DISPLAY_PROFILE_SKILLS)

                // The skills are copied into a new ArrayList, so the item holds its own list
                // rather than the one userDetail returns.
                val skills = ArrayList(userDetail.skillsAsList)
                // Skills become a single multi-value row instead of a placeholder/value pair, so
                // an empty list still produces a row.
                items.add(MultiOptionItem("Skills", skills, R.drawable.ic_skills, editable, required, highlightRequiredField))
            }

            // Profile Information
            if (displayField(context, DISPLAY_PROFILE_BIO, isPublic, isOnBoarding)) {
                val editable = isFieldEditable(context, DISPLAY_PROFILE_BIO)
                val required = isFieldRequired(context, DISPLAY_PROFILE_BIO)

                // The bio header is added inside the bio check, so it only appears together with
                // the bio row.
                items.add(HeaderItem(context.getString(R.string.profileInformationTitle)))

                if (AppUtil.isNull(userDetail.bio)) {
                    items.add(OptionItem(context.getString(R.string.profileOptionDescription), context.getString(R.string.profileOptionNoDescription), R.drawable.ic_bio, editable, required, highlightRequiredField, true))
                } else {
                    items.add(OptionItem(context.getString(R.string.profileOptionDescription), userDetail.bio, R.drawable.ic_bio, editable, required, highlightRequiredField, false))
                }
            }

            // LinkedIn
            if (displayField(context, DISPLAY_PROFILE_LINKEDIN, isPublic, isOnBoarding)) {
                // The social accounts header uses the same condition as the LinkedIn row below, so
                // the header and row appear together.
                items.add(HeaderItem(context.getString(R.string.profileSocialAccountsTitle)))
            }

            // LinkedIn
            if (displayField(context, DISPLAY_PROFILE_LINKEDIN, isPublic, isOnBoarding)) {
                val editable = isFieldEditable(context, DISPLAY_PROFILE_LINKEDIN)
                val required = isFieldRequired(context, DISPLAY_PROFILE_LINKEDIN)

                if (AppUtil.isNull(userDetail.linkedin)) {
                    items.add(OptionItem(context.getString(R.string.profileOptionConnectLinkedIn), context.getString(R.string.profileOptionNoConnectLinkedIn), R.drawable.ic_linkedin, editable, required, highlightRequiredField, true))
                } else {
                    items.add(OptionItem(context.getString(R.string.profileOptionConnectLinkedIn), userDetail.linkedin, R.drawable.ic_linkedin, editable, required, highlightRequiredField, false))
                }
            }

            // Headers and rows share one list, so the consumer tells them apart by type.
            return items
        }
    }


    /**
     * Filled once in init in the order of the JSON array; it stays empty when "fields" is missing.
     */
    val profileFields = ArrayList<ProfileField>()

    init {
        // JSONArray
        val jsonArray = jsonObject.optJSONArray("fields")

        // Fields
        if (jsonArray != null) {
            for (i in 0 until jsonArray.length()) {
                // JSONObject
                val jsonObject = jsonArray.optJSONObject(i)

                // Field
                val profileField = ProfileField(jsonObject)
                profileFields.add(profileField)
            }
        }
    }

}
