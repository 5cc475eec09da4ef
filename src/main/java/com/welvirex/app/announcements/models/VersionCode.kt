/*
 * Wraps one Long version number, zero by default, as a Serializable value.
 */
package com.welvirex.app.announcements.models

import java.io.Serializable

data class VersionCode(val version: Long = 0L) : Serializable
