/*
 * Pairs an integer key with a token; defaults permit no-argument construction.
 */
package com.welvirex.app.dashboard

data class UserDeviceToken(
    val key: Int = 0,
    val token: String = ""
)
