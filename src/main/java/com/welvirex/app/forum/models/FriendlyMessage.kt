package com.welvirex.app.forum.models

import java.io.Serializable

/**
 * One chat message; unseen stays true until the receiver opens the conversation. Every field has a
 * default, so it can be built with no arguments.
 */
data class FriendlyMessage(
    var text: String? = null,
    var name: String? = null,
    var photoUrl: String? = null,
    var time: String? = null,
    var userId: String? = null,
    var unseen: Boolean = false
) : Serializable
