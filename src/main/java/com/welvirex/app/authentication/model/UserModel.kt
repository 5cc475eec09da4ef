/*
 * Holds a user's profile, location and account fields as mutable properties with defaults, so an
 * instance can be created empty and filled in later. The companion derives first and last names by
 * splitting a display name on single spaces.
 */
package com.welvirex.app.authentication.model

import com.welvirex.app.location.UserLocation
import com.welvirex.app.utils.Utils
import java.io.Serializable

@Suppress("PLUGIN_WARNING")
class UserModel(
    var display_name: String = "",
    var firstname: String = "",
    var lastname: String = "",
    var uid: String = "",
    var photoUrl: String? = "",
    var email: String = "",
    var status: String = "",
    var location: String = "",
    var profile_description: String = "",
    var instagram_handle: String = "",
    var accountType: String = "normal",
    var code: String? = "",
    var city: String?="",
    var state: String?="",
    var country: String?="",
    var userLocation: UserLocation = UserLocation(),


    var userJoinedDate: String? = null,

    var lastLoginTime: String? = Utils.getCurrentTimeStamp(),

    var memberPoints: Int = 0, // Member points start at zero

    var userAdmin: Boolean = false
    )  : Serializable {



    companion object {

        /**
         * A null name throws through !!; "Ada King" gives "Ada", and a name with no space comes
         * back whole.
         */
        fun getFirstnameForUser(display_name: String?): String? {
            val words = display_name!!.split(" ").toTypedArray()
            return if (words.size != 0) {
                words[0]
            } else {
                ""
            }
        }

        /**
         * Takes only the second word: "Ada Byron King" gives "Byron", and a one-word name gives an
         * empty string.
         */
        fun getLastnameForUser(display_name: String?): String? {
            val words = display_name!!.split(" ").toTypedArray()
            return if (words.size < 2) {
                ""
            } else {
                words[1]
            }
        }

    }
}
