package com.welvirex.app.profile

/**
 * The profile fields the edit screen can change; fieldname is the matching UserModel key.
 */
enum class ProfileFieldName(val fieldname: String) {
    /**
     * Each fieldname is the child key written under users/<uid>.
     */
    DISPLAYNAME("display_name"),
    DESCRIPTION("profile_description"),
    INSTAGRAM("instagram_handle")
}
