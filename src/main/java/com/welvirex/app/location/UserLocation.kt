/*
 * Holds a location's city, state, country and country code, all nullable and Serializable.
 */
package com.welvirex.app.location

import java.io.Serializable

data class UserLocation(
    var city: String? = null,
    var state: String? = null,
    var country: String? = null,
    var countryCode: String? = null
) : Serializable
