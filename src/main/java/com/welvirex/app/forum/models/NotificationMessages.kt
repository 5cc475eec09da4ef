/*
 * Bundles a FriendlyMessage with a user record; defaults allow no-argument construction.
 */
package com.welvirex.app.forum.models

import java.io.Serializable

data class NotificationMessages(
    val notificationMessage: FriendlyMessage = FriendlyMessage(),
    val userModelWithImages: UserModelWithImages = UserModelWithImages()
) : Serializable
