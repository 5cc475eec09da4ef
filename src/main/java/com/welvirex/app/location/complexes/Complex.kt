/*
 * Describes one complex as plain values, with empty strings and active true as defaults; it is
 * Serializable.
 */
package com.welvirex.app.location.complexes

import java.io.Serializable

data class Complex(
    val id: String = "",
    val name: String = "",
    val city: String = "",
    val address: String = "",
    val code: String = "",
    val active: Boolean = true,
    val image_url: String = ""
): Serializable
