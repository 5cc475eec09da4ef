/*
 * Wraps an untyped token list, empty by default; element types go unchecked.
 */
package com.welvirex.app.dashboard

data class UserDeviceTokens(
    val deviceTokens: List<Any> = ArrayList()
)
