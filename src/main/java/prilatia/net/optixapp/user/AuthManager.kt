/*
 * Rebuilds the signed-in user from SharedPreferences keys prefixed "auth_", and reads or writes a
 * few of those keys directly. authUser returns a User only when both a positive user id and an
 * access token are stored, and isLoggedIn depends on those same two keys through it. The class
 * writes only the member id; it only reads every other key.
 */
package prilatia.net.optixapp.user

import android.content.SharedPreferences

import androidx.core.content.edit

import prilatia.net.optixapp.dataModels.User

class AuthManager(private val prefs: SharedPreferences) {

    fun authUser(): User? {
        val userId = prefs.getInt("auth_userId", -1)
        val accessToken = prefs.getString("auth_accessToken", null)
        // The id defaults to -1 and the token to null, so a missing id, an id of 0 or a missing
        // token gives null.
        if (userId > 0 && accessToken != null) {
            val authUser = User(userId)
            authUser.firstname = prefs.getString("auth_firstname", "")
            authUser.lastname = prefs.getString("auth_lastname", "")
            authUser.email = prefs.getString("auth_email", "")
            authUser.typeId = prefs.getString("auth_typeId", "")
            authUser.title = prefs.getString("auth_title", "")
            authUser.city = prefs.getString("auth_city", "")
            authUser.imagePath = prefs.getString("auth_imagePath", "")
            authUser.imageLgPath = prefs.getString("auth_imageLgPath", "")
            authUser.imageXLgPath = prefs.getString("auth_imageXLgPath", "")
            authUser.phone = prefs.getString("auth_phone", "")
            authUser.company = prefs.getString("auth_company", "")
            // A missing member id or status reads as -1, and a missing anonymity flag reads as
            // false.
            authUser.memberId = prefs.getInt("auth_memberId", -1)
            authUser.memberAnonymity = prefs.getBoolean("auth_anonymity", false)
            authUser.status = prefs.getInt("auth_status", -1)
            return authUser
        }
        return null
    }

    /**
     * Each read builds a whole User just to test it for null.
     */
    val isLoggedIn: Boolean
        get() = authUser() != null

    /**
     * Unlike authUser, this does not check the token: with none stored it returns an empty string
     * instead of null.
     */
    fun accessToken(): String = prefs.getString("auth_accessToken", "")!!

    fun userId(): Int = prefs.getInt("auth_userId", -1)

    fun memberId(): Int = prefs.getInt("auth_memberId", -1)

    /**
     * The edit block applies the change asynchronously, but later reads through the same prefs
     * object see the new value at once.
     */
    fun setMemberId(memberId: Int) {
        prefs.edit {
            putInt("auth_memberId", memberId)
        }
    }

}
