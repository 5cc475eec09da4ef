/*
 * Wraps a user's joined-group entries in a mutable, serializable list, empty by default.
 */
package com.welvirex.app.groups

import java.io.Serializable

data class UsersGroups(
    val userJoinedGroups: MutableList<UserJoinedGroup> = mutableListOf()
): Serializable
