/*
 * Pairs a group with one user's membership details; every field has a default.
 */
package com.welvirex.app.groups

import com.welvirex.app.location.Group
import java.io.Serializable

data class UserJoinedGroup (
    val userId: String = "",
    val baseRootPath: String = "",
    val dateJoined: String = "",
    val currentMember: Boolean = false,
    val group: Group = Group()) : Serializable
