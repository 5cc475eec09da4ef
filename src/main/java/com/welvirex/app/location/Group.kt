/*
 * Holds one group's name, id, member count and image fields, all with defaults.
 */
package com.welvirex.app.location

data class Group(
    val name: String = "",
    val id: Int = 0,
    var members: Int = 0,
    var image_name: String = "",
    var image: String = ""
)
